/*
 * Gson deserializer for the polymorphic ServiceSetting. It reads the JSON "type" string and looks
 * up the matching subclass and enum value for "list" or "range". It then deserializes the same
 * JSON as that subclass and stamps the enum on the result. A missing or unknown type logs an error
 * and gives null instead of throwing.
 */
package com.jalmelor.pwfvpnsdk.services;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.jalmelor.pwfvpnsdk.PwfAPIService;
import com.jalmelor.pwfvpnsdk.services.pojo.GetServicesResponse;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.TreeMap;

import logging.Logger;

public class ServiceSettingDeserializer implements JsonDeserializer<GetServicesResponse.ServiceSetting> {
    public static final String TAG = "ServiceSettingDeserializer";

    private static class SettingTypeDescriptor {
        public Class clazz;
        public PwfAPIService.VpnServiceSettingType type;

        public SettingTypeDescriptor(Class clazz,PwfAPIService.VpnServiceSettingType type) {
            this.clazz = clazz;
            this.type = type;
        }
    }

    /**
     * Filled once in the static block; the lookup is case-sensitive, so "List" finds nothing.
     */
    private static Map<String, SettingTypeDescriptor> map = new TreeMap<>();

    static {
        map.put("list", new SettingTypeDescriptor(GetServicesResponse.ListServiceSetting.class, PwfAPIService.VpnServiceSettingType.VPN_SERVICE_SETTING_LIST));
        map.put("range", new SettingTypeDescriptor(GetServicesResponse.RangeServiceSetting.class, PwfAPIService.VpnServiceSettingType.VPN_SERVICE_SETTING_RANGE));
    }

    @Override
    public GetServicesResponse.ServiceSetting deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        // getAsJsonObject throws if the element is not a JSON object.
        JsonElement element = json.getAsJsonObject().get("type");
        if (element == null) {
            Logger.error("Service setting type doesn't present");
            return null;
        }
        String type = element.getAsString();
        SettingTypeDescriptor descriptor = map.get(type);
        if (descriptor == null) {
            Logger.error("Unknown service setting type: " + type);
            return null;
        }

        // Deserialized as the concrete subclass from the map, not as ServiceSetting.
        GetServicesResponse.ServiceSetting result = context.deserialize(json, descriptor.clazz);
        // The enum comes from the map entry, not straight from the JSON string.
        result.setType(descriptor.type);
        return result;
    }
}
