/* Stand-in for the IBM Trusteer TAS SDK (not served by any registry), under the names this project calls. */
package com.trusteer.tas;

public class TAS_LONG_REF {
    private long value;

    public long get_value() {
        return value;
    }

    void set_value(long value) {
        this.value = value;
    }
}
