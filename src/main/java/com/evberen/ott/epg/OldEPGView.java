package com.evberen.ott.epg;

import android.content.Context;
import android.util.AttributeSet;

import com.evberen.ott.epg.data.EpgChannelData;
import com.evberen.ottsdk.model.Card;
import com.evberen.ottsdk.model.EPG;
import com.evberen.ottsdk.model.EPGProgramsData;
import com.evberen.ottsdk.model.Target;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The legacy guide grid (EpgFragment, chosen when AppConfig.newGuideAndroid is off). It is the
 * EPGView time-axis grid fed from an EpgChannelData: each EPG.EPGChannel is a row with its own
 * logo, each EPG.EPGProgram a cell. A program's start and end are its target's page attributes
 * (epoch milliseconds, as the poster cards read them). A program with a "stoprecord" marker has
 * a booked recording and gets the REC badge. Program taps reach the listener through
 * onProgramUpdated with the EPG.EPGProgram; the other events are EPGView's.
 */
public class OldEPGView extends EPGView {

    private LegacyEpgDataSource legacyData;

    public OldEPGView(Context context) {
        super(context);
    }

    public OldEPGView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OldEPGView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setEPGData(EpgChannelData epgData) {
        this.legacyData = epgData;
        setEPGData(new LegacyPrograms(epgData));
    }

    @Override
    public void setEPGClickListener(final EpgEventListener listener) {
        super.setEPGClickListener(new EpgEventListener() {
            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(position);
            }

            @Override
            public void onProgramUpdated(int channelPosition, int programPosition, String action, EPG.EPGProgram epgProgram) {
                listener.onProgramUpdated(channelPosition, programPosition, action, epgProgram);
            }

            @Override
            public void onProgramsDataUpdated(int channelPosition, int programPosition, String action, EPGProgramsData.Program epgProgram) {
                listener.onProgramUpdated(channelPosition, programPosition, action, ((LegacyProgram) epgProgram).source);
            }

            @Override
            public void onChannelUpdated(int oldPosition, EPG.EPGChannel epgChannel) {
                listener.onChannelUpdated(oldPosition, epgChannel);
            }

            @Override
            public void onClear() {
                listener.onClear();
            }

            @Override
            public void onIndexChanged(int oldPosition, Integer newPosition) {
                listener.onIndexChanged(oldPosition, newPosition);
            }

            @Override
            public void onRefresh() {
                listener.onRefresh();
            }
        });
    }

    /**
     * Days of tabs before and after today; the grid scrolls that far either side of now.
     */
    public void setPageRange(int pagesBefore, int pagesAfter) {
        setDayRange(pagesBefore, pagesAfter);
    }

    /**
     * Extra rows past the last channel that the grid may be scrolled to, so that dragging there
     * asks the listener (onRefresh) for more channels. 0 once paging has nothing more.
     */
    public void setPageOffset(int rows) {
        selectedDay = rows;
    }

    /**
     * Scrolls to the same time of day on the day page days after today.
     */
    public void scrollToPosition(int page, boolean animate, boolean resetY) {
        scrollToDay(page, animate, resetY);
    }

    /**
     * Scrolls to now.
     */
    public void setAutoScroll(boolean animate) {
        scrollToNow(animate);
    }

    public void refresh() {
        refreshView();
    }

    public void release() {
        clearBitmapCache();
    }

    public boolean isRecorded(EPG.EPGProgram program) {
        List<Card.PosterDisplay.Marker> markers = program.getDisplay().getMarkers();
        if (markers != null) {
            for (Card.PosterDisplay.Marker marker : markers) {
                if ("stoprecord".equalsIgnoreCase(marker.getMarkerType())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The program's id from its target's page attributes; null when it has none or it is not a
     * number.
     */
    public Long getRecordId(EPG.EPGProgram program) {
        Target.PageAttributes attributes = pageAttributesOf(program);
        if (attributes == null || attributes.getId() == null) {
            return null;
        }
        try {
            return Long.parseLong(attributes.getId().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Non-blank (the record id) for a program with a booked recording, so EPGView draws the REC
     * badge; "" otherwise.
     */
    @Override
    public String getUserProgramLabel(EPGProgramsData.Program program, int channelNumber) {
        if (program instanceof LegacyProgram && isRecorded(((LegacyProgram) program).source)) {
            return String.valueOf(getRecordId(((LegacyProgram) program).source));
        }
        return "";
    }

    @Override
    protected String getChannelImageUrl(int i) {
        return legacyData.getChannel(i).getDisplay().getImageUrl();
    }

    private static Target.PageAttributes pageAttributesOf(EPG.EPGProgram program) {
        Target target = program.getTarget();
        return target == null ? null : target.getPageAttributes();
    }

    /**
     * A legacy program as EPGView draws it: title and times in the EPGProgramsData shape, keeping
     * the program it came from.
     */
    private static class LegacyProgram extends EPGProgramsData.Program {
        final EPG.EPGProgram source;

        LegacyProgram(EPGProgramsData outer, EPG.EPGProgram source, EPGProgramsData.ProgramDisplay display) {
            outer.super(null, null, source.getTemplate(), null, display);
            this.source = source;
        }
    }

    /**
     * EpgChannelData seen as the EpgDataSource EPGView draws. A row's channel number is its
     * position. Converted rows are kept per program list and converted again when the list's
     * size changes (merges append to it).
     */
    private static class LegacyPrograms implements EpgDataSource {
        private final EpgChannelData data;
        private final EPGProgramsData programsData = new EPGProgramsData();
        private final Map<List<EPG.EPGProgram>, List<EPGProgramsData.Program>> converted = new IdentityHashMap<>();

        LegacyPrograms(EpgChannelData data) {
            this.data = data;
        }

        @Override
        public boolean hasPrograms() {
            return data.hasPrograms();
        }

        @Override
        public int getChannelCount() {
            return data.getChannelCount();
        }

        @Override
        public List<EPGProgramsData.Program> getPrograms(int position) {
            List<EPG.EPGProgram> programs = data.getPrograms(position);
            if (programs == null) {
                return Collections.emptyList();
            }
            List<EPGProgramsData.Program> cells = converted.get(programs);
            if (cells == null || cells.size() != programs.size()) {
                cells = new ArrayList<>(programs.size());
                for (EPG.EPGProgram program : programs) {
                    cells.add(convert(program));
                }
                converted.put(programs, cells);
            }
            return cells;
        }

        @Override
        public EPGProgramsData.Program getProgram(int channelPosition, int programPosition) {
            return getPrograms(channelPosition).get(programPosition);
        }

        @Override
        public Integer getChannelNumber(int channelPosition) {
            return channelPosition;
        }

        @Override
        public List<EPGProgramsData.MarketingBanner> getMarketingBanners(int channelPosition) {
            return null;
        }

        private EPGProgramsData.Program convert(EPG.EPGProgram program) {
            Card.PosterDisplay display = program.getDisplay();
            Target.PageAttributes attributes = pageAttributesOf(program);
            EPGProgramsData.ProgramMarkers markers = attributes == null ? null
                    : programsData.new ProgramMarkers(null,
                    programsData.new StartTime(attributes.getStartTime()),
                    programsData.new EndTime(attributes.getEndTime()), null);
            EPGProgramsData.ProgramDisplay cellDisplay = programsData.new ProgramDisplay(display.getTitle(),
                    display.getSubtitle1(), display.getSubtitle2(), display.getImageUrl(), markers, display.getParentIcon());
            return new LegacyProgram(programsData, program, cellDisplay);
        }
    }
}
