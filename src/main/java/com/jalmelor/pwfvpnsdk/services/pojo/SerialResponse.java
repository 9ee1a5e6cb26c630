/*
 * Server response adding a serial string to BaseResponse's fields, readable through getSerial.
 */
package com.jalmelor.pwfvpnsdk.services.pojo;

public class SerialResponse extends BaseResponse {
    private String serial;

    public String getSerial() {
        return serial;
    }
}
