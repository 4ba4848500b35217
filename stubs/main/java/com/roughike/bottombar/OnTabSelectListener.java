// Stand-in for roughike's BottomBar library (com.roughike:bottom-bar, served by no registry).
package com.roughike.bottombar;

/** Told when a tab becomes the selected one. */
public interface OnTabSelectListener {
    void onTabSelected(int tabId);
}
