// Stand-in for roughike's BottomBar (com.roughike:bottom-bar, served by no registry): a horizontal bar
// whose child views with an id are its tabs; only the members the app calls.
package com.roughike.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Tapping a tab selects it and tells the select listener, or the reselect listener when it was
 * selected already. The first tab starts selected; as in the library, setting the select listener
 * tells it the current tab at once.
 */
public class BottomBar extends LinearLayout {

    private OnTabSelectListener onTabSelectListener;
    private OnTabReselectListener onTabReselectListener;
    private int currentTabId = View.NO_ID;

    public BottomBar(Context context) {
        this(context, null);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child.getId() == View.NO_ID) {
            return;
        }
        if (currentTabId == View.NO_ID) {
            currentTabId = child.getId();
        }
        child.setOnClickListener(v -> selectTab(v.getId()));
    }

    private void selectTab(int tabId) {
        if (tabId == currentTabId) {
            if (onTabReselectListener != null) {
                onTabReselectListener.onTabReSelected(tabId);
            }
            return;
        }
        currentTabId = tabId;
        if (onTabSelectListener != null) {
            onTabSelectListener.onTabSelected(tabId);
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        onTabSelectListener = listener;
        if (listener != null && currentTabId != View.NO_ID) {
            listener.onTabSelected(currentTabId);
        }
    }

    public void setOnTabReselectListener(OnTabReselectListener listener) {
        onTabReselectListener = listener;
    }
}
