/* Stand-in for the IBM Trusteer TAS SDK (not served by any registry), under the names this project calls. */
package com.trusteer.tas;

public class TAS_RA_ACTIVITY_DATA_REF {
    private TAS_RA_ACTIVITY_DATA value;

    public TAS_RA_ACTIVITY_DATA get_value() {
        return value;
    }

    void set_value(TAS_RA_ACTIVITY_DATA value) {
        this.value = value;
    }
}
