/* Stand-in for the IBM Trusteer TAS SDK (not served by any registry), under the names this project calls. */
package com.trusteer.tas;

import android.content.Context;

/** Initialization. */
public class a_2 {
    public static int a(Context context, TAS_CLIENT_INFO clientInfo, Integer region, Integer options) {
        return c_2.initialize(context, clientInfo, region, options);
    }
}
