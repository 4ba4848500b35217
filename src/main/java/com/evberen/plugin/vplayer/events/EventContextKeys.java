package com.evberen.plugin.vplayer.events;

/**
 * The event's own parameter names (EVENT_TYPE, EVENT_OCCURENCE_TIME) and the event type codes sent
 * as EVENT_TYPE. SESSION_INIT is "1": that code resets the event counter.
 */
public enum EventContextKeys {
  EVENT_TYPE("event_type"),
  EVENT_OCCURENCE_TIME("event_occurence_time"),
  SESSION_INIT("1"),
  PLAYERLOAD("2"),
  PLAYBACK_STARTED("3"),
  PLAYBACK_PAUSE("4"),
  PLAYBACK_RESUME("5"),
  BUFFER_START("6"),
  BUFFER_END("7"),
  SEEK("8"),
  HEART_BEAT("9"),
  PLAYBACK_END("10"),
  PLAYBACK_ENDUSER("11"),
  ERROR("12"),
  ADSTARTED("13"),
  ADENDED("14"),
  ADENDEDUSER("15"),
  ADSKIPED("16");

  private final String paramKey;

  EventContextKeys(String paramKey) {
    this.paramKey = paramKey;
  }

  public String getParamKey() {
    return this.paramKey;
  }

  /**
   * The constant whose key is the given one, or null for an unknown key.
   */
  public static EventContextKeys parse(String paramKey) {
    for (EventContextKeys key : values()) {
      if (key.paramKey.equals(paramKey)) {
        return key;
      }
    }
    return null;
  }
}
