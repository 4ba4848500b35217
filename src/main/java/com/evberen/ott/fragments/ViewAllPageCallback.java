/*
 * Receives the loaded view-all page for one home-screen row and swaps that row's cards into the
 * HomeFragment's filtered row list. Success and error alike reschedule the owner's carousel
 * runnable after the live-progress refresh interval. On success, the list is rebuilt only when the
 * owner has a row controller and a filtered list, and the result is pushed back through setData.
 */
package com.evberen.ott.fragments;

import com.evberen.ott.utils.AppConfig;
import com.evberen.ott.widget.ListHeaderItem;
import com.evberen.ottsdk.content.ContentService;
import com.evberen.ottsdk.model.ContentPage;
import com.evberen.ottsdk.model.PageData;
import com.evberen.ottsdk.model.Section;

import java.util.ArrayList;
import java.util.List;

class ViewAllPageCallback implements ContentService.ContentCallback<ContentPage> {
    final HomeFragment owner;
    /**
     * Compared through toString() against each row's view-all target path.
     */
    final Object targetPath;

    ViewAllPageCallback(HomeFragment owner, Object targetPath) {
        this.owner = owner;
        this.targetPath = targetPath;
    }

    @Override
    public void onSuccess(ContentPage viewAllContentPage) {

        owner.handler.postDelayed(owner.carouselRunnable, AppConfig.liveProgressRefreshMs);
        if (owner.rowController != null) {
            if (owner.filteredRows != null) {
                // An empty filtered list is first filled with a copy of all rows, so the match
                // below has rows to search.
                if (owner.filteredRows.size() <= 0) {
                    owner.filteredRows = new ArrayList<>(owner.rows);
                }
            }
            if (owner.filteredRows == null) {
                return;
            }
            int ctr = owner.filteredRows.size();
            List<PageData> viewAllPageData = viewAllContentPage.getPageData();
            // Takes the first page data entry's section, so the page must hold at least one entry.
            Section viewAllSectionData = viewAllPageData.get(0).getSection();

            // update data in section list as per received page
            for (int i = 0; i < ctr; i++) {
                // Matches on the view-all target path, ignoring case; rows without controls (the
                // banner row) or without a path are skipped. Only the first match is replaced;
                // with no match the list is re-synced unchanged.
                if (owner.filteredRows.get(i).getControls().getControls() != null && targetPath.toString().equalsIgnoreCase(owner.filteredRows.get(i).getControls().getControls().getViewAllTargetPath())) {
                    ListHeaderItem headerItem = owner.filteredRows.get(i);
                    ListHeaderItem settingItem;
                    // The new row keeps the old header's controls, so its view-all target path
                    // still matches on a later load.
                    settingItem = new ListHeaderItem("section", headerItem.getControls(), viewAllSectionData.getSectionData().getCards());
                    owner.filteredRows.set(i, settingItem);
                    break;
                }
            }
            // re-sync
            owner.rowController.setData(owner.filteredRows, true);
        }
    }

    @Override
    public void onError(com.evberen.ottsdk.model.Error error) {
        owner.handler.postDelayed(owner.carouselRunnable, AppConfig.liveProgressRefreshMs);

    }
}
