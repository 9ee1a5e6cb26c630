/*
 * Public contract of the SDK: callers register status callbacks and set up account credentials,
 * with a plain or already encrypted password and an optional cluster name. They can then list
 * clusters and services, change service settings, query usage for a number of days, and activate
 * or deactivate the VPN for a set of service ids. Auto-activated services are stored per
 * AutoActivationType event, and the Android VPN preparation and runtime permission results pass
 * through here.
 */
package com.jalmelor.pwfvpnsdk;

import android.content.Intent;

import com.jalmelor.pwfvpnsdk.services.pojo.AutoActivationType;
import com.jalmelor.pwfvpnsdk.services.pojo.SetService;

import java.util.List;
import java.util.Set;

public interface IPwfAPIService {

    void registerStatusCallback(IPwfStatusCallback callback);

    void unregisterStatusCallback(IPwfStatusCallback callback);

    String getDeviceIdentifier();

    void setupUserAccount(String login, String password);

    void setupUserAccount(String login, String password, String clusterName);

    void setupUserAccountWithEncryptedPassword(String login, String password);

    void setupUserAccountWithEncryptedPassword(String login, String password, String clusterName);

    void getClustersList(ClusterListCallback callback);

    String getStoredServerName();

    void getServicesList();

    void setServicesSettings(List<SetService> services);

    void getUsageSessionsForLastNDays(int days);

    void vpnActivate(Set<String> services);

    void vpnDeactivate();

    void setAutoActivatedServices(AutoActivationType event, Set<String> services);

    Set<String> getAutoActivatedServices(AutoActivationType event);

    String getCurrentCluster();

    void setCurrentCluster(String clusterName);

    Intent prepareVPNService();

    /**
     * The two arrays come from an Android permission result and are index-aligned, so
     * grantResults[i] belongs to permissions[i].
     */
    void notifyAboutPermissionsGrantResults(String[] permissions, int[] grantResults);

    List<String> getNonGrantedPermissions();
}
