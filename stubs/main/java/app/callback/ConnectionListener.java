// Stand-in for the player-analytics agent library's app.callback.ConnectionListener (no registry
// serves it): only the members the plugin calls.
package app.callback;

/**
 * Told when the plugin's setup ends: onClosed() once it is ready, onMessage() when it failed.
 */
public interface ConnectionListener {

    void onClosed();

    void onMessage(String message);
}
