/*
 * Holds one process-wide ProfileResponse in a static field, starting as an empty instance rather
 * than null.
 */
package app.store;

import com.jalmelor.pwfvpnsdk.services.pojo.ProfileResponse;

public class ProfileHolder {
    static private ProfileResponse profile = new ProfileResponse();

    public static ProfileResponse getProfile() {
        return profile;
    }

    public static void setProfile(ProfileResponse profile) {
        ProfileHolder.profile = profile;
    }
}
