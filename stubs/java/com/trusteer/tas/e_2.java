/* Stand-in for the IBM Trusteer TAS SDK (not served by any registry), under the names this project calls. */
package com.trusteer.tas;

import android.content.Context;

/** Start, stop and session reset. */
public class e_2 {
    /** Resets the device session to the given id. */
    public static int a(String dsid) {
        synchronized (c_2.class) {
            if (c_2.context == null) {
                return c_2.NOT_INITIALIZED;
            }
            if (dsid == null || dsid.isEmpty()) {
                return c_2.WRONG_ARGUMENTS;
            }
            c_2.sessionId = dsid;
            return c_2.SUCCESS;
        }
    }

    /** Initializes, sets the user id and, unless background operations are manual, starts them. */
    public static int b(Context context, TAS_CLIENT_INFO clientInfo, Integer region, Object reserved, String userId, Integer options) {
        synchronized (c_2.class) {
            int result = c_2.initialize(context, clientInfo, region, options);
            if (result != c_2.SUCCESS) {
                return result;
            }
            c_2.userId = userId;
            if (options == null || (options & c_2.INIT_MANUAL_BG_OPS) == 0) {
                c_2.v();
            }
            return c_2.SUCCESS;
        }
    }

    /** Stops background operations and releases everything that the SDK holds. */
    public static int c() {
        return c_2.g();
    }
}
