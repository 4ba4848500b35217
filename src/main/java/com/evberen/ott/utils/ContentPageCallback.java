/*
 * Receives the result of the content-page load that BottomDialogCallback starts for episode
 * browsing, and either opens the page or reports the error, reading the activity, host fragment,
 * title and screen name back from that callback.
 */
package com.evberen.ott.utils;

import android.widget.Toast;

import com.evberen.ott.fragments.ContentListFragment;
import com.evberen.ottsdk.content.ContentService;
import com.evberen.ottsdk.model.ContentPage;
import com.evberen.ottsdk.model.Error;

class ContentPageCallback implements ContentService.ContentCallback<ContentPage> {

    final BottomDialogCallback outer;
    final String tag;

    /**
     * tag keeps the requested path, so the opened page gets it as its target.
     */
    ContentPageCallback(BottomDialogCallback callback, String path) {
        outer = callback;
        tag = path;
    }

    @Override
    public void onSuccess(ContentPage data) {
        // The activity may be gone when the load returns. The response's page type picks the
        // screen; the dialog title is passed as the screen name and the original screen name as
        // the source.
        if (outer.activity == null) return;
        FragmentNavigator.openPageByType(outer.activity, data, data.getPageInfo().getPageType(),
                tag, outer.title, outer.screenName);
    }

    @Override
    public void onError(Error error) {
        // On failure the list's progress indicator is hidden and the error message is toasted.
        if (outer.hostFragment != null && outer.hostFragment instanceof ContentListFragment) {
            ((ContentListFragment) outer.hostFragment).setProgressVisible(false);
        }
        if (outer.activity != null) {
            Toast.makeText(outer.activity, error.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
