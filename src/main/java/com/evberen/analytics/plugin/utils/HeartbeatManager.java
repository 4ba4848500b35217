/*
 * Runs one periodic analytics heartbeat from a singleton. start creates a one-thread scheduled
 * executor whose job fills the caller's params map with the event type, player state, position,
 * length, bit rate, a timestamp and a running counter. The job serializes the map with
 * AnalyticsHttp.toJson and sends it by GET to the configured aggregation point. start does nothing
 * while a scheduler exists, so stopScheduler or stopAndReset must run before a new start takes
 * effect. The counter is shared with other code through getEventCounter.
 */
package com.evberen.analytics.plugin.utils;

import app.callback.DeviceInfo;
import app.config.AgentConfig;
import com.evberen.analytics.plugin.events.AnalyticsThreadFactory;
import com.evberen.analytics.plugin.impl.StateMachine;
import com.evberen.plugin.vplayer.events.ContextKeys;
import com.evberen.plugin.vplayer.events.EventContextKeys;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

/**
 * Singleton for heartbeat scheduler management
 *
 */
public final class HeartbeatManager {
    /**
     * Written on the heartbeat thread after each send: true only when the response is non-null and
     * has status 200.
     */
    private Boolean lastSendSuccess = false;
    private static final Logger log = Logger.getLogger(HeartbeatManager.class.getSimpleName());

    /**
     * Heartbeat scheduler state
     */
    private enum State {
        RUNNING,
        STOPPED
    }

    /**
     * Self-instantiating singleton
     */
    private static final HeartbeatManager instance = new HeartbeatManager();

    private ScheduledExecutorService scheduler;
    private StateMachine stateMachine = null;
    /**
     * Numbers the heartbeats. stopAndReset nulls it, and it is recreated at zero on next use, so
     * the first heartbeat after a reset reports 1.
     */
    private AtomicInteger eventCounter = new AtomicInteger(0);

    /**
     * scheduler state
     */
    private State state = State.STOPPED;

    /**
     * private singleton constructor to prevent instantiation
     */
    private HeartbeatManager() {
    }

    /**
     * Public singleton accessor
     * @return HeartbeatManager singleton instance
     */
    public static HeartbeatManager getInstance() {
        return instance;
    }

    /**
     * Stops this scheduler instance, releases the thread pool and clears the event counter
     */
    public void stopAndReset() {

        // With no scheduler this does nothing, so the counter is cleared only while a heartbeat is
        // running.
        if (scheduler != null) {
            
            scheduler.shutdownNow(); // stop immediately, we do not wait for task finalization
            scheduler = null;
            eventCounter = null;
        }
    }

    /**
     * Stops this scheduler instance and release thread pool
     */
    public void stopScheduler() {

        if (scheduler != null) {
            scheduler.shutdownNow(); // stop immediately, we do not wait for task finalization
            scheduler = null;

        }
    }

    /**
     * Recreates the counter at zero after stopAndReset. Code that increments it shares the
     * sequence with heartbeats: after two such increments, the next heartbeat reports 3.
     */
    public AtomicInteger getEventCounter() {
        if(eventCounter == null){
            eventCounter = new AtomicInteger(0);
        }
        return eventCounter;
    }

    /**
     * Start this Heartbeat scheduler
     * @param deviceInfo provides the execution interval in seconds
     * @param stateMachine player state reported with each heartbeat
     * @param params event parameters sent with each heartbeat
     */
    public void start(final DeviceInfo deviceInfo, final StateMachine stateMachine,final Long eventCounter, final Map<String, String> params) {
        Boolean lastSendSuccess = false;
        // A second start while a scheduler exists keeps the first job, interval, params and state
        // machine.
        if (null != scheduler) {
            return;
        }
        scheduler = Executors.newScheduledThreadPool(1, new AnalyticsThreadFactory());

        // getTimestamp is used as the period in seconds. When it is null the period falls back to
        // 120, so heartbeats go out every two minutes.
        long interval = deviceInfo.getTimestamp() == null ? 120 : deviceInfo.getTimestamp();

        this.stateMachine = stateMachine;
        if (this.state != State.RUNNING) {
            Runnable job = new Runnable() {
                @Override
                public void run() {

                    // The caller's map is overwritten on each tick, so between runs it holds the
                    // latest heartbeat values, and any other holder of the map sees those changes.
                    params.put(EventContextKeys.EVENT_TYPE.getParamKey(),EventContextKeys.HEART_BEAT.getParamKey());
                    params.put(ContextKeys.PLAYER_STATE.getParamKey(), HeartbeatManager.this.stateMachine.getStateName());
                    params.put(ContextKeys.IS_AUDIO_DESCRIPTORS.getParamKey(), String.valueOf(HeartbeatManager.this.stateMachine.isActive()));
                    params.put(ContextKeys.PLAYER_POSITION.getParamKey(), String.valueOf(HeartbeatManager.this.stateMachine.getPosition()));
                    params.put(ContextKeys.VIDEO_LENGTH.getParamKey(), String.valueOf(HeartbeatManager.this.stateMachine.getVideoLength()));

                    params.put(ContextKeys.TIME_STAMP.getParamKey(), String.valueOf(System.currentTimeMillis()));
                    params.put(ContextKeys.BIT_RATE.getParamKey(), String.valueOf(HeartbeatManager.this.stateMachine.getBitRate()));

                    if(HeartbeatManager.this.eventCounter!=null){
                        params.put(ContextKeys.EVENT_COUNTER.getParamKey(), String.valueOf(HeartbeatManager.this.eventCounter.incrementAndGet()));
                    }else {
                        HeartbeatManager.this.eventCounter = new AtomicInteger(0);
                        params.put(ContextKeys.EVENT_COUNTER.getParamKey(), String.valueOf(HeartbeatManager.this.eventCounter.incrementAndGet()));
                    }
                    String data =AnalyticsHttp.toJson(params);


                        try {
                            // Re-reading the field skips the send when stopScheduler or
                            // stopAndReset has nulled it while this tick was running.
                            if (scheduler != null) {
                                // The URL is the aggregation point, then "?data=" with the
                                // URL-encoded JSON, then "&analytics_id=" with the encoded id.
                                HttpResponse response = AnalyticsHttp.sendGet(AgentConfig.getAggregationPoint() + "?data=" + URLEncoder.encode(data, "UTF-8") + "&analytics_id=" + URLEncoder.encode(AgentConfig.getAnalyticsId(), "UTF-8"));
                                if (response != null && response.isSuccess()) {
                                    HeartbeatManager.this.lastSendSuccess = true;
                                } else {
                                    HeartbeatManager.this.lastSendSuccess = false;
                                }
                            }
                        } catch (UnsupportedEncodingException e){
                            HeartbeatManager.this.lastSendSuccess = false;
                        }

                }
            };
            // The first heartbeat runs after one second, then every interval seconds. A slow run
            // delays the next one rather than overlapping it, and an uncaught exception in the job
            // cancels all later runs.
            scheduler.scheduleAtFixedRate(job, 1, interval, TimeUnit.SECONDS);

        }
    }



}
