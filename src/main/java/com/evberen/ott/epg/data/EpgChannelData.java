package com.evberen.ott.epg.data;

import com.evberen.ott.epg.LegacyEpgDataSource;
import com.evberen.ottsdk.model.EPG;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The legacy guide's data: each channel's programs, keyed by the channel. Rows (channel
 * positions) run in channel title order, ignoring case. Callers change the map in place, so the
 * row order is rebuilt whenever the number of channels has changed.
 */
public class EpgChannelData implements LegacyEpgDataSource {

    private static final Comparator<EPG.EPGChannel> BY_TITLE = new Comparator<EPG.EPGChannel>() {
        @Override
        public int compare(EPG.EPGChannel a, EPG.EPGChannel b) {
            return String.CASE_INSENSITIVE_ORDER.compare(a.getDisplay().getTitle(), b.getDisplay().getTitle());
        }
    };

    private Map<EPG.EPGChannel, List<EPG.EPGProgram>> channelMap;
    /** Row order: replaced, never changed in place, as callers fill the map on another thread. */
    private volatile List<EPG.EPGChannel> channelOrder = Collections.emptyList();

    public EpgChannelData(Map<EPG.EPGChannel, List<EPG.EPGProgram>> channelMap) {
        this.channelMap = channelMap;
    }

    public Map<EPG.EPGChannel, List<EPG.EPGProgram>> getChannelMap() {
        return channelMap;
    }

    public void setChannelMap(Map<EPG.EPGChannel, List<EPG.EPGProgram>> channelMap) {
        this.channelMap = channelMap;
        channelOrder = Collections.emptyList();
    }

    /**
     * Replaces the programs of the channel in row channelPosition.
     */
    public void setPrograms(int channelPosition, List<EPG.EPGProgram> programs) {
        channelMap.put(getChannel(channelPosition), programs);
    }

    public void clear() {
        channelMap.clear();
        channelOrder = Collections.emptyList();
    }

    public int size() {
        return channelMap.size();
    }

    @Override
    public boolean hasPrograms() {
        return !channelMap.isEmpty();
    }

    @Override
    public int getChannelCount() {
        return channelMap.size();
    }

    @Override
    public EPG.EPGChannel getChannel(int position) {
        return channelOrder().get(position);
    }

    @Override
    public List<EPG.EPGProgram> getPrograms(int position) {
        return channelMap.get(getChannel(position));
    }

    @Override
    public EPG.EPGProgram getProgram(int channelPosition, int programPosition) {
        return getPrograms(channelPosition).get(programPosition);
    }

    private List<EPG.EPGChannel> channelOrder() {
        List<EPG.EPGChannel> order = channelOrder;
        if (order.size() != channelMap.size()) {
            List<EPG.EPGChannel> channels = new ArrayList<>(channelMap.keySet());
            Collections.sort(channels, BY_TITLE);
            order = channels;
            channelOrder = order;
        }
        return order;
    }
}
