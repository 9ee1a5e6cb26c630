/* Stand-in for the IBM Trusteer TAS SDK (not served by any registry), under the names this project calls. */
package com.trusteer.tas;

public class TAS_STATUS_INFO {
    int lastPinpointResponse;
    int state;

    public int getLastPinpointResponse() {
        return lastPinpointResponse;
    }

    public int getState() {
        return state;
    }
}
