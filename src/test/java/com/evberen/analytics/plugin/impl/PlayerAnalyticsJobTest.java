/*
 * Drives one analytics session end to end against the shared AnalyticsCollector. It points the
 * collector and validation URLs at that collector, creates the sink through SinkFactory and waits
 * for its listener's onClosed. It then feeds base parameters and player state changes through the
 * StateMachine singleton. Session events reach /collect as POST requests and heartbeats as GET
 * requests; data() parses the JSON "data" field of each, and await() polls while idling the main
 * looper so work posted to it can run.
 */
package com.evberen.analytics.plugin.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import app.callback.ConnectionListener;
import app.callback.ReportSink;
import app.config.AgentConfig;
import com.evberen.analytics.backend.AnalyticsCollector;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A player session as the player screen runs it: plugin created and validated, base parameters,
 * session opened, load and play reported by the player, heartbeats, session closed.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerAnalyticsJobTest {

  @Test
  public void sessionEventsAndHeartbeatsReachTheCollector() throws Exception {
    AnalyticsCollector collector = AnalyticsCollector.shared();
    // reset clears requests kept from earlier tests; the collector is shared, and
    // received().get(0) below must be this session's validation request.
    collector.reset();
    collector.setHeartbeatRate("1");
    // Both URLs are set before the sink is created, so the first request the collector sees is the
    // validation URL joined with the access key, as asserted below.
    System.setProperty("analytics.collector.url", collector.url("/collect"));
    AgentConfig.fallbackValidationUrl = collector.url("/validate/");
    Context app = RuntimeEnvironment.getApplication();
    boolean[] ready = {false};
    StateMachine machine = StateMachine.getInstance();
    ReportSink<String, String> sink = SinkFactory.create(app, machine, true,
        "access-key", "analytics-id", new ConnectionListener() {
          @Override
          public void onClosed() {
            ready[0] = true;
          }

          @Override
          public void onMessage(String message) {
          }
        });
    // ready is a one-element array so the anonymous listener can set it; the sink is used only
    // after onClosed has fired.
    await(() -> ready[0]);

    Map<String, String> params = new HashMap<>();
    params.put("analytics_id", "analytics-id");
    params.put("user_id", "user-7");
    params.put("channel_id", "news-1");
    params.put("stream_url", "https://cdn.example/live.m3u8");
    sink.onResult(params);
    sink.onStop();
    machine.transitionTo(StateMachine.PlayerState.LOAD);
    machine.transitionTo(StateMachine.PlayerState.PLAYING);
    // Waits for at least two heartbeat GETs before reporting resume; each of those heartbeats is
    // later expected to carry the "playing" state.
    await(() -> data(collector, "GET").size() >= 2);
    sink.onResume(machine.buildTimingParams(5000L, -1L, -1L));
    await(() -> data(collector, "POST").size() >= 4);

    assertEquals("/validate/access-key", collector.received().get(0).path);
    List<JSONObject> events = data(collector, "POST");
    List<String> types = new ArrayList<>();
    for (JSONObject event : events) {
      types.add(event.getString("event_type"));
      assertEquals("user-7", event.getString("user_id"));
      assertEquals("news-1", event.getString("channel_id"));
      assertEquals("1.0", event.getString("app_version"));
    }
    assertEquals(Arrays.asList("1", "2", "3", "10"), types);
    assertEquals("cdn.example", events.get(0).getString("content_delivery_network"));
    assertEquals("-1", events.get(0).getString("city"));
    // The fourth POST event is expected to carry the 5000 passed to buildTimingParams as its
    // player_position.
    assertEquals("5000", events.get(3).getString("player_position"));
    for (JSONObject heartbeat : data(collector, "GET")) {
      assertEquals("9", heartbeat.getString("event_type"));
      assertEquals("playing", heartbeat.getString("player_state"));
      assertEquals("user-7", heartbeat.getString("user_id"));
    }
  }

  private static List<JSONObject> data(AnalyticsCollector collector, String method) {
    List<JSONObject> data = new ArrayList<>();
    for (AnalyticsCollector.Received r : collector.received()) {
      if (r.method.equals(method) && r.path.equals("/collect")) {
        try {
          data.add(new JSONObject(r.fields.get("data")));
        } catch (org.json.JSONException e) {
          // A "data" field that is not valid JSON fails the test here rather than being skipped.
          throw new AssertionError(e);
        }
      }
    }
    return data;
  }

  private static void await(BooleanSupplier done) throws InterruptedException {
    // Fails with "timed out" after 15 seconds; each round sleeps 20 ms, then runs everything
    // queued on the main looper before checking again.
    long end = System.currentTimeMillis() + 15000;
    while (!done.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }
}
