package com.evberen.ott.epg.data;

import com.evberen.ott.epg.EpgDataSource;
import com.evberen.ottsdk.model.EPGProgramsData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The new guide's data: each channel's programs and marketing banners, keyed by channel id.
 * Rows (channel positions) run in ascending channel id. Callers change the maps in place, so the
 * row order is rebuilt whenever the number of channels has changed.
 */
public class EpgData implements EpgDataSource {

    private Map<Integer, List<EPGProgramsData.Program>> programMap;
    private Map<Integer, List<EPGProgramsData.MarketingBanner>> bannerMap;
    /** Row order: replaced, never changed in place, as callers fill the map on another thread. */
    private volatile List<Integer> channelOrder = Collections.emptyList();

    public EpgData(Map<Integer, List<EPGProgramsData.Program>> programMap,
                   Map<Integer, List<EPGProgramsData.MarketingBanner>> bannerMap) {
        this.programMap = programMap;
        this.bannerMap = bannerMap;
    }

    public Map<Integer, List<EPGProgramsData.Program>> getProgramMap() {
        return programMap;
    }

    public Map<Integer, List<EPGProgramsData.MarketingBanner>> getBannerMap() {
        return bannerMap;
    }

    public void setMaps(Map<Integer, List<EPGProgramsData.Program>> programMap,
                        Map<Integer, List<EPGProgramsData.MarketingBanner>> bannerMap) {
        this.programMap = programMap;
        this.bannerMap = bannerMap;
        channelOrder = Collections.emptyList();
    }

    /**
     * Replaces the programs of the channel in row channelPosition.
     */
    public void setChannelPrograms(int channelPosition, List<EPGProgramsData.Program> programs) {
        programMap.put(getChannelNumber(channelPosition), programs);
    }

    public void clear() {
        programMap.clear();
        bannerMap.clear();
        channelOrder = Collections.emptyList();
    }

    @Override
    public boolean hasPrograms() {
        return !programMap.isEmpty();
    }

    @Override
    public int getChannelCount() {
        return programMap.size();
    }

    @Override
    public List<EPGProgramsData.Program> getPrograms(int position) {
        return programMap.get(getChannelNumber(position));
    }

    @Override
    public EPGProgramsData.Program getProgram(int channelPosition, int programPosition) {
        return getPrograms(channelPosition).get(programPosition);
    }

    /**
     * The channel id of row channelPosition.
     */
    @Override
    public Integer getChannelNumber(int channelPosition) {
        return channelOrder().get(channelPosition);
    }

    /**
     * Banners are keyed by channel id: EPGView passes getChannelNumber(row) here.
     */
    @Override
    public List<EPGProgramsData.MarketingBanner> getMarketingBanners(int channelId) {
        return bannerMap.get(channelId);
    }

    private List<Integer> channelOrder() {
        List<Integer> order = channelOrder;
        if (order.size() != programMap.size()) {
            List<Integer> ids = new ArrayList<>(programMap.keySet());
            Collections.sort(ids);
            order = ids;
            channelOrder = order;
        }
        return order;
    }
}
