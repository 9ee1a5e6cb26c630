/*
 * Parses service JSON with a Gson that has the settings deserializer and the service type adapter
 * factory registered. It checks how each setting's type picks its class and how the user_settings
 * string changes the settings. parse wraps the settings array and an optional user_settings string
 * into a one-service GetServicesResponse and returns that service.
 */
package com.jalmelor.pwfvpnsdk.services;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalmelor.pwfvpnsdk.services.pojo.GetServicesResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServiceSettingsJsonTest {
    /** Built as RetrofitClientConnection builds the client's Gson. */
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(GetServicesResponse.ServiceSetting.class, new ServiceSettingDeserializer())
            .registerTypeAdapterFactory(new ServiceTypeAdapterFactory())
            .create();

    private GetServicesResponse.Service parse(String settings, String userSettings) {
        // A null userSettings leaves the key out of the JSON entirely, rather than sending an
        // empty string.
        return gson.fromJson("{\"status\":\"success\",\"services\":[{\"id\":\"1000000\",\"settings\":[" + settings + "]"
                + (userSettings == null ? "" : ",\"user_settings\":\"" + userSettings + "\"") + "}]}",
                GetServicesResponse.class).getServices().get(0);
    }

    @Test
    public void settingTypeChoosesTheClassAndUnknownTypesAreNull() {
        // range and list map to their subclasses. An unknown type or a missing type gives a null
        // entry, which is still kept at its position in the list.
        List<GetServicesResponse.ServiceSetting> settings = parse("{\"id\":\"3\",\"type\":\"range\"},"
                + "{\"id\":\"4\",\"type\":\"list\"},{\"id\":\"5\",\"type\":\"other\"},{\"id\":\"6\"}", null).getSettings();
        assertTrue(settings.get(0) instanceof GetServicesResponse.RangeServiceSetting);
        assertTrue(settings.get(1) instanceof GetServicesResponse.ListServiceSetting);
        assertNull(settings.get(2));
        assertNull(settings.get(3));
    }

    @Test
    public void userSettingsSetRangesUntilAnEntryWithoutColon() {
        // Entries apply in order. "4:9" names the list setting, ":8" has an empty id, and "3:123"
        // sets the range to 123. "bad" has no colon, so processing stops there and the later "3:7"
        // never applies.
        GetServicesResponse.Service service = parse("{\"id\":\"3\",\"type\":\"range\",\"currentValue\":1},"
                + "{\"id\":\"4\",\"type\":\"list\"}", "4:9,:8,3:123,bad,3:7");
        // Plain Gson serializes the parsed setting so that its currentValue can be checked.
        assertTrue(new Gson().toJson(service.getSettings().get(0)).contains("\"currentValue\":123"));
        assertTrue(new Gson().toJson(service.getSettings().get(1)).contains("\"id\":\"4\""));
        assertEquals("1000000", service.getId());
    }
}
