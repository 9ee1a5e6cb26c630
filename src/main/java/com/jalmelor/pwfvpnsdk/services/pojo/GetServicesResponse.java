/*
 * Holds the account's service list together with a static set of DNS-only ids that all responses
 * share. Each call to getServices updates that set from its list, and Service.isDns reads the set.
 * isDns therefore reflects only the responses whose getServices has been called.
 */
package com.jalmelor.pwfvpnsdk.services.pojo;

import com.jalmelor.pwfvpnsdk.PwfAPIService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The services of the account. A service marked "dns" works through the DNS service alone; the
 * ids of those seen last are remembered for isDns.
 */
public class GetServicesResponse extends BaseResponse {
    /**
     * Static and guarded by its own lock, because getServices and isDns can run on different
     * threads and different objects.
     */
    private static final Set<String> dnsServiceIds = new HashSet<>();
    private List<Service> services = new ArrayList<>();

    public List<Service> getServices() {
        synchronized (dnsServiceIds) {
            // Ids missing from this list keep their earlier entry. For example, if "a" was
            // DNS-only before, a list marking "a" as non-DNS removes it, while an absent "b" stays
            // in the set.
            for (Service service : services) {
                if (service.dns) {
                    dnsServiceIds.add(service.id);
                } else {
                    dnsServiceIds.remove(service.id);
                }
            }
        }
        return services;
    }

    public static class Service {
        private String id;
        private String name;
        private boolean dns;
        private List<ServiceSetting> settings = new ArrayList<>();

        public static boolean isDns(String id) {
            synchronized (dnsServiceIds) {
                // Returns false for any id until some getServices call has seen it marked dns.
                return dnsServiceIds.contains(id);
            }
        }

        public String getId() {
            return id;
        }

        public List<ServiceSetting> getSettings() {
            return settings;
        }
    }

    public static class ServiceSetting {
        private String id;
        private String name;
        /**
         * Transient, so it is left out of the serialized fields; setType assigns it.
         */
        private transient PwfAPIService.VpnServiceSettingType type;

        public String getId() {
            return id;
        }

        public void setType(PwfAPIService.VpnServiceSettingType type) {
            this.type = type;
        }
    }

    public static class ListServiceSetting extends ServiceSetting {
        private List<String> values;
        private String currentValue;
    }

    public static class RangeServiceSetting extends ServiceSetting {
        private int minValue;
        private int maxValue;
        private int currentValue;

        public void setCurrentValue(int currentValue) {
            this.currentValue = currentValue;
        }
    }
}
