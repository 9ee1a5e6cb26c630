/*
 * Adds the encrypted password to the common status, code and message fields.
 */
package com.jalmelor.pwfvpnsdk.services.pojo;

public class EncryptPasswordResponse extends BaseResponse {
    private String encryptedPassword;

    public String getEncryptedPassword() {
        return encryptedPassword;
    }
}
