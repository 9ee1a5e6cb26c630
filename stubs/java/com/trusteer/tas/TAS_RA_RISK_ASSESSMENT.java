/* Stand-in for the IBM Trusteer TAS SDK (not served by any registry), under the names this project calls. */
package com.trusteer.tas;

public class TAS_RA_RISK_ASSESSMENT {
    String recommendation;
    int reason_id;
    String reason;
    int risk_score;
    String resolution_id;

    public String getRecommendation() {
        return recommendation;
    }

    public int getReason_id() {
        return reason_id;
    }

    public String getReason() {
        return reason;
    }

    public int getRisk_score() {
        return risk_score;
    }

    public String getResolution_id() {
        return resolution_id;
    }
}
