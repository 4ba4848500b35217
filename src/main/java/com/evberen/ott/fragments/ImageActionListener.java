/*
 * Reacts to a click on an image in the bottom template by showing the progress bar and having the
 * fragment reload the template buttons for the image rather than for a button. No selection is
 * highlighted, since there is no button to mark. Layouts, text views and content values are read
 * from the shared callback at click time, while resources, layout params, the theme wrapper and
 * the image view are fixed when the listener is built.
 */
package com.evberen.ott.fragments;

import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatImageView;

import com.frndlytv.R;

class ImageActionListener implements View.OnClickListener {
    private final BottomTemplateCallback callback;
    private final Resources resources;
    private final LinearLayout.LayoutParams buttonParams;
    private final ContextThemeWrapper wrapper;
    private final LinearLayout.LayoutParams radioParams;
    private final LinearLayout.LayoutParams textParams;
    /**
     * The image view handed to loadTemplateButtons in place of a selected button; it is stored at
     * construction, not taken from the clicked view.
     */
    private final AppCompatImageView imageView;

    ImageActionListener(BottomTemplateCallback callback,
                        Resources resources,
                        LinearLayout.LayoutParams buttonParams,
                        ContextThemeWrapper wrapper,
                        LinearLayout.LayoutParams radioParams,
                        LinearLayout.LayoutParams textParams,
                        AppCompatImageView imageView) {
        this.callback = callback;
        this.resources = resources;
        this.buttonParams = buttonParams;
        this.wrapper = wrapper;
        this.radioParams = radioParams;
        this.textParams = textParams;
        this.imageView = imageView;
    }

    @Override
    public void onClick(View v) {
        // A click while isAnyLayoutVisible is true is dropped before the progress bar is shown.
        if (callback.fragment.isAnyLayoutVisible()) return;
        // The progress bar is shown before the load request, with no highlight step in between.
        callback.fragment.setProgressVisible(true, callback.progressBar);
        // Passes null where the button listeners pass their button, and the image view as the last
        // argument where they pass null. contentServices must be non-empty.
        callback.fragment.loadTemplateButtons(null, callback.actionButtonsLayout, callback.optionsLayout,
                callback.secondaryButtonsLayout, callback.extraButtonsLayout, callback.footerLayout, callback.titleText,
                callback.descriptionText, callback.subtitleText, callback.subtitle1Text, callback.subtitleInfoText,
                callback.availableUntilText, callback.posterImage, callback.progressBar, resources, callback.contentServices[0],
                callback.contentPath, buttonParams, wrapper, radioParams, textParams,
                R.drawable.bg_tv_action_button_background, R.drawable.bg_tv_action_radio_background,
                callback.errorText, callback.primaryValue, callback.secondaryValue, callback.notAvailableLayout,
                callback.notAvailableText, imageView);
    }
}
