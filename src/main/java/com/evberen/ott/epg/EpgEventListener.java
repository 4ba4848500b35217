/*
 * Callback contract for EPG changes: page selection, program or channel updates keyed by position
 * with an action string, clearing, index moves and refresh.
 */
package com.evberen.ott.epg;

import com.evberen.ottsdk.model.EPG;
import com.evberen.ottsdk.model.EPGProgramsData;

public interface EpgEventListener {
    void onPageSelected(int position);
    void onProgramUpdated(int channelPosition, int programPosition, String action, EPG.EPGProgram epgProgram);
    void onProgramsDataUpdated(int channelPosition, int programPosition, String action, EPGProgramsData.Program epgProgram);
    void onChannelUpdated(int oldPosition, EPG.EPGChannel epgChannel);
    void onClear();
    void onIndexChanged(int oldPosition, Integer newPosition);
    void onRefresh();
}
