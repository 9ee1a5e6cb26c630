/* Stand-in for the strongSwan VPN client (the fork inside the VPN SDK, not served by any registry): the members this project calls. */
package org.strongswan.android.logic;

import android.content.Context;

import com.jalmelor.pwfvpnsdk.app.VpnConfiguration;

public class StrongSwanApplication {
    /** The client runs inside the host application, so its context is the SDK's. */
    public static Context getContext() {
        return VpnConfiguration.getApplicationContext();
    }
}
