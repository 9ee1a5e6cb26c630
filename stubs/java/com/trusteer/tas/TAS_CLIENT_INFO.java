/* Stand-in for the IBM Trusteer TAS SDK (not served by any registry), under the names this project calls. */
package com.trusteer.tas;

public class TAS_CLIENT_INFO {
    String vendorId;
    String clientId;
    String clientKey;
    String comment;

    public void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setClientKey(String clientKey) {
        this.clientKey = clientKey;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
