/* Stand-in for React Native (its Java bridge needs native libraries that do not load here): the members this project calls, and the hand-off to the host runner. */
package com.facebook.react.bridge;

import android.os.Bundle;

public class Arguments {
    public static WritableMap createMap() {
        return new WritableMap();
    }

    /** Strings, booleans and numbers are kept; other bundle values are left out. */
    public static WritableMap fromBundle(Bundle bundle) {
        WritableMap map = createMap();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                map.putInt(key, (Integer) value);
            } else if (value instanceof Number) {
                map.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof String || value == null) {
                map.putString(key, (String) value);
            }
        }
        return map;
    }
}
