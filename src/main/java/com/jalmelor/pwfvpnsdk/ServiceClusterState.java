/*
 * Every ClusterPreferences call here passes the application context from VpnConfiguration, so that
 * context must be set first. Callers read and change the cluster list and the selected cluster
 * through these static methods. The in-memory fields are plain statics and keep their values only
 * for the life of the process.
 */
package com.jalmelor.pwfvpnsdk;

import com.jalmelor.pwfvpnsdk.app.VpnConfiguration;
import com.jalmelor.pwfvpnsdk.services.pojo.GetServicesResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.InitResponse;

import java.util.List;

import app.store.ClusterPreferences;

/**
 * Static holder. The notification icon and services live only in memory, while the clusters and
 * the selected cluster are read and written through ClusterPreferences.
 */
public class ServiceClusterState {
    private static int notificationIcon;
    private static List<GetServicesResponse.Service> services;

    public static void setNotificationIcon(int notificationIcon) {
        ServiceClusterState.notificationIcon = notificationIcon;
    }

    public static void setServices(List<GetServicesResponse.Service> services) {
        ServiceClusterState.services = services;
    }

    /**
     * Returns the auto-selection flag from ClusterPreferences; the in-memory services list is not
     * consulted.
     */
    public static boolean isServicesEnabled() {
        return ClusterPreferences.isAutoSelection(VpnConfiguration.getApplicationContext());
    }

    /**
     * Linear search of the stored clusters by exact name. The first match is saved as selected and
     * true is returned; if no cluster matches, false is returned and nothing is saved. With a
     * non-empty list, a null clusterName throws NullPointerException.
     */
    public static boolean selectCluster(String clusterName) {
        for (InitResponse.Cluster cluster : ClusterPreferences.getClusters(VpnConfiguration.getApplicationContext())) {
            if (clusterName.equals(cluster.getName())) {
                ClusterPreferences.saveSelectedCluster(VpnConfiguration.getApplicationContext(), cluster);
                return true;
            }
        }
        return false;
    }

    public static List<InitResponse.Cluster> getClusters() {
        return ClusterPreferences.getClusters(VpnConfiguration.getApplicationContext());
    }

    public static void saveClusters(List<InitResponse.Cluster> clusters) {
        // The timestamp, in current wall-clock milliseconds, is written before the list itself.
        ClusterPreferences.saveClusterListTimestamp(VpnConfiguration.getApplicationContext(), System.currentTimeMillis());
        ClusterPreferences.saveClusters(VpnConfiguration.getApplicationContext(), clusters);
    }

    public static int getNotificationIcon() {
        return notificationIcon;
    }

    public static InitResponse.Cluster getCurrentCluster() {
        return ClusterPreferences.getSelectedCluster(VpnConfiguration.getApplicationContext());
    }
}
