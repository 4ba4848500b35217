package com.evberen.ott.utils;

/**
 * In-memory values the guide screens share for the life of the process: the guide filters, the
 * clock offsets and the fetched version strings.
 */
public class AppCache {

    private static AppCache instance;

    private String filter;
    private String epgFilter;
    /** Server time minus device time, in milliseconds. */
    private long timeOffset;
    private long timezoneOffset;
    private long dayOffset;
    private String config;
    private String epgChannelKey;
    private long refreshInterval;
    private long epgRefreshInterval;

    public static synchronized AppCache getInstance() {
        if (instance == null) {
            instance = new AppCache();
        }
        return instance;
    }

    /** The current time on the guide's clock: the device time plus the time offset. */
    public long getCurrentTimeMillis() {
        return System.currentTimeMillis() + timeOffset;
    }

    public long getTimeOffset() {
        return timeOffset;
    }

    public long getTimezoneOffset() {
        return timezoneOffset;
    }

    public long getDayOffset() {
        return dayOffset;
    }

    public String getFilter() {
        return filter;
    }

    public String getEpgFilter() {
        return epgFilter;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public void setEpgChannelKey(String epgChannelKey) {
        this.epgChannelKey = epgChannelKey;
    }

    public void setRefreshInterval(long refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    public void setEpgRefreshInterval(long epgRefreshInterval) {
        this.epgRefreshInterval = epgRefreshInterval;
    }
}
