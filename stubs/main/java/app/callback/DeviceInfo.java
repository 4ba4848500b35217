// Stand-in for the player-analytics agent library's app.callback.DeviceInfo (no registry serves
// it): only the members the plugin implements and calls.
package app.callback;

/**
 * Session settings the plugin hands to the agent.
 */
public interface DeviceInfo {

    Long getTimestamp();

    String getDeviceId();

    String getAppId();
}
