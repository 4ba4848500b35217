/*
 * Reacts to a click on an action button in the bottom template by showing the progress bar,
 * marking the button selected and asking the fragment to reload the template buttons for it.
 * Layouts, text views, content path and values come from the shared callback when the click
 * arrives, while resources, layout params and the theme wrapper are fixed at construction and
 * passed to loadTemplateButtons each time. The fragment decides what the reload does with this
 * button as the selected one.
 */
package com.evberen.ott.fragments;

import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatButton;

import com.frndlytv.R;

class ActionButtonFourthListener implements View.OnClickListener {
    private final BottomTemplateCallback callback;
    private final AppCompatButton button;
    private final Resources resources;
    private final LinearLayout.LayoutParams buttonParams;
    private final ContextThemeWrapper wrapper;
    private final LinearLayout.LayoutParams radioParams;
    private final LinearLayout.LayoutParams textParams;

    /**
     * Holds the button that was wired to this listener, which is the one highlighted and passed as
     * selected, independent of the view handed to onClick.
     */
    ActionButtonFourthListener(BottomTemplateCallback callback,
                               AppCompatButton button,
                               Resources resources,
                               LinearLayout.LayoutParams buttonParams,
                               ContextThemeWrapper wrapper,
                               LinearLayout.LayoutParams radioParams,
                               LinearLayout.LayoutParams textParams) {
        this.callback = callback;
        this.button = button;
        this.resources = resources;
        this.buttonParams = buttonParams;
        this.wrapper = wrapper;
        this.radioParams = radioParams;
        this.textParams = textParams;
    }

    @Override
    public void onClick(View v) {
        // A click is dropped while isAnyLayoutVisible is true, leaving the current selection and
        // progress state unchanged.
        if (callback.fragment.isAnyLayoutVisible()) return;
        // Shows the progress bar before highlighting the selection, the reverse of the order used
        // in some sibling listeners.
        callback.fragment.setProgressVisible(true, callback.progressBar);
        callback.fragment.highlightSelected(callback.actionButtonsLayout, button);
        // Passes this button as the selected one and null as the last argument. contentServices must
        // hold at least one element, or this throws.
        callback.fragment.loadTemplateButtons(button, callback.actionButtonsLayout, callback.optionsLayout, callback.secondaryButtonsLayout, callback.extraButtonsLayout,
                callback.footerLayout, callback.titleText, callback.descriptionText, callback.subtitleText, callback.subtitle1Text, callback.subtitleInfoText,
                callback.availableUntilText, callback.posterImage, callback.progressBar, resources, callback.contentServices[0], callback.contentPath, buttonParams,
                wrapper, radioParams, textParams, R.drawable.bg_tv_action_button_background, R.drawable.bg_tv_action_radio_background,
                callback.errorText, callback.primaryValue, callback.secondaryValue, callback.notAvailableLayout, callback.notAvailableText, null);
    }
}
