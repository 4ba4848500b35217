/*
 * Buffers analytics events in a queue and drains it on one scheduled background thread, sending
 * each event's parameters as JSON to the configured endpoint. submitEvent wraps caller parameters
 * in a new event and enqueues it. Every 500 ms the publisher polls up to ten events, sends each by
 * POST or GET, and stores the response of each successful keyed event in results. start must run
 * before submitEvent, since start creates the queue and the scheduler.
 */
package com.evberen.analytics.plugin.events;

import com.evberen.analytics.plugin.utils.AnalyticsHttp;
import com.evberen.analytics.plugin.utils.HttpResponse;

import app.config.AgentConfig;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

/**
 * Queues analytics events and publishes them to the aggregation endpoint
 * from a single scheduled background thread.
 */
public final class EventQueueManager {

  private static final Logger logger = Logger.getLogger(EventQueueManager.class.getSimpleName());
  private static final EventQueueManager INSTANCE = new EventQueueManager();

  public final static EventQueueManager getInstance() {
    return INSTANCE;
  }

  private enum State {
    RUNNING, STOPPED
  };

  /**
   * Endpoint, token and id are read from AgentConfig once, when the singleton is built at class
   * load; setAnalyticsId is the only way to change the id afterwards.
   */
  private final String endpointUrl = AgentConfig.getAggregationPoint();
  private final AtomicInteger runCount = new AtomicInteger(0);
  private final String accessKey = AgentConfig.getAuthToken();

  private ScheduledExecutorService scheduler;
  private BlockingQueue<AnalyticsEvent> eventQueue;
  private String analyticsId = AgentConfig.getAnalyticsId();

  private Map<String,HttpResponse> results = new LinkedHashMap<String,HttpResponse>();

  private State state = State.STOPPED;

  private EventQueueManager() {
  }

  private AnalyticsEvent pollEvent() {
    return eventQueue.poll();
  }

  public void setAnalyticsId(String analyticsId) {
    this.analyticsId = analyticsId;
  }

  /**
   * A second call while running does nothing, so queued events and the scheduler are kept; each
   * effective start counts once in runCount.
   */
  public EventQueueManager start() {
    if (state != State.RUNNING) {
      this.eventQueue = new LinkedBlockingQueue<>();
      this.scheduler = Executors.newScheduledThreadPool(1, new AnalyticsThreadFactory());
      Runnable publisher = new Runnable() {
        public void run() {
          try {
            // Send at most 10 queued events per run.
            int count=0;
            AnalyticsEvent e = pollEvent();
            // The post-increment compares the old value, so count reaches 10 after the tenth send.
            while(e != null && count++<10) {
              String jsonData = AnalyticsHttp.toJson(e.getParams());
              HttpResponse response = sendEvent(e, jsonData);
              if (response != null) {
                // submitEvent passes a null key, so its events are sent but never stored in
                // results.
                if (response.isSuccess() && e.getKey() != null && !"".equals(e.getKey())) {
                  results.put(e.getKey(), response);
                }
              }
              // The next event is taken only while this run may still send it; the rest wait in
              // the queue for the next run.
              e = count < 10 ? pollEvent() : null;
            }
          } catch (Throwable t) {
            // Publishing failures are ignored.
          }
        }
      };
      // The first run comes after 500 ms, then one every 500 ms; at ten events a run this caps
      // sending at twenty events a second.
      this.scheduler.scheduleAtFixedRate(publisher, 500, 500, TimeUnit.MILLISECONDS);
      runCount.incrementAndGet();
      state = State.RUNNING;
    }
    return this;
  }

  /**
   * Sends the event as a POST when so configured, otherwise as a GET with
   * the values in the query string. Returns null on any failure.
   */
  private HttpResponse sendEvent(AnalyticsEvent e, String jsonData) {
    try {
      if (AgentConfig.getDefaultMethod() != null && "POST".equals(AgentConfig.getDefaultMethod())) {
        Map<String,String> headerParams = new HashMap<>();
        headerParams.put("data", jsonData);
        headerParams.put("akey", accessKey);
        headerParams.put("analytics_id", this.analyticsId);
        return AnalyticsHttp.sendPost(endpointUrl, headerParams);
      }
      // Each value is URL-encoded as UTF-8; a null token or id makes encode throw, and the catch
      // turns that into a null response.
      String queryString = String.format("data=%s&akey=%s&analytics_id=%s",
              URLEncoder.encode(jsonData,"UTF-8"),
              URLEncoder.encode(accessKey,"UTF-8"),
              URLEncoder.encode(analyticsId,"UTF-8"));
      String url = endpointUrl + "?" + queryString;
      return AnalyticsHttp.sendGet(url);
    } catch (Throwable t) {
      return null;
    }
  }

  /**
   * Needs start to have run, as the queue is created there.
   */
  public AnalyticsEvent submitEvent(Map<String,String> params) {
    AnalyticsEvent event = AnalyticsEvent.create(params, null);
    enqueue(event);
    return event;
  }

  private void enqueue(AnalyticsEvent e) {
    // The queue is unbounded, so offer does not reject events.
    this.eventQueue.offer(e);
  }
}
