package com.evberen.ott.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The guide's scroll container reports touch-down, scrolling and the direction at touch-up. */
@RunWith(RobolectricTestRunner.class)
public class ObservableScrollViewTest {

    private final List<String> events = new ArrayList<>();
    private ScrollState lastState;
    private boolean lastFirst;
    private boolean lastDragging;

    private final EpgScrollListener listener = new EpgScrollListener() {
        @Override
        public void onScrollStateChanged(ScrollState state) {
            events.add("state");
            lastState = state;
        }

        @Override
        public void onScroll(int scrollY, boolean firstScroll, boolean dragging) {
            events.add("scroll " + scrollY);
            lastFirst = firstScroll;
            lastDragging = dragging;
        }

        @Override
        public void resetScroll() {
            events.add("reset");
        }
    };

    private ObservableScrollView layout() {
        ObservableScrollView view = new ObservableScrollView(RuntimeEnvironment.getApplication());
        View child = new View(view.getContext());
        child.setMinimumHeight(2000);
        view.addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2000));
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 200);
        view.setScrollViewCallbacks(listener);
        return view;
    }

    private static MotionEvent event(int action) {
        return MotionEvent.obtain(0, 0, action, 10, 10, 0);
    }

    @Test
    public void reportsDragThenDirection() {
        ObservableScrollView view = layout();
        view.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN));
        view.scrollTo(0, 120);
        assertTrue(lastFirst);
        assertTrue(lastDragging);
        view.scrollTo(0, 150);
        assertFalse(lastFirst);
        view.onTouchEvent(event(MotionEvent.ACTION_UP));
        assertEquals(ScrollState.UP, lastState);
        assertEquals("reset", events.get(0));
        assertEquals("scroll 120", events.get(1));
        assertEquals("scroll 150", events.get(2));
        assertEquals("state", events.get(3));

        view.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN));
        view.scrollTo(0, 40);
        view.onTouchEvent(event(MotionEvent.ACTION_CANCEL));
        assertEquals(ScrollState.DOWN, lastState);

        view.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN));
        view.onTouchEvent(event(MotionEvent.ACTION_UP));
        assertEquals(ScrollState.STOP, lastState);

        // a scroll made without a finger down is not a drag
        view.scrollTo(0, 80);
        assertFalse(lastDragging);
    }
}
