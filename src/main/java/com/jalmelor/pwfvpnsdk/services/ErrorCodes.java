package com.jalmelor.pwfvpnsdk.services;

/**
 * Refusal codes of the mobile API, as ProfileRequestHelper names them.
 */
public class ErrorCodes {
    public static final String ERROR_CODE_AUTH_FAILED = "0011";
    public static final String ERROR_CODE_INCORRECT_PASSWORD = "0013";
    public static final String ERROR_CODE_ACCOUNT_CAN_NOT_BE_LOCATED = ProfileRequestHelper.PROFILE_CODE_USER_NOT_FOUND;
    public static final String ERROR_CODE_ACCOUNT_EXPIRED = ProfileRequestHelper.PROFILE_CODE_ACCOUNT_EXPIRED;
}
