/*
 * Holds the server's answer to a connection setup, beyond BaseResponse's fields. No field has a
 * setter, so only reflective parsing fills them, and a caller reads the answer through the
 * getters. The VPN login sits in the nested Glossary, which is null when the answer carries none.
 * A caller wanting the new server list should treat its version and object as optional, since both
 * stay at their defaults when absent.
 */
package com.jalmelor.pwfvpnsdk.services.pojo;

/**
 * The setup_connection answer: the VPN credentials in the glossary, the client's IP and, when the
 * server list changed, the new list and its version.
 */
public class SetupConnectionRawResponse extends BaseResponse {
    private String statusmsg;
    private Object dialog;
    private String clientIP;
    /**
     * An int, so this is 0 when the answer carries no new list version.
     */
    private int newServerListVersion;
    private InitResponse.Result newServerList;
    /**
     * A boxed Integer rather than an int, so an absent value stays null and can be told apart from
     * 0.
     */
    private Integer encrypted;
    private Glossary glossary;

    /**
     * Hostname, port, username, password and profile for the VPN connection, read as one group.
     */
    public static class Glossary {
        private String hostname;
        private String username;
        private String password;
        private int port;
        private String profile;

        public String getHostname() {
            return hostname;
        }

        public String getUsername() {
            return username;
        }

        public String getPassword() {
            return password;
        }

        public int getPort() {
            return port;
        }

        public String getProfile() {
            return profile;
        }
    }

    public String getStatusmsg() {
        return statusmsg;
    }

    public Object getDialog() {
        return dialog;
    }

    public String getClientIP() {
        return clientIP;
    }

    public int getNewServerListVersion() {
        return newServerListVersion;
    }

    public InitResponse.Result getNewServerList() {
        return newServerList;
    }

    public Integer getEncrypted() {
        return encrypted;
    }

    public Glossary getGlossary() {
        return glossary;
    }
}
