/*
 * Value type for a user agent and its list of used dates. The constructor rejects null for either
 * field, so the getters never return null. Equality and hashing use both fields.
 */
package heartbeat;

import java.util.List;

final class HeartBeatResultData extends HeartBeatResult {
    private final String userAgent;
    private final List<String> usedDates;

    HeartBeatResultData(String userAgent, List<String> usedDates) {
        if (userAgent == null) {
            throw new NullPointerException("Null userAgent");
        }
        this.userAgent = userAgent;
        if (usedDates == null) {
            throw new NullPointerException("Null usedDates");
        }
        // The list is kept as passed, not copied, so later changes made by the caller show
        // through.
        this.usedDates = usedDates;
    }

    @Override
    public List<String> getUsedDates() {
        return this.usedDates;
    }

    @Override
    public String getUserAgent() {
        return this.userAgent;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Checking against HeartBeatResult rather than this class lets another subclass with the
        // same agent and dates compare equal.
        if (o instanceof HeartBeatResult) {
            HeartBeatResult heartBeatResult = (HeartBeatResult) o;
            return this.userAgent.equals(heartBeatResult.getUserAgent()) && this.usedDates.equals(heartBeatResult.getUsedDates());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Mixes both field hashes, so results that are equal under equals get equal hashes.
        return ((this.userAgent.hashCode() ^ 1000003) * 1000003) ^ this.usedDates.hashCode();
    }

    @Override
    public String toString() {
        return "HeartBeatResult{userAgent=" + this.userAgent + ", usedDates=" + this.usedDates + "}";
    }
}
