/*
 * Fills a detail dialog once its template data has been fetched. On success it writes the poster,
 * subtitles, title, description, expiry marker and cast, and then builds the action buttons in the
 * order of the tags in contentDetails; the template's flags decide which buttons appear. After
 * that it sets the availability and not-available texts, picks which button row gets the
 * selection, and hides the progress bar. On error it shows the error text. Every flag is a String
 * that counts as set only when it equals "true", ignoring case. Slot 0 of the shared
 * contentServices array is filled on first use.
 */
package com.evberen.ott.fragments;

import android.content.res.Resources;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;
import com.frndlytv.R;
import com.evberen.ott.models.ContentDetails;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.content.ContentService;
import com.evberen.ottsdk.model.BottomTemplateInfo;
import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.utils.Logger2;

import java.util.List;

/**
 * Holds the dialog fragment and every view that the callback writes to. The constructor only
 * stores these references, so nothing on screen changes until onSuccess or onError runs. The
 * fragment must stay the owner of these views, because both callbacks check the fragment's
 * attached state before touching any of them.
 */
class BottomTemplateCallback implements ContentService.ContentCallback<BottomTemplateInfo> {
    final BottomRenderingDialogFragment fragment;
    /**
     * A holder for one element, of which only index 0 is read or written here. The array reference
     * is shared with whoever built this callback, so a service stored into slot 0 during onSuccess
     * is also visible to that caller.
     */
    final ContentService[] contentServices;
    final ImageView posterImage;
    final TextView subtitleText;
    final TextView subtitle1Text;
    final TextView subtitleInfoText;
    final TextView titleText;
    final TextView descriptionText;
    /**
     * Supplies the button labels, the targets for several actions and the tag list that orders the
     * buttons. The template data, by contrast, supplies the show and disable flags and the other
     * targets.
     */
    final ContentDetails contentDetails;
    final TextView availableUntilText;
    final LinearLayout actionButtonsLayout;
    final ProgressBar progressBar;
    final LinearLayout secondaryButtonsLayout;
    final LinearLayout extraButtonsLayout;
    final LinearLayout optionsLayout;
    final LinearLayout footerLayout;
    /**
     * Passed to the fragment's setClickAction for the favourite buttons, together with the
     * fragment's static requestCode.
     */
    final String contentPath;
    final AppCompatTextView errorText;
    final String primaryValue;
    final String secondaryValue;
    final RelativeLayout notAvailableLayout;
    final TextView notAvailableText;
    /**
     * Written by up to three later steps (available-soon record, available-soon, stream not
     * available), so whichever of those runs last decides the text shown.
     */
    final TextView availabilityText;

    /**
     * Stores the views and values that the callbacks use later. No view is read or changed here.
     */
    BottomTemplateCallback(BottomRenderingDialogFragment fragment, ContentService[] contentServices, ImageView posterImage, TextView subtitleText, TextView subtitle1Text, TextView subtitleInfoText, TextView titleText, TextView descriptionText, ContentDetails contentDetails, TextView availableUntilText, LinearLayout actionButtonsLayout, ProgressBar progressBar, LinearLayout secondaryButtonsLayout, LinearLayout extraButtonsLayout, LinearLayout optionsLayout, LinearLayout footerLayout, String contentPath, AppCompatTextView errorText, String primaryValue, String secondaryValue, RelativeLayout notAvailableLayout, TextView notAvailableText, TextView availabilityText) {
        this.fragment = fragment;
        this.contentServices = contentServices;
        this.posterImage = posterImage;
        this.subtitleText = subtitleText;
        this.subtitle1Text = subtitle1Text;
        this.subtitleInfoText = subtitleInfoText;
        this.titleText = titleText;
        this.descriptionText = descriptionText;
        this.contentDetails = contentDetails;
        this.availableUntilText = availableUntilText;
        this.actionButtonsLayout = actionButtonsLayout;
        this.progressBar = progressBar;
        this.secondaryButtonsLayout = secondaryButtonsLayout;
        this.extraButtonsLayout = extraButtonsLayout;
        this.optionsLayout = optionsLayout;
        this.footerLayout = footerLayout;
        this.contentPath = contentPath;
        this.errorText = errorText;
        this.primaryValue = primaryValue;
        this.secondaryValue = secondaryValue;
        this.notAvailableLayout = notAvailableLayout;
        this.notAvailableText = notAvailableText;
        this.availabilityText = availabilityText;
    }

    /**
     * Builds the whole dialog from the template result. The steps run in a fixed order: header
     * texts, description, expiry marker, cast, tag-ordered buttons, availability texts, selection,
     * not-available block, and finally hiding the progress bar. A later step can overwrite a view
     * that an earlier one set. A null result or a null data object takes the error branches, which
     * hide the progress bar and show errorText.
     */
    @Override
    public void onSuccess(BottomTemplateInfo bottomTemplateInfo) {
        // When the fragment is detached or has no context or resources, the whole result is
        // dropped and no view is touched, including the progress bar.
        if (this.fragment.isAdded() && this.fragment.getContext() != null && this.fragment.getResources() != null) {
            Logger2.log("bottomTemplateInfo", "+++++++++++++++++" + (bottomTemplateInfo != null ? bottomTemplateInfo.getData() : null));
            if (bottomTemplateInfo != null) {
                BottomTemplateInfo.TemplateInfo data = bottomTemplateInfo.getData();
                // These resources are taken from the fragment's activity field. They supply every
                // dimension, fallback string and drawable used below.
                Resources resources = this.fragment.activity.getResources();
                resources.getDimension(R.dimen.action_width);
                resources.getDimension(R.dimen.margin_default_90);
                resources.getDimension(R.dimen.margin_default_90);
                // Pixel height used for layoutParams5, which is handed to the recording, expiry
                // and favourite-upgrade listeners.
                int rowHeight = (int) resources.getDimension(R.dimen.margin_default_40);
                resources.getDimension(R.dimen.action_button_height);
                if (data != null) {
                    // Fetches the config manager once and stores it in the shared slot, so later
                    // callbacks that use the same array skip the lookup.
                    if (this.contentServices[0] == null) {
                        this.contentServices[0] = OttSdk.getInstance().getConfigManager();
                    }
                    // The poster loads only when show_image is "true" and the activity exists and
                    // is not finishing, so no Glide request is started for an activity that is
                    // going away. The same drawable serves as placeholder and as error image, so
                    // the poster shows the default card while loading and when the load fails.
                    if (!(data.getShowImage() == null || !data.getShowImage().equalsIgnoreCase("true") || this.fragment.getActivity() == null || this.fragment.getActivity().isFinishing())) {
                        Glide.with(this.fragment.activity).load(this.contentServices[0].getContentUrl(data.getImage())).placeholder(R.drawable.live_default_card).error(R.drawable.live_default_card).into(this.posterImage);
                    }
                    // Covers the subtitles and the title. An exception thrown anywhere inside
                    // skips the rest of this block, and the method then carries on with the
                    // duration step.
                    try {
                        String subtitle = data.getSubtitle();
                        // Each subtitle is written only when its text is non-empty and its own
                        // show flag is "true". A view that is not written keeps whatever text and
                        // visibility it already had.
                        if (subtitle != null && !subtitle.equalsIgnoreCase("") && data.getShowSubtitle() != null && data.getShowSubtitle().equalsIgnoreCase("true")) {
                            this.subtitleText.setText(subtitle);
                            this.subtitleText.setVisibility(View.VISIBLE);
                            // withAlpha(80) sets the alpha to 80 out of 255, about 31 percent
                            // opacity, which dims the subtitle colour.
                            this.subtitleText.setTextColor(this.subtitleText.getTextColors().withAlpha(80));
                        }
                        String subtitle1 = data.getSubtitle1();
                        if (subtitle1 != null && !subtitle1.equalsIgnoreCase("") && data.getShowSubtitle1() != null && data.getShowSubtitle1().equalsIgnoreCase("true")) {
                            this.subtitle1Text.setText(subtitle1);
                            this.subtitle1Text.setVisibility(View.VISIBLE);
                            // Takes its colour from subtitleText's colour list rather than its
                            // own, so every dimmed subtitle starts from the same base colour.
                            this.subtitle1Text.setTextColor(this.subtitleText.getTextColors().withAlpha(80));
                        }
                        String subtitle2 = data.getSubtitle2();
                        // Cleared first so that subtitle3 and subtitle4 append to an empty or
                        // subtitle2 start rather than to text left from an earlier fill.
                        this.subtitleInfoText.setText("");
                        if (subtitle2 != null && !subtitle2.equalsIgnoreCase("") && data.getShowSubtitle2() != null && data.getShowSubtitle2().equalsIgnoreCase("true")) {
                            this.subtitleInfoText.setText(subtitle2);
                            this.subtitleInfoText.setVisibility(View.VISIBLE);
                            this.subtitleInfoText.setTextColor(this.subtitleText.getTextColors().withAlpha(80));
                        }
                        String subtitle3 = data.getSubtitle3();
                        if (subtitle3 != null && !subtitle3.equalsIgnoreCase("") && data.getShowSubtitle3() != null && data.getShowSubtitle3().equalsIgnoreCase("true")) {
                            // Appends directly, with no separator. For example, subtitle2 "HD" and
                            // subtitle3 " | 45m" give "HD | 45m". The concatenation turns the
                            // existing text into a plain String, so any styling spans are lost.
                            this.subtitleInfoText.setText(this.subtitleInfoText.getText() + subtitle3);
                            this.subtitleInfoText.setVisibility(View.VISIBLE);
                            this.subtitleInfoText.setTextColor(this.subtitleText.getTextColors().withAlpha(80));
                        }
                        String subtitle4 = data.getSubtitle4();
                        if (subtitle4 != null && !subtitle4.equalsIgnoreCase("") && data.getShowSubtitle4() != null && data.getShowSubtitle4().equalsIgnoreCase("true")) {
                            this.subtitleInfoText.setText(this.subtitleInfoText.getText() + subtitle4);
                            this.subtitleInfoText.setVisibility(View.VISIBLE);
                            this.subtitleInfoText.setTextColor(this.subtitleText.getTextColors().withAlpha(80));
                        }
                        // Hides the line when the three optional parts together are blank. For
                        // example, if every show flag is off, the text stays "" after trimming and
                        // the view becomes GONE, even if it was visible before.
                        if (this.subtitleInfoText.getText() != null && this.subtitleInfoText.getText().toString().trim().length() == 0) {
                            this.subtitleInfoText.setVisibility(View.GONE);
                        }
                        // The template name wins. Otherwise the title comes from the fragment's
                        // static args under "dialog_key_message_title". If neither is present, the
                        // title keeps its old text. A value in args that is not a CharSequence
                        // throws at the cast, and the surrounding catch absorbs it.
                        String name = data.getName();
                        if (name != null && !name.equalsIgnoreCase("")) {
                            this.titleText.setText(name);
                        } else if (BottomRenderingDialogFragment.args.containsKey("dialog_key_message_title")) {
                            this.titleText.setText((CharSequence) BottomRenderingDialogFragment.args.get("dialog_key_message_title"));
                        }
                    } catch (Exception e) {
                    }
                    // This test amounts to "flag equals true ignoring case". Because it runs after
                    // the subtitle block, the duration replaces any subtitle text already placed
                    // in subtitleText.
                    String showDuration = data.getShowDuration();
                    if (!(showDuration == null || showDuration.equalsIgnoreCase("") || !showDuration.equalsIgnoreCase("true"))) {
                        this.subtitleText.setVisibility(View.VISIBLE);
                        this.subtitleText.setText(data.getDuration());
                        // withAlpha replaces the alpha instead of multiplying it, so applying 80
                        // again to an already dimmed colour leaves it at 80.
                        this.subtitleText.setTextColor(this.subtitleText.getTextColors().withAlpha(80));
                    }
                    if (!(data.getShowDescription() == null || !data.getShowDescription().equalsIgnoreCase("true"))) {
                        this.descriptionText.setText(data.getDescription());
                        this.descriptionText.setVisibility(View.VISIBLE);
                    }
                    // Descriptions take priority in order: plain description, then the upgrade
                    // text, then the subscribe text. Each fallback runs only while descriptionText
                    // is not yet VISIBLE. The test reads the view's current state, so a view that
                    // was already visible before this callback also blocks both fallbacks.
                    if (!(data.getShow_description_upgrade() == null || !data.getShow_description_upgrade().equalsIgnoreCase("true") || this.descriptionText.getVisibility() == View.VISIBLE)) {
                        String descriptionUpgrade = this.contentDetails.getDescriptionUpgrade();
                        this.descriptionText.setText(descriptionUpgrade);
                        this.descriptionText.setVisibility(View.VISIBLE);
                    }
                    if (!(data.getShow_description_subscribe() == null || !data.getShow_description_subscribe().equalsIgnoreCase("true") || this.descriptionText.getVisibility() == View.VISIBLE)) {
                        String descriptionSubscribe = this.contentDetails.getDescriptionSubscribe();
                        this.descriptionText.setText(descriptionSubscribe);
                        this.descriptionText.setVisibility(View.VISIBLE);
                    }
                    // Shared by nearly every action button. Width -1 is MATCH_PARENT and the
                    // weight is 1, so the buttons in a row split its width equally. The height
                    // comes from margin_default_40, and there is a right gap of 10 raw pixels.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, (int) resources.getDimension(R.dimen.margin_default_40), 1.0f);
                    layoutParams.setMargins(0, 0, 10, 0);
                    LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                    layoutParams2.setMargins(0, 0, 20, 0);
                    LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                    layoutParams3.setMargins(0, 0, 20, 0);
                    // Wraps the activity in style_action_button so that each button the fragment
                    // builds from this context picks up that style.
                    ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this.fragment.activity, R.style.style_action_button);
                    // layoutParams4 and layoutParams5 are not applied in this method. They are
                    // only passed to the listeners of the recording, expiry and favourite-upgrade
                    // buttons.
                    LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams4.setMargins(0, 10, 20, 30);
                    LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(-1, rowHeight);
                    layoutParams5.setMargins(20, 0, 25, 20);
                    // The marker starts hidden. Each expiry-style flag below that is "true"
                    // overwrites its background, text and visibility, so the last true flag wins.
                    // The order is expires, today, day, hours, minutes, expiring soon, then
                    // available soon. For example, if both show_expires_day and show_expiring_soon
                    // are "true", the marker ends up with the expiring-soon text.
                    this.fragment.bottomMarker.setVisibility(View.GONE);
                    String showExpires = data.getShowExpires();
                    Logger2.log("showExpires", "+++++++++++" + showExpires);
                    if (showExpires != null && showExpires.equalsIgnoreCase("true")) {
                        if (resources != null) {
                            this.fragment.bottomMarker.setBackground(resources.getDrawable(R.drawable.bottom_rendering_button_error_bg));
                        }
                        this.fragment.bottomMarker.setText(data.getExpires());
                        this.fragment.bottomMarker.setVisibility(View.VISIBLE);
                    }
                    String show_expires_today = data.getShow_expires_today();
                    if (show_expires_today != null && show_expires_today.equalsIgnoreCase("true")) {
                        if (resources != null) {
                            this.fragment.bottomMarker.setBackground(resources.getDrawable(R.drawable.bottom_rendering_button_error_bg));
                        }
                        // Unlike the other expiry variants, the text for expires-today comes from
                        // contentDetails, not from the template data.
                        this.fragment.bottomMarker.setText(this.contentDetails.getExpiresToday());
                        this.fragment.bottomMarker.setVisibility(View.VISIBLE);
                    }
                    String show_expires_day = data.getShow_expires_day();
                    if (show_expires_day != null && show_expires_day.equalsIgnoreCase("true")) {
                        if (resources != null) {
                            this.fragment.bottomMarker.setBackground(resources.getDrawable(R.drawable.bottom_rendering_button_error_bg));
                        }
                        this.fragment.bottomMarker.setText(data.getExpires_day());
                        this.fragment.bottomMarker.setVisibility(View.VISIBLE);
                    }
                    String show_expires_hours = data.getShow_expires_hours();
                    if (show_expires_hours != null && show_expires_hours.equalsIgnoreCase("true")) {
                        if (resources != null) {
                            this.fragment.bottomMarker.setBackground(resources.getDrawable(R.drawable.bottom_rendering_button_error_bg));
                        }
                        this.fragment.bottomMarker.setText(data.getExpires_hours());
                        this.fragment.bottomMarker.setVisibility(View.VISIBLE);
                    }
                    String show_expires_minutes = data.getShow_expires_minutes();
                    if (show_expires_minutes != null && show_expires_minutes.equalsIgnoreCase("true")) {
                        if (resources != null) {
                            this.fragment.bottomMarker.setBackground(resources.getDrawable(R.drawable.bottom_rendering_button_error_bg));
                        }
                        this.fragment.bottomMarker.setText(data.getExpires_minutes());
                        this.fragment.bottomMarker.setVisibility(View.VISIBLE);
                    }
                    String show_expiring_soon = data.getShow_expiring_soon();
                    if (show_expiring_soon != null && show_expiring_soon.equalsIgnoreCase("true")) {
                        if (resources != null) {
                            this.fragment.bottomMarker.setBackground(resources.getDrawable(R.drawable.bottom_rendering_button_error_bg));
                        }
                        this.fragment.bottomMarker.setText(data.getExpiring_soon());
                        this.fragment.bottomMarker.setVisibility(View.VISIBLE);
                    }
                    String show_available_soon_label = data.getShow_available_soon_label();
                    Logger2.log("setShow_available_soon_label", "+++++++++++" + show_available_soon_label);
                    if (show_available_soon_label != null && show_available_soon_label.equalsIgnoreCase("true")) {
                        if (resources != null) {
                            // Available-soon is the only marker variant with its own background.
                            // The others all share the error background.
                            this.fragment.bottomMarker.setBackground(resources.getDrawable(R.drawable.alert_availablesoon_bg));
                        }
                        // The label comes from contentDetails, like expires-today.
                        this.fragment.bottomMarker.setText(this.contentDetails.getAvailableSoonLabel());
                        this.fragment.bottomMarker.setVisibility(View.VISIBLE);
                    }
                    // Shown only when availableUntil is non-empty and its flag is "true". The
                    // literal comes first in the comparison, so a null flag simply yields false.
                    // When it is shown, the bottom marker set above is hidden, so the two never
                    // appear together.
                    this.availableUntilText.setVisibility(View.GONE);
                    String availableUntil = data.getAvailableUntil();
                    if (availableUntil != null && !availableUntil.equalsIgnoreCase("") && "true".equalsIgnoreCase(data.getShow_availableUntil())) {
                        this.availableUntilText.setText(availableUntil);
                        this.availableUntilText.setVisibility(View.VISIBLE);
                        this.fragment.bottomMarker.setVisibility(View.GONE);
                    }
                    this.actionButtonsLayout.setPadding(0, 0, 0, 0);
                    String show_cast = data.getShow_cast();
                    // The cast row starts hidden and is shown only when its flag is "true" and the
                    // cast text is not blank after trimming.
                    this.fragment.castLayout.setVisibility(View.GONE);
                    if (show_cast != null && show_cast.equalsIgnoreCase("true")) {
                        String cast = data.getCast();
                        if (cast != null && cast.trim().length() > 0) {
                            this.fragment.castText.setText(cast);
                            this.fragment.castLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    int leftSideId = -1;
                    // secondaryIndex and actionIndex count the buttons added to the secondary row
                    // and the action row. Both start at -1, so the first increment gives insertion
                    // index 0, and a value above -1 after the loop means the row received at least
                    // one button.
                    int secondaryIndex = -1;
                    int actionIndex = -1;
                    // Button order follows the order of the tags, not the order of the flags.
                    // Every element must be a non-null String, since the cast and a switch on a
                    // null String both throw. A repeated tag adds its button again, and a tag with
                    // no matching case falls to default and adds nothing.
                    for (String tag : (List<String>) this.contentDetails.getTags()) {
                        switch (tag) {
                            // A resume button is built as a RelativeLayout container. The click
                            // listener and the target tag go on the inner resumeButton, while the
                            // whole container is what gets inserted into the action row. The
                            // watched position is passed to the builder with the target.
                            case "show_resume": {
                                String showResume = data.getShowResume();
                                String disable_resume = data.getDisable_resume();
                                if (showResume != null && showResume.equalsIgnoreCase("true")) {
                                    actionIndex++;
                                    String label = this.contentDetails.getResumeLabel();
                                    if (label == null || label.equalsIgnoreCase("")) {
                                        label = resources.getString(R.string.resume);
                                    } else if (label.contains(":")) {
                                    }
                                    RelativeLayout createResumeButton = this.fragment.createResumeButton(label, data.getTarget_resume(), data.getWatchedPosition(), actionIndex, layoutParams, contextThemeWrapper, disable_resume);
                                    AppCompatButton appCompatButton = (AppCompatButton) createResumeButton.findViewById(R.id.resumeButton);
                                    // Keeps the resume target on the inner button as its view tag,
                                    // alongside the listener that receives the same button.
                                    appCompatButton.setTag(data.getTarget_resume());
                                    appCompatButton.setOnClickListener(new ResumeListener(this, appCompatButton));
                                    this.actionButtonsLayout.addView(createResumeButton, actionIndex);
                                }
                                break;
                            }
                            // The live and past start-over variants differ only in their flags,
                            // labels, targets and listener classes. The layout, style and
                            // background are identical.
                            case "show_startover_live": {
                                String show_startover_live = data.getShow_startover_live();
                                String disable_startover_live = data.getDisable_startover_live();
                                if (show_startover_live != null && show_startover_live.equalsIgnoreCase("true")) {
                                    actionIndex++;
                                    String label = this.contentDetails.getStartoverLiveLabel();
                                    if (label == null || label.equalsIgnoreCase("")) {
                                        label = resources.getString(R.string.start_over);
                                    }
                                    // Each selectable button receives its own disable flag string;
                                    // the builder receives it and is passed the same shared
                                    // layoutParams and themed context as every other action
                                    // button.
                                    AppCompatButton appCompatButton = this.fragment.createSelectableButton(label, data.getTarget_startover_live(), actionIndex, layoutParams, R.drawable.bg_tv_action_button_background, contextThemeWrapper, disable_startover_live);
                                    appCompatButton.setOnClickListener(new ReplayStartOverListener(this, appCompatButton));
                                    this.actionButtonsLayout.addView(appCompatButton, actionIndex);
                                }
                                break;
                            }
                            case "show_startover_past": {
                                String show_startover_past = data.getShow_startover_past();
                                String disable_startover_past = data.getDisable_startover_past();
                                if (show_startover_past != null && show_startover_past.equalsIgnoreCase("true")) {
                                    actionIndex++;
                                    String label = this.contentDetails.getStartoverPastLabel();
                                    if (label == null || label.equalsIgnoreCase("")) {
                                        label = resources.getString(R.string.start_over);
                                    }
                                    AppCompatButton appCompatButton = this.fragment.createSelectableButton(label, data.getTarget_startover_past(), actionIndex, layoutParams, R.drawable.bg_tv_action_button_background, contextThemeWrapper, disable_startover_past);
                                    appCompatButton.setOnClickListener(new RestartListener(this, appCompatButton));
                                    this.actionButtonsLayout.addView(appCompatButton, actionIndex);
                                }
                                break;
                            }
                            // Watch now and watch live follow the common pattern: raise
                            // actionIndex, use the label from contentDetails or the resource
                            // fallback, build the button, attach the listener and insert it at the
                            // new index.
                            case "show_watchnow": {
                                String showWatchnow = data.getShowWatchnow();
                                String disable_watchnow = data.getDisable_watchnow();
                                if (showWatchnow != null && showWatchnow.equalsIgnoreCase("true")) {
                                    actionIndex++;
                                    String label = this.contentDetails.getWatchNowLabel();
                                    if (label == null || label.equalsIgnoreCase("")) {
                                        label = resources.getString(R.string.watch_now);
                                    }
                                    AppCompatButton appCompatButton = this.fragment.createSelectableButton(label, data.getTargetWatchnow(), actionIndex, layoutParams, R.drawable.bg_tv_action_button_background, contextThemeWrapper, disable_watchnow);
                                    appCompatButton.setOnClickListener(new WatchNowListener(this, appCompatButton));
                                    this.actionButtonsLayout.addView(appCompatButton, actionIndex);
                                }
                                break;
                            }
                            case "show_watchlive": {
                                String showWatchlive = data.getShowWatchlive();
                                String disable_watchlive = data.getDisable_watchlive();
                                if (showWatchlive != null && showWatchlive.equalsIgnoreCase("true")) {
                                    actionIndex++;
                                    String label = this.contentDetails.getWatchLiveLabel();
                                    if (label == null || label.equalsIgnoreCase("")) {
                                        label = resources.getString(R.string.watch_live);
                                    }
                                    AppCompatButton appCompatButton = this.fragment.createSelectableButton(label, data.getTargetWatchlive(), actionIndex, layoutParams, R.drawable.bg_tv_action_button_background, contextThemeWrapper, disable_watchlive);
                                    appCompatButton.setOnClickListener(new WatchNowAltListener(this, appCompatButton));
                                    this.actionButtonsLayout.addView(appCompatButton, actionIndex);
                                }
                                break;
                            }
                            // The label is wrapped in HTML markup with a coloured bullet in front.
                            // The raw markup goes to the builder, and setText then replaces the
                            // text with the rendered Html.fromHtml result, so the button shows the
                            // bullet and the label rather than the tags. A missing label falls
                            // back to the record string resource.
                            case "show_record_upgrade": {
                                String show_record_upgrade = data.getShow_record_upgrade();
                                String disable_record_upgrade = data.getDisable_record_upgrade();
                                if (show_record_upgrade != null && show_record_upgrade.equalsIgnoreCase("true")) {
                                    actionIndex++;
                                    String label = this.contentDetails.getRecordUpgradeLabel();
                                    String recordText;
                                    if (label == null || label.equalsIgnoreCase("")) {
                                        recordText = "<font color=#e01d29>● </font> <font color=#ffffffff>" + resources.getString(R.string.record) + "</font>";
                                    } else {
                                        recordText = "<font color=#e01d29>● </font> <font color=#ffffffff>" + label + "</font>";
                                    }
                                    AppCompatButton createSelectableButton2 = this.fragment.createSelectableButton(recordText, this.contentDetails.getRecordUpgradeTarget(), actionIndex, layoutParams, R.drawable.bg_tv_action_button_background, contextThemeWrapper, disable_record_upgrade);
                                    createSelectableButton2.setText(Html.fromHtml(recordText));
                                    // The listener is given the resources, both shared layout
                                    // params, the themed context and layoutParams4 and
                                    // layoutParams5, all of them the same objects used for every
                                    // button in this fill.
                                    createSelectableButton2.setOnClickListener(new ActionButtonSecondListener(this, createSelectableButton2, resources, layoutParams, contextThemeWrapper, layoutParams4, layoutParams5));
                                    this.actionButtonsLayout.addView(createSelectableButton2, actionIndex);
                                }
                                break;
                            }
                            // Extend-expiry goes to the secondary row. It raises only
                            // secondaryIndex, inserts at that index and makes the secondary row
                            // visible. Its target comes from contentDetails.
                            case "show_expiry": {
                                String show_expiry = data.getShowExpiry();
                                String disable_expiry = data.getDisable_expiry();
                                if (show_expiry != null && show_expiry.equalsIgnoreCase("true")) {
                                    secondaryIndex++;
                                    String label = this.contentDetails.getExtendExpiryLabel();
                                    if (label == null || label.equalsIgnoreCase("")) {
                                        label = resources.getString(R.string.extend_expiry);
                                    }
                                    AppCompatButton createSelectableButton3 = this.fragment.createSelectableButton(label, this.contentDetails.getExtendExpiryTarget(), actionIndex, layoutParams, R.drawable.bg_tv_action_button_background, contextThemeWrapper, disable_expiry);
                                    createSelectableButton3.setOnClickListener(new ActionButtonThirdListener(this, createSelectableButton3, resources, layoutParams, contextThemeWrapper, layoutParams4, layoutParams5));
                                    this.secondaryButtonsLayout.addView(createSelectableButton3, secondaryIndex);
                                    this.secondaryButtonsLayout.setVisibility(View.VISIBLE);
                                }
                                break;
                            }
                            // The bullet's colour depends on disable_record. When the flag is not
                            // "true" the bullet gets its own colour; when it is "true", the bullet
                            // takes the same colour as the label text. The label falls back to the
                            // record string resource, just as in the record-upgrade case.
                            case "show_record": {
                                String show_record = data.getShowRecord();
                                String disable_record = data.getDisable_record();
                                Logger2.log("showRecord", "++======++" + show_record);
                                if (show_record != null && show_record.equalsIgnoreCase("true")) {
                                    actionIndex++;
                                    String label = this.contentDetails.getRecordLabel();
                                    String recordPrefix;
                                    if (disable_record == null || !disable_record.equalsIgnoreCase("true")) {
                                        recordPrefix = "<font color=#e01d29>● </font> <font color=#ffffffff>";
                                    } else {
                                        recordPrefix = "<font color=#ffffffff>● </font> <font color=#ffffffff>";
                                    }
                                    String recordText;
                                    if (label == null || label.equalsIgnoreCase("")) {
                                        recordText = recordPrefix + resources.getString(R.string.record) + "</font>";
                                    } else {
                                        recordText = recordPrefix + label + "</font>";
                                    }
                                    AppCompatButton appCompatButton = this.fragment.createSelectableButton(recordText, this.contentDetails.getRecordTarget(), actionIndex, layoutParams, R.drawable.bg_tv_action_button_background, contextThemeWrapper, disable_record);
                                    appCompatButton.setText(Html.fromHtml(recordText));
                                    appCompatButton.setOnClickListener(new ActionButtonFourthListener(this, appCompatButton, resources, layoutParams, contextThemeWrapper, layoutParams4, layoutParams5));
                                    this.actionButtonsLayout.addView(appCompatButton, actionIndex);
                                }
                                break;
                            }
                            // Delete-record and stop-record take their targets from
                            // contentDetails, not from the template data, and otherwise follow the
                            // common action-row pattern.
                            case "show_delete_record": {
                                String show_delete_record = data.getShow_delete_record();
                                String disable_delete_record = data.getDisable_delete_record();
                                if (show_delete_record != null && show_delete_record.equalsIgnoreCase("true")) {
                                    actionIndex++;
                                    String label = this.contentDetails.getDeleteRecordLabel();
                                    if (label == null || label.equalsIgnoreCase("")) {
                                        label = resources.getString(R.string.delete_record);
                                    }
                                    AppCompatButton createSelectableButton4 = this.fragment.createSelectableButton(label, this.contentDetails.getDeleteRecordTarget(), actionIndex, layoutParams, R.drawable.bg_tv_action_button_background, contextThemeWrapper, disable_delete_record);
                                    createSelectableButton4.setOnClickListener(new ActionButtonFifthListener(this, createSelectableButton4, resources, layoutParams, contextThemeWrapper, layoutParams4, layoutParams5));
                                    this.actionButtonsLayout.addView(createSelectableButton4, actionIndex);
                                }
                                break;
                            }
                            case "show_stop_record": {
                                String show_stop_record = data.getShow_stop_record();
                                String disable_stop_record = data.getDisable_stop_record();
                                if (show_stop_record != null && show_stop_record.equalsIgnoreCase("true")) {
                                    actionIndex++;
                                    String label = this.contentDetails.getStopRecordLabel();
                                    if (label == null || label.equalsIgnoreCase("")) {
                                        label = resources.getString(R.string.stop_record);
                                    }
                                    AppCompatButton createSelectableButton5 = this.fragment.createSelectableButton(label, this.contentDetails.getStopRecordTarget(), actionIndex, layoutParams, R.drawable.bg_tv_action_button_background, contextThemeWrapper, disable_stop_record);
                                    createSelectableButton5.setOnClickListener(new ActionButtonListener(this, createSelectableButton5, resources, layoutParams, contextThemeWrapper, layoutParams4, layoutParams5));
                                    this.actionButtonsLayout.addView(createSelectableButton5, actionIndex);
                                }
                                break;
                            }
                            // The plural browse-episodes tag builds its button with
                            // createActionButton and places it in the secondary row, with the
                            // label taken from the template data. The singular tag below uses a
                            // selectable button in the action row instead. Both listeners receive
                            // the template data.
                            case "show_browse_episodes": {
                                String show_browse_episodes = data.getShow_browse_episodes();
                                String disable_browse_episodes = data.getDisable_browse_episodes();
                                if (show_browse_episodes != null && show_browse_episodes.equalsIgnoreCase("true")) {
                                    secondaryIndex++;
                                    String label = data.getBrowseEpisodes();
                                    if (label == null || label.equalsIgnoreCase("")) {
                                        label = resources.getString(R.string.browse_episode);
                                    }
                                    AppCompatButton createActionButton = this.fragment.createActionButton(label, data.getTarget_browse_episodes(), actionIndex, layoutParams, R.drawable.bg_tv_action_button_background, contextThemeWrapper, disable_browse_episodes);
                                    createActionButton.setOnClickListener(new BrowseEpisodesListener(this, createActionButton, data));
                                    this.secondaryButtonsLayout.addView(createActionButton, secondaryIndex);
                                    this.secondaryButtonsLayout.setVisibility(View.VISIBLE);
                                }
                                break;
                            }
                            case "show_browse_episode": {
                                String show_browse_episode = data.getShow_browse_episode();
                                String disable_browse_episode = data.getDisable_browse_episode();
                                if (show_browse_episode != null && show_browse_episode.equalsIgnoreCase("true")) {
                                    actionIndex++;
                                    String label = data.getBrowse_episode();
                                    if (label == null || label.equalsIgnoreCase("")) {
                                        label = resources.getString(R.string.browse_episode);
                                    }
                                    AppCompatButton createSelectableButton6 = this.fragment.createSelectableButton(label, data.getTarget_browse_episode(), actionIndex, layoutParams, R.drawable.bg_tv_action_button_background, contextThemeWrapper, disable_browse_episode);
                                    createSelectableButton6.setOnClickListener(new BrowseEpisodeListener(this, createSelectableButton6, data));
                                    this.actionButtonsLayout.addView(createSelectableButton6, actionIndex);
                                }
                                break;
                            }
                            case "show_watch_latest_episode": {
                                String show_watch_latest_episode = data.getShow_watch_latest_episode();
                                String disable_watch_latest_episode = data.getDisable_watch_latest_episode();
                                if (show_watch_latest_episode != null && show_watch_latest_episode.equalsIgnoreCase("true")) {
                                    actionIndex++;
                                    String label = this.contentDetails.getWatchLatestEpisodeLabel();
                                    if (label == null || label.equalsIgnoreCase("")) {
                                        label = resources.getString(R.string.watch_latest_episode);
                                    }
                                    AppCompatButton createSelectableButton7 = this.fragment.createSelectableButton(label, data.getTarget_watch_latest_episode(), actionIndex, layoutParams, R.drawable.bg_tv_action_button_background, contextThemeWrapper, disable_watch_latest_episode);
                                    createSelectableButton7.setOnClickListener(new WatchEpisodeListener(this, createSelectableButton7));
                                    this.actionButtonsLayout.addView(createSelectableButton7, actionIndex);
                                }
                                break;
                            }
                            // The start-over label always comes from the string resource. No
                            // contentDetails label is consulted for this tag.
                            case "show_startover": {
                                String show_startover = data.getShowStartover();
                                String disable_startover = data.getDisable_startover();
                                if (show_startover != null && show_startover.equalsIgnoreCase("true")) {
                                    actionIndex++;
                                    AppCompatButton createSelectableButton8 = this.fragment.createSelectableButton(resources.getString(R.string.start_over), data.getTargetStartover(), actionIndex, layoutParams, R.drawable.bg_tv_action_button_background, contextThemeWrapper, disable_startover);
                                    createSelectableButton8.setOnClickListener(new StartOverListener(this, createSelectableButton8));
                                    this.actionButtonsLayout.addView(createSelectableButton8, actionIndex);
                                }
                                break;
                            }
                            // Consumes the sign-in tag without adding a button or changing either
                            // index.
                            case "show_signin":
                                break;
                            // Subscribe, add-on, upgrade and cancel pass an empty target string to
                            // the builder. Their behaviour comes entirely from the attached
                            // listener.
                            case "show_subscribe": {
                                String show_subscribe = data.getShow_subscribe();
                                String disable_subscribe = data.getDisable_subscribe();
                                if (show_subscribe != null && show_subscribe.equalsIgnoreCase("true")) {
                                    actionIndex++;
                                    String label = this.contentDetails.getSubscribeLabel();
                                    if (label == null || label.equalsIgnoreCase("")) {
                                        label = resources.getString(R.string.subscribe);
                                    }
                                    AppCompatButton subscribeButton = this.fragment.createSelectableButton(label, "", actionIndex, layoutParams, R.drawable.bg_tv_action_button_background, contextThemeWrapper, disable_subscribe);
                                    subscribeButton.setOnClickListener(new SubscribeListener(this, subscribeButton));
                                    this.actionButtonsLayout.addView(subscribeButton, actionIndex);
                                }
                                break;
                            }
                            // The add-on row lives outside both button rows and changes neither
                            // index. When the flag is not "true", the row is hidden. Otherwise it
                            // gets a square logo at position 0 (35-dimension sides) and a button
                            // at position 1, plus its own backgrounds. The row, the logo and the
                            // button each get a listener built from the same button, popup flag
                            // and message. A repeated tag adds another logo and button.
                            case "show_addonsubscribe": {
                                String show_addonsubscribe = data.getShow_addonsubscribe();
                                String show_popup_addonsubscribe = data.getShow_popup_addonsubscribe();
                                String disable_upgrade = data.getDisable_upgrade();
                                if (show_addonsubscribe == null || !show_addonsubscribe.equalsIgnoreCase("true")) {
                                    this.fragment.horizontalLinearLayout2.setVisibility(View.GONE);
                                } else {
                                    this.fragment.horizontalLinearLayout2.setVisibility(View.VISIBLE);
                                    String label = this.contentDetails.getAddonSubscribeLabel();
                                    String message_addonsubscribe = data.getMessage_addonsubscribe();
                                    // The popup flag counts as set only when it equals "true"
                                    // ignoring case. A null flag means no popup.
                                    boolean showPopup = show_popup_addonsubscribe != null && show_popup_addonsubscribe.equalsIgnoreCase("true");
                                    if (label == null || label.equalsIgnoreCase("")) {
                                        label = resources.getString(R.string.hmn);
                                    }
                                    LinearLayout.LayoutParams layoutParams10 = new LinearLayout.LayoutParams((int) this.fragment.getActivity().getResources().getDimension(R.dimen.margin_default_35), (int) this.fragment.getActivity().getResources().getDimension(R.dimen.margin_default_35));
                                    layoutParams10.setMargins(40, 15, 10, 15);
                                    ImageView createLogoView = this.fragment.createLogoView(layoutParams10, contextThemeWrapper);
                                    this.fragment.horizontalLinearLayout2.addView(createLogoView, 0);
                                    LinearLayout.LayoutParams layoutParams11 = new LinearLayout.LayoutParams(-1, (int) this.fragment.getActivity().getResources().getDimension(R.dimen.margin_default_35));
                                    layoutParams11.setMargins(20, 15, 25, 15);
                                    AppCompatButton createSelectableButton = this.fragment.createSelectableButton(label, "", actionIndex, layoutParams11, R.drawable.bg_tv_action_button_background, contextThemeWrapper, disable_upgrade);
                                    createSelectableButton.setBackground(this.fragment.getActivity().getResources().getDrawable(R.drawable.addon_package_button_bg));
                                    this.fragment.horizontalLinearLayout2.setOnClickListener(new HmnListenerOne(this, createSelectableButton, showPopup, message_addonsubscribe));
                                    createLogoView.setOnClickListener(new HmnListenerTwo(this, createSelectableButton, showPopup, message_addonsubscribe));
                                    createSelectableButton.setOnClickListener(new HmnListenerThree(this, createSelectableButton, showPopup, message_addonsubscribe));
                                    this.fragment.horizontalLinearLayout2.addView(createSelectableButton, 1);
                                    this.fragment.horizontalLinearLayout2.setBackground(this.fragment.getActivity().getResources().getDrawable(R.drawable.addon_package_button_layout_bg));
                                }
                                break;
                            }
                            case "show_upgrade": {
                                String show_upgrade = data.getShow_upgrade();
                                String disable_upgrade = data.getDisable_upgrade();
                                if (show_upgrade != null && show_upgrade.equalsIgnoreCase("true")) {
                                    actionIndex++;
                                    String label = this.contentDetails.getUpgradeLabel();
                                    if (label == null || label.equalsIgnoreCase("")) {
                                        label = resources.getString(R.string.upgrade);
                                    }
                                    AppCompatButton createSelectableButton9 = this.fragment.createSelectableButton(label, "", actionIndex, layoutParams, R.drawable.bg_tv_action_button_background, contextThemeWrapper, disable_upgrade);
                                    createSelectableButton9.setOnClickListener(new UpgradeListener(this, createSelectableButton9));
                                    this.actionButtonsLayout.addView(createSelectableButton9, actionIndex);
                                }
                                break;
                            }
                            // Cancel passes an empty disable flag. Its listener only receives this
                            // callback, and it follows the dismiss path.
                            case "show_form_cancel": {
                                String show_form_cancel = data.getShow_form_cancel();
                                if (show_form_cancel != null && show_form_cancel.equalsIgnoreCase("true")) {
                                    actionIndex++;
                                    String label = this.contentDetails.getCancelLabel();
                                    if (label == null || label.equalsIgnoreCase("")) {
                                        label = resources.getString(R.string.action_cancel);
                                    }
                                    Button cancelButton = this.fragment.createSelectableButton(label, "", actionIndex, layoutParams, R.drawable.bg_tv_action_button_background, contextThemeWrapper, "");
                                    cancelButton.setOnClickListener(new DismissListener(this));
                                    this.actionButtonsLayout.addView(cancelButton, actionIndex);
                                }
                                break;
                            }
                            // The remove listener receives the template data along with the
                            // button, and the target comes from the data.
                            case "show_remove": {
                                String show_remove = data.getShow_remove();
                                String disable_remove = data.getDisable_remove();
                                if (show_remove != null && show_remove.equalsIgnoreCase("true")) {
                                    actionIndex++;
                                    String label = this.contentDetails.getRemoveLabel();
                                    if (label == null || label.equalsIgnoreCase("")) {
                                        label = resources.getString(R.string.remove);
                                    }
                                    AppCompatButton appCompatButton = this.fragment.createSelectableButton(label, data.getTarget_remove(), actionIndex, layoutParams, R.drawable.bg_tv_action_button_background, contextThemeWrapper, disable_remove);
                                    appCompatButton.setOnClickListener(new RemoveFromContinueListener(this, data, appCompatButton));
                                    this.actionButtonsLayout.addView(appCompatButton, actionIndex);
                                }
                                break;
                            }
                            // The add and remove favourite buttons are image views. The boolean
                            // passed to the builder is true for add and false for remove, and the
                            // tag string itself is passed as the target. Clicks are wired by the
                            // fragment's setClickAction with contentPath and the static
                            // requestCode, not by a listener in this class.
                            case "show_add_to_favourites": {
                                String show_add_to_favourites = data.getShow_add_to_favourites();
                                if (show_add_to_favourites != null && show_add_to_favourites.equalsIgnoreCase("true")) {
                                    actionIndex++;
                                    String label = this.contentDetails.getAddToFavouritesLabel();
                                    if (label == null || label.equalsIgnoreCase("")) {
                                        label = resources.getString(R.string.add_to_favourites);
                                    }
                                    AppCompatImageView createFavoriteButton = this.fragment.createFavoriteButton(label, tag, actionIndex, layoutParams, R.drawable.bg_tv_action_button_background, contextThemeWrapper, "", true);
                                    this.fragment.setClickAction(createFavoriteButton, this.contentPath, BottomRenderingDialogFragment.requestCode);
                                    this.actionButtonsLayout.addView(createFavoriteButton, actionIndex);
                                }
                                break;
                            }
                            case "show_remove_from_favourites": {
                                String show_remove_from_favourites = data.getShow_remove_from_favourites();
                                if (show_remove_from_favourites != null && show_remove_from_favourites.equalsIgnoreCase("true")) {
                                    actionIndex++;
                                    String label = this.contentDetails.getRemoveFromFavouritesLabel();
                                    if (label == null || label.equalsIgnoreCase("")) {
                                        label = resources.getString(R.string.remove_from_favourites);
                                    }
                                    AppCompatImageView createFavoriteButton = this.fragment.createFavoriteButton(label, tag, actionIndex, layoutParams, R.drawable.bg_tv_action_button_background, contextThemeWrapper, "", false);
                                    this.fragment.setClickAction(createFavoriteButton, this.contentPath, BottomRenderingDialogFragment.requestCode);
                                    this.actionButtonsLayout.addView(createFavoriteButton, actionIndex);
                                }
                                break;
                            }
                            // The favourite-upgrade image has an empty label and an empty disable
                            // flag, takes its target from contentDetails, and gets an
                            // ImageActionListener carrying the shared layout params and the themed
                            // context.
                            case "show_favorite_upgrade": {
                                String show_favorite_upgrade = data.getShow_favorite_upgrade();
                                if (show_favorite_upgrade != null && show_favorite_upgrade.equalsIgnoreCase("true")) {
                                    actionIndex++;
                                    AppCompatImageView createFavoriteButton = this.fragment.createFavoriteButton("", this.contentDetails.getFavoriteUpgradeTarget(), actionIndex, layoutParams, R.drawable.bg_tv_action_button_background, contextThemeWrapper, "", true);
                                    createFavoriteButton.setOnClickListener(new ImageActionListener(this, resources, layoutParams, contextThemeWrapper, layoutParams4, layoutParams5, createFavoriteButton));
                                    this.actionButtonsLayout.addView(createFavoriteButton, actionIndex);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    // The first of three writes to availabilityText. The available-soon and
                    // stream-not-available steps below can overwrite it.
                    String show_available_soon_record = data.getShow_available_soon_record();
                    Logger2.log("showAvailableSoonRecord", "+++++++" + show_available_soon_record);
                    if (show_available_soon_record != null && show_available_soon_record.equalsIgnoreCase("true")) {
                        Logger2.log("getAvailableValue", "+++++++" + this.contentDetails.getAvailableSoonRecordLabel());
                        this.availabilityText.setVisibility(View.VISIBLE);
                        this.availabilityText.setText(this.contentDetails.getAvailableSoonRecordLabel());
                    }
                    String showAvailableSoon = data.getShowAvailableSoon();
                    Logger2.log("showAvailableSoon", "+++++++++++" + showAvailableSoon);
                    if (showAvailableSoon != null && showAvailableSoon.equalsIgnoreCase("true")) {
                        Logger2.log("getAvailableValue", "+++++++" + this.contentDetails.getAvailableSoonValue());
                        String availableValue = this.contentDetails.getAvailableSoonValue();
                        // A value that is still a "key:" reference is replaced by the template text
                        if (availableValue != null && availableValue.contains("key:")) {
                            availableValue = data.getAvailable_soon();
                        }
                        this.availabilityText.setVisibility(View.VISIBLE);
                        this.availabilityText.setText(availableValue);
                    }
                    // The stream-not-available label appears unless available-soon is also on and
                    // its resolved text is longer than 2 characters after trimming. For example,
                    // "Soon" has length 4, so this label is suppressed and the available-soon text
                    // stays. " ok " trims to length 2, so it is replaced by the
                    // stream-not-available label.
                    String show_stream_not_available = data.getShow_stream_not_available();
                    if (show_stream_not_available != null && show_stream_not_available.equalsIgnoreCase("true")) {
                        boolean showStreamNotAvailable = true;
                        String showAvailableSoon1 = data.getShowAvailableSoon();
                        if (showAvailableSoon1 != null && showAvailableSoon1.equalsIgnoreCase("true")) {
                            // Resolves the value in the same way as the available-soon step above,
                            // so the length test checks the same text that step displayed.
                            String availableValue = this.contentDetails.getAvailableSoonValue();
                            if (availableValue != null && availableValue.contains("key:")) {
                                availableValue = data.getAvailable_soon();
                            }
                            if (availableValue != null && availableValue.trim().length() > 2) {
                                showStreamNotAvailable = false;
                            }
                        }
                        if (showStreamNotAvailable) {
                            this.availabilityText.setVisibility(View.VISIBLE);
                            this.availabilityText.setText(this.contentDetails.getStreamNotAvailableLabel());
                        }
                    }
                    Logger2.log("leftSideId", "+++++++++" + leftSideId);
                    // Picks which row gets the selection. If any action button was added, the
                    // action row is shown and selection is cleared from the secondary row. If only
                    // secondary buttons exist, they are highlighted. With neither, nothing changes
                    // here.
                    if (actionIndex > -1) {
                        this.actionButtonsLayout.setVisibility(View.VISIBLE);
                        if (secondaryIndex > -1) {
                            this.fragment.clearSelection(this.secondaryButtonsLayout);
                        }
                    } else if (secondaryIndex > -1) {
                        this.fragment.highlightButtons(this.secondaryButtonsLayout);
                    }
                    // The not-available block is set on every successful fill, shown with the
                    // template's text when its flag is "true" and hidden otherwise.
                    String show_not_available = data.getShow_not_available();
                    if (show_not_available != null && show_not_available.equalsIgnoreCase("true")) {
                        this.notAvailableLayout.setVisibility(View.VISIBLE);
                        this.notAvailableText.setText(data.getNot_available());
                    } else {
                        this.notAvailableLayout.setVisibility(View.GONE);
                    }
                    // The progress bar is hidden only after every view and button has been built.
                    this.fragment.setProgressVisible(false, this.progressBar);
                } else {
                    // Data was missing from the result. The progress bar is hidden and errorText,
                    // which may be null on this path, is shown with whatever text it already
                    // holds.
                    this.fragment.setProgressVisible(false, this.progressBar);
                    if (this.errorText != null) {
                        this.errorText.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // The whole result was null, handled the same way as missing data.
                this.fragment.setProgressVisible(false, this.progressBar);
                if (this.errorText != null) {
                    this.errorText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Runs when the fetch fails. It uses the same attached-fragment guard as onSuccess, shows
     * errorText and hides the progress bar. errorText must be non-null on this path.
     */
    @Override
    public void onError(Error error) {
        if (this.fragment.isAdded() && this.fragment.getContext() != null && this.fragment.getResources() != null) {
            this.errorText.setVisibility(View.VISIBLE);
            // The text is replaced only when the error and its message are both non-null.
            // Otherwise errorText keeps its existing text.
            if (!(error == null || error.getMessage() == null)) {
                this.errorText.setText(error.getMessage());
            }
            this.fragment.setProgressVisible(false, this.progressBar);
        }
    }
}
