/*
 * Checks which ReportSink callbacks the StateMachine singleton makes for player state changes,
 * seeks and pending ad events. setUp resets the shared machine and installs a dynamic proxy as its
 * sink. The proxy records each called method name in calls and its first argument in reports, so
 * each test compares those two lists in call order.
 */
package com.evberen.analytics.plugin.impl;

import static org.junit.Assert.assertEquals;

import app.callback.ReportSink;
import com.evberen.analytics.plugin.impl.StateMachine.PlayerState;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StateMachineTest {

  private final List<String> calls = new ArrayList<>();
  private final List<Map<String, String>> reports = new ArrayList<>();
  private final StateMachine machine = StateMachine.getInstance();

  @Before
  @SuppressWarnings("unchecked")
  public void setUp() {
    // The machine is a process-wide singleton, so without this reset, state left by an earlier
    // test would leak into this one.
    machine.reset();
    machine.setSink((ReportSink<String, String>) Proxy.newProxyInstance(ReportSink.class.getClassLoader(),
        new Class<?>[] {ReportSink.class}, (proxy, method, args) -> {
          calls.add(method.getName());
          reports.add((Map<String, String>) args[0]);
          return null;
        }));
  }

  @Test
  public void playerStatesReportTheirCallbacks() {
    List<String> names = new ArrayList<>();
    for (PlayerState state : new PlayerState[] {PlayerState.LOAD, PlayerState.PLAYING, PlayerState.PAUSED,
        PlayerState.PAUSED, PlayerState.RESUMED, PlayerState.BUFFERSTART, PlayerState.BUFFEREND,
        PlayerState.CONTINUE_PLAYING, PlayerState.ADPLAYING, PlayerState.STOPPED}) {
      machine.transitionTo(state);
      names.add(machine.getStateName());
    }
    // Ten transitions are expected to give only six callbacks, so some transitions report nothing
    // even though getStateName still changes.
    assertEquals(Arrays.asList("onSuccess", "onHeartbeat", "onLogout", "onStartData", "onPause", "onStopData"), calls);
    assertEquals(Arrays.asList("idle", "playing", "paused", "paused", "playing", "buffering", "buffering",
        "playing", "adplaying", "idle"), names);
  }

  @Test
  public void seekReportsItsBoundsUntilReset() {
    machine.setPosition(42L);
    machine.setSeekStart(10L);
    machine.setSeekEnd(40L);
    machine.transitionTo(PlayerState.SEEK);
    // After reset the same SEEK reports "-1" for all three positions, as the second report shows.
    machine.reset();
    machine.transitionTo(PlayerState.SEEK);
    assertEquals(Arrays.asList("onRetry", "onRetry"), calls);
    assertEquals(Arrays.asList("42", "10", "40"), positions(reports.get(0)));
    assertEquals(Arrays.asList("-1", "-1", "-1"), positions(reports.get(1)));
  }

  @Test
  public void adBreakEndsOnceAndFlushEndsTheSession() {
    machine.startPendingEvent("midroll");
    machine.finishPending("midroll");
    // The second finishPending for the same name adds no callback, so midroll yields exactly one
    // onCancel and one onLogin.
    machine.finishPending("midroll");
    machine.startPendingEvent("postroll");
    machine.transitionTo(PlayerState.PLAYING);
    machine.flushPending();
    assertEquals(Arrays.asList("onCancel", "onLogin", "onCancel", "onHeartbeat", "onLogin", "onError"), calls);
    // Report index 4 belongs to the onLogin made by flushPending, which closes the still-open
    // postroll before onError ends the session.
    assertEquals("postroll", reports.get(4).get("ad_type"));
    assertEquals("idle", machine.getStateName());
  }

  private static List<String> positions(Map<String, String> report) {
    return Arrays.asList(report.get("player_position"), report.get("start_time_position"),
        report.get("end_time_position"));
  }
}
