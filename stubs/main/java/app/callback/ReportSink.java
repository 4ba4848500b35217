// Stand-in for the player-analytics agent library's app.callback.ReportSink (no registry serves it):
// only the callbacks the plugin implements and StateMachine calls.
package app.callback;

import java.util.Map;

/**
 * Receives the player's session calls and state reports.
 */
public interface ReportSink<K, V> {

    void onResult(Map<K, V> params);

    void onStop();

    void onStart();

    void onSuccess(Map<K, V> params);

    void onHeartbeat(Map<K, V> params);

    void onLogout(Map<K, V> params);

    void onPause(Map<K, V> params);

    void onStopData(Map<K, V> params);

    void onStartData(Map<K, V> params);

    void onRetry(Map<K, V> params);

    void onCancel(Map<K, V> params);

    void onUpdate(Map<K, V> params);

    void onLogin(Map<K, V> params);

    void onTimeout(Map<K, V> params);

    void onEvent(Map<K, V> params);

    void onError(Map<K, V> params);

    void onResume(Map<K, V> params);
}
