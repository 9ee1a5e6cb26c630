/* Stand-in for the strongSwan VPN client (the fork inside the VPN SDK, not served by any registry): the members this project calls. */
package org.strongswan.android.logic;

public class NetworkManager {
    public static final String ROAM_ACTION = "org.strongswan.android.logic.NetworkManager.ROAM";
}
