/*
 * Singleton that tracks three sets of service ids: allowed, pending (the last request) and active.
 * addServices records a request and merges it into the active set. refreshActiveServices rebuilds
 * the active set from the pending ids plus the auto-activated ids for the current connection type.
 * clearServices empties pending and active but leaves the allowed set. Init seeds the allowed set
 * from the stored enabled services.
 */
package com.jalmelor.pwfvpnsdk;

import com.jalmelor.pwfvpnsdk.services.pojo.AutoActivationType;
import com.jalmelor.pwfvpnsdk.services.pojo.GetServicesResponse;

import java.util.HashSet;
import java.util.Set;

import app.store.NetworkStatus;

public class VpnServiceManager {
    /**
     * Null until initSDK loads a stored set or addServices first runs; while it is null,
     * refreshActiveServices returns false without changing anything.
     */
    private Set<String> allowedServices;

    private final Set<String> pendingServices = new HashSet<>();
    private Set<String> activeServices = new HashSet<>();

    private VpnServiceManager() {
    }

    /**
     * InstanceHolder delays construction until the first call, and JVM class initialization
     * creates the instance exactly once.
     */
    public static VpnServiceManager getInstance() {
        return InstanceHolder.instance;
    }

    public Set<String> getActiveServices() {
        return activeServices;
    }

    /**
     * Replaces the pending set with serviceIds and adds them to the allowed set. Returns true only
     * if the active set gained at least one id; ids that are already active stay active.
     */
    public boolean addServices(Set<String> serviceIds) {
        pendingServices.clear();
        pendingServices.addAll(serviceIds);

        if (allowedServices == null) {
            allowedServices = new HashSet<>(serviceIds);
        }

        allowedServices.addAll(serviceIds);

        return activeServices.addAll(pendingServices);
    }

    /**
     * Example: pending {a}, state IS_MOBILE_CONNECTION, allowed holds the CELLULAR primary id p,
     * and the stored CELLULAR set is {b}. The new set is {a, p, b}. Any other connection state
     * leaves type null, so only the pending ids are used.
     */
    public boolean refreshActiveServices(NetworkStatus.ConnectionState connectionState) {
        if (allowedServices == null) {
            return false;
        }
        Set<String> serviceIdsToBeConnected = new HashSet<>(pendingServices);
        AutoActivationType type = null;
        switch (connectionState){
            case IS_UNSECURED_WIFI:
                type = AutoActivationType.UNSECURE_WIFI;
                break;
            case IS_MOBILE_CONNECTION:
                type = AutoActivationType.CELLULAR;
                break;
        }
        if(type != null && allowedServices.contains(type.getPrimaryServiceId())){
            Set<String> ids = PreferencesStore.getAutoActivatedServices(type);
            // With no stored set for this event, the primary id is not added either.
            if(ids != null){
                serviceIdsToBeConnected.add(type.getPrimaryServiceId());
                serviceIdsToBeConnected.addAll(ids);
            }
        }

        // nothing changes if the resulting set equals the active one
        if(serviceIdsToBeConnected.equals(activeServices)){
            return false;
        }

        // The field is reassigned, not changed in place, so a set returned earlier by
        // getActiveServices keeps its old contents.
        activeServices = serviceIdsToBeConnected;
        return true;
    }

    public Set<String> getAllowedServices() {
        return allowedServices;
    }

    public void setAllowedServices(Set<String> allowedServices) {
        this.allowedServices = allowedServices;
    }

    public boolean hasNonDnsServices() {
        for (String member : activeServices) {
            if (!GetServicesResponse.Service.isDns(member)) {
                return true;
            }
        }
        return false;
    }

    public boolean clearServices() {
        // Worked out before clearing, so the result is true only if something was active.
        boolean anyServiceRemoved = !activeServices.isEmpty();
        pendingServices.clear();
        activeServices = new HashSet<>();
        return anyServiceRemoved;
    }

    private static final class InstanceHolder {
        private static final VpnServiceManager instance = new VpnServiceManager();
    }
}
