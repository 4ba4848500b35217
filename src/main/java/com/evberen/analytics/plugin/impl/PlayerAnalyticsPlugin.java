/*
 * Turns player and lifecycle callbacks into analytics events and timed heartbeats. configure reads
 * the collector endpoint and heartbeat rate from preferences, or fetches them through
 * configCallback. startSession then publishes them to AgentConfig and starts the shared
 * EventQueueManager. onResult stores caller parameters as baseParams, which later events reuse for
 * device, content and profile fields. onStop opens a play session, sends a session-init event and
 * schedules HeartbeatManager to start; onError and onResume send an end event, stop heartbeats and
 * shut the scheduler down. sendEvent enriches each map in place and submits it only while
 * playStartTime is set.
 */
package com.evberen.analytics.plugin.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.evberen.analytics.plugin.events.AnalyticsThreadFactory;
import com.evberen.analytics.plugin.events.EventQueueManager;
import com.evberen.analytics.plugin.utils.AnalyticsHttp;
import com.evberen.analytics.plugin.utils.DeviceUtils;
import com.evberen.analytics.plugin.utils.HeartbeatManager;
import com.evberen.analytics.plugin.utils.PreferenceStore;
import com.evberen.analytics.plugin.utils.ResponseCallback;
import com.evberen.plugin.vplayer.events.ContextKeys;
import com.evberen.plugin.vplayer.events.EventContextKeys;

import app.callback.ConnectionListener;
import app.callback.DeviceInfo;
import app.callback.ReportSink;
import app.config.AgentConfig;
import app.heartbeat.HeartbeatSettings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerAnalyticsPlugin extends AbstractEventSink {
  /**
   * Returned as getAppId by the session info and passed to AgentConfig.setAuthToken; set by
   * configure or replaced when a parameter map carries SESSION_KEY.
   */
  String sessionId;
  /**
   * Heartbeat delay in seconds, kept as text and parsed by getTimestamp on every call, so a
   * non-numeric value makes that call throw NumberFormatException.
   */
  String heartbeatRate = "20";
  String collectorUrl;
  private EventQueueManager eventQueue;
  /**
   * Set by startSession; while it is null, putTimestamps leaves SESSION_KEY out and onStop cannot
   * schedule heartbeats.
   */
  private DeviceInfo sessionInfo;
  private ConnectionListener sessionListener;
  private Context context;
  private StateMachine stateMachine;
  private final HeartbeatManager heartbeatManager = HeartbeatManager.getInstance();
  /**
   * Epoch milliseconds of the current play session, set in onStop and cleared by onError and
   * onResume; sendEvent submits nothing while it is null.
   */
  private Long playStartTime = null;
  /**
   * Map from the last onResult call. putDeviceInfo, putProfileId and putContentInfo read it
   * without a null check, so onResult must run before any event is sent.
   */
  private Map<String, String> baseParams;

  ResponseCallback configCallback = new ResponseCallback() {

    @Override
    public void onResult(String response) {
      try {
        JSONObject json = new JSONObject(response);
        // A missing hb_rate keeps whatever rate configure read from preferences.
        if(json.has("hb_rate")) {
          heartbeatRate = json.getString("hb_rate");
        }
        // A missing collector_api leaves an empty URL rather than the earlier value.
        if(json.has("collector_api")) {
          collectorUrl = "https://" + json.getString("collector_api");
        } else {
          collectorUrl = "";
        }
        if(AgentConfig.debugEnabled) {
          Log.e("Player Analytics", "Is Activity exists?" + activityVisible);
        }

        // Storing both values lets a later configure within the refresh interval skip the fetch.
        // Here the session starts before the listener is told; without a context no session starts
        // and the listener gets a failure message instead.
        if(context != null) {
          PreferenceStore.putString(context, PreferenceStore.PREFS_NAME, HeartbeatSettings.endpointKey, collectorUrl);
          PreferenceStore.putString(context, PreferenceStore.PREFS_NAME, HeartbeatSettings.heartbeatKey, heartbeatRate);
          DeviceInfo sessionInfo = createSessionInfo();
          startSession(sessionInfo);
          if(sessionListener != null) {
            sessionListener.onClosed();
          }
        } else {
          if(sessionListener != null) {
            sessionListener.onMessage("init failed");
          }

        }
      } catch (JSONException e) {
        // An unparseable response still starts a session, using a rate of 20 and the built-in
        // collector URL.
        heartbeatRate = "20";
        collectorUrl = "https://collector.example/analytics/partner";
        if (context != null) {
          PreferenceStore.putString(context, PreferenceStore.PREFS_NAME, HeartbeatSettings.endpointKey, collectorUrl);
          PreferenceStore.putString(context, PreferenceStore.PREFS_NAME, HeartbeatSettings.heartbeatKey, heartbeatRate);
        }
        DeviceInfo sessionInfo = createSessionInfo();
        startSession(sessionInfo);
        if (sessionListener != null) {
          sessionListener.onClosed();
        }
      }
    }
  };

  /**
   * Kept current by the lifecycle callbacks; the code here reads it only for the debug log in
   * configCallback.
   */
  boolean activityVisible = false;
  /**
   * Empty means the version has not been loaded yet, so getAppVersion queries PackageManager.
   */
  String appVersionCache = "";

  /**
   * Lifecycle tracking is only set up when the context is an Activity; any other Context skips it.
   */
  public PlayerAnalyticsPlugin(Context context, StateMachine stateMachine) {
    this.context = context;
    this.stateMachine = stateMachine;
    registerLifecycle(context);
  }

  /**
   * Single-thread scheduler used only to delay the heartbeat start; onError and onResume shut it
   * down and null it, and onStop builds a new one.
   */
  private ScheduledExecutorService scheduler =
      Executors.newScheduledThreadPool(1, new AnalyticsThreadFactory());

  /**
   * Normalises the caller's map in place and returns the same instance. applyAnalyticsId runs
   * first so the global id is set, and applySessionKey may restart the session before the other
   * keys are touched. Each listed key is rewritten with valueOrDefault, so a missing CITY or CITY
   * of "" both become "-1".
   */
  private Map fillParams(Map<String, String> params) {
    applyAnalyticsId(params);
    applySessionKey(params);
    params.put(
        ContextKeys.IS_SUBSCRIBED.getParamKey(),
        valueOrDefault(params.get(ContextKeys.IS_SUBSCRIBED.getParamKey())));
    params.put(
        ContextKeys.SEASON_NUMBER.getParamKey(),
        valueOrDefault(params.get(ContextKeys.SEASON_NUMBER.getParamKey())));
    params.put(
        ContextKeys.PARTNER_ID.getParamKey(),
        valueOrDefault(params.get(ContextKeys.PARTNER_ID.getParamKey())));
    params.put(
        ContextKeys.PARTNER_NAME.getParamKey(),
        valueOrDefault(params.get(ContextKeys.PARTNER_NAME.getParamKey())));
    params.put(
        ContextKeys.METADATA_ID.getParamKey(),
        valueOrDefault(params.get(ContextKeys.METADATA_ID.getParamKey())));
    params.put(
        ContextKeys.COUNTRY.getParamKey(),
        valueOrDefault(params.get(ContextKeys.COUNTRY.getParamKey())));
    params.put(
        ContextKeys.STATE.getParamKey(), valueOrDefault(params.get(ContextKeys.STATE.getParamKey())));
    params.put(ContextKeys.CITY.getParamKey(), valueOrDefault(params.get(ContextKeys.CITY.getParamKey())));
    params.put(
        ContextKeys.AD_TYPE.getParamKey(), valueOrDefault(params.get(ContextKeys.AD_TYPE.getParamKey())));
    params.put(
        ContextKeys.CHANNEL_NAME.getParamKey(),
        valueOrDefault(params.get(ContextKeys.CHANNEL_NAME.getParamKey())));
    params.put(
        ContextKeys.PROGRAM_ID.getParamKey(),
        valueOrDefault(params.get(ContextKeys.PROGRAM_ID.getParamKey())));
    params.put(
        ContextKeys.CHANNEL_ID.getParamKey(),
        valueOrDefault(params.get(ContextKeys.CHANNEL_ID.getParamKey())));
    params.put(
        ContextKeys.PROGRAM_NAME.getParamKey(),
        valueOrDefault(params.get(ContextKeys.PROGRAM_NAME.getParamKey())));
    params.put(
        ContextKeys.SUB_CATEGORY.getParamKey(),
        valueOrDefault(params.get(ContextKeys.SUB_CATEGORY.getParamKey())));
    params.put(
        ContextKeys.AUTO_PLAY.getParamKey(),
        valueOrDefault(params.get(ContextKeys.AUTO_PLAY.getParamKey())));
    params.put(
        ContextKeys.ANALYTICS_ID.getParamKey(), valueOrDefault(params.get(ContextKeys.ANALYTICS_ID.getParamKey())));
    params.put(
        ContextKeys.VENDOR_ID.getParamKey(), valueOrDefault(params.get(ContextKeys.VENDOR_ID.getParamKey())));
    params.put(
            ContextKeys.ATTRIBUTE1.getParamKey(), valueOrDefault(params.get(ContextKeys.ATTRIBUTE1.getParamKey())));
    params.put(
            ContextKeys.ATTRIBUTE2.getParamKey(), valueOrDefault(params.get(ContextKeys.ATTRIBUTE2.getParamKey())));
    params.put(
            ContextKeys.ATTRIBUTE3.getParamKey(), valueOrDefault(params.get(ContextKeys.ATTRIBUTE3.getParamKey())));
    params.put(
        ContextKeys.INTERNET_PROVIDER.getParamKey(),
        valueOrDefault(params.get(ContextKeys.INTERNET_PROVIDER.getParamKey())));
    params.put(
        ContextKeys.STREAM_URL.getParamKey(), valueOrDefault(params.get(ContextKeys.STREAM_URL.getParamKey())));
    params.put(
        ContextKeys.LANGUAGE.getParamKey(), valueOrDefault(params.get(ContextKeys.LANGUAGE.getParamKey())));
    params.put(
        ContextKeys.NAVIGATION_FROM.getParamKey(),
        valueOrDefault(params.get(ContextKeys.NAVIGATION_FROM.getParamKey())));
    // Box id goes to DeviceUtils with its raw value, which may be null, instead of the "-1"
    // default.
    params.put(
        ContextKeys.BOX_ID.getParamKey(),
        DeviceUtils.resolveBoxId(context, params.get(ContextKeys.BOX_ID.getParamKey())));
    // The CDN is worked out from the stream URL; with no STREAM_URL the resolver receives "-1".
    params.put(
        ContextKeys.CONTENT_DELIVERY_NETWORK.getParamKey(),
        DeviceUtils.resolveCdn(valueOrDefault(params.get(ContextKeys.STREAM_URL.getParamKey()))));
    // Any caller-supplied APP_VERSION is replaced here, and putVersionInfo replaces it again on
    // each sent event.
    params.put(ContextKeys.APP_VERSION.getParamKey(), DeviceUtils.getAppVersion(context));
    params.put(
        ContextKeys.USER_ID.getParamKey(), valueOrDefault(params.get(ContextKeys.USER_ID.getParamKey())));
    params.put(
        ContextKeys.DEVICE_CLIENT.getParamKey(),
        valueOrDefault(params.get(ContextKeys.DEVICE_CLIENT.getParamKey())));
    params.put(
        ContextKeys.EPISODE_NUMBER.getParamKey(),
        valueOrDefault(params.get(ContextKeys.EPISODE_NUMBER.getParamKey())));
    params.put(
        ContextKeys.DEVICE_ID.getParamKey(), valueOrDefault(params.get(ContextKeys.DEVICE_ID.getParamKey())));
    params.put(
        ContextKeys.DEVICE_TYPE.getParamKey(),
        valueOrDefault(params.get(ContextKeys.DEVICE_TYPE.getParamKey())));
    params.put(
        ContextKeys.CONTENT_TYPE.getParamKey(),
        valueOrDefault(params.get(ContextKeys.CONTENT_TYPE.getParamKey())));
    params.put(
        ContextKeys.PRODUCT_NAME.getParamKey(),
        valueOrDefault(params.get(ContextKeys.PRODUCT_NAME.getParamKey())));
    params.put(
        ContextKeys.VIDEO_LIST.getParamKey(), valueOrDefault(params.get(ContextKeys.VIDEO_LIST.getParamKey())));
    params.put(
        ContextKeys.CLIENT_IP.getParamKey(), valueOrDefault(params.get(ContextKeys.CLIENT_IP.getParamKey())));
    params.put(ContextKeys.GENRE.getParamKey(), valueOrDefault(params.get(ContextKeys.GENRE.getParamKey())));
      params.put(
              ContextKeys.CUSTOM_METADATA.getParamKey(),
              valueOrDefault(params.get(ContextKeys.CUSTOM_METADATA.getParamKey())));
    params.put(
        ContextKeys.PROFILE_ID.getParamKey(),
        valueOrDefault(params.get(ContextKeys.PROFILE_ID.getParamKey())));
    // Overwrites any caller value with the state machine's active flag as "true" or "false".
    params.put(
        ContextKeys.IS_AUDIO_DESCRIPTORS.getParamKey(), String.valueOf(stateMachine.isActive()));
    return params;
  }

  /**
   * Writes the global analytics id URL-encoded as UTF-8; if encoding throws, the key keeps its
   * earlier value.
   */
  private void putAnalyticsId(Map<String, String> params) {
    try {
      params.put(
          ContextKeys.ANALYTICS_ID.getParamKey(), URLEncoder.encode(AgentConfig.getAnalyticsId(), "UTF-8"));
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
  }

  /**
   * APP_VERSION comes from getAppVersion's cached PackageManager lookup, not from DeviceUtils.
   */
  private void putVersionInfo(Map<String, String> params) {
    params.put(ContextKeys.ANALYTICS_VERSION.getParamKey(), AgentConfig.apiVersion);
    params.put(ContextKeys.APP_VERSION.getParamKey(), getAppVersion());
  }

  private void putAudioFlag(Map<String, String> params) {
    params.put(
        ContextKeys.IS_AUDIO_DESCRIPTORS.getParamKey(), String.valueOf(stateMachine.isActive()));
  }

  /**
   * Session-init defaults: the positional and length fields are all "-1", while player name and
   * version come from the state machine's source and content ids.
   */
  private void putPlayerDefaults(Map<String, String> session) {
    session.put(ContextKeys.ANALYTICS_VERSION.getParamKey(), AgentConfig.apiVersion);
    session.put(ContextKeys.DEVICE_OS.getParamKey(), AgentConfig.platform);
    session.put(ContextKeys.CONNECTION_TYPE.getParamKey(), DeviceUtils.getConnectionType(context));
    session.put(ContextKeys.VIDEO_LENGTH.getParamKey(), "-1");
    session.put(ContextKeys.BIT_RATE.getParamKey(), "-1");
    session.put(ContextKeys.END_TIME_POSITION.getParamKey(), "-1");
    session.put(ContextKeys.PLAYER_POSITION.getParamKey(), "-1");
    session.put(ContextKeys.EVENT_MESSAGE.getParamKey(), "-1");
    session.put(ContextKeys.START_TIME_POSITION.getParamKey(), "-1");
    session.put(ContextKeys.CARRIER.getParamKey(), DeviceUtils.getCarrier(context));
    session.put(ContextKeys.PLAYER_NAME.getParamKey(), stateMachine.getSourceId());
    session.put(ContextKeys.PLAYER_VERSION.getParamKey(), stateMachine.getContentId());
  }

  /**
   * Build fields come from the running device; the other three are copied from baseParams, so
   * caller values for these keys on individual events are replaced.
   */
  private void putDeviceInfo(Map<String, String> session) {
    session.put(ContextKeys.DEVICE_OS_VERSION.getParamKey(), Build.VERSION.RELEASE);
    session.put(ContextKeys.DEVICE_BRAND.getParamKey(), Build.MANUFACTURER);
    session.put(ContextKeys.DEVICE_MODEL.getParamKey(), Build.MODEL);
    session.put(
        ContextKeys.DEVICE_TYPE.getParamKey(),
        valueOrDefault(baseParams.get(ContextKeys.DEVICE_TYPE.getParamKey())));
    session.put(
        ContextKeys.DEVICE_CLIENT.getParamKey(),
        valueOrDefault(baseParams.get(ContextKeys.DEVICE_CLIENT.getParamKey())));
    session.put(
        ContextKeys.BOX_ID.getParamKey(),
        valueOrDefault(baseParams.get(ContextKeys.BOX_ID.getParamKey())));
  }

  private void putPlayerState(Map<String, String> params) {

    // Records the state machine's current state name at the moment the event is built.
    params.put(ContextKeys.PLAYER_STATE.getParamKey(), stateMachine.getStateName());
  }

  /**
   * Profile id always comes from baseParams, overriding any per-event value.
   */
  private void putProfileId(Map<String, String> params) {
    params.put(
        ContextKeys.PROFILE_ID.getParamKey(),
        valueOrDefault(baseParams.get(ContextKeys.PROFILE_ID.getParamKey())));
  }

  /**
   * Copies content fields from baseParams over the event map, so per-event values for these keys
   * are replaced and missing ones become "-1".
   */
  private void putContentInfo(Map<String, String> params) {
    params.put(
        ContextKeys.PRODUCT_NAME.getParamKey(),
        valueOrDefault(baseParams.get(ContextKeys.PRODUCT_NAME.getParamKey())));
    params.put(
        ContextKeys.VENDOR_ID.getParamKey(),
        valueOrDefault(baseParams.get(ContextKeys.VENDOR_ID.getParamKey())));
    params.put(
        ContextKeys.USER_ID.getParamKey(), valueOrDefault(baseParams.get(ContextKeys.USER_ID.getParamKey())));
    params.put(
        ContextKeys.CONTENT_TYPE.getParamKey(),
        valueOrDefault(baseParams.get(ContextKeys.CONTENT_TYPE.getParamKey())));
    params.put(
        ContextKeys.CHANNEL_ID.getParamKey(),
        valueOrDefault(baseParams.get(ContextKeys.CHANNEL_ID.getParamKey())));
    params.put(
        ContextKeys.PROGRAM_ID.getParamKey(),
        valueOrDefault(baseParams.get(ContextKeys.PROGRAM_ID.getParamKey())));
    params.put(
        ContextKeys.METADATA_ID.getParamKey(),
        valueOrDefault(baseParams.get(ContextKeys.METADATA_ID.getParamKey())));
      params.put(
              ContextKeys.CUSTOM_METADATA.getParamKey(),
              valueOrDefault(baseParams.get(ContextKeys.CUSTOM_METADATA.getParamKey())));
    params.put(
        ContextKeys.EPG_START_TIME.getParamKey(),
        valueOrDefault(baseParams.get(ContextKeys.EPG_START_TIME.getParamKey())));
    params.put(
        ContextKeys.EPG_END_TIME.getParamKey(),
        valueOrDefault(baseParams.get(ContextKeys.EPG_END_TIME.getParamKey())));
    params.put(
        ContextKeys.IS_PROMOTIONAL.getParamKey(),
        valueOrDefault(baseParams.get(ContextKeys.IS_PROMOTIONAL.getParamKey())));
    params.put(
        ContextKeys.VOD_STREAM_POSITION.getParamKey(),
        valueOrDefault(baseParams.get(ContextKeys.VOD_STREAM_POSITION.getParamKey())));

    params.put(
        ContextKeys.VOD_STREAM_POSITION.getParamKey(),
        valueOrDefault(baseParams.get(ContextKeys.VOD_STREAM_POSITION.getParamKey())));
  }

  /**
   * PLAY_SESSION_KEY is the play start time in ms, TIME_STAMP is the current time, and SESSION_KEY
   * is the session's app id; a null sessionId is written as the text null.
   */
  private void putTimestamps(Map<String, String> params) {
    if (playStartTime != null && !"".equals(playStartTime)) {
      params.put(ContextKeys.PLAY_SESSION_KEY.getParamKey(), String.valueOf(playStartTime));
    }
    params.put(ContextKeys.TIME_STAMP.getParamKey(), String.valueOf(System.currentTimeMillis()));
    if (sessionInfo != null) {
      params.put(ContextKeys.SESSION_KEY.getParamKey(), String.valueOf(sessionInfo.getAppId()));
    }
  }

  /**
   * Sets the global analytics id, "-1" when absent or empty, and passes it on to the queue once
   * startSession has created one.
   */
  private void applyAnalyticsId(Map<String, String> params) {
    AgentConfig.setAnalyticsId(valueOrDefault(params.get(ContextKeys.ANALYTICS_ID.getParamKey())));
    if (eventQueue != null) {
      eventQueue.setAnalyticsId(AgentConfig.getAnalyticsId());
    }
  }

  /**
   * Only runs when the map carries SESSION_KEY, and then restarts the session with the new id,
   * which also resets the state machine.
   */
  private void applySessionKey(Map<String, String> params) {
    if (params.containsKey(ContextKeys.SESSION_KEY.getParamKey())) {
      sessionId = valueOrDefault(params.get(ContextKeys.SESSION_KEY.getParamKey()));
      DeviceInfo sessionInfo = createSessionInfo();
      startSession(sessionInfo);
    }
  }

  /**
   * Each callback below forwards its map to sendEvent under one fixed event type; the map is
   * modified in place.
   */
  @Override
  public void onRetry(Map<String, String> params) {
    sendEvent(EventContextKeys.SEEK, params);
  }

  @Override
  public void onCancel(Map<String, String> params) {
    // Forwarded as the ADSTARTED event.
    sendEvent(EventContextKeys.ADSTARTED, params);
  }

  @Override
  public void onEvent(Map<String, String> params) {
    // Forwarded as the ERROR event.
    sendEvent(EventContextKeys.ERROR, params);
  }

  @Override
  public void onHeartbeat(Map<String, String> params) {
    // Forwarded as the PLAYBACK_STARTED event.
    sendEvent(EventContextKeys.PLAYBACK_STARTED, params);
  }

  @Override
  public void onLogin(Map<String, String> params) {
    // Forwarded as the ADENDEDUSER event.
    sendEvent(EventContextKeys.ADENDEDUSER, params);
  }

  @Override
  public void onLogout(Map<String, String> params) {
    // Forwarded as the PLAYBACK_PAUSE event.
    sendEvent(EventContextKeys.PLAYBACK_PAUSE, params);
  }

  @Override
  public void onUpdate(Map<String, String> params) {
    // Forwarded as the ADSKIPED event.
    sendEvent(EventContextKeys.ADSKIPED, params);
  }

  /**
   * The anonymous DeviceInfo reads the fields on every call instead of copying them, so later
   * changes to heartbeatRate, collectorUrl or sessionId show through an already-created instance.
   */
  private DeviceInfo createSessionInfo() {
    DeviceInfo sessionInfo =
        new DeviceInfo() {
          @Override
          public Long getTimestamp() {
            // heartbeat interval
            return Long.parseLong(heartbeatRate);
          }

          @Override
          public String getDeviceId() {
            // base url; the system property analytics.collector.url replaces it
            return System.getProperty("analytics.collector.url", collectorUrl);
          }

          @Override
          public String getAppId() {
            // auth token
            return sessionId;
          }
        };
    return sessionInfo;
  }

  /**
   * Opens a play session. It needs startSession to have set eventQueue and sessionInfo, and
   * onResult to have set baseParams; with no queue only the state machine reset and scheduler
   * creation happen.
   */
  @Override
  public void onStop() {
    stateMachine.reset();
    // Re-registers this plugin as the state machine's sink after the reset.
    stateMachine.setSink(this);
    if (scheduler == null) {
      scheduler = Executors.newScheduledThreadPool(1, new AnalyticsThreadFactory());
    }
    if (eventQueue != null) {
      eventQueue.start();
      // A fresh copy keeps session-init defaults from leaking into baseParams.
      Map<String, String> params = new LinkedHashMap<String, String>();
      // Set before sendEvent, since sendEvent drops events while playStartTime is null.
      playStartTime = System.currentTimeMillis();
      params.putAll(baseParams);
      putPlayerDefaults(params);
      putDeviceInfo(params);

      sendEvent(EventContextKeys.SESSION_INIT, params);

      // Built once now and handed to the heartbeat manager later, so heartbeats carry the values
      // as they stood at session start.
      final Map<String, String> timingParams = stateMachine.buildTimingParams(-1L, -1L, -1L);
      putTimestamps(timingParams);
      putContentInfo(timingParams);
      putProfileId(timingParams);
      putDeviceInfo(timingParams);
      putVersionInfo(timingParams);
      putAnalyticsId(timingParams);
      putAudioFlag(timingParams);
      // The task rechecks playStartTime and the scheduler when it runs, and any Throwable from
      // starting heartbeats is swallowed so the scheduler thread carries on.
      Runnable taskWrapper =
          new Runnable() {
            @Override
            public void run() {
              try {
                if ((playStartTime != null) && !"".equals(playStartTime)) {
                  if (scheduler != null) {
                    heartbeatManager.start(
                        sessionInfo, stateMachine, playStartTime, timingParams);
                  }
                }
              } catch (Throwable t) {
              }
            }
          };
      // Delay comes from heartbeatRate; a rate of "20" starts heartbeats 20 seconds after onStop.
      long timeStamp = sessionInfo.getTimestamp() == null ? 120 : sessionInfo.getTimestamp();
      scheduler.schedule(taskWrapper, timeStamp, TimeUnit.SECONDS);
    }
  }

  @Override
  public void onPause(Map<String, String> params) {
    sendEvent(EventContextKeys.BUFFER_START, params);
  }

  /**
   * The end event goes out before playStartTime is cleared, because sendEvent would drop it
   * afterwards. shutdownNow also cancels a heartbeat start that has not run yet.
   */
  @Override
  public void onError(Map<String, String> params) {
    sendEvent(EventContextKeys.PLAYBACK_ENDUSER, params);
    heartbeatManager.stopAndReset();
    playStartTime = null;
    if (scheduler != null) {
      scheduler.shutdownNow();
      scheduler = null;
    }
  }

  /**
   * Stores the same map instance the caller passed, so later changes to that map also change
   * baseParams.
   */
  @Override
  public void onResult(Map<String, String> params) {
    fillParams(params);
    baseParams = params;
  }

  @Override
  public void onSuccess(Map<String, String> params) {
    sendEvent(EventContextKeys.PLAYERLOAD, params);
  }

  @Override
  public void onTimeout(Map<String, String> params) {
    sendEvent(EventContextKeys.ADENDED, params);
  }

  /**
   * The callbacks fire for every activity of the application, not just this context. Pause or stop
   * of any activity halts the heartbeat scheduler.
   */
  private void registerLifecycle(Context context) {
    if (context instanceof Activity) {
      ((Activity) context)
          .getApplication()
          .registerActivityLifecycleCallbacks(
              new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {
                  activityVisible = true;
                }

                @Override
                public void onActivityPaused(Activity activity) {
                  if (heartbeatManager != null) {
                    heartbeatManager.stopScheduler();
                  }
                  if(AgentConfig.debugEnabled) {
                    Log.e("TAG", "Stopped Heart beat:");
                  }

                  activityVisible = false;
                }

                @Override
                public void onActivityStarted(Activity activity) {
                  activityVisible = true;
                }

                @Override
                public void onActivityStopped(Activity activity) {
                  if (heartbeatManager != null) {
                    heartbeatManager.stopScheduler();
                  }
                    if(AgentConfig.debugEnabled) {
                        Log.e("TAG", "Stopped Heart beat:");
                    }

                  activityVisible = false;
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

                @Override
                public void onActivityResumed(Activity activity) {
                  activityVisible = true;
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                  activityVisible = false;
                  // Compares with the constructor's context parameter, not the field that onStart
                  // clears, so unregistration still happens after onStart.
                  if (activity == context) {
                    activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                  }
                }
              });
    }
  }

  /**
   * Returns "" without a context. Otherwise it loads versionName once and reuses it; a failed
   * lookup leaves the cache empty, so the next call tries again.
   */
  public String getAppVersion() {
    if (context == null) {
      return "";
    }
    {
      if (appVersionCache.length() == 0) {
        try {
          PackageInfo pInfo =
              context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
          appVersionCache = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
          e.printStackTrace();
        }
        return appVersionCache;
      } else {
        return appVersionCache;
      }
    }
  }

  /**
   * Same teardown as onError but reports PLAYBACK_END; the event is sent before playStartTime is
   * cleared.
   */
  @Override
  public void onResume(Map<String, String> params) {
    sendEvent(EventContextKeys.PLAYBACK_END, params);
    heartbeatManager.stopAndReset();
    playStartTime = null;
    if (scheduler != null) {
      scheduler.shutdownNow();
      scheduler = null;
    }
  }

  /**
   * Sets the debug flag, POST method and auth id, then decides whether to fetch config. The first
   * call stores the launch time and fetches. Later calls fetch once heartbeatInterval days have
   * passed, e.g. 7 days is 604,800,000 ms. Otherwise a cached non-empty URL is used directly. The
   * launch time is written only on the first call, so once the interval has passed every later
   * call fetches. Returns this as the report sink.
   */
  public ReportSink<String, String> configure(
      boolean status, String url, String id, ConnectionListener connectionListener) {
    this.sessionId = id;
    this.sessionListener = connectionListener;
    AgentConfig.debugEnabled = status;
    AgentConfig.setDefaultMethod("POST");
    collectorUrl = PreferenceStore.getString(context, PreferenceStore.PREFS_NAME, HeartbeatSettings.endpointKey, "");
    if (collectorUrl != null && collectorUrl.startsWith("http://")) {
      collectorUrl = "https://" + collectorUrl.substring("http://".length());
    }
    heartbeatRate = PreferenceStore.getString(context, PreferenceStore.PREFS_NAME, HeartbeatSettings.heartbeatKey, "0");
    Long updateTime = PreferenceStore.getLong(context, PreferenceStore.PREFS_NAME, "date_firstlaunch", 0L);
    if (updateTime == 0) {
      Long currentTime = System.currentTimeMillis();
      PreferenceStore.putLong(context, PreferenceStore.PREFS_NAME, "date_firstlaunch", currentTime);
      new AnalyticsHttp
              .ApiRequestTask(configCallback)
              .execute((status ? AgentConfig.fallbackValidationUrl : AgentConfig.primaryValidationUrl) + url);
    } else {
      if (System.currentTimeMillis() >= updateTime + (HeartbeatSettings.heartbeatInterval * 24 * 60 * 60 * 1000)) {
        new AnalyticsHttp
                .ApiRequestTask(configCallback)
                .execute((status ? AgentConfig.fallbackValidationUrl : AgentConfig.primaryValidationUrl) + url);
      } else {
        if (collectorUrl != null
                && collectorUrl.length() > 0) {
          // A stored rate shorter than two characters, such as the "0" default or "5", is replaced
          // with "20".
          if (heartbeatRate != null && heartbeatRate.length() < 2) {
            heartbeatRate = "20";
          }
          // On the cached path the listener is told before the session starts, which is the
          // reverse of the order in configCallback.
          if (sessionListener != null) {
            sessionListener.onClosed();
          }
          DeviceInfo sessionInfo = createSessionInfo();
          startSession(sessionInfo);
        } else {
          new AnalyticsHttp
                  .ApiRequestTask(configCallback)
                  .execute((status ? AgentConfig.fallbackValidationUrl : AgentConfig.primaryValidationUrl) + url);
        }
      }
    }
    return this;
  }

  /**
   * Null or empty text becomes "-1", and anything else passes through unchanged; " " is kept as it
   * is.
   */
  public String valueOrDefault(String param) {
    if (param != null) {
      if (param.length() <= 0) {
        return "-1";
      } else {
        return param;
      }
    } else {
      return "-1";
    }
  }

  /**
   * Publishes the endpoint and token to AgentConfig, starts the singleton queue and resets the
   * state machine. It must run before onStop or any sendEvent, which use eventQueue and
   * sessionInfo.
   */
  private void startSession(DeviceInfo sessionInfo) {
    Log.e("Analytics", "url" + sessionInfo.getDeviceId());
    AgentConfig.setAggregationPoint(sessionInfo.getDeviceId());
    AgentConfig.setAuthToken(sessionInfo.getAppId());
    EventQueueManager eventQueue = EventQueueManager.getInstance();
    eventQueue.start();
    this.eventQueue = eventQueue;
    stateMachine.reset();
    this.sessionInfo = sessionInfo;
  }

  @Override
  public void onStartData(Map<String, String> params) {
    sendEvent(EventContextKeys.BUFFER_END, params);
  }

  @Override
  public void onStart() {
    // With no context, getAppVersion returns "" and a later config response takes the "init
    // failed" path.
    context = null;
  }

  @Override
  public void onStopData(Map<String, String> params) {
    // Forwarded as the PLAYBACK_RESUME event.
    sendEvent(EventContextKeys.PLAYBACK_RESUME, params);
  }

  /**
   * Enriches the caller's map in place. The event type, timestamps, ids, device info and state go
   * first, then the counter; the content, profile and audio fields are applied last, so they
   * override caller values. The map is submitted only while playStartTime is set, and the queue's
   * result goes to the state machine.
   */
  private void sendEvent(EventContextKeys key, Map<String, String> params) {
    if(AgentConfig.debugEnabled) {
      Log.e("PlayerAnalytics", " Event Type :: " + key.getParamKey());
    }
    params.put(EventContextKeys.EVENT_TYPE.getParamKey(), key.getParamKey());
    putTimestamps(params);
    putVersionInfo(params);
    putAnalyticsId(params);
    putDeviceInfo(params);
    putPlayerState(params);

    // An event type key of "1" resets the counter, so that event carries 1 and the next one 2.
    if (key.getParamKey().equalsIgnoreCase("1")) {
      updateEventCounter(params, true);
    } else {
      updateEventCounter(params, false);
    }

    putContentInfo(params);
    putProfileId(params);
    putAudioFlag(params);
    if (playStartTime != null) {
      stateMachine.handleEvent(eventQueue.submitEvent(params));
    }
  }

  /**
   * The counter lives in the HeartbeatManager singleton and is shared with it; when isSessionInit
   * is true it is set to 0 before the increment.
   */
  private void updateEventCounter(Map<String, String> params, boolean isSessionInit) {
    if (isSessionInit) {
      heartbeatManager.getEventCounter().set(0);
    }

    params.put(
        ContextKeys.EVENT_COUNTER.getParamKey(),
        String.valueOf(heartbeatManager.getEventCounter().incrementAndGet()));
  }
}
