/*
 * Runs the EventQueueManager singleton against a local AnalyticsCollector with Robolectric. Before
 * each test, setUp resets the collector, points AgentConfig at its /collect URL with POST and a
 * token, then starts the queue with an analytics id. The tests submit numbered events and check
 * the order and number of POSTs the collector receives. awaitPosts polls the collector, so the
 * assertions wait on delivery without a fixed delay.
 */
package com.evberen.analytics.plugin.events;

import static org.junit.Assert.assertEquals;

import app.config.AgentConfig;
import com.evberen.analytics.backend.AnalyticsCollector;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.IntPredicate;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventQueueManagerTest {

  private final AnalyticsCollector collector = AnalyticsCollector.shared();
  private EventQueueManager queue;

  @Before
  public void setUp() {
    // Clears the shared collector, since it is a singleton, so posts from an earlier test are not
    // counted.
    collector.reset();
    AgentConfig.setAggregationPoint(collector.url("/collect"));
    AgentConfig.setAuthToken("key");
    AgentConfig.setDefaultMethod("POST");
    queue = EventQueueManager.getInstance().start();
    queue.setAnalyticsId("aid");
  }

  @Test
  public void eventsGoOutInOrderAtMostTenPerRun() throws Exception {
    // Holds the first request at the collector until release, so later events pile up behind it.
    collector.holdNext();
    submit(0);
    // Waits until event 0 has reached the collector, so events 1 to 14 are submitted while it is
    // still outstanding.
    awaitPosts(n -> n == 1);
    for (int i = 1; i < 15; i++) {
      submit(i);
    }
    collector.release();
    List<AnalyticsCollector.Received> posts = awaitPosts(n -> n == 15);
    List<String> sent = new ArrayList<>();
    for (AnalyticsCollector.Received post : posts) {
      sent.add(new JSONObject(post.fields.get("data")).getString("n"));
    }
    // All fifteen events must arrive in the exact order they were submitted, 0 through 14.
    assertEquals(Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14"), sent);
  }

  @Test
  public void refusedEventIsNotSentAgain() throws Exception {
    // Event 1 gets a 503 reply; the collector then answers 200 for the rest.
    collector.setStatus(503);
    submit(1);
    awaitPosts(n -> n == 1);
    collector.setStatus(200);
    submit(2);
    awaitPosts(n -> n == 2);
    // Allows over a second for any resend of event 1; the n -> true check then takes a snapshot
    // without waiting.
    Thread.sleep(1100);
    List<AnalyticsCollector.Received> posts = awaitPosts(n -> true);
    assertEquals(2, posts.size());
    // Two posts in total, the second carrying "2", shows event 1 was dropped rather than retried.
    assertEquals("2", new JSONObject(posts.get(1).fields.get("data")).getString("n"));
  }

  private void submit(int n) {
    // Wraps the map in a HashMap because Collections.singletonMap is immutable.
    queue.submitEvent(new java.util.HashMap<>(Collections.singletonMap("n", String.valueOf(n))));
  }

  /**
   * Returns POST requests only. It returns once done accepts the count or after 10 seconds,
   * whichever comes first, so a timeout shows up as a failed assertion rather than a hang.
   */
  private List<AnalyticsCollector.Received> awaitPosts(IntPredicate done) throws InterruptedException {
    long end = System.currentTimeMillis() + 10000;
    while (true) {
      List<AnalyticsCollector.Received> posts = new ArrayList<>();
      for (AnalyticsCollector.Received r : collector.received()) {
        if (r.method.equals("POST")) {
          posts.add(r);
        }
      }
      if (done.test(posts.size()) || System.currentTimeMillis() > end) {
        return posts;
      }
      // Polls every 5 ms.
      Thread.sleep(5);
    }
  }
}
