/*
 * Builds the two guide data holders from hash maps and checks that their rows come out sorted by
 * channel id (EpgData) or by channel title (EpgChannelData), not in the maps' iteration order.
 * Index-based setters are expected to write into the map entry for the channel at that row, and
 * clear is expected to leave no programmes. A third test pins EpgHelper.formatTime under a UTC
 * default zone and restores the previous zone afterwards.
 */
package com.evberen.ott.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.evberen.ott.epg.data.EpgChannelData;
import com.evberen.ott.epg.data.EpgData;
import com.evberen.ott.epg.util.EpgHelper;
import com.evberen.ottsdk.model.EPG;
import com.evberen.ottsdk.model.EPGProgramsData;
import com.google.gson.Gson;

import org.joda.time.DateTimeZone;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** Row order and updates of the two guide data holders, and the time-bar label. */
public class EpgDataTest {

    /**
     * Each Program is an inner-class instance of the given outer object, with only its display
     * title set and the other fields empty or null.
     */
    private static List<EPGProgramsData.Program> programs(EPGProgramsData outer, String... titles) {
        List<EPGProgramsData.Program> list = new ArrayList<>();
        for (String title : titles) {
            list.add(outer.new Program(null, null, "", null,
                    outer.new ProgramDisplay(title, "", "", "", null, "")));
        }
        return list;
    }

    @Test
    public void epgDataRowsRunInChannelIdOrder() {
        EPGProgramsData outer = new EPGProgramsData();
        HashMap<Integer, List<EPGProgramsData.Program>> programMap = new HashMap<>();
        HashMap<Integer, List<EPGProgramsData.MarketingBanner>> bannerMap = new HashMap<>();
        // 1000 and 17 land in hash order 1000-before-17 in a 16-slot table
        programMap.put(1000, programs(outer, "late"));
        programMap.put(17, programs(outer, "early"));
        bannerMap.put(1000, Collections.<EPGProgramsData.MarketingBanner>emptyList());
        EpgData data = new EpgData(programMap, bannerMap);

        assertTrue(data.hasPrograms());
        assertEquals(2, data.getChannelCount());
        // Row 0 is channel 17 even though the map iterates 1000 first, so rows follow the sorted
        // keys.
        assertEquals(Integer.valueOf(17), data.getChannelNumber(0));
        assertEquals(Integer.valueOf(1000), data.getChannelNumber(1));
        assertEquals("early", data.getProgram(0, 0).getDisplay().getTitle());
        // Banners are looked up by channel id, not row index, and the same list object that went
        // into the map comes back.
        assertSame(bannerMap.get(1000), data.getMarketingBanners(1000));

        // a channel put straight into the map takes its place in the order
        data.getProgramMap().put(500, programs(outer, "middle"));
        // Channel 500 was added behind the holder's back, yet it already sits at row 1 and pushes
        // 1000 to row 2, so the order is read from the live map.
        assertEquals(Integer.valueOf(500), data.getChannelNumber(1));
        assertEquals("late", data.getProgram(2, 0).getDisplay().getTitle());

        // Row 1 is now channel 500, so the new list must land under key 500.
        data.setChannelPrograms(1, programs(outer, "replaced"));
        assertEquals("replaced", data.getProgramMap().get(500).get(0).getDisplay().getTitle());

        data.clear();
        assertFalse(data.hasPrograms());
        assertEquals(0, data.getChannelCount());
    }

    @Test
    public void epgChannelDataRowsRunInTitleOrder() {
        Gson gson = new Gson();
        EPG.EPGChannel news = gson.fromJson("{\"display\":{\"title\":\"news\"}}", EPG.EPGChannel.class);
        EPG.EPGChannel arts = gson.fromJson("{\"display\":{\"title\":\"Arts\"}}", EPG.EPGChannel.class);
        EPG.EPGProgram program = gson.fromJson("{\"display\":{\"title\":\"Show\"}}", EPG.EPGProgram.class);
        HashMap<EPG.EPGChannel, List<EPG.EPGProgram>> map = new HashMap<>();
        map.put(news, new ArrayList<EPG.EPGProgram>());
        map.put(arts, new ArrayList<EPG.EPGProgram>());
        EpgChannelData data = new EpgChannelData(map);

        assertEquals(2, data.size());
        // Arts comes first although news was put in first.
        assertSame(arts, data.getChannel(0));
        assertSame(news, data.getChannel(1));

        List<EPG.EPGProgram> replacement = new ArrayList<>();
        replacement.add(program);
        data.setPrograms(1, replacement);
        assertSame(program, data.getProgram(1, 0));
        // The holder stores the given list itself under the news channel rather than a copy.
        assertSame(replacement, data.getChannelMap().get(news));

        data.clear();
        assertFalse(data.hasPrograms());
    }

    @Test
    public void timeBarLabel() {
        // The label depends on the default zone, so it is pinned to UTC here and restored in
        // finally for later tests.
        DateTimeZone saved = DateTimeZone.getDefault();
        DateTimeZone.setDefault(DateTimeZone.UTC);
        try {
            // 2021-03-04 05:30 UTC and 17:00 UTC
            assertEquals("05:30 AM", EpgHelper.formatTime(1614835800000L));
            assertEquals("05:00 PM", EpgHelper.formatTime(1614877200000L));
        } finally {
            DateTimeZone.setDefault(saved);
        }
    }
}
