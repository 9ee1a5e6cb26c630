/* Stand-in for the IBM Trusteer TAS SDK (not served by any registry), under the names this project calls. */
package com.trusteer.tas;

public class TAS_INT_REF {
    private int value;

    public int get_value() {
        return value;
    }

    void set_value(int value) {
        this.value = value;
    }
}
