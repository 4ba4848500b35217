package com.evberen.ott.epg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evberen.ott.AppTestBase;
import com.evberen.ott.MainActivity;
import com.evberen.ott.utils.AppCache;
import com.evberen.ottsdk.model.EPGProgramsData;
import com.frndlytv.R;

import java.util.List;

/** The guide tab as a returning user opens it: launcher start, home screen, then the Guide tab. */
public abstract class GuideTestBase extends AppTestBase {

    protected MainActivity main;

    /** Launches to the home screen of a stored user and clicks the bottom bar's Guide tab. */
    protected MainActivity openGuide() {
        storedUser();
        main = (MainActivity) launch();
        until(() -> texts(main).contains("Guide"));
        ((ViewGroup) main.findViewById(R.id.home_bottom_bar)).getChildAt(1).performClick();
        until(() -> drawn() && main.getProgramsData() != null && texts(main).contains("Today"));
        draw();
        return main;
    }

    /** Moves the main pager's page scroll on, as drawing frames does on a device (Robolectric draws none). */
    protected boolean drawn() {
        Fragment pager = main.getSupportFragmentManager().findFragmentById(R.id.home_pager_frame);
        if (pager != null && pager.getView() != null) {
            pager.getView().findViewById(R.id.pager).computeScroll();
        }
        return true;
    }

    protected EPGView epg() {
        return main.findViewById(R.id.epg);
    }

    /**
     * Draws the guide once (onDraw runs its scroller and follows the day). The canvas has no bitmap:
     * Robolectric's legacy bitmap fails on rectangles that reach past its edge.
     */
    protected void draw() {
        epg().draw(new Canvas());
    }

    protected static long field(Object o, String name) {
        try {
            java.lang.reflect.Field f = EPGView.class.getDeclaredField(name);
            f.setAccessible(true);
            return ((Number) f.get(o)).longValue();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The guide's clock (the app cache's). */
    protected static long now() {
        return AppCache.getInstance().getCurrentTimeMillis();
    }

    /** The programmes of the guide's row, as the grid holds them from the stand-in's schedule. */
    protected List<EPGProgramsData.Program> row(int row) {
        try {
            java.lang.reflect.Field f = EPGView.class.getDeclaredField("epgData");
            f.setAccessible(true);
            return ((EpgDataSource) f.get(epg())).getPrograms(row);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The programme of the row on at the given time, read from the stand-in's schedule. */
    protected EPGProgramsData.Program at(int row, long millis) {
        for (EPGProgramsData.Program p : row(row)) {
            if (epg().getProgramStartMillis(p) <= millis && millis <= epg().getProgramEndMillis(p)) {
                return p;
            }
        }
        throw new AssertionError("nothing on row " + row + " at " + millis);
    }

    /**
     * The middle of the row's programme on now, of the part the grid shows (the legacy grid starts at
     * now): a tap there opens a live programme at any time of day.
     */
    protected long middleOfLive(int row) {
        EPGProgramsData.Program live = at(row, now());
        long shown = Math.max(epg().getProgramStartMillis(live), field(epg(), "timelineStartMillis"));
        return (shown + epg().getProgramEndMillis(live)) / 2;
    }

    /** The view x at which the guide shows the given time (its program area starts after the channel column). */
    protected float xOf(long millis) {
        EPGView view = epg();
        long start = field(view, "timelineStartMillis");
        long perPixel = field(view, "millisPerPixel");
        long margin = field(view, "channelMargin");
        int column = main.getResources().getDimensionPixelSize(R.dimen.epg_channel_layout_width);
        return (millis - start) / perPixel + column + 2 * margin - view.getScrollX();
    }

    /** The view y of the middle of a channel row. */
    protected float yOf(int row) {
        int bar = main.getResources().getDimensionPixelSize(R.dimen.epg_time_bar_height);
        int height = main.getResources().getDimensionPixelSize(R.dimen.epg_channel_layout_height);
        return bar + field(epg(), "channelMargin") + row * (height + field(epg(), "channelMargin")) + height / 2f - epg().getScrollY();
    }

    /** The user drags the guide sideways by dx pixels (positive: to later times), then it is drawn. */
    protected void drag(int dx) {
        float y = yOf(0);
        float from = epg().getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        epg().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        int steps = 10;
        for (int i = 1; i <= steps; i++) {
            epg().dispatchTouchEvent(MotionEvent.obtain(t, t + 1000L * i, MotionEvent.ACTION_MOVE, from - (float) dx * i / steps, y, 0));
        }
        epg().dispatchTouchEvent(MotionEvent.obtain(t, t + 1000L * steps + 10, MotionEvent.ACTION_UP, from - dx, y, 0));
        settle(200);
        draw();
    }

    /** The user drags the guide up by dy pixels (to lower rows), then it is drawn. */
    protected void dragUp(int dy) {
        float x = epg().getWidth() - 10;
        float from = epg().getHeight() - 10;
        long t = SystemClock.uptimeMillis();
        epg().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        int steps = 10;
        for (int i = 1; i <= steps; i++) {
            epg().dispatchTouchEvent(MotionEvent.obtain(t, t + 1000L * i, MotionEvent.ACTION_MOVE, x, from - (float) dy * i / steps, 0));
        }
        epg().dispatchTouchEvent(MotionEvent.obtain(t, t + 1000L * steps + 10, MotionEvent.ACTION_UP, x, from - dy, 0));
        settle(200);
        draw();
    }

    /** Drags the guide until the given time is in its program area. */
    protected void bringIntoView(long millis) {
        int column = main.getResources().getDimensionPixelSize(R.dimen.epg_channel_layout_width);
        float middle = column + (epg().getWidth() - column) / 2f;
        for (int i = 0; i < 20 && Math.abs(xOf(millis) - middle) > (epg().getWidth() - column) / 4f; i++) {
            drag((int) Math.max(-200, Math.min(200, xOf(millis) - middle)));
        }
    }

    /** A tap (down and up) on the guide at view coordinates. */
    protected void tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        epg().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        epg().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle(300);
    }

    /** Taps the programme of the row on at the given time and returns the action sheet it opens. */
    protected View openSheet(int row, long millis) {
        bringIntoView(millis);
        if (yOf(row) > epg().getHeight() - 20) {
            dragUp((int) (yOf(row) - epg().getHeight() / 2f));
        }
        tap(xOf(millis), yOf(row));
        until(() -> sheet() != null && sheet().getDialog() != null && texts(main).size() > 0);
        settle(500);
        return sheet().getDialog().getWindow().getDecorView();
    }

    protected DialogFragment sheet() {
        return (DialogFragment) find(main.getSupportFragmentManager(), com.evberen.ott.fragments.BottomRenderingDialogFragment.class);
    }

    protected static Fragment find(FragmentManager fm, Class<?> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
            Fragment inner = find(f.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** The sheet's texts. */
    protected List<String> sheetTexts() {
        return textsOf(sheet().getDialog().getWindow().getDecorView());
    }

    /** Clicks the sheet's button (or radio button) with exactly this text; of two, the lower one (a form's submit). */
    protected void press(String text) {
        View last = null;
        for (View b : sheet().getDialog().getWindow().getDecorView().getTouchables()) {
            if (b instanceof android.widget.TextView && ((android.widget.TextView) b).getText().toString().equals(text)) {
                last = b;
            }
        }
        if (last == null) {
            throw new AssertionError("no " + text + " in " + sheetTexts());
        }
        last.performClick();
        settle(1200);
    }

    /** The first programme of the row, from the given time on, with this title (a show the stand-in repeats daily). */
    protected EPGProgramsData.Program next(int row, String title, long from) {
        for (EPGProgramsData.Program p : row(row)) {
            if (epg().getProgramStartMillis(p) > from && p.getDisplay().getTitle().equals(title)) {
                return p;
            }
        }
        throw new AssertionError("no " + title + " after " + from);
    }
}
