/*
 * Receives incoming SMS broadcasts, rebuilds each message from its PDUs, and sends a number found
 * in each body to JavaScript as an "authOTP" event. Sending the event needs the ReactContext from
 * the second constructor.
 */
package com.brilevel.android.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.telephony.SmsMessage;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsReceiver extends BroadcastReceiver {

    /**
     * Used to send the event; it stays null when the receiver is built with the no-argument
     * constructor.
     */
    private ReactContext reactContext;
    private static final String TAG = "SmsReceiver";
    public static final String pdu_type ="pdus";
    /**
     * The lookbehind and lookahead reject a match that has a digit on either side, so only a
     * standalone run of one to six digits counts.
     */
    public static final String OTP_REGEX =  "(?<![0-9])[0-9]{1,6}(?![0-9])";

    public SmsReceiver (){
    }

    public SmsReceiver (ReactContext reactContext){
        this.reactContext = reactContext;
    }

    @Override
    public void onReceive( Context context , Intent intent ) {
        readSMS(intent);
    }

    private void readSMS(Intent intent) {
        BaseBundle bundle = intent.getExtras();
        // The format, "3gpp" or "3gpp2", tells createFromPdu how to parse the raw bytes.
        String format = bundle.getString("format");
        Object[] pdus = (Object[]) bundle.get(pdu_type);
        if (pdus != null) {
            SmsMessage[] msgs;
            int n = pdus.length;
            msgs = new SmsMessage[n];
            // A long SMS arrives as several PDUs, and each part is searched and sent separately,
            // so one message can produce several events.
            for (int i = 0; i < n; i++) {
                msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i], format);
                String msg = msgs[i].getMessageBody();
                fetchOTP(msg);
            }
        }
    }

    // Emits the first number of up to six digits found in the message as the OTP
    private void fetchOTP(String msgText) {
        Pattern p = Pattern.compile(OTP_REGEX);
        Matcher m = p.matcher(msgText);
        String otp = "";
        // For "code 482913 ref 77" the OTP is "482913". A longer number such as "1234567" is no
        // code. With no such number, an empty string is still emitted.
        if (m.find()) {
            otp =	m.group();
        }
        // JavaScript receives this through the device event emitter by listening for the "authOTP"
        // name.
        WritableMap params = Arguments.createMap();
        params.putString("otp", otp);
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("authOTP", params);
    }
}
