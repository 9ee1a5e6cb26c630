/*
 * Gson factory that reads each GetServicesResponse.Service in two passes. First it parses the JSON
 * object with Gson's normal adapter for that type. Then it applies the object's "user_settings"
 * string to the service's settings with matching ids. Writing is passed straight to the normal
 * adapter, so only reading is changed.
 */
package com.jalmelor.pwfvpnsdk.services;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.jalmelor.pwfvpnsdk.services.pojo.GetServicesResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import logging.Logger;

public class ServiceTypeAdapterFactory implements TypeAdapterFactory {

    private static final String TAG = ServiceTypeAdapterFactory.class.getSimpleName();

    @SuppressWarnings("unchecked")
    @Override
    public final <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // Returning null tells Gson this factory does not handle the type. The check compares raw
        // types exactly, so subclasses of Service are not matched.
        if (type.getRawType() != GetServicesResponse.Service.class) {
            return null;
        }

        // getDelegateAdapter skips this factory and returns the adapter Gson would otherwise use,
        // so calling it inside read does not recurse back into this factory.
        final TypeAdapter<GetServicesResponse.Service> delegate = (TypeAdapter<GetServicesResponse.Service>)gson.getDelegateAdapter(this, type);
        final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);

        return new TypeAdapter<T>() {
            @Override public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, (GetServicesResponse.Service) value);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                // The whole object is read into a tree first, so "user_settings" can be inspected
                // and the delegate can still parse the same element. Gson's getAsJsonObject throws
                // when the service value is not a JSON object.
                JsonElement jsonElement = elementAdapter.read(in);
                JsonElement jsonUserSettingsElement = jsonElement.getAsJsonObject().get("user_settings");
                GetServicesResponse.Service service = delegate.fromJsonTree(jsonElement);
                if (jsonUserSettingsElement != null) {
                    String userSettingStr = jsonUserSettingsElement.getAsString();
                    Map<String, GetServicesResponse.ServiceSetting> serviceSettingsMap = new HashMap<String, GetServicesResponse.ServiceSetting>();
                    // Settings are indexed by id so each user setting is found in one lookup; if
                    // two settings share an id, the later one wins.
                    for (GetServicesResponse.ServiceSetting setting : service.getSettings()) {
                        serviceSettingsMap.put(setting.getId(), setting);
                    }

                    // Values format: "3:123,10:456"
                    String[] userSettingArray = userSettingStr.split(",");

                    // Tracing "3:123,10:456": the entry "10:456" gives id "10" and value "456",
                    // and a range setting with id "10" gets current value 456. Fields after the
                    // second colon are ignored.
                    for (String userSetting : userSettingArray) {
                        String[] userSettingStrs = userSetting.split(":");
                        // An entry with no usable value stops all parsing, and the service is
                        // returned with only the earlier entries applied. Java's split drops
                        // trailing empty strings, so "3:" yields one part. An empty user_settings
                        // string yields [""], which also returns at once.
                        if (userSettingStrs.length < 2) {
                            Logger.warn("Incorrect user setting value: " + userSetting + ", ignore it.");
                            return (T)service;
                        }

                        String id = userSettingStrs[0];
                        String value = userSettingStrs[1];

                        // Because trailing empties are dropped, this catches only inner empties,
                        // such as ":5" (empty id) or "3::4" (empty value). Those entries are
                        // skipped and the loop continues.
                        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(value)) {
                            Logger.warn("User setting id or value is null, ignore it.");
                            continue;
                        }

                        GetServicesResponse.ServiceSetting serviceSetting = serviceSettingsMap.get(id);

                        if (serviceSetting != null) {
                            // Only range settings take a value; a matched setting of any other
                            // type is left unchanged.
                            if (serviceSetting instanceof GetServicesResponse.RangeServiceSetting) {
                                // A non-numeric value throws NumberFormatException, which leaves
                                // read without returning a service.
                                int currentValue = Integer.parseInt(value);
                                ((GetServicesResponse.RangeServiceSetting) serviceSetting).setCurrentValue(currentValue);
                            }
                        } else {
                            Logger.warn("User setting object for value from user settings string doesn't exist, ignore it.");
                        }
                    }
                }
                return (T)service;
            }
        };
    }
}
