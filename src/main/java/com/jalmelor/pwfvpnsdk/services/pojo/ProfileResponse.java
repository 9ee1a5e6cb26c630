/*
 * Plain data for the account profile answer, read only through getters.
 */
package com.jalmelor.pwfvpnsdk.services.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * The account profile: its devices, the device limit and count, and the quota label.
 */
public class ProfileResponse extends BaseResponse {
    private String statusmsg;
    /**
     * Typed as Object, so the reader decides its shape.
     */
    private Object dialog;
    private String quotalabel;
    /**
     * Integer rather than int, so a limit or count missing from the answer reads as null, and
     * callers must check before unboxing.
     */
    private Integer user_device_limit;
    private Integer existing_device_count;
    /**
     * Starts empty, so an answer without devices gives an empty list.
     */
    private List<Device> devlist = new ArrayList<>();

    public static class Device {
        private String devId;
        private String deviceName;

        public String getDevId() {
            return devId;
        }

        public String getDeviceName() {
            return deviceName;
        }
    }

    public String getStatusmsg() {
        return statusmsg;
    }

    public Object getDialog() {
        return dialog;
    }

    public String getQuotalabel() {
        return quotalabel;
    }

    public Integer getUser_device_limit() {
        return user_device_limit;
    }

    public Integer getExisting_device_count() {
        return existing_device_count;
    }

    public List<Device> getDevlist() {
        return devlist;
    }
}
