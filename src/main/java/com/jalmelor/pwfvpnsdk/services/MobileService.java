package com.jalmelor.pwfvpnsdk.services;

import com.jalmelor.pwfvpnsdk.services.pojo.BaseResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.EncryptPasswordResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.GetServicesResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.InitResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.ProfileResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.SerialResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.UsageResponse;

import vc.b_2;

import xc.a_2;
import xc.f_2;
import xc.k_2;
import xc.o_2;
import xc.t_2;
import xc.y_2;

/**
 * Endpoints of the mobile API. Every call returns a b_2 typed to its response class.
 */
public interface MobileService {

    /**
     * branding, dictionary and aolApplicationInit are typed as Object, so the caller decides how
     * to read the result.
     */
    @f_2("branding?fmt=json")
    b_2<Object> branding(@t_2("platform") String pixelWiFiIconManager,
                             @t_2("email") String email,
                             @t_2("phone_number") String phoneNumber);

    @f_2("dictionary?fmt=json")
    b_2<Object> dictionary(@t_2("appid") String appId,
                               @t_2("email") String email,
                               @t_2("category") String category);

    @f_2("service/get")
    b_2<GetServicesResponse> getServices(@t_2("appid") String appid,
                                             @t_2("email") String email,
                                             @t_2("devid") String devid);

    /**
     * errorJson is the only parameter here that has no key name.
     */
    @o_2("mobile/licMobile?act=log_vpn_error")
    b_2<BaseResponse> logVpnError(@t_2("appid") String appid,
                                      @t_2("devid") String devid,
                                      @t_2("distributor") String distributor,
                                      @t_2("email") String email,
                                      @t_2("osname") String osname,
                                      @t_2("osversion") String osVersion,
                                      @t_2("clientversion") String clientVersion,
                                      @t_2("clientip") String clientIp,
                                      @a_2 String errorJson);

    @f_2("/mobile/licMobile?act=update")
    b_2<BaseResponse> update(@t_2("appid") String appid,
                                 @t_2("os") String os,
                                 @t_2("serial") String serial,
                                 @t_2("version") String version);

    /**
     * Its annotation names no path, so url is the only place a path is given.
     */
    @f_2
    b_2<BaseResponse> setServices(@y_2 String url);

    @f_2("mobile/licMobile?act=register")
    b_2<BaseResponse> register(@t_2("appid") String appid,
                                   @t_2("email") String email,
                                   @t_2("encrypted_password") String password,
                                   @t_2("devid") String devid,
                                   @t_2("devname") String devname);

    /**
     * ovpnAndroid is boxed and may be null. version is a primitive and always has a value.
     */
    @f_2("mobile/licMobile?act=init")
    b_2<InitResponse> init(@t_2("appid") String appid,
                               @t_2("ovpn_android") Integer ovpnAndroid,
                               @t_2("server_list_version") int version,
                               @t_2("old_ip") String oldIp);

    /**
     * Within this interface, only this call carries the "api-version: 2" string.
     */
    @f_2("mobile/licMobile?act=profile")
    @k_2("api-version: 2")
    b_2<ProfileResponse> profile(@t_2("email") String email,
                                     @t_2("encrypted_password") String encryptedPassword,
                                     @t_2("devid") String devid,
                                     @t_2("appid") String appid);

    @f_2("mobile/licMobile?act=getserial")
    b_2<SerialResponse> getSerial(@t_2("appid") String appid,
                                      @t_2("email") String email,
                                      @t_2("encrypted_password") String encryptedPassword,
                                      @t_2("devid") String devid);

    /**
     * span is an int day count and is always set. spanflag is a string and may be null.
     */
    @f_2("mobile/licMobile?act=usage")
    b_2<UsageResponse> usage(@t_2("appid") String appId,
                                 @t_2("email") String email,
                                 @t_2("encrypted_password") String encryptedPassword,
                                 @t_2("devid") String deviceId,
                                 @t_2("serial") String serialId,
                                 @t_2("spanflag") String spanFlag,
                                 @t_2("span") int day);

    @f_2("mobile/licMobile?act=encrypt_password")
    b_2<EncryptPasswordResponse> encryptPassword(@t_2("appid") String appId,
                                                     @t_2("email") String email,
                                                     @t_2("password") String password);

    @f_2("aol_application_init?fmt=json")
    b_2<Object> aolApplicationInit(@t_2("platform") String pixelWiFiIconManager,
                                       @t_2("email") String email);
}
