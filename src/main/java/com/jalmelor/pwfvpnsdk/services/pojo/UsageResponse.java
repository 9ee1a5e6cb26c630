package com.jalmelor.pwfvpnsdk.services.pojo;

import java.util.List;

/**
 * Usage of the account: the sessions in the requested span and all sessions.
 */
public class UsageResponse extends BaseResponse {
    private List<Session> sessions;
    private List<Session> all_sessions;

    public static class Session {
        private double traffic;

        public double getTraffic() {
            return traffic;
        }
    }

    public List<Session> getSessions() {
        return sessions;
    }

    public List<Session> getAll_sessions() {
        return all_sessions;
    }
}
