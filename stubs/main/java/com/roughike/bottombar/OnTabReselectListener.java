// Stand-in for roughike's BottomBar library (com.roughike:bottom-bar, served by no registry).
package com.roughike.bottombar;

/** Told when the already selected tab is tapped again. */
public interface OnTabReselectListener {
    void onTabReSelected(int tabId);
}
