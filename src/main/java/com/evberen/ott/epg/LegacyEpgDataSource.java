/*
 * Position-based access to EPG channels and their programs, using the EPG.EPGChannel and
 * EPG.EPGProgram model types.
 */
package com.evberen.ott.epg;

import com.evberen.ottsdk.model.EPG;

import java.util.List;

public interface LegacyEpgDataSource {

    boolean hasPrograms();

    int getChannelCount();

    EPG.EPGChannel getChannel(int position);

    List<EPG.EPGProgram> getPrograms(int position);

    EPG.EPGProgram getProgram(int channelPosition, int programPosition);

}
