package com.evberen.ott.fragments;

import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatButton;

import com.frndlytv.R;

/**
 * Click handler for an action button in the bottom template. It marks the button as selected and
 * asks the fragment to rebuild the template buttons.
 */
class ActionButtonThirdListener implements View.OnClickListener {
    private final BottomTemplateCallback callback;
    private final AppCompatButton button;
    private final Resources resources;
    private final LinearLayout.LayoutParams buttonParams;
    private final ContextThemeWrapper wrapper;
    private final LinearLayout.LayoutParams radioParams;
    private final LinearLayout.LayoutParams textParams;

    ActionButtonThirdListener(BottomTemplateCallback callback,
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
        // Does nothing while the fragment reports a layout visible. In that case no highlight or
        // load happens.
        if (callback.fragment.isAnyLayoutVisible()) return;
        // Highlights within secondLayout, whereas the other action-button listeners use
        // firstLayout.
        callback.fragment.highlightSelected(callback.secondLayout, button);
        // Unlike the other action-button listeners, never calls setProgressVisible before loading.
        // buttonHolders must be non-empty.
        callback.fragment.loadTemplateButtons(button, callback.firstLayout, callback.secondLayout, callback.thirdLayout, callback.fourthLayout,
                callback.fifthLayout, callback.titleView, callback.subtitleView, callback.descriptionView, callback.priceView, callback.durationView,
                callback.ratingView, callback.iconView, callback.progressBar, resources, callback.buttonHolders[0], callback.labelText, buttonParams,
                wrapper, radioParams, textParams, R.drawable.bg_tv_action_button_background, R.drawable.bg_tv_action_radio_background,
                callback.subLabelView, callback.firstText, callback.secondText, callback.footerLayout, callback.footerText, null);
    }
}
