/*
 * Keeps the cluster and server lists, the selected cluster, per-server cluster names, an
 * auto-selection flag and a list timestamp in the app's default SharedPreferences, storing lists
 * and clusters as Gson JSON. saveInitResponse and saveSetupResponse run the same steps on a fresh
 * list: store the clusters, select the first cluster if the stored selection is not in the new
 * list, store the servers, link each server to a cluster, then stamp the time. Every read parses
 * the JSON again, so callers get new objects each time, and changes to them are not stored unless
 * saved back.
 */
package app.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalmelor.pwfvpnsdk.services.pojo.InitResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.SetupConnectionRawResponse;

import java.util.ArrayList;
import java.util.List;

public class ClusterPreferences {

    public static void saveClusterListTimestamp(Context context, long timestamp) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // Written at the end of both response savers; apply updates memory at once and writes to
        // disk asynchronously.
        editor.putLong("cluster_list_timestamp", timestamp).apply();

    }

    public static void saveSelectedCluster(Context context, InitResponse.Cluster cluster) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        // The whole cluster is stored as JSON, but getSelectedClusterIndex later matches it by
        // name only.
        String json = gson.toJson(cluster);
        editor.putString("selected_cluster", json).apply();
    }

    public static void saveInitResponse(Context context, InitResponse initResponse) {
        List<InitResponse.Cluster> clusters = initResponse.getResult().getClusters();
        if (null != clusters) {
            saveClusters(context, clusters);
            // This runs after saveClusters, and apply has already updated the in-memory
            // preferences, so the index is checked against the new list. With stored selection A
            // and new clusters [B, C], the index is -1 and B becomes selected. With no stored
            // selection, the first cluster is chosen too. An empty list leaves the selection
            // unchanged.
            if (getSelectedClusterIndex(context) == -1 && clusters.size() > 0) {
                saveSelectedCluster(context, clusters.get(0));
            }
        }

        List<InitResponse.Server> servers = initResponse.getResult().getVpnlist();
        if (null != servers) {
            saveServers(context, servers);
        }

        // Each server is linked by name to every cluster whose server-name list contains it. With
        // server s1 and clusters A=[s1], B=[s1], s1 stays mapped to A, because the put for B is
        // skipped.
        if (null != servers && null != clusters) {
            for (InitResponse.Server server : servers) {
                for (InitResponse.Cluster cluster : clusters) {
                    if (cluster.getServers().contains(server.getName())) {
                        putServerClusterIfAbsent(context, server.getName(), cluster.getName());
                    }
                }
            }
        }

        // The timestamp is written even when both lists are null.
        saveClusterListTimestamp(context, System.currentTimeMillis());
    }

    public static void saveSetupResponse(Context context, SetupConnectionRawResponse setupConnectionRawResponse) {
        // A setup response without a new list changes nothing, not even the timestamp. Otherwise
        // the steps match saveInitResponse.
        if (setupConnectionRawResponse.getNewServerList() == null) {
            return;
        }

        List<InitResponse.Cluster> clusters = setupConnectionRawResponse.getNewServerList().getClusters();
        if (null != clusters) {
            saveClusters(context, clusters);
            if (getSelectedClusterIndex(context) == -1 && clusters.size() > 0) {
                saveSelectedCluster(context, clusters.get(0));
            }
        }

        List<InitResponse.Server> servers = setupConnectionRawResponse.getNewServerList().getVpnlist();
        if (null != servers) {
            saveServers(context, servers);
        }

        if (null != servers && null != clusters) {
            for (InitResponse.Server server : servers) {
                for (InitResponse.Cluster cluster : clusters) {
                    if (cluster.getServers().contains(server.getName())) {
                        putServerClusterIfAbsent(context, server.getName(), cluster.getName());
                    }
                }
            }
        }

        saveClusterListTimestamp(context, System.currentTimeMillis());
    }

    public static void putServerClusterIfAbsent(Context context, String serverName, String clusterName) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // The server name itself is the preference key, and an existing entry is never
        // overwritten. A server therefore keeps the first cluster ever recorded for it, across
        // later responses too.
        if(!preferences.contains(serverName)) {
            preferences.edit().putString(serverName, clusterName).apply();
        }
    }

    public static void saveClusters(Context context, List<InitResponse.Cluster> clusters) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(clusters);
        editor.putString("clusters", json).apply();
    }


    public static void setAutoSelection(Context context, boolean isAutoSelectEnabled) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("is_auto_selection", isAutoSelectEnabled).apply();
    }

    public static boolean isAutoSelection(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true when the flag was never set.
        return preferences.getBoolean("is_auto_selection", true);
    }

    public static List<InitResponse.Cluster> getClusters(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns an empty list, not null, when nothing is stored. The anonymous TypeToken
        // subclass keeps the element type, so Gson builds Cluster objects rather than maps.
        String json = preferences.getString("clusters", null);
        if (json != null) {
            Gson gson = new Gson();
            TypeToken<List<InitResponse.Cluster>> token = new TypeToken<List<InitResponse.Cluster>>() {

            };
            return gson.fromJson(json, token.getType());
        }
        return new ArrayList<InitResponse.Cluster>();
    }

    public static void saveServers(Context context, List<InitResponse.Server> servers) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(servers);
        editor.putString("servers", json).apply();
    }

    public static List<InitResponse.Server> getServers(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Same approach as getClusters, under the servers key.
        String json = preferences.getString("servers", null);
        if (json != null) {
            Gson gson = new Gson();
            TypeToken<List<InitResponse.Server>> token = new TypeToken<List<InitResponse.Server>>() {

            };
            return gson.fromJson(json, token.getType());
        }
        return new ArrayList<InitResponse.Server>();
    }

    /**
     * Both sides are freshly parsed, so clusters are matched by name rather than by identity. For
     * clusters [A, B] with B selected, the result is 1. The result is -1 when no selection is
     * stored, when its name is null, or when no cluster has that name.
     */
    public static int getSelectedClusterIndex(Context context) {
        List<InitResponse.Cluster> clusters = getClusters(context);
        InitResponse.Cluster selectedCluster = getSelectedCluster(context);
        if (null != clusters && null != selectedCluster) {
            for (int i = 0; i < clusters.size(); i++) {
                InitResponse.Cluster cluster = clusters.get(i);
                String selectedClusterName = selectedCluster.getName();
                if (null != selectedClusterName && selectedClusterName.equals(cluster.getName())) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static InitResponse.Cluster getSelectedCluster(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Null until a cluster has been selected.
        String json = preferences.getString("selected_cluster", null);
        if (json != null) {
            Gson gson = new Gson();
            InitResponse.Cluster selectedCluster = gson.fromJson(json, InitResponse.Cluster.class);
            return selectedCluster;
        }
        return null;
    }
}
