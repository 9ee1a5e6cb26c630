package com.jalmelor.pwfvpnsdk.services;

import com.jalmelor.pwfvpnsdk.services.pojo.InitResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.ProfileResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.SetupConnectionRawResponse;

import java.util.Map;

import vc.b_2;

import xc.f_2;
import xc.k_2;
import xc.t_2;
import xc.u_2;

public interface MobileServiceConnection {

    /**
     * Both init overloads share one path. The second adds server_list_version and old_ip.
     */
    @f_2("mobile/licMobile?act=init")
    b_2<InitResponse> init(@t_2("appid") String appid,
                               @t_2("ovpn_android") Integer ovpnAndroid);

    @f_2("mobile/licMobile?act=init")
    b_2<InitResponse> init(@t_2("appid") String appid,
                               @t_2("ovpn_android") Integer ovpnAndroid,
                               @t_2("server_list_version") int version,
                               @t_2("old_ip") String oldIp);

    /**
     * Both setupConnection overloads also take a parameters map beside the named arguments. The
     * second adds server_list_version and old_ip.
     */
    @f_2("/setup_connection")
    b_2<SetupConnectionRawResponse> setupConnection(@t_2("appid") String appid,
                                                        @t_2("email") String email,
                                                        @t_2("encrypted_password") String password,
                                                        @t_2("devid") String devid,
                                                        @t_2("ovpn_android") Integer ovpnAndroid,
                                                        @t_2("vpnhost") String vpnhost,
                                                        @u_2 Map<String, String> parameters);

    @f_2("setup_connection")
    b_2<SetupConnectionRawResponse> setupConnection(@t_2("appid") String appid,
                                                        @t_2("email") String email,
                                                        @t_2("encrypted_password") String password,
                                                        @t_2("devid") String devid,
                                                        @t_2("ovpn_android") Integer ovpnAndroid,
                                                        @t_2("vpnhost") String vpnhost,
                                                        @t_2("server_list_version") int version,
                                                        @t_2("old_ip") String oldIp,
                                                        @u_2 Map<String,String> parameters);

    /**
     * Same path, header and arguments as MobileService.profile.
     */
    @f_2("mobile/licMobile?act=profile")
    @k_2("api-version: 2")
    b_2<ProfileResponse> profile(@t_2("email") String email,
                                     @t_2("encrypted_password") String encryptedPassword,
                                     @t_2("devid") String devid,
                                     @t_2("appid") String appid);
}
