/*
 * Pairs a parameter map with an optional key; create builds a fresh insertion-ordered map,
 * stamping the occurrence time in milliseconds before copying the caller's entries.
 */
package com.evberen.analytics.plugin.events;

import com.evberen.plugin.vplayer.events.EventContextKeys;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AnalyticsEvent {

  private final Map<String,String> params;
  private final String key;

  private AnalyticsEvent(Map<String,String> params, String key) {
    this.params = params;
    this.key = key;
  }

  public Map<String,String> getParams() {
    return this.params;
  }

  public String getKey() {
    return this.key;
  }

  public static AnalyticsEvent create(Map<String,String> params, String event_key) {
    AnalyticsEvent e = new AnalyticsEvent(new LinkedHashMap<String,String>(), event_key);
    e.params.put(EventContextKeys.EVENT_OCCURENCE_TIME.getParamKey(), String.valueOf(System.currentTimeMillis()));
    // Caller entries go in after the stamp, so a caller value under the same key replaces it.
    e.params.putAll(params);
    return e;
  }
}
