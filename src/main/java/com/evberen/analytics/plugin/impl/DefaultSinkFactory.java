package com.evberen.analytics.plugin.impl;

import android.content.Context;

import app.callback.ConnectionListener;
import app.callback.ReportSink;

public class DefaultSinkFactory {

  public final static ReportSink<String,String> create(Context context, StateMachine stateMachine, boolean debugging, String accessKey,
                                                       String analyticsId, ConnectionListener networkListener) {
    // configure runs before the return, so callers get a configured plugin. Each call creates a new
    // one.
    PlayerAnalyticsPlugin plugin = new PlayerAnalyticsPlugin(context, stateMachine);
    plugin.configure(debugging, accessKey, analyticsId, networkListener);
    return plugin;
  }
}
