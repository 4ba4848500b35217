package com.evberen.ott.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import com.evberen.ott.epg.data.EpgData;
import com.evberen.ott.utils.AppCache;
import com.evberen.ottsdk.model.EPG;
import com.evberen.ottsdk.model.EPGProgramsData;
import com.google.gson.Gson;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The guide grid's time arithmetic around day and time-zone edges. The programmes are laid out
 * from the guide's clock, in a zone of the test's own that leaves summer time an hour after the
 * coming local midnight, so no result depends on the wall clock or the machine's zone. (The
 * SDK is started against the stand-in because the grid draws its channel logos through it.)
 */
@RunWith(RobolectricTestRunner.class)
public class EpgTimeTest extends com.evberen.ottsdk.BackendTestBase {

    private static final long HOUR = 3_600_000L;
    private DateTimeZone saved;
    private EPGView view;
    private final List<Integer> days = new ArrayList<>();
    private final List<String> tapped = new ArrayList<>();
    /** The coming local midnight and the programmes around it: [midnight-1h, midnight), [midnight, +3h real), then one hour. */
    private long midnight;

    /** UTC-4 until an hour after the coming local midnight, UTC-5 from then on. */
    private static DateTimeZone leavingSummerTime(long change) {
        return new DateTimeZone("Test/Leaving_Summer") {
            @Override
            public String getNameKey(long instant) {
                return null;
            }

            @Override
            public int getOffset(long instant) {
                return instant < change ? -4 * (int) HOUR : -5 * (int) HOUR;
            }

            @Override
            public int getStandardOffset(long instant) {
                return -5 * (int) HOUR;
            }

            @Override
            public boolean isFixed() {
                return false;
            }

            @Override
            public long nextTransition(long instant) {
                return instant < change ? change : instant;
            }

            @Override
            public long previousTransition(long instant) {
                return instant > change ? change : instant;
            }

            @Override
            public boolean equals(Object other) {
                return other == this;
            }

            @Override
            public int hashCode() {
                return 1;
            }
        };
    }

    private static String program(int id, String title, long start, long end) {
        return "{\"id\":" + id + ",\"display\":{\"title\":\"" + title + "\",\"markers\":{\"startTime\":{\"value\":\"" + start
                + "\"},\"endTime\":{\"value\":\"" + end + "\"}}}}";
    }

    @Before
    public void layOut() {
        started();
        saved = DateTimeZone.getDefault();
        long now = AppCache.getInstance().getCurrentTimeMillis();
        // local midnight in UTC-4 after now, and the zone leaving summer time an hour later
        midnight = new LocalDate(now, DateTimeZone.forOffsetHours(-4)).plusDays(1).toDateTimeAtStartOfDay(DateTimeZone.forOffsetHours(-4)).getMillis();
        DateTimeZone.setDefault(leavingSummerTime(midnight + HOUR));

        String json = "{\"data\":[{\"channelId\":1,\"programs\":[" + program(1, "Late News", midnight - HOUR, midnight) + ","
                + program(2, "Night Film", midnight, midnight + 3 * HOUR) + "," + program(3, "Early Show", midnight + 3 * HOUR, midnight + 4 * HOUR) + "]}]}";
        EPGProgramsData data = new Gson().fromJson(json, EPGProgramsData.class);
        HashMap<Integer, List<EPGProgramsData.Program>> programs = new HashMap<>();
        programs.put(1, data.getData().get(0).getPrograms());
        view = new EPGView(RuntimeEnvironment.getApplication());
        view.setEPGClickListener(new EpgEventListener() {
            @Override
            public void onPageSelected(int position) {
                days.add(position);
            }

            @Override
            public void onProgramUpdated(int channelPosition, int programPosition, String action, EPG.EPGProgram epgProgram) {
            }

            @Override
            public void onProgramsDataUpdated(int channelPosition, int programPosition, String action, EPGProgramsData.Program program) {
                tapped.add(program.getDisplay().getTitle());
            }

            @Override
            public void onChannelUpdated(int oldPosition, EPG.EPGChannel epgChannel) {
            }

            @Override
            public void onClear() {
            }

            @Override
            public void onIndexChanged(int oldPosition, Integer newPosition) {
            }

            @Override
            public void onRefresh() {
            }
        });
        view.setEPGData(new EpgData(programs, new HashMap<Integer, List<EPGProgramsData.MarketingBanner>>()));
        view.setEPGObject(view);
        new android.widget.FrameLayout(RuntimeEnvironment.getApplication()).addView(view);
        view.setWidthInPixels(320);
        view.layout(0, 0, 320, 400);
        // today and the two days after it, as the guide sets it for the stand-in's tabs
        view.setDayRange(0, 2);
        view.scrollToNow(false);
        frame();
    }

    /**
     * What a frame of onDraw does to the scroll and the day (the cells themselves would be drawn
     * from the main screen's channel list, which this grid on its own has not).
     */
    private void frame() {
        if (view.scroller.computeScrollOffset()) {
            view.scrollTo(view.scroller.getCurrX(), view.scroller.getCurrY());
        }
        try {
            java.lang.reflect.Method m = EPGView.class.getDeclaredMethod("updateCurrentDay");
            m.setAccessible(true);
            m.invoke(view);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void restoreZone() {
        DateTimeZone.setDefault(saved);
    }

    private long field(String name) throws Exception {
        java.lang.reflect.Field f = EPGView.class.getDeclaredField(name);
        f.setAccessible(true);
        return ((Number) f.get(view)).longValue();
    }

    private Rect cell(long start, long end) throws Exception {
        java.lang.reflect.Method m = EPGView.class.getDeclaredMethod("layoutProgramRect", int.class, long.class, long.class, Rect.class);
        m.setAccessible(true);
        Rect r = new Rect();
        m.invoke(view, 0, start, end, r);
        return r;
    }

    /** Cells sit on the real (UTC) time line: the film over the hour that repeats is three hours wide, and cells meet at midnight. */
    @Test
    public void cellsFollowRealTimeAcrossMidnightAndTheClockChange() throws Exception {
        long perPixel = field("millisPerPixel");
        long margin = field("channelMargin");
        Rect late = cell(midnight - HOUR, midnight);
        Rect film = cell(midnight, midnight + 3 * HOUR);
        assertEquals(late.right + margin, film.left);
        assertEquals(3 * HOUR / perPixel, film.width() + margin, 1);
        assertEquals(HOUR / perPixel, late.width() + margin, 1);
    }

    /** The day index the date tabs follow turns at local midnight, not at a UTC one, and stays 1 through the longer day. */
    @Test
    public void dayTurnsAtLocalMidnight() throws Exception {
        long perPixel = field("millisPerPixel");
        long start = field("timelineStartMillis");
        // onDraw reads the day at this many pixels right of the view's left edge (updateCurrentDay)
        java.lang.reflect.Method nowOffset = EPGView.class.getDeclaredMethod("getNowOffset");
        nowOffset.setAccessible(true);
        int column = view.getResources().getDimensionPixelSize(com.frndlytv.R.dimen.epg_channel_layout_width);
        long reference = view.getWidth() - column + field("timeBarLineWidth") - (int) nowOffset.invoke(view) + field("timeBarHeadWidth") / 2;
        boolean today = days.isEmpty();
        for (long t : new long[]{midnight - 60_000, midnight + 60_000, midnight + 2 * HOUR, midnight - 60_000}) {
            view.scrollTo((int) ((t - start) / perPixel - reference), 0);
            frame();
        }
        List<Integer> expected = new ArrayList<>();
        if (!today) {
            expected.add(0);
        }
        expected.add(1);
        expected.add(0);
        assertTrue(days.toString(), days.size() >= expected.size());
        assertEquals(expected, days.subList(days.size() - expected.size(), days.size()));
    }

    /** A tap picks the programme drawn under it on both sides of midnight; the boundary instant belongs to the earlier one. */
    @Test
    public void tapsEitherSideOfMidnight() throws Exception {
        long margin = field("channelMargin");
        int column = view.getResources().getDimensionPixelSize(com.frndlytv.R.dimen.epg_channel_layout_width);
        int top = view.getResources().getDimensionPixelSize(com.frndlytv.R.dimen.epg_time_bar_height);
        Rect film = cell(midnight, midnight + 3 * HOUR);
        view.scrollTo(film.left - column - 100, 0);
        tap(film.left - margin - 1 - view.getScrollX(), top + 10);
        tap(film.left + 1 - view.getScrollX(), top + 10);
        List<String> expected = new ArrayList<>();
        expected.add("Late News");
        expected.add("Night Film");
        assertEquals(expected, tapped);
    }

    /**
     * The grid runs from the guide's now (no day before today) to two days on: a drag to earlier
     * times stops at now, the last scroll position shows up to now + 2 days.
     */
    @Test
    public void scrollRangeRunsFromNowToTheLastDay() throws Exception {
        long now = AppCache.getInstance().getCurrentTimeMillis();
        assertEquals(now, field("timelineStartMillis"), 5_000);
        long perPixel = field("millisPerPixel");
        int column = view.getResources().getDimensionPixelSize(com.frndlytv.R.dimen.epg_channel_layout_width);
        long shownToAtEnd = field("timelineStartMillis") + (field("maxScrollX") + view.getWidth() - column - field("channelMargin")) * perPixel;
        assertEquals(now + 2 * 24 * HOUR, shownToAtEnd, 2 * perPixel + 5_000);
        view.scrollTo(50, 0);
        drag(400);
        assertEquals(0, view.getScrollX());
    }

    private void tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Drags to earlier times (the finger moves right) by dx pixels. */
    private void drag(int dx) {
        long t = SystemClock.uptimeMillis();
        float y = 100;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000L * i, MotionEvent.ACTION_MOVE, 20 + (float) dx * i / 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10_010, MotionEvent.ACTION_UP, 20 + dx, y, 0));
    }
}
