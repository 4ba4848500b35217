/*
 * Forwards a browse-episode button click to the fragment's handleButtonClick, passing the
 * template's getTarget_browse_episode value with the BROWSE_EPISODES type.
 */
package com.evberen.ott.fragments;

import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.evberen.ott.enums.ButtonType;
import com.evberen.ottsdk.model.BottomTemplateInfo;

class BrowseEpisodeListener implements View.OnClickListener {
    private final BottomTemplateCallback callback;
    private final AppCompatButton button;
    private final BottomTemplateInfo.TemplateInfo info;

    BrowseEpisodeListener(BottomTemplateCallback callback, AppCompatButton button,
                          BottomTemplateInfo.TemplateInfo info) {
        this.callback = callback;
        this.button = button;
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        // The target is read from info on each click and passed as is, including when it is null.
        callback.fragment.handleButtonClick(button, info.getTarget_browse_episode(),
                ButtonType.BROWSE_EPISODES, true);
    }
}
