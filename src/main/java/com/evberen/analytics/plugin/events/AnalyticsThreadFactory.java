package com.evberen.analytics.plugin.events;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the plugin's background threads. They are daemons, so they never keep the process alive.
 */
public final class AnalyticsThreadFactory implements ThreadFactory {

  private static final AtomicInteger threadCount = new AtomicInteger(0);

  @Override
  public Thread newThread(Runnable runnable) {
    Thread thread = new Thread(runnable, "analytics-" + threadCount.incrementAndGet());
    thread.setDaemon(true);
    return thread;
  }
}
