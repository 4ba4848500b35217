/*
 * Returns a report sink by passing every argument unchanged to DefaultSinkFactory.create, which
 * builds and configures a new player analytics plugin on each call.
 */
package com.evberen.analytics.plugin.impl;

import android.content.Context;

import app.callback.ConnectionListener;
import app.callback.ReportSink;

import java.util.logging.Logger;

public final class SinkFactory {

  private static final Logger logger = Logger.getLogger(SinkFactory.class.getSimpleName());

  public final static ReportSink<String,String> create(Context context, StateMachine stateMachine, boolean debug, String accessKey, String analyticsId, ConnectionListener listener) {
    return DefaultSinkFactory.create(context, stateMachine, debug, accessKey, analyticsId, listener);
  }
}
