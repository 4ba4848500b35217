package com.evberen.ott.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The panel that holds the player over the main screen: closed, maximized over the whole screen, or
 * minimized to a small box in the bottom corner so the screens underneath stay usable. A tap on the
 * minimized panel maximizes it again. It must sit in a FrameLayout.
 */
public class WatchWhileLayout extends FrameLayout {

    public static final int STATE_CLOSED = 0;
    public static final int STATE_MAXIMIZED = 1;
    public static final int STATE_MINIMIZED = 2;

    /** Told after every change of currentState. */
    public interface OnStateChangeListener {
        void onStateChanged(int state);
    }

    /** One of the STATE_ values; STATE_CLOSED until open() is called. */
    public int currentState = STATE_CLOSED;

    private OnStateChangeListener stateChangeListener;
    /** Space kept free under the minimized panel, e.g. for the tab bar. */
    private int minimizedBottomMargin;

    public WatchWhileLayout(Context context) {
        this(context, null);
    }

    public WatchWhileLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        stateChangeListener = listener;
    }

    public void setMinimizedBottomMargin(int margin) {
        minimizedBottomMargin = margin;
        if (currentState == STATE_MINIMIZED) {
            applyState(STATE_MINIMIZED);
        }
    }

    /** Shows the panel maximized, whatever state it had. */
    public void open() {
        animate().cancel();
        setAlpha(1f);
        setVisibility(View.VISIBLE);
        applyState(STATE_MAXIMIZED);
    }

    /**
     * Minimizes or maximizes an open panel; a closed panel stays closed.
     */
    public void setMinimized(boolean minimized) {
        if (currentState == STATE_CLOSED) {
            return;
        }
        applyState(minimized ? STATE_MINIMIZED : STATE_MAXIMIZED);
    }

    /**
     * Hides the panel, fading it out first when animate is true.
     */
    public void close(boolean animate) {
        if (currentState == STATE_CLOSED) {
            return;
        }
        currentState = STATE_CLOSED;
        if (animate) {
            animate().alpha(0f).setDuration(200).withEndAction(new Runnable() {
                @Override
                public void run() {
                    if (currentState == STATE_CLOSED) {
                        setVisibility(View.GONE);
                    }
                    setAlpha(1f);
                }
            }).start();
        } else {
            setVisibility(View.GONE);
        }
        if (stateChangeListener != null) {
            stateChangeListener.onStateChanged(STATE_CLOSED);
        }
    }

    public boolean isMinimized() {
        return currentState == STATE_MINIMIZED;
    }

    public boolean isMaximized() {
        return currentState == STATE_MAXIMIZED;
    }

    private void applyState(int state) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) params;
            if (state == STATE_MINIMIZED) {
                // Half the parent's width at 16:9, in the bottom end corner.
                int parentWidth = getParent() instanceof View ? ((View) getParent()).getWidth() : 0;
                if (parentWidth <= 0) {
                    parentWidth = getResources().getDisplayMetrics().widthPixels;
                }
                frameParams.width = parentWidth / 2;
                frameParams.height = frameParams.width * 9 / 16;
                frameParams.gravity = Gravity.BOTTOM | Gravity.END;
                frameParams.bottomMargin = minimizedBottomMargin;
            } else {
                frameParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                frameParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                frameParams.gravity = Gravity.NO_GRAVITY;
                frameParams.bottomMargin = 0;
            }
            setLayoutParams(frameParams);
        }
        bringToFront();
        currentState = state;
        if (stateChangeListener != null) {
            stateChangeListener.onStateChanged(state);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While minimized the whole panel acts as one button, so the player's own controls get no
        // touches.
        return currentState == STATE_MINIMIZED || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (currentState == STATE_MINIMIZED) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                performClick();
                setMinimized(false);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
