package com.evberen.ott.utils;

import android.app.Activity;
import android.content.pm.ApplicationInfo;

import com.evberen.analytics.plugin.impl.SinkFactory;
import com.evberen.analytics.plugin.impl.StateMachine;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.model.LocationInfo;
import com.evberen.ottsdk.model.User;
import com.evberen.ottsdk.model.stream.AnalyticsInfo;
import com.evberen.ottsdk.preferences.PreferenceStore;
import com.evberen.plugin.vplayer.events.ContextKeys;

import java.util.HashMap;
import java.util.Map;

import app.callback.ConnectionListener;
import app.callback.ReportSink;

/**
 * One player session's analytics, reported through the player-analytics plugin. The constructor
 * creates and configures the plugin's sink and attaches it to the shared state machine, which
 * ExoPlayerTracker drives with the player's own state changes. sendAnalyticsEvent sets the
 * session's parameters and flushEventsSafely opens the play session; stopPlayback or
 * releasePlayer closes it.
 */
public class AnalyticsManager {

    private static final String TAG = "AnalyticsManager";

    private final ReportSink<String, String> sink;
    /** Whether this manager's sink has had the session's parameters, which its reports need. */
    private boolean sessionSet;

    /**
     * The access key and analytics id come from the session store's analytics info. A debuggable
     * build configures the plugin in debug mode.
     */
    public AnalyticsManager(Activity activity) {
        PreferenceStore store = OttSdk.getInstance().getSessionStore();
        LocationInfo.AnalyticsInfo info = store.getAnalyticsInfo();
        boolean debuggable = (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        sink = SinkFactory.create(activity, getStateMachine(), debuggable,
                info != null ? info.getAuthKey() : "",
                info != null ? info.getAnalyticsId() : "",
                new ConnectionListener() {
                    @Override
                    public void onClosed() {
                        Logger2.debug(TAG, "analytics ready");
                    }

                    @Override
                    public void onMessage(String message) {
                        Logger2.error(TAG, message);
                    }
                });
        getStateMachine().setSink(sink);
    }

    /** The state machine shared by the plugin and the player tracker. */
    public static StateMachine getStateMachine() {
        return StateMachine.getInstance();
    }

    /**
     * Sets the session's parameters: the stream, where the user came from, the content's data key
     * and custom data, whether the package is subscribed ("1"/"0"), whether it auto-played
     * ("true"/"false"), the content's type and id (as channel id for a channel, program id
     * otherwise), and the signed-in user, device and analytics id.
     */
    public void sendAnalyticsEvent(String streamUrl, String navigationFrom, String dataKey, String customData,
                                   String subscribed, String autoPlay, AnalyticsInfo contentInfo) {
        Map<String, String> params = new HashMap<>();
        params.put(ContextKeys.STREAM_URL.getParamKey(), streamUrl);
        params.put(ContextKeys.NAVIGATION_FROM.getParamKey(), navigationFrom);
        params.put(ContextKeys.METADATA_ID.getParamKey(), dataKey);
        params.put(ContextKeys.CUSTOM_METADATA.getParamKey(), customData);
        params.put(ContextKeys.IS_SUBSCRIBED.getParamKey(), subscribed);
        params.put(ContextKeys.AUTO_PLAY.getParamKey(), autoPlay);
        if (contentInfo != null) {
            params.put(ContextKeys.CONTENT_TYPE.getParamKey(), contentInfo.getContentType());
            if (contentInfo.getId() != null) {
                ContextKeys idKey = "channel".equalsIgnoreCase(contentInfo.getDataType())
                        ? ContextKeys.CHANNEL_ID : ContextKeys.PROGRAM_ID;
                params.put(idKey.getParamKey(), String.valueOf(contentInfo.getId()));
            }
        }
        PreferenceStore store = OttSdk.getInstance().getSessionStore();
        User user = store.getUser();
        if (user != null && user.getUserId() != null) {
            params.put(ContextKeys.USER_ID.getParamKey(), String.valueOf(user.getUserId()));
        }
        params.put(ContextKeys.DEVICE_ID.getParamKey(), store.getDeviceId());
        LocationInfo.AnalyticsInfo info = store.getAnalyticsInfo();
        if (info != null) {
            params.put(ContextKeys.ANALYTICS_ID.getParamKey(), info.getAnalyticsId());
        }
        sink.onResult(params);
        sessionSet = true;
    }

    /** Opens the play session. A failure, such as no parameters set yet, is only logged. */
    public void flushEventsSafely() {
        try {
            sink.onStop();
        } catch (RuntimeException e) {
            Logger2.error(TAG, "play session not opened: " + e);
        }
    }

    /** Whether audio description is on for this session (sent as is_audio_descriptors). */
    public void setBuffering(boolean audioDescriptionOn) {
        getStateMachine().setActive(audioDescriptionOn);
    }

    /** Records the position a seek starts from. */
    public void setPlayPosition(long position) {
        getStateMachine().setPosition(position);
        getStateMachine().setSeekStart(position);
    }

    /** Records the position a seek goes to. */
    public void setBufferedPosition(long position) {
        getStateMachine().setSeekEnd(position);
    }

    /** Reports the seek recorded by setPlayPosition and setBufferedPosition. */
    public void onSeek() {
        getStateMachine().transitionTo(StateMachine.PlayerState.SEEK);
    }

    public void setPlayerState(StateMachine.PlayerState state) {
        getStateMachine().transitionTo(state);
    }

    /** An ad break started; adPosition is "preroll", "midroll" or "postroll". */
    public void playAdBreak(String adPosition) {
        getStateMachine().startPendingEvent(adPosition);
    }

    /** The ad break played to its end. */
    public void endAdBreak(String adPosition) {
        getStateMachine().sendPending(adPosition);
    }

    /** The user skipped the ad break. */
    public void skipAdBreak(String adPosition) {
        getStateMachine().endPendingEvent(adPosition);
    }

    /** The user left while the ad break was playing. */
    public void trackAdBreakStart(String adPosition) {
        getStateMachine().finishPending(adPosition);
    }

    /** The user stopped playback: closes the play session, first ending an ad break still open. */
    public void stopPlayback() {
        if (sessionSet) getStateMachine().flushPending();
    }

    /** Playback ended: closes the play session. */
    public void releasePlayer() {
        if (sessionSet) getStateMachine().reportAndReset();
    }
}
