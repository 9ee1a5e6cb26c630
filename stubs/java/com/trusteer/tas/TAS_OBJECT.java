/* Stand-in for the IBM Trusteer TAS SDK (not served by any registry), under the names this project calls. */
package com.trusteer.tas;

/** An opaque handle: a risk engine or a risk session. */
public class TAS_OBJECT {
    TAS_OBJECT() {
    }
}
