/* Stand-in for the IBM Trusteer TAS SDK (not served by any registry), under the names this project calls. */
package com.trusteer.tas;

public class TAS_STRING_REF {
    private String value;

    public String get_value() {
        return value;
    }

    void set_value(String value) {
        this.value = value;
    }
}
