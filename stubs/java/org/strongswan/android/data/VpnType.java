/* Stand-in for the strongSwan VPN client (the fork inside the VPN SDK, not served by any registry): the members this project calls. */
package org.strongswan.android.data;

public enum VpnType {
    IKEV2_EAP
}
