/*
 * Base request that sets up a VPN connection in fixed steps. It first refreshes the cluster list
 * with an init call, storing any new server-list version and IP and re-preparing the server. The
 * subclass then picks a host, and the cached or refetched profile is validated. Next,
 * setupConnection is called with the subclass's services. A non-success setup status is turned
 * into an error response, with a fresh profile check deciding its error type. Subclasses supply
 * the host lookup, the services map and a copy for retries.
 */
package com.jalmelor.pwfvpnsdk.services.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import settings.AppSettings;

import com.jalmelor.pwfvpnsdk.app.VPNReconnectStrategy;
import com.jalmelor.pwfvpnsdk.app.VpnConfiguration;
import com.jalmelor.pwfvpnsdk.services.ProfileRequestHelper;
import com.jalmelor.pwfvpnsdk.services.pojo.InitResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.ProfileResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.SetupConnectionRawResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.SetupConnectionResponse;
import com.jalmelor.pwfvpnsdk.services.retrofit.ApiUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

import app.store.ClusterPreferences;
import app.store.ProfileHolder;

import logging.Logger;

public abstract class SetupConnectionRequest extends AsyncRequest<SetupConnectionResponse> {

	public static final String TAG = "SetupConnectionRequest";
    /**
     * Set by the subclass when obtainServerHostName fails, and sent back inside the 9907 fail
     * response.
     */
    protected String errorMessage;

    /**
     * Filled in by obtainServerHostName and sent as the host in the setupConnection call.
     */
    protected String hostName;

    public SetupConnectionRequest(RetrofitRequestListener<SetupConnectionResponse> requestListener) {
		super(requestListener);
    }

    /**
     * Leaves the listener unset; SetupConnectionRequestListener.onRetry attaches one with
     * setRequestListener before executing a copy.
     */
    public SetupConnectionRequest() {
    }

    @Override
    protected Result<?> doInBackground(Void... params) {
        try {
            Logger.debug(TAG);
            // Fetch init response.
            Logger.debug("Cached list of clusters is out of date. Request again.");
            // The init call sends the stored server-list version and IP.
            Call<InitResponse> fetchClusterListCall = ApiUtils.getServiceConnection().init(AppSettings.getAppId(),
                    1,
                    AppSettings.getServerListVersion(),
                    AppSettings.getIpAddress());
            Logger.debug(fetchClusterListCall.request().toString());
            Response<InitResponse> fetchClusterListResponse = fetchClusterListCall.execute();
            Logger.debug(fetchClusterListResponse.toString());
            if (fetchClusterListResponse.body() != null) {
                Logger.debug(fetchClusterListResponse.body().toString());
            }

            // An HTTP error here fails the whole setup, even though an empty or cluster-less body
            // is tolerated below.
            if (!fetchClusterListResponse.isSuccessful()) {
                return new Failure(new Exception());
            }

            // A missing or empty cluster list, or an empty body, keeps the cached one, and setup
            // continues either way.
            if (fetchClusterListResponse.body() == null || fetchClusterListResponse.body().getResult() == null ||
                    fetchClusterListResponse.body().getResult().getClusters() == null ||
                    fetchClusterListResponse.body().getResult().getClusters().isEmpty()) {
                Logger.debug("Can't fetch cluster list. Use old.");
            } else {
                Logger.debug("Cluster list has been successfully fetched. Prepare server again.");
                InitResponse.Result apiResult = fetchClusterListResponse.body().getResult();
                // A version of 0 means none was sent, so the stored version is kept. The same rule
                // applies to the setup response below.
                if (apiResult.getNewServerListVersion() != 0) {
                    AppSettings.setServerListVersion(apiResult.getNewServerListVersion());
                }
                if (apiResult.getLocation() != null && !TextUtils.isEmpty(apiResult.getLocation().getIp())) {
                    AppSettings.setIpAddress(apiResult.getLocation().getIp());
                }
                // The init response is saved before the reconnect strategy is reset, made to
                // refetch the cluster list and told to prepare a server, in that order.
                ClusterPreferences.saveInitResponse(getApplicationContext(), fetchClusterListResponse.body());

                // Prepare server again.
                VPNReconnectStrategy vpnReconnectStrategy = VpnConfiguration.getVpnReconnectStrategy();
                vpnReconnectStrategy.resetRetryValues();
                vpnReconnectStrategy.reFetchClusterList();
                vpnReconnectStrategy.prepareServerForConnection();
                Logger.debug("Server has been prepared again.");
            }

            // A false result is reported as a SuccessResult holding a 9907 fail response. The
            // listener then sees a non-success status, and 9907 is one of the codes it does not
            // retry.
            if (!obtainServerHostName()) {
                return new SuccessResult<SetupConnectionResponse>(createFailResponse(errorMessage));
            }

            // Null means the profile passed and setup goes on; a non-null value is the fail
            // response to hand back.
            SetupConnectionResponse profileValidationResponse = doFirstProfileValidation();
            if (profileValidationResponse != null) {
                return new SuccessResult<SetupConnectionResponse>(profileValidationResponse);
            }

            // A null map from the subclass is replaced with an empty map below.
            Map<String, String> clientServices = setupServices();
            Call<SetupConnectionRawResponse> setupConnectionCall = ApiUtils.getServiceConnection().
                    setupConnection(AppSettings.getAppId(),
                            AppSettings.getEmail(),
                            AppSettings.getEncryptedPassword(),
                            AppSettings.getDeviceId(),
                            1,
                            hostName,
                            AppSettings.getServerListVersion(),
                            AppSettings.getIpAddress(),
                            (clientServices == null) ? Collections.<String, String>emptyMap() : clientServices);
            Logger.debug(setupConnectionCall.request().toString());
            Response<SetupConnectionRawResponse> response = setupConnectionCall.execute();
            Logger.debug(response.toString());
            if (response.body() != null) {
                Logger.debug(response.body().toString());
            }
            // No body or an HTTP error gives a Failure, which goes to the listener's onFailure
            // rather than through status handling.
            if (response.body() == null || !response.isSuccessful()) {
                return new Failure(new Exception());
            }

            SetupConnectionRawResponse setupConnectionRawResponse = response.body();
            // The raw response is saved before its status is checked, so failed setups are stored
            // too.
            ClusterPreferences.saveSetupResponse(getApplicationContext(), setupConnectionRawResponse);

            // Save IP.
            if (!TextUtils.isEmpty(setupConnectionRawResponse.getClientIP())) {
                AppSettings.setIpAddress(setupConnectionRawResponse.getClientIP());
            }

            // Save server list version if received
            if (setupConnectionRawResponse.getNewServerListVersion() != 0) {
                AppSettings.setServerListVersion(setupConnectionRawResponse.getNewServerListVersion());
            }

            SetupConnectionResponse result;

            // Check if there was some error.
            SetupConnectionResponse setupConnectionResponse = new SetupConnectionResponse();
            // For a non-success status, the profile is fetched again to decide how to report the
            // error. A missing profile body throws IOException and ends as a Failure.
            if (!"success".equals(setupConnectionRawResponse.getStatus())) {
                // Validate the profile before passing the error on.
                ProfileResponse profileResponse = requestProfile();
                if (profileResponse == null) {
                    throw new IOException();
                }
                ProfileValidationResult successProfileValidationResult = validateProfile(profileResponse);
                // With a valid profile, the server's error fields are copied and marked with
                // request error type 2. The listener does not treat type 2 as a profile error, so
                // it may retry depending on the code.
                if (successProfileValidationResult.result) {
                    ProfileHolder.setProfile(profileResponse);
                    ProfileResponse.Device deviceInfo = successProfileValidationResult.deviceInfo;
                    AppSettings.setDeviceName(deviceInfo.getDeviceName());

                    // Override status.
					setupConnectionResponse.setMessage(setupConnectionRawResponse.getMessage());
					setupConnectionResponse.setStatusmsg(setupConnectionRawResponse.getStatusmsg());
					setupConnectionResponse.setCode(setupConnectionRawResponse.getCode());
					setupConnectionResponse.setStatus(setupConnectionRawResponse.getStatus());
                    setupConnectionResponse.setDialog(setupConnectionRawResponse.getDialog());
					setupConnectionResponse.setRequestErrorType(2);
                    result = setupConnectionResponse;
                    return new SuccessResult<SetupConnectionResponse>(result);
                }
                // With an invalid profile, its own fail response (request error type 1) is
                // returned, which the listener treats as final.
                result = successProfileValidationResult.failedProfileValidationResponse;
                return new SuccessResult<SetupConnectionResponse>(result);
            }

            // Only a successful setup stores the client IP under "client_local_ip"; apply writes
            // it asynchronously.
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor edit = pref.edit();
			edit.putString("client_local_ip", setupConnectionRawResponse.getClientIP());
        	edit.apply();

            setupConnectionResponse.setStatus("success");
            setupConnectionResponse.setSetupConnectionRawResponse(setupConnectionRawResponse);
            result = setupConnectionResponse;
            return new SuccessResult<SetupConnectionResponse>(result);
        } catch (IOException e) {
            e.printStackTrace();
            return new Failure(e);
        } catch (Exception e) {
            e.printStackTrace();
            return new Failure(e);
        }
    }

    /**
     * Returning false makes doInBackground reply with createFailResponse(errorMessage), so
     * implementations should set errorMessage then. On true, hostName is what gets sent.
     */
    protected abstract boolean obtainServerHostName() throws Exception;
    /**
     * Entries are passed to setupConnection as extra parameters; null is allowed and treated as an
     * empty map.
     */
    public abstract Map<String, String> setupServices();

    /**
     * The listener's onRetry executes the copy, never this instance.
     */
    public abstract SetupConnectionRequest makeCopy();

    /**
     * Returns null when the profile is valid, after caching it and storing the device name, and a
     * fail response otherwise. A cached profile whose status is not "success" is fetched again
     * first. A missing fetched body throws IOException.
     */
    private SetupConnectionResponse doFirstProfileValidation() throws IOException {
        ProfileResponse profileResponse = ProfileHolder.getProfile();
        if (!"success".equals(profileResponse.getStatus())) {
            profileResponse = requestProfile();
            if (profileResponse != null) {
                ProfileValidationResult successProfileValidationResult = validateProfile(profileResponse);
                if (successProfileValidationResult.result) {
                    ProfileHolder.setProfile(profileResponse);
                    ProfileResponse.Device deviceInfo = successProfileValidationResult.deviceInfo;
                    AppSettings.setDeviceName(deviceInfo.getDeviceName());
                    return null;
                } else {
                    return successProfileValidationResult.failedProfileValidationResponse;
                }
            } else {
                throw new IOException();
            }
        } else {
            ProfileValidationResult successProfileValidationResult = validateProfile(profileResponse);
            if (successProfileValidationResult.result) {
                ProfileHolder.setProfile(profileResponse);
                ProfileResponse.Device deviceInfo = successProfileValidationResult.deviceInfo;
                AppSettings.setDeviceName(deviceInfo.getDeviceName());
                return null;
            } else {
                return successProfileValidationResult.failedProfileValidationResponse;
            }
        }
    }

    private ProfileResponse requestProfile() throws IOException {
        Call<ProfileResponse> apiCall = ApiUtils.getServiceConnection().profile(
                AppSettings.getEmail(),
                AppSettings.getEncryptedPassword(),
                AppSettings.getDeviceId(),
                AppSettings.getAppId());

        // Retrofit's body() is null for a non-2xx response; callers here treat null as an
        // IOException.
        return apiCall.execute().body();
    }

    /**
     * Outcome of validateProfile: result says whether setup may go on. deviceInfo is set once this
     * device is found, and failedProfileValidationResponse is what gets returned on failure.
     */
    private class ProfileValidationResult {
        public SetupConnectionResponse failedProfileValidationResponse;
        public boolean result;
        public ProfileResponse.Device deviceInfo;
    }

    /**
     * Code 9908 with request error type 1, so the listener reports it without retrying.
     */
    private void createDeviceNotRegisteredFailResponse(SetupConnectionResponse setupConnectionResponse) {
        setupConnectionResponse.setStatus("fail");
        setupConnectionResponse.setCode("9908");
        setupConnectionResponse.setRequestErrorType(1);
    }

    /**
     * Code 9907 is in the listener's list of codes that are not retried.
     */
    public SetupConnectionResponse createFailResponse(String errorMessage) {
        SetupConnectionResponse setupConnectionResponse = new SetupConnectionResponse();
        setupConnectionResponse.setStatus("fail");
        setupConnectionResponse.setMessage(errorMessage);
        setupConnectionResponse.setCode("9907");
        return setupConnectionResponse;
    }

    /**
     * Checks run in order and stop at the first failure: an existing account without this device
     * gives 9908. A non-success profile status copies the profile's error with type 1. An exceeded
     * device limit gives 9905. Finding the device sets result to true, but the later checks can
     * still set it back to false.
     */
    private ProfileValidationResult validateProfile(ProfileResponse profileResponse) {
        ProfileValidationResult result = new ProfileValidationResult();
        result.failedProfileValidationResponse = new SetupConnectionResponse();

        // Check for "device not registered" exception.
        if (ProfileRequestHelper.isExistingAccount(profileResponse)) {

            ProfileResponse.Device descriptionForThisDevice =
                    ProfileRequestHelper.getDescriptionForThisDevice(profileResponse);
            if (descriptionForThisDevice == null) {

                // Device is not registered in profile.
                createDeviceNotRegisteredFailResponse(result.failedProfileValidationResponse);
                result.result = false;
                return result;
            } else {
                result.result = true;
                result.deviceInfo = descriptionForThisDevice;
                // Check next condition.
            }
        }

        // Check for error status.
        if (!profileResponse.getStatus().equals("success")) {
			result.failedProfileValidationResponse.setStatus("fail");
			result.failedProfileValidationResponse.setMessage(profileResponse.getStatusmsg());
			result.failedProfileValidationResponse.setCode(profileResponse.getCode());
			result.failedProfileValidationResponse.setDialog(profileResponse.getDialog());
			result.failedProfileValidationResponse.setRequestErrorType(1);
            result.result = false;
            return result;
        }

        // Check for device limit exceeding.
        if (ProfileRequestHelper.isDeviceLimitExceeded(true)) {
            result.failedProfileValidationResponse.setStatus("fail");
            result.failedProfileValidationResponse.setCode("9905");
            result.failedProfileValidationResponse.setRequestErrorType(1);
            result.result = false;
        }

        return result;
    }

    /**
     * Every context lookup in this class goes through here to the application context held by
     * VpnConfiguration.
     */
    public Context getApplicationContext() {
        return VpnConfiguration.getApplicationContext();
    }
}
