/* Stand-in for the IBM Trusteer TAS SDK (not served by any registry), under the names this project calls. */
package com.trusteer.tas;

public class TAS_OBJECT_REF {
    private TAS_OBJECT value;

    public TAS_OBJECT get_value() {
        return value;
    }

    void set_value(TAS_OBJECT value) {
        this.value = value;
    }
}
