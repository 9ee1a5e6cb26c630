/*
 * Builds a setup-connection request whose host name comes from a reconnect strategy. Its service
 * map marks every active service as "on" and every allowed but inactive service as "off". makeCopy
 * produces a fresh instance with the same strategy, flag, host name, error message and listener.
 * The listener uses it to re-run the request on retry.
 */
package com.jalmelor.pwfvpnsdk.services.request;

import com.jalmelor.pwfvpnsdk.app.VPNReconnectStrategy;
import com.jalmelor.pwfvpnsdk.VpnServiceManager;
import com.jalmelor.pwfvpnsdk.services.pojo.SetupConnectionResponse;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.store.ClusterPreferences;

import encoding.ServiceKeyEncoder;

import logging.Logger;

public class SetupConnectionRequestUIV2 extends SetupConnectionRequest {

    /**
     * When true, a missing host name does not stop the request in obtainServerHostName.
     */
    private boolean onNetworkReconnection;
    private VPNReconnectStrategy vpnReconnectStrategy;

    public SetupConnectionRequestUIV2(VPNReconnectStrategy vpnReconnectStrategy, boolean onNetworkReconnection) {
        this.vpnReconnectStrategy = vpnReconnectStrategy;
        this.onNetworkReconnection = onNetworkReconnection;
    }

    @Override
    protected boolean obtainServerHostName() {
        // The inherited hostName field is set again from the strategy on each call, so a copy made
        // earlier does not pin the server.
        hostName = vpnReconnectStrategy.getCurrentServerName();

        // Stops only when this is not a network reconnection and there is no host. The logged host
        // is always null on this path; only the message text depends on whether auto selection is
        // on.
        if (!onNetworkReconnection && hostName == null) {
            if (ClusterPreferences.isAutoSelection(getApplicationContext())) {
                Logger.logFormat("Unable to connect at this time %s", hostName);
            } else {
                Logger.logFormat("Connection to chosen server failed %s", hostName);
            }
            return false;
        }

        return true;
    }

    @Override
    public Map<String, String> setupServices() {
        final Set<String> activeServices = VpnServiceManager.getInstance().getActiveServices();
        // Capacity is sized for the active services. Disabled entries added later let the map grow
        // past it.
        Map<String, String> services = new HashMap<>(activeServices.size());

        if (!activeServices.isEmpty()) {
            for (String service : activeServices) {
                // Keys are encoded service names, so the same encoder must be used for every entry
                // the server reads.
                services.put(ServiceKeyEncoder.encode(service), "on");
            }

            final Set<String> allowedServices = VpnServiceManager.getInstance().getAllowedServices();
            if (allowedServices != null) {
                // A copy is taken so that removeAll does not change the manager's set. For
                // example, allowed {a, b, c} and active {a} give a→"on", b→"off" and c→"off".
                Set<String> disabledServices = new HashSet<>(allowedServices);
                disabledServices.removeAll(activeServices);

                for (final String service : disabledServices) {
                    services.put(ServiceKeyEncoder.encode(service), "off");
                }
            }
        } else {
            // With no active service, the map holds this single "off" entry and allowed services
            // are not consulted.
            services.put(ServiceKeyEncoder.encode("1000000"), "off");
        }

        return services;
    }

    @Override
    public SetupConnectionRequestUIV2 makeCopy() {
        // Builds a new instance rather than reusing this one, so a retry starts from fresh request
        // state. Only these three inherited fields are carried over.
        SetupConnectionRequestUIV2 request = new SetupConnectionRequestUIV2(vpnReconnectStrategy, onNetworkReconnection);
        request.hostName = hostName;
        request.errorMessage = errorMessage;
        request.requestListener = requestListener;

        return request;
    }

    /**
     * Passes the listener to the superclass. The reconnect strategy stays null and the
     * reconnection flag stays false.
     */
    public SetupConnectionRequestUIV2(RetrofitRequestListener<SetupConnectionResponse> listener) {
        super(listener);
    }
}
