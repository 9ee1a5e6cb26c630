package com.jalmelor.pwfvpnsdk.services.pojo;

/**
 * Result of a connection setup as the SDK sees it. requestErrorType 1 marks a profile error, 2 a
 * server error that came with a valid profile.
 */
public class SetupConnectionResponse extends BaseResponse {
    private String statusmsg;
    private Object dialog;
    private int requestErrorType;
    private SetupConnectionRawResponse setupConnectionRawResponse;

    public void setStatusmsg(String statusmsg) {
        this.statusmsg = statusmsg;
    }

    public void setDialog(Object dialog) {
        this.dialog = dialog;
    }

    public int getRequestErrorType() {
        return requestErrorType;
    }

    public void setRequestErrorType(int requestErrorType) {
        this.requestErrorType = requestErrorType;
    }

    public SetupConnectionRawResponse getSetupConnectionRawResponse() {
        return setupConnectionRawResponse;
    }

    public void setSetupConnectionRawResponse(SetupConnectionRawResponse setupConnectionRawResponse) {
        this.setupConnectionRawResponse = setupConnectionRawResponse;
    }
}
