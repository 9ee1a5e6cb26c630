/*
 * Static helpers around the profile response: whether this device must register, whether another
 * device would exceed the plan limit, and how the data-usage label is parsed. They read the device
 * id and credentials from AppSettings and the current profile from ProfileHolder.
 */
package com.jalmelor.pwfvpnsdk.services;

import android.text.format.DateUtils;

import settings.AppSettings;

import com.jalmelor.pwfvpnsdk.services.pojo.ProfileResponse;

import app.store.ProfileHolder;

public class ProfileRequestHelper {
    public final static String PROFILE_CODE_USER_CANCELED = "0012";
    /**
     * Compared as a string with the profile code in isExistingAccount.
     */
    public final static String PROFILE_CODE_USER_NOT_FOUND = "0015";
    public final static String PROFILE_CODE_ACCOUNT_EXPIRED = "0712";
    public static final String PROFILE_REQUEST_CACHE_KEY = "profile";
    /**
     * 5 × 1000 ms = 5000 ms.
     */
    public static final long PROFILE_CACHE_DURATION = 5 * DateUtils.SECOND_IN_MILLIS ;

    public static String formatDataUsageValue(final ProfileResponse profile, final float value) {
        //just a stub
        return "";
    }

    /**
     * Matches devId case-insensitively and returns the first match, or null when this device is
     * not listed.
     */
    public static ProfileResponse.Device getDescriptionForThisDevice(final ProfileResponse profile) {
        final String deviceId = AppSettings.getDeviceId();
        for (final ProfileResponse.Device device : profile.getDevlist()) {
            if (device.getDevId().equalsIgnoreCase(deviceId)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Example with a limit of 3 and 3 devices: an existing device gives 3 > 3, false; a new one
     * gives 4 > 3, true. A missing status, limit or count gives false.
     */
    public static boolean isDeviceLimitExceeded(final boolean deviceExist) {
        final ProfileResponse profileData = ProfileHolder.getProfile();
        if (profileData.getStatus() == null ||
                profileData.getUser_device_limit() == null ||
                profileData.getExisting_device_count() == null)
            return false;
        //0 means no limit
        if (profileData.getUser_device_limit() == 0)
            return false;
        //if device exists then ask if more devices registered than can store subscription
        if (deviceExist)
            return profileData.getExisting_device_count() > profileData.getUser_device_limit();
        else
            //device doesn't exists then ask if we can add other one
            return profileData.getExisting_device_count() + 1 > profileData.getUser_device_limit();
    }

    public static boolean isExistingAccount(final ProfileResponse profile) {
        // Only a "fail" status with code 0015 counts as not existing; other failures are treated
        // as existing accounts.
        return !("fail".equals(profile.getStatus()) &&
                PROFILE_CODE_USER_NOT_FOUND.equals(profile.getCode()));
    }

    public static boolean needToRegister(final ProfileResponse profile) {
        //credentials not exist yet
        return noCredentialsStored() ||
                //account not exist yet
                !isExistingAccount(profile) ||
                //device don't exists
                getDescriptionForThisDevice(profile) == null;
    }

    public static boolean noCredentialsStored() {
        return AppSettings.getEmail() == null || AppSettings.getEncryptedPassword() == null;
    }

    public static String stripNonNumericCharacters(final String quotaLabel) {
        // Only ASCII letters are removed: "12.5 GB" becomes "12.5 ", and parseFloat ignores the
        // trailing space.
        return quotaLabel
                .replaceAll("[a-zA-Z]", "");
    }

    public static float parseDataUsageValue(final ProfileResponse profile) {
        final String valueStripped = stripNonNumericCharacters(profile.getQuotalabel());
        // Only the parse is guarded; a label with no digits, like "unlimited" stripped to "",
        // gives 0.0.
        try {
            return Float.parseFloat(valueStripped);
        } catch (final Exception e) {
            return 0.0f;
        }
    }

    public static void cleanProfile() {
        // Replaced with a fresh object rather than null, so getProfile callers still get an
        // instance.
        ProfileHolder.setProfile(new ProfileResponse());
    }
}
