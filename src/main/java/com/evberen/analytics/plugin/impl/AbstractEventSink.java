/*
 * Empty abstract base fixing ReportSink's two type arguments to String.
 */
package com.evberen.analytics.plugin.impl;

import app.callback.ReportSink;

public abstract class AbstractEventSink implements ReportSink<String, String> {

}
