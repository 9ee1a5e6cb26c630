package com.jalmelor.pwfvpnsdk.services.pojo;

/**
 * Common part of every mobile API answer: status ("success" or "fail"), code and message. The SDK
 * error type is not sent by the server; the requests set it from the code.
 */
public class BaseResponse {
    private String status;
    private String code;
    private String message;
    private transient VpnMgrErrorType sdkErrorCode;

    public enum VpnMgrErrorType {
        NO_ERROR,
        AUTH_ERROR_WRONG_CREDENTIALS,
        AUTH_ERROR_WRONG_PASSWORD,
        ACCOUNT_ERROR_ACCOUNT_EXPIRED,
        ACCOUNT_ERROR_DEVICE_LIMIT_REACHED,
        NETWORK_COMMAND_RESULT_ERROR
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public VpnMgrErrorType getSdkErrorCode() {
        return sdkErrorCode;
    }

    public void setSdkErrorCode(VpnMgrErrorType sdkErrorCode) {
        this.sdkErrorCode = sdkErrorCode;
    }
}
