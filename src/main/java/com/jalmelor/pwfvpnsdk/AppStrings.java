package com.jalmelor.pwfvpnsdk;

/**
 * String resources of the SDK's own notification.
 */
public class AppStrings {
    public static final int notificationTitle = R.string.vpn_notification_title;
    public static final int channelName = R.string.vpn_channel_name;
}
