/*
 * Drives TASModule through the runner's command lines and checks the printed trace. The tests
 * cover Wi-Fi security checks, the scored wifi data item and the keyguard state. They also cover
 * opening files by type, the job that passes Wi-Fi changes to a headless task, and the SMS
 * receiver that extracts a one-time code. Each run takes device lines and module calls in order,
 * and assertPrinted looks for the expected text in what was printed.
 */
package com.brilevel.android.scan;

import org.junit.Test;

import support.AppTest;

public class TASModuleTest extends AppTest {
    /**
     * A WPA2 network and an open one, used to tell secured from open Wi-Fi.
     */
    private static final String HOME = "device wifi HomeNet 02:00:00:00:00:01 [WPA2-PSK-CCMP][ESS]";
    private static final String CAFE = "device wifi CafeFree 02:00:00:00:00:02 [ESS]";

    @Test
    public void scanWifiTellsSecuredFromOpen() throws Exception {
        assertPrinted(run(HOME, "TASModule.scanWifi []"), "resolve \"{\\\"isWifiSecured\\\":true,\\\"isWifiEnabled\\\":true,\\\"ssid\\\":\\\"HomeNet\\\"}\"");
        assertPrinted(run(CAFE, "TASModule.scanWifi []"), "resolve \"{\\\"isWifiSecured\\\":false,\\\"isWifiEnabled\\\":true,\\\"ssid\\\":\\\"CafeFree\\\"}\"");
        // With Wi-Fi off, isWifiEnabled is false and the SSID is empty, while isWifiSecured still
        // reads true.
        assertPrinted(run("device wifi off", "TASModule.scanWifi []"), "{\\\"isWifiSecured\\\":true,\\\"isWifiEnabled\\\":false,\\\"ssid\\\":\\\"\\\"}");
    }

    @Test
    public void createWifiDataScoresTheNetwork() throws Exception {
        String printed = run("TASModule.createWifiData [false, true, \"CafeFree\"]");
        // An unsecured but enabled network gets itemValue 1000 and its SSID as additional data.
        assertPrinted(printed, "\\\"itemName\\\":\\\"network.wifi\\\",\\\"itemValue\\\":1000,");
        assertPrinted(printed, "\\\"additionalData\\\":\\\"CafeFree\\\",\\\"initialized\\\":true");
        // Secured with Wi-Fi off gives itemValue 0 and additional data reporting the off status.
        String off = run("TASModule.createWifiData [true, false, \"\"]");
        assertPrinted(off, "\\\"itemValue\\\":0,");
        assertPrinted(off, "\\\"additionalData\\\":\\\"status: OFF\\\"");
    }

    @Test
    public void isDevicePasscodeSetReadsTheKeyguard() throws Exception {
        // With no passcode scripted the keyguard reports false; device passcode on makes it true.
        assertPrinted(run("TASModule.isDevicePasscodeSet []"), "resolve false");
        assertPrinted(run("device passcode on", "TASModule.isDevicePasscodeSet []"), "resolve true");
    }

    @Test
    public void openImageChoosesTheViewerByPath() throws Exception {
        String pdf = run("device file report.pdf", "TASModule.openImage [\"${files}/report.pdf\"]");
        assertPrinted(pdf, "act=android.intent.action.VIEW dat=content://com.sontiq.business.mobile.provider/");
        assertPrinted(pdf, "typ=application/pdf flg=0x4000003");
        String png = run("device file photo.png", "TASModule.openImage [\"${files}/photo.png\"]");
        assertPrinted(png, "typ=image/* flg=0x10000001");
    }

    @Test
    public void monitoringHandsWifiScansToTheHeadlessTask() throws Exception {
        // Granting location first lets startService schedule the job that starts the network
        // scheduler service.
        String started = run("device grant android.permission.ACCESS_FINE_LOCATION", "TASModule.startService []");
        assertPrinted(started, "job 234324244 starts com.brilevel.android.wifi.NetworkSchedulerService");
        // Once monitoring runs, a new Wi-Fi state reaches the headless task as a createData event.
        assertPrinted(run(CAFE), "headless task WIFISCAN {\"isWIFISecured\":false,\"isWifiEnabled\":true,\"SSID\":\"CafeFree\",\"eventName\":\"createData\",\"error\":\"\"}");

        // cancelService stops the scheduler service and sends a StartAlert event, and
        // stopEventService then stops the event service.
        String cancelled = run("TASModule.cancelService []", "TASModule.stopEventService []");
        assertPrinted(cancelled, "service stopped com.brilevel.android.wifi.NetworkSchedulerService");
        assertPrinted(cancelled, "\"eventName\":\"StartAlert\"");
        assertPrinted(cancelled, "> TASModule.stopEventService []\n  service stopped com.brilevel.android.wifi.NetworkEventService");
        // startAlert sets an alarm whose firing starts the job again.
        assertPrinted(run("TASModule.startAlert []", "device alarms"), "alarm fires\n  job 234324244 starts");
    }

    @Test
    public void cancelServiceCancelsAPendingJob() throws Exception {
        // A job scheduled from the receiver path is cancelled before it runs, so no start is
        // printed.
        TASModule.startServiceFromReceiver(runner.app());
        String printed = run("TASModule.cancelService []");
        org.junit.Assert.assertFalse(printed, printed.contains("job 234324244 starts"));
    }

    @Test
    public void smsCodeIsTheFirstNumberOfUpToSixDigits() throws Exception {
        run("TASModule.registerBroadcastReceiver []");
        // The code is a number of up to six digits, taken from anywhere in the message.
        assertPrinted(run("device sms Your code is 482913"), "event authOTP {\"otp\":\"482913\"}");
        assertPrinted(run("device sms code 482913 valid for 10 minutes"), "event authOTP {\"otp\":\"482913\"}");
        // A seven-digit number gives an empty otp, not a shortened one.
        assertPrinted(run("device sms 1234567"), "event authOTP {\"otp\":\"\"}");
        // After unregistering, an SMS raises no event, and a second unregister throws nothing.
        String after = run("TASModule.unregisterBroadcastReceiver []", "device sms Your code is 111111", "TASModule.unregisterBroadcastReceiver []");
        org.junit.Assert.assertFalse(after, after.contains("authOTP") || after.contains("threw"));
        // Registering again brings the event back.
        assertPrinted(run("TASModule.registerBroadcastReceiver []", "device sms Your code is 222222"), "event authOTP {\"otp\":\"222222\"}");
    }
}
