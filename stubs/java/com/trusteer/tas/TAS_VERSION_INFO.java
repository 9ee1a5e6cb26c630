/* Stand-in for the IBM Trusteer TAS SDK (not served by any registry), under the names this project calls. */
package com.trusteer.tas;

import java.util.Date;

public class TAS_VERSION_INFO {
    int major;
    int minor;
    int build;
    int apiLevel;
    int confVer;
    Date confLastUpdated;

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getBuild() {
        return build;
    }

    public int getApiLevel() {
        return apiLevel;
    }

    public int getConfVer() {
        return confVer;
    }

    public Date getConfLastUpdated() {
        return confLastUpdated;
    }
}
