/* Stand-in for React Native (its Java bridge needs native libraries that do not load here): the members this project calls, and the hand-off to the host runner. */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
    /** The JavaScript side, played by the host runner: it receives events and headless tasks. */
    public interface JavaScript {
        void emit(String eventName, Object data);

        void startHeadlessTask(String taskKey, WritableMap data);
    }

    private static JavaScript javaScript;
    private final CopyOnWriteArrayList<ActivityEventListener> activityEventListeners = new CopyOnWriteArrayList<>();
    private Activity currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    public static void setJavaScript(JavaScript host) {
        javaScript = host;
    }

    public static JavaScript getJavaScript() {
        return javaScript;
    }

    public void onHostResume(Activity activity) {
        currentActivity = activity;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        activityEventListeners.add(listener);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : activityEventListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public boolean startActivityForResult(Intent intent, int code, Bundle bundle) {
        // With no current activity this stub returns false, where React Native asserts that one
        // exists.
        if (currentActivity == null) {
            return false;
        }
        currentActivity.startActivityForResult(intent, code, bundle);
        return true;
    }

    public <T> T getJSModule(Class<T> jsInterface) {
        // Only the device event emitter is served; React Native returns a proxy for any registered
        // JavaScript module, where this stub throws.
        if (jsInterface != DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
            throw new IllegalArgumentException("No JavaScript module " + jsInterface.getName());
        }
        DeviceEventManagerModule.RCTDeviceEventEmitter emitter = (eventName, data) -> javaScript.emit(eventName, data);
        return jsInterface.cast(emitter);
    }
}
