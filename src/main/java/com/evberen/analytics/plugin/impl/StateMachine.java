/*
 * Keeps one shared record of player state, position, video length, seek bounds and a single
 * pending event, and turns changes into ReportSink callbacks. Each report is an insertion-ordered
 * string map from one of three builders that share the same keys. transitionTo maps most player
 * states to their own callback, the pending methods bracket one outstanding event, and the
 * session-ending methods report before calling reset.
 */
package com.evberen.analytics.plugin.impl;

import com.evberen.analytics.plugin.events.AnalyticsEvent;
import com.evberen.plugin.vplayer.events.ContextKeys;
import com.evberen.plugin.vplayer.events.EventContextKeys;

import app.callback.ReportSink;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Tracks the player state and reports transitions to the sink.
 */
public final class StateMachine {

  public enum PlayerState {
    STOPPED,
    PLAYING,
    CONTINUE_PLAYING,
    BUFFERSTART,
    BUFFEREND,
    PAUSED,
    RESUMED,
    SEEK,
    LOAD,
    UNKNOWN,
    ADPLAYING,
    ADPAUSED
  }

  /**
   * Single shared instance; all callers see the same state, position and pending event.
   */
  private static final StateMachine INSTANCE = new StateMachine();

  private PlayerState state = PlayerState.UNKNOWN;
  /**
   * Null until the first transitionTo; only transitionTo updates it, so setState does not affect
   * duplicate-pause suppression.
   */
  private PlayerState lastState;
  private ReportSink sink;

  private String contentId;
  private String sourceId;

  /**
   * -1 marks an unknown position or length; reset restores this value.
   */
  private Long position = -1L;
  private boolean active = false;
  private Long videoLength = -1L;
  /**
   * Set by startPendingEvent and cleared by the end, finish, send and flush calls, so at most one
   * pending event is tracked.
   */
  private boolean pendingEvent = false;

  private String pendingMessage = "0";
  /**
   * Nothing in this class assigns it, so timing params report -1 for the bit rate.
   */
  private int bitRate = -1;
  private Long seekStart = 0L;
  private Long seekEnd = 0L;

  private StateMachine() {
  }

  public static StateMachine getInstance() {
    return INSTANCE;
  }

  public boolean isActive() {
    return this.active;
  }

  public void setSeekEnd(Long seekEnd) {
    this.seekEnd = seekEnd;
  }

  public void setSeekStart(Long seekStart) {
    this.seekStart = seekStart;
  }

  public void setVideoLength(Long videoLength) {
    this.videoLength = videoLength;
  }

  /**
   * Sends the message map, then an onResume timing report, then clears the session; the sink must
   * be set, since the first call is not null-checked.
   */
  public void reportMessage(String message) {
    sink.onEvent(buildMessageParams(getPosition(), message));
    reportAndReset();
  }

  public void setSourceId(String sourceId) {
    this.sourceId = sourceId;
  }

  public Long getSeekEnd() {
    return this.seekEnd;
  }

  public Long getSeekStart() {
    return this.seekStart;
  }

  public Long getVideoLength() {
    return this.videoLength;
  }

  public void reportAndReset() {
    // Sent before reset so the report carries the position and length that reset then clears.
    if (sink != null) sink.onResume(buildTimingParams(getPosition(), -1, -1));
    reset();
  }

  /**
   * A pending event is reported through onLogin with the message saved by startPendingEvent, then
   * onError reports timing, then reset runs; the onLogin call needs a sink.
   */
  public void flushPending() {
    if (pendingEvent) {
      pendingEvent = false;
      sink.onLogin(buildAdParams(getPosition(), pendingMessage));
    }
    if (sink != null) sink.onError(buildTimingParams(getPosition(), -1, -1));
    reset();
  }

  /**
   * Leaves content and source ids, active, pendingEvent, lastState and bit rate untouched.
   */
  public StateMachine reset() {
    this.position = -1L;
    this.videoLength = -1L;
    this.seekStart = -1L;
    this.seekEnd = -1L;
    this.state = PlayerState.UNKNOWN;
    return this;
  }

  public void setActive(boolean b) {
    this.active = b;
  }

  /**
   * Callers pass getPosition(), whose Long is unboxed, so the position must not be null; only the
   * message and length carry values, and the other fields are -1.
   */
  public Map<String,String> buildMessageParams(long playerPosition, String message) {
    Map<String,String> params = new LinkedHashMap<String,String>();
    params.put(ContextKeys.TIME_STAMP.getParamKey(), String.valueOf(System.currentTimeMillis()));
    params.put(ContextKeys.PLAYER_POSITION.getParamKey(), String.valueOf(playerPosition));
    params.put(ContextKeys.START_TIME_POSITION.getParamKey(), "-1");
    params.put(ContextKeys.END_TIME_POSITION.getParamKey(), "-1");
    params.put(ContextKeys.BIT_RATE.getParamKey(), "-1");
    params.put(ContextKeys.AD_TYPE.getParamKey(), "-1");
    params.put(ContextKeys.EVENT_MESSAGE.getParamKey(), message);
    params.put(ContextKeys.VIDEO_LENGTH.getParamKey(), String.valueOf(getVideoLength()));
    return params;
  }

  public Long getPosition() {
    return this.position;
  }

  /**
   * Groups states into labels: SEEK, RESUMED and CONTINUE_PLAYING count as playing, both buffer
   * states as buffering, and STOPPED, LOAD and UNKNOWN fall to idle.
   */
  public String getStateName() {
    switch (state) {
      case PLAYING:
      case RESUMED:
      case CONTINUE_PLAYING:
      case SEEK: {
        return "playing";
      }
      case PAUSED: {
        return "paused";
      }
      case BUFFEREND:
      case BUFFERSTART: {
        return "buffering";
      }
      case ADPLAYING: {
        return "adplaying";
      }
      case ADPAUSED: {
        return "adpaused";
      }
      default: {
        return "idle";
      }
    }
  }

  public String getContentId() {
    return this.contentId;
  }

  public void setContentId(String contentId) {
    this.contentId = contentId;
  }

  public void setPosition(Long position) {
    this.position = position;
  }

  public void endPendingEvent(String pendingMessage) {
    if (sink != null) sink.onUpdate(buildAdParams(getPosition(), pendingMessage));
    pendingEvent = false;
  }

  /**
   * Reports through onCancel, then marks the event pending and keeps its message for flushPending.
   */
  public void startPendingEvent(String message) {
    if (sink != null) sink.onCancel(buildAdParams(getPosition(), message));
    pendingEvent = true;
    pendingMessage = message;
  }

  public String getSourceId() {
    return this.sourceId;
  }

  public void setSink(ReportSink sink) {
    this.sink = sink;
  }

  /**
   * Only this builder fills the seek window and bit rate; the other two put -1 in those fields.
   */
  public Map<String,String> buildTimingParams(long currentTime, long startTime, long endTime) {
    Map<String,String> params = new LinkedHashMap<String, String>();
    params.put(ContextKeys.TIME_STAMP.getParamKey(), String.valueOf(System.currentTimeMillis()));
    params.put(ContextKeys.PLAYER_POSITION.getParamKey(), String.valueOf(currentTime));
    params.put(ContextKeys.START_TIME_POSITION.getParamKey(), String.valueOf(startTime));
    params.put(ContextKeys.END_TIME_POSITION.getParamKey(), String.valueOf(endTime));
    params.put(ContextKeys.AD_TYPE.getParamKey(), "-1");
    params.put(ContextKeys.EVENT_MESSAGE.getParamKey(), "-1");
    params.put(ContextKeys.BIT_RATE.getParamKey(), String.valueOf(getBitRate()));
    params.put(ContextKeys.VIDEO_LENGTH.getParamKey(), String.valueOf(getVideoLength()));
    return params;
  }

  public void setState(PlayerState playerState) {
    this.state = playerState;
  }

  /**
   * Unlike flushPending it sends the message given here rather than the stored one, and does
   * nothing without a sink.
   */
  public void finishPending(String message) {
    if (pendingEvent && sink != null) {
      pendingEvent = false;
      sink.onLogin(buildAdParams(getPosition(), message));
    }
  }

  public Map<String,String> buildAdParams(long currentTime, String adType) {
    Map<String,String> values = new LinkedHashMap<String, String>();
    values.put(ContextKeys.TIME_STAMP.getParamKey(), String.valueOf(System.currentTimeMillis()));
    values.put(ContextKeys.PLAYER_POSITION.getParamKey(), String.valueOf(currentTime));
    values.put(ContextKeys.START_TIME_POSITION.getParamKey(), "-1");
    values.put(ContextKeys.END_TIME_POSITION.getParamKey(), "-1");
    values.put(ContextKeys.BIT_RATE.getParamKey(), "-1");
    values.put(ContextKeys.AD_TYPE.getParamKey(), adType);
    values.put(ContextKeys.EVENT_MESSAGE.getParamKey(), "-1");
    values.put(ContextKeys.VIDEO_LENGTH.getParamKey(), String.valueOf(getVideoLength()));
    return values;
  }

  public int getBitRate() {
    return this.bitRate;
  }

  /**
   * The state is stored before reporting and lastState after, so the PAUSED check sees the
   * previous transition: PAUSED then PAUSED reports onLogout once. STOPPED, CONTINUE_PLAYING,
   * UNKNOWN and the two ad states send nothing; the sink must be set for the rest.
   */
  public void transitionTo(PlayerState state) {
    this.state = state;
    switch (state) {
      case LOAD: {
        sink.onSuccess(buildTimingParams(getPosition(), -1, -1));
        break;
      }
      case PAUSED: {
        if (this.lastState != PlayerState.PAUSED) {
          sink.onLogout(buildTimingParams(getPosition(), -1, -1));
        }
        break;
      }
      case BUFFERSTART: {
        sink.onPause(buildTimingParams(getPosition(), -1, -1));
        break;
      }
      case BUFFEREND: {
        sink.onStopData(buildTimingParams(getPosition(), -1, -1));
        break;
      }
      case RESUMED: {
        sink.onStartData(buildTimingParams(getPosition(), -1, -1));
        break;
      }
      case SEEK: {
        sink.onRetry(buildTimingParams(getPosition(), getSeekStart(), getSeekEnd()));
        break;
      }
      case PLAYING: {
        sink.onHeartbeat(buildTimingParams(getPosition(), -1, -1));
        break;
      }
    }
    this.lastState = state;
  }

  /**
   * Reports a pending event through onTimeout and clears it; without a pending event or a sink
   * nothing is sent.
   */
  public void sendPending(String pending) {
    if (pendingEvent && sink != null) {
      pendingEvent = false;
      sink.onTimeout(buildAdParams(getPosition(), pending));
    }
  }

  public void handleEvent(AnalyticsEvent event) {
    String eventType = event.getParams().get(EventContextKeys.EVENT_TYPE.getParamKey());
    EventContextKeys.parse(eventType);
  }
}
