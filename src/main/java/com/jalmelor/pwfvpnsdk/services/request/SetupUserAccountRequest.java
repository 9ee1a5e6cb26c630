/*
 * Runs a chain of blocking Retrofit calls off the main thread to set up a user account. It
 * encrypts the password unless it is already encrypted, then loads the profile and decides whether
 * this device is new. After a device-limit check it registers a new device, or requests the serial
 * for a known one. It then calls init and stores location, server-list version, clusters and
 * closest DNS host. Server replies with status "fail" come back as a SuccessResult holding a
 * failing SetupUserAccountResponse with an SDK error code. Unsuccessful HTTP responses and
 * IOExceptions come back as Failure.
 */
package com.jalmelor.pwfvpnsdk.services.request;

import android.content.Context;
import android.text.TextUtils;

import com.jalmelor.pwfvpnsdk.PreferencesStore;
import com.jalmelor.pwfvpnsdk.R;
import com.jalmelor.pwfvpnsdk.app.VpnConfiguration;
import com.jalmelor.pwfvpnsdk.ServiceClusterState;
import com.jalmelor.pwfvpnsdk.services.ErrorCodes;
import com.jalmelor.pwfvpnsdk.services.ProfileRequestHelper;
import com.jalmelor.pwfvpnsdk.services.pojo.BaseResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.BaseResponse.VpnMgrErrorType;
import com.jalmelor.pwfvpnsdk.services.pojo.EncryptPasswordResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.InitResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.ProfileResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.SerialResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.SetupUserAccountResponse;
import com.jalmelor.pwfvpnsdk.services.retrofit.ApiUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

import app.store.ClusterPreferences;

import logging.Logger;

import settings.AppSettings;

/**
 * Setup and verify the profile user data
 *
 * Features:
 * <ul>
 * <li>Encrypts the password</li>
 * <li>Fetches user profile and checks if it is a new device.<br/>
 * If so registers the device. Important it checks if the device can still be added to the profile or not</li>
 * <li>Fetches the device serial if the device is not recognized as new</li>
 * <li>Fetches the access IP and available services and saves them locally</li>
 * </ul>
 *
 */
public class SetupUserAccountRequest extends AsyncRequest<SetupUserAccountResponse> {
    /**
     * Held weakly so the background work does not keep the Context alive. If it has been cleared,
     * the device-limit branch below is not taken.
     */
    private final WeakReference<Context> context;
    private final String email;
    /**
     * Plain or already encrypted, depending on the encrypted flag.
     */
    private final String password;
    private final boolean encrypted;

    /**
     * Creates the account setup request.
     *
     * @param encrypted whether the password is already encrypted or not
     */
    public SetupUserAccountRequest(Context context, String email, String password, boolean encrypted, RetrofitRequestListener<SetupUserAccountResponse> requestListener) {
        super(requestListener);

        this.context = new WeakReference<>(context);
        this.email = email;
        this.password = password;
        this.encrypted = encrypted;
    }

    /**
     * Copies only code, message and status; each caller sets the SDK error code separately.
     */
    private void cloneResponse(BaseResponse from, BaseResponse to) {
        to.setCode(from.getCode());
        to.setMessage(from.getMessage());
        to.setStatus(from.getStatus());
    }

    /**
     * Maps the server error code of the first response onto the SDK error type of the second. Two
     * codes map to wrong credentials. Any code matching none of the four constants, null included,
     * becomes NETWORK_COMMAND_RESULT_ERROR.
     */
    public static void setSdkErrorCodeForResponse(BaseResponse baseResponse, BaseResponse initialResponse) {
        if (ErrorCodes.ERROR_CODE_ACCOUNT_CAN_NOT_BE_LOCATED.equals(baseResponse.getCode())) {
            initialResponse.setSdkErrorCode(VpnMgrErrorType.AUTH_ERROR_WRONG_CREDENTIALS);
        } else if (ErrorCodes.ERROR_CODE_AUTH_FAILED.equals(baseResponse.getCode())) {
            initialResponse.setSdkErrorCode(VpnMgrErrorType.AUTH_ERROR_WRONG_CREDENTIALS);
        } else if (ErrorCodes.ERROR_CODE_INCORRECT_PASSWORD.equals(baseResponse.getCode())) {
            initialResponse.setSdkErrorCode(VpnMgrErrorType.AUTH_ERROR_WRONG_PASSWORD);
        } else if (ErrorCodes.ERROR_CODE_ACCOUNT_EXPIRED.equals(baseResponse.getCode())) {
            initialResponse.setSdkErrorCode(VpnMgrErrorType.ACCOUNT_ERROR_ACCOUNT_EXPIRED);
        } else {
            initialResponse.setSdkErrorCode(VpnMgrErrorType.NETWORK_COMMAND_RESULT_ERROR);
        }
    }

    /**
     * Builds a standalone failing response with a fixed code "9901" and a generic network error
     * type.
     */
    public SetupUserAccountResponse createFailResponse(String message) {
        SetupUserAccountResponse response = new SetupUserAccountResponse();
        response.setStatus("fail");
        response.setMessage(message);
        response.setCode("9901");
        response.setSdkErrorCode(VpnMgrErrorType.NETWORK_COMMAND_RESULT_ERROR);
        return response;
    }

    @Override
    protected Result<?> doInBackground(Void... params) {
        try {
            Logger.log("Encrypt Password");
            String encryptedPassword;
            // Without prior encryption, the server encrypts the password through its own call
            // before any profile lookup.
            if (!encrypted) {
                final Call<EncryptPasswordResponse> encryptPasswordCall = ApiUtils.getService().encryptPassword(AppSettings.getAppId(), email, password);
                Logger.log(encryptPasswordCall.request().toString());

                Response<EncryptPasswordResponse> encryptPasswordResponse = encryptPasswordCall.execute();
                Logger.log(encryptPasswordResponse.toString());

                // A non-2xx HTTP reply is a Failure. This differs from a server status of "fail",
                // which is returned as a result the caller can show.
                if (!encryptPasswordResponse.isSuccessful()) {
                    return new Failure(new Exception(""));
                }

                // An encryption failure always gets NETWORK_COMMAND_RESULT_ERROR, whatever its
                // code; later steps map codes to specific error types instead.
                if (encryptPasswordResponse.body() != null && "fail".equals(encryptPasswordResponse.body().getStatus())) {
                    BaseResponse signUpResponse = new SetupUserAccountResponse();
                    signUpResponse.setSdkErrorCode(VpnMgrErrorType.NETWORK_COMMAND_RESULT_ERROR);
                    cloneResponse(encryptPasswordResponse.body(), signUpResponse);
                    return new SuccessResult<BaseResponse>(signUpResponse);
                }

                encryptedPassword = encryptPasswordResponse.body().getEncryptedPassword();
            } else {
                encryptedPassword = password;
            }

            Logger.log("Encrypt Password obtained");
            // Password and email are stored before the profile call, so they stay saved even if a
            // later step fails.
            AppSettings.setEncryptedPassword(encryptedPassword);
            Logger.log("Email: " + email);
            AppSettings.setEmail(email);

            Call<ProfileResponse> profileCall = ApiUtils.getService().profile(email, encryptedPassword, AppSettings.getDeviceId(),
                    AppSettings.getAppId());

            Logger.log(profileCall.request().toString());

            Response<ProfileResponse> profileResponse = profileCall.execute();
            Logger.log(profileResponse.toString());

            // The body is logged before the success check, so failing replies with a body are
            // still logged.
            if (profileResponse.body() != null) {
                Logger.log(profileResponse.body().toString());
            }

            if (!profileResponse.isSuccessful()) {
                return new Failure(new Exception(""));
            }

            // Profile failures use the shared code mapping, so bad credentials, a wrong password
            // and an expired account are told apart.
            if (profileResponse.body() != null && "fail".equals(profileResponse.body().getStatus())) {
                SetupUserAccountResponse signUpResponse = new SetupUserAccountResponse();

                cloneResponse(profileResponse.body(), signUpResponse);
                setSdkErrorCodeForResponse(profileResponse.body(), signUpResponse);

                return new SuccessResult<BaseResponse>(signUpResponse);
            }

            ProfileResponse profile = profileResponse.body();

            Logger.log("Check {Is device new} ");
            // The device counts as new unless its id is in the device list. The first matching
            // entry's name is stored, and the loop stops there.
            boolean isNewDevice = true;
            List<ProfileResponse.Device> devlist = profile.getDevlist();
            if (devlist.size() > 0) {
                String deviceId = AppSettings.getDeviceId();
                for (ProfileResponse.Device device : devlist) {
                    if (device.getDevId().equals(deviceId)) {
                        isNewDevice = false;
                        Logger.log("Device is not new");

                        String deviceName = device.getDeviceName();
                        AppSettings.setDeviceName(deviceName);
                        Logger.log("DeviceId: " + deviceId);
                        Logger.log("DeviceName: " + deviceName);
                        break;
                    }
                }
            }

            final Context context = this.context.get();
            // The helper is given whether this device is already in the profile. The limit
            // response is built only with a live Context, because its message is a string resource
            // formatted with the email.
            if (ProfileRequestHelper.isDeviceLimitExceeded(!isNewDevice)
                    && context != null) {
                // device limit is exceeded!!!
                BaseResponse signUpResponse = new SetupUserAccountResponse();
                signUpResponse.setStatus("fail");

                String message = context.getApplicationContext().getString(R.string.message_device_limit_exceeded, email);
                signUpResponse.setMessage(message);
                signUpResponse.setSdkErrorCode(VpnMgrErrorType.ACCOUNT_ERROR_DEVICE_LIMIT_REACHED);

                Logger.log("Limit device: " + message);

                return new SuccessResult<BaseResponse>(signUpResponse);
            }

            // A new device is registered; a known device requests its serial instead. The serial
            // reply is only checked for failure here.
            if (isNewDevice) {
                Call<BaseResponse> register = ApiUtils.getService().register(AppSettings.getAppId(), email, encryptedPassword,
                        AppSettings.getDeviceId(), AppSettings.getOsVersion());
                Logger.log(register.request().toString());

                Response<BaseResponse> registerResponse = register.execute();
                Logger.log(registerResponse.toString());

                if (!registerResponse.isSuccessful()) {
                    return new Failure(new Exception());
                }

                if (registerResponse.body() != null && "fail".equals(registerResponse.body().getStatus())) {
                    SetupUserAccountResponse signUpResponse = new SetupUserAccountResponse();
                    cloneResponse(registerResponse.body(), signUpResponse);

                    // Same mapping as setSdkErrorCodeForResponse, except that an expired-account
                    // code gets no type of its own and ends as NETWORK_COMMAND_RESULT_ERROR.
                    if (ErrorCodes.ERROR_CODE_ACCOUNT_CAN_NOT_BE_LOCATED.equals(registerResponse.body().getCode())) {
                        signUpResponse.setSdkErrorCode(VpnMgrErrorType.AUTH_ERROR_WRONG_CREDENTIALS);
                    } else if (ErrorCodes.ERROR_CODE_AUTH_FAILED.equals(registerResponse.body().getCode())) {
                        signUpResponse.setSdkErrorCode(VpnMgrErrorType.AUTH_ERROR_WRONG_CREDENTIALS);
                    } else if (ErrorCodes.ERROR_CODE_INCORRECT_PASSWORD.equals(registerResponse.body().getCode())) {
                        signUpResponse.setSdkErrorCode(VpnMgrErrorType.AUTH_ERROR_WRONG_PASSWORD);
                    } else {
                        signUpResponse.setSdkErrorCode(VpnMgrErrorType.NETWORK_COMMAND_RESULT_ERROR);
                    }

                    return new SuccessResult<BaseResponse>(signUpResponse);
                }
            } else {
                Call<SerialResponse> serial = ApiUtils.getService().getSerial(AppSettings.getAppId(), email,
                        encryptedPassword, AppSettings.getDeviceId());
                Logger.log(serial.request().toString());

                Response<SerialResponse> serialResponse = serial.execute();
                Logger.log(serialResponse.toString());

                if (!serialResponse.isSuccessful()) {
                    return new Failure(new Exception());
                }

                if (serialResponse.body() != null && "fail".equals(serialResponse.body().getStatus())) {
                    BaseResponse signUpResponse = new SetupUserAccountResponse();
                    cloneResponse(serialResponse.body(), signUpResponse);
                    setSdkErrorCodeForResponse(serialResponse.body(), signUpResponse);
                    return new SuccessResult<BaseResponse>(signUpResponse);
                }
            }

            // Sends the stored server-list version and IP address so the server can answer with
            // its newer data.
            Call<InitResponse> init = ApiUtils.getService().init(AppSettings.getAppId(), 1, AppSettings.getServerListVersion(),
                    AppSettings.getIpAddress());
            Logger.log(init.request().toString());

            Response<InitResponse> initResponse = init.execute();
            Logger.log(initResponse.toString());
            if (initResponse.body() != null) {
                Logger.log(initResponse.body().toString());
            }

            if (!initResponse.isSuccessful()) {
                return new Failure(new Exception());
            }

            if (initResponse.body() != null) {
                InitResponse initResponseObject = initResponse.body();
                // Local data is saved only when the result has a non-empty cluster list. Otherwise
                // the method still returns success without saving anything.
                if (initResponseObject.getResult() != null && initResponseObject.getResult().getClusters() != null &&
                        !initResponseObject.getResult().getClusters().isEmpty()) {

                    InitResponse.Location location = initResponseObject.getResult().getLocation();
                    // A missing or empty location IP keeps the previously stored value.
                    if (location != null && !TextUtils.isEmpty(location.getIp())) {
                        AppSettings.setLocationIp(initResponseObject.getResult().getLocation().getIp());
                    }

                    // A new version of 0 keeps the stored version. For example, stored 5 and new 0
                    // leave 5, while new 7 stores 7.
                    if (initResponseObject.getResult().getNewServerListVersion() != 0) {
                        AppSettings.setServerListVersion(initResponseObject.getResult().getNewServerListVersion());
                    }

                    // Saves the whole init response, then the cluster list, then the closest DNS
                    // host.
                    ClusterPreferences.saveInitResponse(VpnConfiguration.getApplicationContext(), initResponseObject);
                    ServiceClusterState.saveClusters(initResponseObject.getResult().getClusters());

                    PreferencesStore.setClosestDnsIp(initResponseObject.getResult().getVpnclosesthost());
                }

                // The success response carries the encrypted password used for every call in this
                // chain.
                SetupUserAccountResponse signUpResponse = new SetupUserAccountResponse();
                signUpResponse.setEncryptedPassword(encryptedPassword);
                signUpResponse.setStatus("success");

                return new SuccessResult<BaseResponse>(signUpResponse);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return new Failure(e);
        }

        // Reached only when the init reply was successful but had no body.
        return new Failure(new Exception("Error"));
    }
}
