/* Stand-in for the strongSwan VPN client (the fork inside the VPN SDK, not served by any registry): the members this project calls. */
package org.strongswan.android.logic;

/** Counts the connections that the client has started. */
public class VpnStateService {
    public enum State {
        DISABLED,
        REQUEST_CONFIG,
        CONNECTING,
        CONNECTED,
        DISCONNECTING
    }

    private long connectionID;

    public long getConnectionID() {
        return connectionID;
    }

    long startConnection() {
        return ++connectionID;
    }
}
