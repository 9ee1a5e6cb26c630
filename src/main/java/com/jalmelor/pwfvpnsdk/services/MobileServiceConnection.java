/*
 * Retrofit interface for the connection-setup calls: init, setup_connection and profile. Each call
 * has overloads that differ in whether server_list_version and old_ip are sent.
 */
package com.jalmelor.pwfvpnsdk.services;

import com.jalmelor.pwfvpnsdk.services.pojo.InitResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.ProfileResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.SetupConnectionRawResponse;

import java.util.Map;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface MobileServiceConnection {

    /**
     * Sends neither server_list_version nor old_ip; the other overload adds both.
     */
    @GET("mobile/licMobile?act=init")
    Call<InitResponse> init(@Query("appid") String appid,
                               @Query("ovpn_android") Integer ovpnAndroid);

    @GET("mobile/licMobile?act=init")
    Call<InitResponse> init(@Query("appid") String appid,
                               @Query("ovpn_android") Integer ovpnAndroid,
                               @Query("server_list_version") int version,
                               @Query("old_ip") String oldIp);

    /**
     * The leading slash resolves against the host root, unlike the relative path of the other
     * overload.
     */
    @GET("/setup_connection")
    Call<SetupConnectionRawResponse> setupConnection(@Query("appid") String appid,
                                                        @Query("email") String email,
                                                        @Query("encrypted_password") String password,
                                                        @Query("devid") String devid,
                                                        @Query("ovpn_android") Integer ovpnAndroid,
                                                        @Query("vpnhost") String vpnhost,
                                                        @QueryMap Map<String, String> parameters);

    @GET("setup_connection")
    Call<SetupConnectionRawResponse> setupConnection(@Query("appid") String appid,
                                                        @Query("email") String email,
                                                        @Query("encrypted_password") String password,
                                                        @Query("devid") String devid,
                                                        @Query("ovpn_android") Integer ovpnAndroid,
                                                        @Query("vpnhost") String vpnhost,
                                                        @Query("server_list_version") int version,
                                                        @Query("old_ip") String oldIp,
                                                        @QueryMap Map<String,String> parameters);

    /**
     * Same request and header as profile in MobileService.
     */
    @GET("mobile/licMobile?act=profile")
    @Headers("api-version: 2")
    Call<ProfileResponse> profile(@Query("email") String email,
                                     @Query("encrypted_password") String encryptedPassword,
                                     @Query("devid") String devid,
                                     @Query("appid") String appid);
}
