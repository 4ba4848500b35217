/*
 * Forwards a browse-episodes button click to the fragment's handleButtonClick with the template's
 * getTarget_browse_episodes value and the BROWSE_EPISODES type.
 */
package com.evberen.ott.fragments;

import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.evberen.ott.enums.ButtonType;
import com.evberen.ottsdk.model.BottomTemplateInfo;

class BrowseEpisodesListener implements View.OnClickListener {
    private final BottomTemplateCallback callback;
    private final AppCompatButton button;
    private final BottomTemplateInfo.TemplateInfo info;

    BrowseEpisodesListener(BottomTemplateCallback callback, AppCompatButton button,
                           BottomTemplateInfo.TemplateInfo info) {
        this.callback = callback;
        this.button = button;
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        // Same type as BrowseEpisodeListener, but the target comes from getTarget_browse_episodes
        // rather than getTarget_browse_episode.
        callback.fragment.handleButtonClick(button, info.getTarget_browse_episodes(),
                ButtonType.BROWSE_EPISODES, true);
    }
}
