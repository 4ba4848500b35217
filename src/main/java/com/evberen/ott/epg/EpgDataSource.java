/*
 * Read-only, position-based access to EPG data: channel count, per-channel program lists, single
 * programs, channel numbers and marketing banners.
 */
package com.evberen.ott.epg;

import com.evberen.ottsdk.model.EPGProgramsData;

import java.util.List;

public interface EpgDataSource {

    boolean hasPrograms();

    int getChannelCount();

    List<EPGProgramsData.Program> getPrograms(int position);

    EPGProgramsData.Program getProgram(int channelPosition, int programPosition);

    Integer getChannelNumber(int channelPosition);

    List<EPGProgramsData.MarketingBanner> getMarketingBanners(int channelPosition);
}
