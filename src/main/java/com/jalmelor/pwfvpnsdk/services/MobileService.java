/*
 * Retrofit interface for the mobile API: each method maps to one HTTP request made against the
 * configured base URL. Fixed parts such as act= sit in the path, and the parameters become query
 * values, a body or form fields. Callers execute the returned Call either synchronously or by
 * enqueueing it.
 */
package com.jalmelor.pwfvpnsdk.services;

import com.jalmelor.pwfvpnsdk.services.pojo.BaseResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.EncryptPasswordResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.GetServicesResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.InitResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.ProfileResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.SerialResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.UsageResponse;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Endpoints of the mobile API. Every call returns a Call typed to its response class.
 */
public interface MobileService {

    /**
     * The body is typed Object, so callers get a loosely typed result and must inspect its
     * structure themselves.
     */
    @GET("branding?fmt=json")
    Call<Object> branding(@Query("platform") String platform,
                             @Query("email") String email,
                             @Query("phone_number") String phoneNumber);

    @GET("dictionary?fmt=json")
    Call<Object> dictionary(@Query("appid") String appId,
                               @Query("email") String email,
                               @Query("category") String category);

    @GET("service/get")
    Call<GetServicesResponse> getServices(@Query("appid") String appid,
                                             @Query("email") String email,
                                             @Query("devid") String devid);

    /**
     * The error JSON is sent as the POST body through the configured converter; the device and
     * client details go in the query.
     */
    @POST("mobile/licMobile?act=log_vpn_error")
    Call<BaseResponse> logVpnError(@Query("appid") String appid,
                                      @Query("devid") String devid,
                                      @Query("distributor") String distributor,
                                      @Query("email") String email,
                                      @Query("osname") String osname,
                                      @Query("osversion") String osVersion,
                                      @Query("clientversion") String clientVersion,
                                      @Query("clientip") String clientIp,
                                      @Body String errorJson);

    /**
     * A leading slash makes Retrofit resolve the path against the host root, dropping any path in
     * the base URL; the relative paths here are appended to it.
     */
    @GET("/mobile/licMobile?act=update")
    Call<BaseResponse> update(@Query("appid") String appid,
                                 @Query("os") String os,
                                 @Query("serial") String serial,
                                 @Query("version") String version);

    /**
     * The caller supplies the whole URL, absolute or relative to the base URL.
     */
    @GET
    Call<BaseResponse> setServices(@Url String url);

    /**
     * The password is already encrypted and goes in the URL query.
     */
    @GET("mobile/licMobile?act=register")
    Call<BaseResponse> register(@Query("appid") String appid,
                                   @Query("email") String email,
                                   @Query("encrypted_password") String password,
                                   @Query("devid") String devid,
                                   @Query("devname") String devname);

    @GET("mobile/licMobile?act=init")
    Call<InitResponse> init(@Query("appid") String appid,
                               @Query("ovpn_android") Integer ovpnAndroid,
                               @Query("server_list_version") int version,
                               @Query("old_ip") String oldIp);

    /**
     * Adds a fixed api-version header on top of the query.
     */
    @GET("mobile/licMobile?act=profile")
    @Headers("api-version: 2")
    Call<ProfileResponse> profile(@Query("email") String email,
                                     @Query("encrypted_password") String encryptedPassword,
                                     @Query("devid") String devid,
                                     @Query("appid") String appid);

    @GET("mobile/licMobile?act=getserial")
    Call<SerialResponse> getSerial(@Query("appid") String appid,
                                      @Query("email") String email,
                                      @Query("encrypted_password") String encryptedPassword,
                                      @Query("devid") String devid);

    @GET("mobile/licMobile?act=usage")
    Call<UsageResponse> usage(@Query("appid") String appId,
                                 @Query("email") String email,
                                 @Query("encrypted_password") String encryptedPassword,
                                 @Query("devid") String deviceId,
                                 @Query("serial") String serialId,
                                 @Query("spanflag") String spanFlag,
                                 @Query("span") int day);

    /**
     * The plain password goes in the form body, never in the URL.
     */
    @FormUrlEncoded
    @POST("mobile/licMobile?act=encrypt_password")
    Call<EncryptPasswordResponse> encryptPassword(@Query("appid") String appId,
                                                     @Query("email") String email,
                                                     @Field("password") String password);

    /**
     * As with branding, the body is left untyped.
     */
    @GET("aol_application_init?fmt=json")
    Call<Object> aolApplicationInit(@Query("platform") String platform,
                                       @Query("email") String email);
}
