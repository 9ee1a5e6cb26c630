/*
 * Bound Android service that turns app calls into mobile API requests and VPN helper calls, then
 * fans the results out to every registered IPwfStatusCallback. Each API call builds a request with
 * an anonymous listener, and that listener's success and failure methods loop over callbacks(), so
 * results arrive later rather than as return values. VPN state comes in on two paths, VpnState for
 * the VPN client and the EventBus for the DNS service, and both end in reportNetworkState.
 * onCreate registers those two listeners and onDestroy removes them. Errors go to the callbacks
 * first and are then logged with the server.
 */
package com.jalmelor.pwfvpnsdk;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import com.jalmelor.pwfvpnsdk.app.VpnConfiguration;
import com.jalmelor.pwfvpnsdk.app.VpnState;
import com.jalmelor.pwfvpnsdk.services.DnsService;
import com.jalmelor.pwfvpnsdk.services.ErrorCodes;
import com.jalmelor.pwfvpnsdk.services.pojo.AutoActivationType;
import com.jalmelor.pwfvpnsdk.services.pojo.BaseResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.GetServicesResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.InitResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.SetService;
import com.jalmelor.pwfvpnsdk.services.pojo.SetupUserAccountResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.UsageResponse;
import com.jalmelor.pwfvpnsdk.services.request.DefaultRetrofitRequestListenr;
import com.jalmelor.pwfvpnsdk.services.request.EnableServicesRequest;
import com.jalmelor.pwfvpnsdk.services.request.GetServicesRequest;
import com.jalmelor.pwfvpnsdk.services.request.GetUsageRequest;
import com.jalmelor.pwfvpnsdk.services.request.LogVpnErrorRequest;
import com.jalmelor.pwfvpnsdk.services.request.SetupUserAccountRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import app.store.NetworkStatus;
import app.store.ServiceNotificationHelper;
import encoding.ServiceKeyEncoder;
import events.VpnStateEvent;
import logging.Logger;
import settings.AppSettings;

/**
 * The SDK's service. Apps bind to it and drive the VPN through IPwfAPIService; results come back
 * through the registered IPwfStatusCallbacks (EmptyStatusCallback while none is registered).
 */
public class PwfAPIService extends Service implements IPwfAPIService {
    /**
     * A fixed id, so each startForeground call replaces the same notification instead of adding
     * another.
     */
    private static final int NOTIFICATION_ID = 3;

    /**
     * Outcome of getServicesList and setServicesSettings.
     */
    public enum VpnServicesStatus {
        VPN_SERVICES_SUCCESS,
        VPN_SERVICES_ERROR
    }

    /**
     * ACCOUNT_EXPIRED is chosen only when the failure code equals
     * ErrorCodes.ERROR_CODE_ACCOUNT_EXPIRED.
     */
    public enum VpnUsageStatus {
        VPN_USAGE_SUCCESS,
        VPN_USAGE_ACCOUNT_EXPIRED,
        VPN_USAGE_ERROR
    }

    public enum VpnApiStatus {
        VPN_API_ACCOUNT_SETUP_SUCCESS
    }

    /** The account errors of BaseResponse.VpnMgrErrorType, under the same names, and the VPN's own. */
    public enum VpnMgrErrorType {
        NO_ERROR,
        AUTH_ERROR_WRONG_CREDENTIALS,
        AUTH_ERROR_WRONG_PASSWORD,
        ACCOUNT_ERROR_ACCOUNT_EXPIRED,
        ACCOUNT_ERROR_DEVICE_LIMIT_REACHED,
        NETWORK_COMMAND_RESULT_ERROR,
        /**
         * Reported when VpnState ends with any error other than CONFIG_ERROR.
         */
        VPN_ERROR_CONNECTION_FAILED,
        /**
         * Sent once for each permission the app reports as not granted.
         */
        VPN_ERROR_PERMISSION_DENIED
    }

    /**
     * onVpnStateChanged folds the VPN client's many states into these four, while the DNS service
     * path uses only CONNECTED and DISCONNECTED.
     */
    public enum VpnNetworkState {
        VPN_DISCONNECTED,
        VPN_CONNECTING,
        VPN_CONNECTED,
        VPN_DISCONNECTING
    }

    public enum VpnServiceSettingType {
        VPN_SERVICE_SETTING_LIST,
        VPN_SERVICE_SETTING_RANGE
    }

    /**
     * For clients in the same process, which cast the IBinder from onBind and call getService to
     * reach this instance directly.
     */
    public class LocalBinder extends Binder {
        public PwfAPIService getService() {
            return PwfAPIService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    /**
     * Copy-on-write, so each report loops over a snapshot. A callback that unregisters itself
     * during a report causes no ConcurrentModificationException, and the change takes effect from
     * the next report.
     */
    private final List<IPwfStatusCallback> statusCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Kept in a field because unregisterListener must receive the same object that was registered,
     * and writing this::onVpnStateChanged twice would create two different objects.
     */
    private final VpnState.VpnStateListener vpnStateListener = this::onVpnStateChanged;

    @Override
    public void onCreate() {
        super.onCreate();
        VpnState.registerListener(vpnStateListener);
        // EventBus finds onVpnStateEvent through its @Subscribe annotation.
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Promotes the service to the foreground on every start command. START_STICKY asks the
        // system to recreate the service after it is killed.
        startForeground(NOTIFICATION_ID, new ServiceNotificationHelper(this).buildNotification());
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Without this, the static VpnState registry and the default EventBus would go on calling
        // into a destroyed service.
        EventBus.getDefault().unregister(this);
        VpnState.unregisterListener(vpnStateListener);
        super.onDestroy();
    }

    private List<IPwfStatusCallback> callbacks() {
        // When no callback is registered, a new EmptyStatusCallback stands in, so every report
        // loop runs exactly once. Results are not kept for callbacks that register later.
        return statusCallbacks.isEmpty() ? Collections.<IPwfStatusCallback>singletonList(new EmptyStatusCallback()) : statusCallbacks;
    }

    @Override
    public void registerStatusCallback(IPwfStatusCallback callback) {
        // Null and an already registered callback (compared by equals) are ignored, so each
        // callback gets each report only once.
        if (callback != null && !statusCallbacks.contains(callback)) {
            statusCallbacks.add(callback);
        }
    }

    @Override
    public void unregisterStatusCallback(IPwfStatusCallback callback) {
        statusCallbacks.remove(callback);
    }

    @Override
    public String getDeviceIdentifier() {
        return AppSettings.getDeviceId();
    }

    @Override
    public void setupUserAccount(String login, String password) {
        // A null cluster means no cluster is selected after success.
        setupUserAccount(login, password, null);
    }

    @Override
    public void setupUserAccount(String login, String password, String clusterName) {
        setupAccount(login, password, false, clusterName);
    }

    @Override
    public void setupUserAccountWithEncryptedPassword(String login, String password) {
        setupUserAccountWithEncryptedPassword(login, password, null);
    }

    @Override
    public void setupUserAccountWithEncryptedPassword(String login, String password, String clusterName) {
        setupAccount(login, password, true, clusterName);
    }

    /** Account set-up: the API status on success, else the error type the request found. */
    private void setupAccount(String login, String password, boolean encrypted, final String clusterName) {
        new SetupUserAccountRequest(this, login, password, encrypted, new DefaultRetrofitRequestListenr<SetupUserAccountResponse>() {
            @Override
            public void onRequestFailure(BaseResponse response) {
                // A canceled request reports nothing to the callbacks and logs nothing.
                if ("canceled".equals(response.getStatus())) {
                    return;
                }
                // The error type set by the request is kept; when the request set none, the
                // failure is reported as a network command error.
                BaseResponse.VpnMgrErrorType type = response.getSdkErrorCode() != null ? response.getSdkErrorCode() : BaseResponse.VpnMgrErrorType.NETWORK_COMMAND_RESULT_ERROR;
                // The conversion uses valueOf on the name, so it throws IllegalArgumentException
                // if the response enum ever gains a name this enum lacks.
                reportError(VpnMgrErrorType.valueOf(type.name()), describe(response));
            }

            @Override
            public void onRequestStatusSuccess(SetupUserAccountResponse response) {
                // The cluster is selected only after set-up succeeds and before the callbacks are
                // told, so a callback can already read it through getCurrentCluster.
                if (clusterName != null) {
                    ServiceClusterState.selectCluster(clusterName);
                }
                for (IPwfStatusCallback callback : callbacks()) {
                    callback.onVpnAPIStatusCallback(VpnApiStatus.VPN_API_ACCOUNT_SETUP_SUCCESS);
                }
            }
        }).execute();
    }

    @Override
    public void getClustersList(ClusterListCallback callback) {
        VpnConfiguration.getVpnReconnectStrategy().reFetchClusterList();
    }

    @Override
    public String getStoredServerName() {
        return AppSettings.getServerName();
    }

    @Override
    public void getServicesList() {
        new GetServicesRequest(new DefaultRetrofitRequestListenr<GetServicesResponse>() {
            @Override
            public void onRequestFailure(BaseResponse response) {
                // On failure the callbacks get a null list, not an empty one.
                for (IPwfStatusCallback callback : callbacks()) {
                    callback.onServicesReceivedCallback(VpnServicesStatus.VPN_SERVICES_ERROR, null);
                }
            }

            @Override
            public void onRequestStatusSuccess(GetServicesResponse response) {
                // Calling getServices also refreshes the static set of DNS-only ids that
                // GetServicesResponse.Service.isDns reads.
                ServiceClusterState.setServices(response.getServices());
                for (IPwfStatusCallback callback : callbacks()) {
                    callback.onServicesReceivedCallback(VpnServicesStatus.VPN_SERVICES_SUCCESS, response.getServices());
                }
            }
        }).execute();
    }

    /** Sends each service as "&service_ID=on|off", with its user settings as "&service_ID_settings=". */
    @Override
    public void setServicesSettings(List<SetService> services) {
        // Each entry starts with '&', so the body begins with one, and an empty list sends an
        // empty string. For example, if the encoder turns an id into K, a service that is enabled
        // with settings "a b" adds "&K=on&K_settings=a+b", because URLEncoder writes a space as
        // '+'.
        StringBuilder servicesStr = new StringBuilder();
        try {
            for (SetService service : services) {
                String key = ServiceKeyEncoder.encode(service.getId());
                servicesStr.append('&').append(URLEncoder.encode(key, "utf-8")).append('=').append(service.isEnabled() ? "on" : "off");
                if (service.getUserSettings() != null) {
                    servicesStr.append('&').append(URLEncoder.encode(key + "_settings", "utf-8")).append('=').append(URLEncoder.encode(service.getUserSettings(), "utf-8"));
                }
            }
        } catch (java.io.UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch exists only to satisfy the
            // checked exception.
            throw new IllegalStateException(e);
        }
        new EnableServicesRequest(servicesStr.toString(), new DefaultRetrofitRequestListenr<BaseResponse>() {
            @Override
            public void onRequestFailure(BaseResponse response) {
                for (IPwfStatusCallback callback : callbacks()) {
                    callback.onServicesEnabledCallback(VpnServicesStatus.VPN_SERVICES_ERROR);
                }
            }

            @Override
            public void onRequestStatusSuccess(BaseResponse response) {
                for (IPwfStatusCallback callback : callbacks()) {
                    callback.onServicesEnabledCallback(VpnServicesStatus.VPN_SERVICES_SUCCESS);
                }
            }
        }).execute();
    }

    @Override
    public void getUsageSessionsForLastNDays(int days) {
        new GetUsageRequest(this, days, GetUsageRequest.SPAN_FLAG_SESSIONS, new DefaultRetrofitRequestListenr<BaseResponse>() {
            @Override
            public void onRequestFailure(BaseResponse response) {
                // Only the account-expired code gets its own status; any other failure code is
                // reported as a general error.
                VpnUsageStatus status = ErrorCodes.ERROR_CODE_ACCOUNT_EXPIRED.equals(response.getCode()) ? VpnUsageStatus.VPN_USAGE_ACCOUNT_EXPIRED : VpnUsageStatus.VPN_USAGE_ERROR;
                for (IPwfStatusCallback callback : callbacks()) {
                    callback.onUsageSessionsReceivedCallback(status, null, null);
                }
            }

            @Override
            public void onRequestStatusSuccess(BaseResponse response) {
                // The listener is typed for BaseResponse, so the usage data is reached by a cast,
                // and a response of another type would throw ClassCastException here.
                UsageResponse usage = (UsageResponse) response;
                for (IPwfStatusCallback callback : callbacks()) {
                    callback.onUsageSessionsReceivedCallback(VpnUsageStatus.VPN_USAGE_SUCCESS, usage.getSessions(), usage.getAll_sessions());
                }
            }
        }).execute();
    }

    /** DNS-only services run through DnsService, any other through the VPN client. */
    @Override
    public void vpnActivate(Set<String> services) {
        VpnServiceManager manager = VpnServiceManager.getInstance();
        // The steps run in this order: the services are added, the allowed set is saved through
        // PreferencesStore, the active set is refreshed for the current network status, and only
        // then is the launch path chosen.
        manager.addServices(services);
        // The HashSet constructor copies the allowed services, so later changes inside the manager
        // don't alter the stored set.
        PreferencesStore.setEnabledServices(new HashSet<>(manager.getAllowedServices()));
        manager.refreshActiveServices(NetworkStatus.getNetworkStatus(this).status);
        if (manager.hasNonDnsServices()) {
            VpnConfiguration.getVpnLaunchHelper().startVpn(this);
        } else {
            DnsService.start(this);
        }
    }

    @Override
    public void vpnDeactivate() {
        VpnServiceManager manager = VpnServiceManager.getInstance();
        // Read before clearServices, because clearing would lose which path is running, the VPN
        // client or the DNS service.
        boolean throughVpnClient = manager.hasNonDnsServices();
        // Nothing is stopped when clearServices returns false.
        if (manager.clearServices()) {
            if (throughVpnClient) {
                VpnConfiguration.getVpnLaunchHelper().disconnect();
            } else {
                DnsService.stop(this);
            }
        }
    }

    @Override
    public void setAutoActivatedServices(AutoActivationType event, Set<String> services) {
        PreferencesStore.setAutoActivatedServices(event, services);
    }

    @Override
    public Set<String> getAutoActivatedServices(AutoActivationType event) {
        return PreferencesStore.getAutoActivatedServices(event);
    }

    @Override
    public String getCurrentCluster() {
        InitResponse.Cluster cluster = ServiceClusterState.getCurrentCluster();
        // Null when no cluster is selected.
        return cluster == null ? null : cluster.getName();
    }

    @Override
    public void setCurrentCluster(String clusterName) {
        ServiceClusterState.selectCluster(clusterName);
    }

    @Override
    public Intent prepareVPNService() {
        // Returns null when the user has already allowed this app's VPN. Otherwise it returns an
        // Intent that the app must launch to ask for consent before the VPN can start.
        return VpnService.prepare(this);
    }

    @Override
    public void notifyAboutPermissionsGrantResults(String[] permissions, int[] grantResults) {
        // Walks the shorter of the two arrays. Each denied permission is reported on its own, with
        // its name as the message, straight to the callbacks and without a server log.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                for (IPwfStatusCallback callback : callbacks()) {
                    callback.onVpnErrorCallback(VpnMgrErrorType.VPN_ERROR_PERMISSION_DENIED, permissions[i]);
                }
            }
        }
    }

    /** Location tells the SDK about the Wi-Fi network; notifications show that the VPN runs. */
    @Override
    public List<String> getNonGrantedPermissions() {
        List<String> required = new ArrayList<>();
        required.add(Manifest.permission.ACCESS_FINE_LOCATION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            required.add(Manifest.permission.POST_NOTIFICATIONS);
        }
        List<String> nonGranted = new ArrayList<>();
        for (String permission : required) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                nonGranted.add(permission);
            }
        }
        // Empty when every required permission is granted.
        return nonGranted;
    }

    /** The local DNS VPN reports through the event bus. */
    @Subscribe
    public void onVpnStateEvent(VpnStateEvent event) {
        // By default EventBus calls this on the posting thread, so the callbacks may run off the
        // main thread.
        reportNetworkState(event.isOn ? VpnNetworkState.VPN_CONNECTED : VpnNetworkState.VPN_DISCONNECTED);
    }

    /** The VPN client reports through VpnState; a connection that ends in error reports it too. */
    private void onVpnStateChanged() {
        switch (VpnState.getState()) {
            case CONNECTED:
                reportNetworkState(VpnNetworkState.VPN_CONNECTED);
                break;
            case RESTARTING:
            case REQUEST_CONFIG:
            case CONNECTING:
                reportNetworkState(VpnNetworkState.VPN_CONNECTING);
                break;
            case DISCONNECTING:
                reportNetworkState(VpnNetworkState.VPN_DISCONNECTING);
                break;
            default:
                VpnState.ErrorState error = VpnState.getErrorState();
                // The error is cleared right after it is read, so a later state change does not
                // report it again.
                VpnState.setErrorState(VpnState.ErrorState.NO_ERROR);
                if (error == VpnState.ErrorState.CONFIG_ERROR) {
                    Object configError = VpnConfiguration.getVpnConfigRequestHelper().getConfigErrorResponse();
                    // When the stored error is missing or of another type, a blank response stands
                    // in. It is passed to setSdkErrorCodeForResponse before its error type is read
                    // by name.
                    BaseResponse response = configError instanceof BaseResponse ? (BaseResponse) configError : new BaseResponse();
                    SetupUserAccountRequest.setSdkErrorCodeForResponse(response, response);
                    reportError(VpnMgrErrorType.valueOf(response.getSdkErrorCode().name()), describe(response));
                } else if (error != VpnState.ErrorState.NO_ERROR) {
                    // Any other error is reported as a failed connection, with the error state's
                    // name as the message.
                    reportError(VpnMgrErrorType.VPN_ERROR_CONNECTION_FAILED, error.name());
                }
                // The error, if any, is reported before the DISCONNECTED state.
                reportNetworkState(VpnNetworkState.VPN_DISCONNECTED);
                break;
        }
    }

    private void reportNetworkState(VpnNetworkState state) {
        for (IPwfStatusCallback callback : callbacks()) {
            callback.onVpnNetworkStateCallback(state);
        }
    }

    /** Tells the callbacks, and logs the error with the server. */
    private void reportError(VpnMgrErrorType type, String message) {
        // Callbacks hear of the error first; the server log follows, and its outcome only reaches
        // Logger, never the callbacks.
        for (IPwfStatusCallback callback : callbacks()) {
            callback.onVpnErrorCallback(type, message);
        }
        // The logged text is the type name, a colon and the message, for example
        // "VPN_ERROR_CONNECTION_FAILED: " followed by the error state's name.
        new LogVpnErrorRequest(type.name() + ": " + message, new DefaultRetrofitRequestListenr<BaseResponse>() {
            @Override
            public void onRequestFailure(BaseResponse response) {
                Logger.warn("VPN error not logged: " + response.getCode());
            }

            @Override
            public void onRequestStatusSuccess(BaseResponse response) {
                Logger.info("VPN error logged");
            }
        }).execute();
    }

    private static String describe(BaseResponse response) {
        // A message wins whenever it is present, even an empty one. Otherwise the code is used, so
        // code "5" gives "code 5" and a missing code gives "code null".
        return response.getMessage() != null ? response.getMessage() : "code " + response.getCode();
    }
}
