/*
 * Chooses the VPN server for each connection attempt and keeps the retry state between attempts.
 * In auto mode it loads clusters and servers from ClusterPreferences once per retry cycle. It
 * walks the clusters in order through selectionState.clusterIndex, and inside a cluster it picks
 * random server names that are neither tried nor blacklisted, then resolves each name to a Server
 * from the cached list. Manual mode draws only from the user's selected cluster. The chosen server
 * becomes both current and last, and its name and hostname are saved to AppSettings;
 * resetRetryValues starts a new cycle but keeps the blacklist.
 */
package com.jalmelor.pwfvpnsdk.app;

import android.content.Context;

import com.jalmelor.pwfvpnsdk.services.pojo.InitResponse;
import com.jalmelor.pwfvpnsdk.services.request.SetupConnectionRequestListenerUIV2;
import com.jalmelor.pwfvpnsdk.services.request.SetupConnectionRequestUIV2;

import app.store.ClusterPreferences;
import settings.AppSettings;
import logging.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ServerSelectionStrategy implements VPNReconnectStrategy {

    /**
     * True makes the next auto selection reload clusters and servers from ClusterPreferences; it
     * is cleared after the load and set again by resetRetryValues.
     */
    private boolean needsListReload = true;
    /**
     * Names already taken in this cycle, including names missing from the server list; cleared by
     * resetRetryValues.
     */
    private Set<String> triedServers = new HashSet<>();
    /**
     * Names skipped by every pick. Unlike triedServers it survives resetRetryValues and is emptied
     * only by resetServersBlackList.
     */
    private Set<String> blackList = new HashSet<>();
    /**
     * Filled by pickServerFromCluster with each server it returns, and emptied by
     * resetRetryValues.
     */
    private List<InitResponse.Server> selectedServers = new ArrayList<>();
    private SelectionState selectionState = new SelectionState();

    /**
     * Both fields get the same value in prepareServerForConnection, null included;
     * resetRetryValues leaves them alone.
     */
    private InitResponse.Server currentServer;
    private InitResponse.Server lastServer;

    private List<InitResponse.Cluster> clusters = new ArrayList<>();
    private List<InitResponse.Server> servers = new ArrayList<>();
    private InitResponse.Cluster manualCluster;

    /**
     * Holds the counters shared by selectServer and pickServerFromCluster, so a later call resumes
     * in the same cluster where the last one stopped.
     */
    public static class SelectionState {
        //index of the current cluster in the list of clusters
        public int clusterIndex;
        //number of attempts over all clusters
        public int totalAttempts;
        //number of attempts only in a certain cluster
        public int serverAttempts;
    }

    public boolean hasServers(int size) {
        return size > 0;
    }

    /**
     * Returns null once the index passes the end of the list or reaches 2, so only clusters 0 and
     * 1 are ever tried; with five clusters, index 2 already yields null.
     */
    public InitResponse.Cluster selectCluster(List<InitResponse.Cluster> clusters) {
        if (selectionState.clusterIndex >= clusters.size() || selectionState.clusterIndex >= 2) {
            return null;
        }
        return clusters.get(selectionState.clusterIndex);
    }

    @Override
    public InitResponse.Server getCurrentServerObject() {
        return currentServer;
    }

    @Override
    public void blackListCurrentServer() {
        // Only adds the name to the blacklist; the current server itself is not changed.
        blacklistServer(getCurrentServerObject().getName());
    }

    /**
     * Loops until a cluster gives a server or selectCluster runs out; each cluster that fails
     * moves the index on, and that move persists into later calls.
     */
    public InitResponse.Server selectServer(List<InitResponse.Cluster> clusters,
                                            List<InitResponse.Server> servers) {
        while (true) {
            InitResponse.Cluster currentCluster = selectCluster(clusters);
            if (currentCluster == null) {
                Logger.info("There are no more clusters. Stop selection.");
                return null;
            } else {
                Logger.info(currentCluster.getServers().size() + " Selected cluster for connection: " + currentCluster.getDescription());
            }
            List<String> clusterServers = currentCluster.getServers();
            if (hasServers(clusterServers.size())) {
                InitResponse.Server server = pickServerFromCluster(servers, clusterServers);
                if (server != null) {
                    Logger.info("b Selected server for connection: " + server.getName());
                    return server;
                }
                Logger.info("There are no more servers in cluster: " + currentCluster.getDescription());
            } else {
                Logger.info("There are no more servers in cluster: " + currentCluster.getDescription());
            }
            selectionState.clusterIndex++;
            // Resetting serverAttempts gives the next cluster its own budget of picks.
            selectionState.serverAttempts = 0;
            Logger.info("Go to next cluster: " + selectionState.clusterIndex);
        }
    }

    public void blacklistServer(String serverName) {
        blackList.add(serverName);
    }

    @Override
    public void executeFirstRequest(Object errorResponse) {
        Logger.info("Requesting services during the first start.");
        SetupConnectionRequestUIV2 setupConnectionRequest = new SetupConnectionRequestUIV2(this, false);
        setupConnectionRequest.setRequestListener(new SetupConnectionRequestListenerUIV2(setupConnectionRequest));
        setupConnectionRequest.execute();
    }

    @Override
    public void executeRequestOnNetworkReconnection(final Context context,
                                                    final Runnable successCallback,
                                                    final Runnable errorCallback) {
    }

    /**
     * Removes every name it draws from the given list in place, so a later call sees only the
     * names left over.
     */
    public InitResponse.Server pickServerFromCluster(List<InitResponse.Server> allServersFromCache,
                                              List<String> cluster) {
        // A fresh name counts as an attempt even when it is not found, so at most three fresh
        // names (attempts 0, 1, 2) are drawn per cluster before the loop stops.
        while (selectionState.serverAttempts <= 2 && !cluster.isEmpty()) {
            String selectedServerName;

            // Math.random() is in [0, 1), so the index is always below size; with 4 names it falls
            // in 0..3.
            int index = (int)(cluster.size() * Math.random());
            selectedServerName = cluster.get(index);
            if (!triedServers.contains(selectedServerName) && !blackList.contains(selectedServerName)) {
                // Marked as tried before the lookup, so a name that cannot be resolved is never
                // drawn again in this cycle.
                triedServers.add(selectedServerName);
                //remove tried server
                cluster.remove(cluster.get(index));

                selectionState.serverAttempts++;
                selectionState.totalAttempts++;
                InitResponse.Server server = null;
                int serverPosition = -1;
                // Linear search by exact name; the first match wins.
                for (int i = 0; i < allServersFromCache.size(); i++) {
                    if (selectedServerName.equals(allServersFromCache.get(i)
                            .getName())) {
                        serverPosition = i;
                        break;
                    }
                }
                if (serverPosition != -1) {
                    server = allServersFromCache.get(serverPosition);
                    selectedServers.add(server);
                    return server;
                } else {
                    Logger.info("Can't find selected server: " + selectedServerName +
                            " in all servers list. Go next.");
                }
            } else {
                //remove tried server
                cluster.remove(cluster.get(index));
                Logger.info("Ignore old/blacklisted server: " + selectedServerName +
                        ". Remove it from list");
            }
        }
        Logger.info("No more servers in selected cluster. Attempts: "+selectionState.serverAttempts);
        return null;
    }

    @Override
    public String getCurrentServerName() {
        if (currentServer == null) {
            return null;
        }
        // Returns the hostname, not the name, despite the method's name; null here tells callers
        // that no server was chosen.
        return currentServer.getHostname();
    }

    @Override
    public String getLastServerHostName() {
        if (lastServer != null) {
            return lastServer.getHostname();
        }
        return null;
    }

    @Override
    public void prepareServerForConnection() {

        Context context = VpnConfiguration.getApplicationContext();
        InitResponse.Server server;
        if (ClusterPreferences.isAutoSelection(context)) {
            if (needsListReload) {
                needsListReload = false;
                clusters = ClusterPreferences.getClusters(context);
                servers = ClusterPreferences.getServers(context);
            }
            // Auto mode reuses the cached lists until resetRetryValues asks for a reload.
            server = selectServer(clusters, servers);
        } else {
            //manual connection
            manualCluster = ClusterPreferences.getSelectedCluster(context);
            servers = ClusterPreferences.getServers(context);
            Logger.info("Current server selection strategy: manual.");

            List<String> clusterServers = manualCluster.getServers();
            if (hasServers(clusterServers.size())) {
                server = pickServerFromCluster(servers, clusterServers);
            } else {
                server = null;
            }
            if (server != null) {
                Logger.info("Selected server for connection: " + server.getName());
            } else {
                Logger.info("There are no more servers in cluster: " + manualCluster.getDescription());
            }
        }

        // Overwritten even with null, so a failed selection shows up as a null current server
        // name.
        currentServer = server;
        lastServer = server;
        if (server != null) {
            // Null fields are not written, so AppSettings keeps its older value for them.
            if (currentServer.getName() != null) {
                AppSettings.setServerName(currentServer.getName());
            }
            if (currentServer.getHostname() != null) {
                AppSettings.setServerHostname(currentServer.getHostname());
            }
        }
    }

    @Override
    public void reFetchClusterList() {
    }

    @Override
    public void resetRetryValues() {
        //reset request parameters
        Logger.info("Reset retry values.");
        // The blacklist and the current and last server are kept; everything else starts over from
        // cluster 0.
        needsListReload = true;
        selectionState.clusterIndex = 0;
        selectionState.totalAttempts = 0;
        selectionState.serverAttempts = 0;
        triedServers.clear();
        selectedServers.clear();
        clusters.clear();
        servers.clear();
        manualCluster = null;
    }

    //use this method if you want to reset blacklist of servers
    @Override
    public void resetServersBlackList() {
        blackList.clear();
    }

    @Override
    public boolean shouldRetry() {
        // Always true; how many attempts are made is set only by the limits in selectCluster and
        // pickServerFromCluster.
        return true;
    }
}
