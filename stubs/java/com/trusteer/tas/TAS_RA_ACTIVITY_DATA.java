/* Stand-in for the IBM Trusteer TAS SDK (not served by any registry), under the names this project calls. */
package com.trusteer.tas;

import java.util.LinkedHashMap;

/** Name/value pairs that describe one user activity. */
public class TAS_RA_ACTIVITY_DATA {
    final LinkedHashMap<String, String> values = new LinkedHashMap<>();
}
