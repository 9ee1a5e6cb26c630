/*
 * Plain data for the init answer, reached through getResult. Each cluster lists server names, and
 * vpnlist gives each server's name and host name.
 */
package com.jalmelor.pwfvpnsdk.services.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * The init answer: clusters of server names, the servers themselves, the client's location, the
 * closest DNS host and the server list version.
 */
public class InitResponse extends BaseResponse {
    /**
     * Null when the answer carries no result.
     */
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        /**
         * The Result lists have no initializer, so they are null when absent, while
         * Cluster.servers starts as an empty list.
         */
        private List<Cluster> clusters;
        private List<Server> vpnlist;
        private Location location;
        /**
         * Zero when the field is missing from the answer.
         */
        private int newServerListVersion;
        private String vpnclosesthost;

        public List<Cluster> getClusters() {
            return clusters;
        }

        public List<Server> getVpnlist() {
            return vpnlist;
        }

        public Location getLocation() {
            return location;
        }

        public int getNewServerListVersion() {
            return newServerListVersion;
        }

        public String getVpnclosesthost() {
            return vpnclosesthost;
        }
    }

    public static class Cluster {
        private String name;
        private String description;
        private List<String> servers = new ArrayList<>();

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public List<String> getServers() {
            return servers;
        }
    }

    public static class Server {
        private String name;
        private String hostname;

        public String getName() {
            return name;
        }

        public String getHostname() {
            return hostname;
        }
    }

    public static class Location {
        private String ip;

        public String getIp() {
            return ip;
        }
    }
}
