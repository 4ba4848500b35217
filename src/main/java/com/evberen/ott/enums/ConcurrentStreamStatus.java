package com.evberen.ott.enums;

/**
 * Phase of the concurrent-stream check: the first call when playback starts, then the polls.
 */
public enum ConcurrentStreamStatus {
    START,
    POLL
}
