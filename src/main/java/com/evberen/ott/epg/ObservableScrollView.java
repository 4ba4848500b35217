package com.evberen.ott.epg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * The guide's vertical scroll container. It reports its scrolling to one EpgScrollListener:
 * resetScroll when a touch goes down, onScroll for every change of the scroll offset (with whether
 * it is the first change of this touch and whether a finger is still down), and
 * onScrollStateChanged with the direction moved when the touch ends.
 */
public class ObservableScrollView extends ScrollView {

    private EpgScrollListener callbacks;
    private int downScrollY;
    private boolean firstScroll;
    private boolean dragging;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollViewCallbacks(EpgScrollListener listener) {
        callbacks = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (callbacks != null) {
            callbacks.onScroll(t, firstScroll, dragging);
        }
        firstScroll = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A down event reaches onInterceptTouchEvent even when a child takes the gesture.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            firstScroll = true;
            dragging = true;
            downScrollY = getScrollY();
            if (callbacks != null) {
                callbacks.resetScroll();
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                firstScroll = false;
                if (callbacks != null) {
                    ScrollState state = ScrollState.STOP;
                    int scrollY = getScrollY();
                    if (scrollY > downScrollY) {
                        state = ScrollState.UP;
                    } else if (scrollY < downScrollY) {
                        state = ScrollState.DOWN;
                    }
                    callbacks.onScrollStateChanged(state);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
