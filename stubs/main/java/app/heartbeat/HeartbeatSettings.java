// Stand-in for the player-analytics agent library's app.heartbeat.HeartbeatSettings (no registry
// serves it): only the constants the plugin reads.
package app.heartbeat;

/**
 * Preference keys of the stored collector settings and how often they are validated again.
 */
public final class HeartbeatSettings {

    public static final String endpointKey = "collector_api";
    public static final String heartbeatKey = "hb_rate";
    /** Days after the first launch at which the settings are fetched again. */
    public static final int heartbeatInterval = 7;

    private HeartbeatSettings() {
    }
}
