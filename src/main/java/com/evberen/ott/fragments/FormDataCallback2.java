/*
 * Turns a form fetched through ContentService into views inside a bottom dialog fragment.
 * onSuccess walks the form elements in order and builds a view for each known field type: title
 * and label text go to titleLayout, cancel, button and submit buttons go to actionsLayout, and
 * radio-buttons go into one RadioGroup that is attached to radioLayout at the end. The constructor
 * only captures the owning fragment and every view, layout parameter and style these steps need.
 * The click listeners created here get this callback back so they can reach the same fields. The
 * radio listeners and the submit listener share one selection slot, so submit acts on the radio
 * clicked last, or on the first radio if none was clicked.
 */
package com.evberen.ott.fragments;

import android.content.res.Resources;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatTextView;

import com.frndlytv.R;
import com.evberen.ott.models.ItemInfo;
import com.evberen.ottsdk.content.ContentService;
import com.evberen.ottsdk.model.FormData;

import java.util.List;

class FormDataCallback2 implements ContentService.ContentCallback<FormData> {
    /**
     * Supplies the view factories, the activity, the progress toggle and the attachment state that
     * is checked before any view is touched.
     */
    final BottomRenderingDialogFragment owner;
    final LinearLayout actionsLayout;
    final LinearLayout radioLayout;
    final LinearLayout titleLayout;
    final Resources resources;
    final LinearLayout.LayoutParams buttonParams;
    final int buttonStyle;
    final ContextThemeWrapper buttonTheme;
    final LinearLayout.LayoutParams titleParams;
    final Button sampleButton;
    /**
     * Copied unchanged into every radio ItemInfo as its subtitle.
     */
    final String subtitle;
    final LinearLayout.LayoutParams radioParams;
    final int radioStyle;
    /**
     * Hidden once either callback finishes while the owner is still attached.
     */
    final ProgressBar progress;
    final ContentService contentService;
    final String formCode;
    final LinearLayout descriptionLayout;
    final LinearLayout extraLayout;
    final TextView titleText;
    final TextView labelText;
    final ImageView marker;
    final TextView headerText;
    final TextView detailText;
    final TextView footerText;
    /**
     * Receives the error message in onError.
     */
    final AppCompatTextView titleView;
    final TextView noteText;
    final RelativeLayout footerLayout;
    final TextView errorText;
    final String formType;

    /**
     * Stores references only; nothing is built or requested until ContentService calls onSuccess
     * or onError.
     */
    FormDataCallback2(BottomRenderingDialogFragment owner,
                      LinearLayout actionsLayout,
                      LinearLayout radioLayout,
                      LinearLayout titleLayout,
                      Resources resources,
                      LinearLayout.LayoutParams buttonParams,
                      int buttonStyle,
                      ContextThemeWrapper buttonTheme,
                      LinearLayout.LayoutParams titleParams,
                      Button sampleButton,
                      String subtitle,
                      LinearLayout.LayoutParams radioParams,
                      int radioStyle,
                      ProgressBar progress,
                      ContentService contentService,
                      String formCode,
                      LinearLayout descriptionLayout,
                      LinearLayout extraLayout,
                      TextView titleText,
                      TextView labelText,
                      ImageView marker,
                      TextView headerText,
                      TextView detailText,
                      TextView footerText,
                      AppCompatTextView titleView,
                      TextView noteText,
                      RelativeLayout footerLayout,
                      TextView errorText,
                      String formType

    ) {
        this.owner = owner;
        this.actionsLayout = actionsLayout;
        this.radioLayout = radioLayout;
        this.titleLayout = titleLayout;
        this.resources = resources;
        this.buttonParams = buttonParams;
        this.buttonStyle = buttonStyle;
        this.buttonTheme = buttonTheme;
        this.titleParams = titleParams;
        this.sampleButton = sampleButton;
        this.subtitle = subtitle;
        this.radioParams = radioParams;
        this.radioStyle = radioStyle;
        this.progress = progress;
        this.contentService = contentService;
        this.formCode = formCode;
        this.descriptionLayout = descriptionLayout;
        this.extraLayout = extraLayout;
        this.titleText = titleText;
        this.labelText = labelText;
        this.marker = marker;
        this.headerText = headerText;
        this.detailText = detailText;
        this.footerText = footerText;
        this.titleView = titleView;
        this.noteText = noteText;
        this.footerLayout = footerLayout;
        this.errorText = errorText;
        this.formType = formType;
    }

    @Override
    public void onSuccess(FormData formData) {
        // Results may arrive after the dialog is gone, so this guard skips all work once the
        // fragment is detached or has no context. That includes hiding the progress bar.
        if (owner.isAdded() && (owner.getContext() != null) && (owner.getResources() != null)) {
            List<FormData.FormElement> list = formData.getElements();
            // A null or empty element list builds nothing and clears nothing, but still falls
            // through to hide the progress bar.
            if (list != null) {
                int count = list.size();
                if (count > 0) {
                    // Each counter starts at -1 so its first increment yields index 0, and a value
                    // of 0 or more after the loop means that kind appeared. Title and label share
                    // counterTitle; cancel, button and submit share counterButton. Example: the
                    // elements title, button, label, submit give title 0 and label 1 in
                    // titleLayout, and button 0 and submit 1 in actionsLayout, all in document
                    // order.
                    int counterTitle = -1;
                    int counterButton = -1;
                    int counterRadio = -1;
                    // A one-element array lets the anonymous radio listener and
                    // RecordActionClickListener share one mutable selection.
                    final ItemInfo[] selectedModel = new ItemInfo[1];
                    // Built fresh on each load and attached only if at least one radio element
                    // exists.
                    RadioGroup radioGroupLayout = new RadioGroup(owner.activity);
                    radioGroupLayout.setOrientation(LinearLayout.VERTICAL);
                    radioGroupLayout.setGravity(Gravity.CENTER);
                    // Clearing the three containers first keeps a repeated load from stacking new
                    // views onto the ones from an earlier load.
                    actionsLayout.removeAllViewsInLayout();
                    radioLayout.removeAllViewsInLayout();
                    titleLayout.removeAllViewsInLayout();
                    for (int i = 0; i < count; ++i) {
                        FormData.FormElement e = list.get(i);
                        // Types are matched ignoring case. An element whose type matches none of
                        // the branches is skipped, with no view and no counter change.
                        String fieldType = e.getFieldType();
                        if (fieldType.equalsIgnoreCase("cancel")) {
                            counterButton++;
                            // Cancel takes its label from string resources rather than from the
                            // element, and passes an empty code.
                            Button button = owner.createSelectableButton(
                                    resources.getString(R.string.action_cancel),
                                    "",
                                    counterButton,
                                    buttonParams,
                                    buttonStyle,
                                    buttonTheme,
                                    "");

                            button.setOnClickListener(
                                    new ReloadClickListener(this));
                            actionsLayout.addView(button, counterButton);
                        } else if (fieldType.equalsIgnoreCase("title")) {
                            counterTitle++;
                            // Title and label differ only in the text style and the final flag
                            // passed to createTextView.
                            AppCompatTextView textView = owner.createTextView(
                                    e.getData(),
                                    counterTitle,
                                    titleParams,
                                    new ContextThemeWrapper(
                                            owner.activity,
                                            R.style.style_rendering_text_title),
                                    true);
                            titleLayout.addView(textView, counterTitle);
                        } else if (fieldType.equalsIgnoreCase("label")) {
                            counterTitle++;
                            AppCompatTextView textView = owner.createTextView(
                                    e.getData(),
                                    counterTitle,
                                    titleParams,
                                    new ContextThemeWrapper(
                                            owner.activity,
                                            R.style.style_rendering_text_description),
                                    false);
                            titleLayout.addView(textView, counterTitle);
                        } else if (fieldType.equalsIgnoreCase("button")) {
                            counterButton++;
                            Button button = owner.createSelectableButton(
                                    e.getData(),
                                    e.getElementCode(),
                                    counterButton,
                                    buttonParams,
                                    buttonStyle,
                                    buttonTheme,
                                    "");

                            button.setOnClickListener(
                                    new SubscriptionClickListener(this));
                            actionsLayout.addView(button, counterButton);
                        } else if (fieldType.equalsIgnoreCase("radio-button")) {
                            counterRadio++;
                            // ItemInfo fields carry the element's data: mediaId holds the element
                            // code, imageUrl the element value, link the element's form code, and
                            // rank the position among radios. RecordActionClickListener reads them
                            // back in this mapping when submitting.
                            ItemInfo itemInfo = new ItemInfo();
                            itemInfo.setTitle(e.getData());
                            itemInfo.setMediaId(e.getElementCode());
                            itemInfo.setImageUrl(e.getValue());
                            itemInfo.setLink(e.getFormCode());
                            itemInfo.setSubtitle(subtitle);
                            itemInfo.setRank(counterRadio);
                            RadioButton radioButton = owner.createRadioButton(
                                    itemInfo,
                                    radioParams,
                                    radioStyle,
                                    new ContextThemeWrapper(
                                            owner.activity,
                                            R.style.style_action_radio_button),
                                    owner.activity, resources);
                            // The first radio is the default selection, matching the check placed
                            // on child 0 after the loop, so submit works even without a radio
                            // click.
                            if (counterRadio == 0) {
                                selectedModel[0] = itemInfo;
                            }
                            // Each radio gets full width and a fixed height from dimension
                            // resources.
                            LinearLayout.LayoutParams params = new RadioGroup.LayoutParams(
                                    RadioGroup.LayoutParams.MATCH_PARENT,
                                    (int) resources.getDimension(R.dimen.margin_default_40)
                            );

                            radioGroupLayout.addView(radioButton, counterRadio, params);
                            int radioTop = (int) resources.getDimension(R.dimen.card_images_marginStart);
                            int radioBottom = (int) resources.getDimension(R.dimen.card_images_marginStart);
                            // The view keeps this same params object, so margins set after addView
                            // still apply at the next layout pass.
                            params.setMargins(0, radioTop, 0, radioBottom);
                            radioButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The cast expects the button's tag to be the ItemInfo given
                                    // to createRadioButton. Storing it replaces the shared
                                    // selection that submit reads.
                                    ItemInfo model = (ItemInfo) view.getTag();
                                    selectedModel[0] = model;
                                    Log.e("TAG", "onClick" + model.getMediaId());
                                }
                            });

                        } else if (fieldType.equalsIgnoreCase("submit")) {
                            counterButton++;
                            Button button = owner.createSelectableButton(
                                    e.getData(),
                                    e.getElementCode(),
                                    counterButton,
                                    buttonParams,
                                    buttonStyle,
                                    buttonTheme,
                                    "");
                            // The listener keeps the array itself, not its current value, so it
                            // sees whichever radio was clicked before submit.
                            button.setOnClickListener(
                                    new RecordActionClickListener(this, selectedModel));
                            actionsLayout.addView(button, counterButton);
                        }
                    }
                    // These blocks only ever make views visible, so a kind with no elements leaves
                    // its container as it was from the layout or an earlier load. The description
                    // and header views are revealed by any of the three kinds.
                    if (counterTitle >= 0) {
                        titleLayout.setVisibility(View.VISIBLE);
                        descriptionLayout.setVisibility(View.VISIBLE);
                        labelText.setVisibility(View.VISIBLE);
                        titleText.setVisibility(View.VISIBLE);
                        headerText.setVisibility(View.VISIBLE);
                        marker.setVisibility(View.VISIBLE);
                    }
                    if (counterButton >= 0) {
                        actionsLayout.setVisibility(View.VISIBLE);
                        descriptionLayout.setVisibility(View.VISIBLE);
                        labelText.setVisibility(View.VISIBLE);
                        titleText.setVisibility(View.VISIBLE);
                        headerText.setVisibility(View.VISIBLE);
                        marker.setVisibility(View.VISIBLE);
                    }
                    if (counterRadio >= 0) {
                        radioLayout.setVisibility(View.VISIBLE);
                        descriptionLayout.setVisibility(View.VISIBLE);
                        labelText.setVisibility(View.VISIBLE);
                        titleText.setVisibility(View.VISIBLE);
                        headerText.setVisibility(View.VISIBLE);
                        marker.setVisibility(View.VISIBLE);
                        ((RadioButton) radioGroupLayout.getChildAt(0)).setChecked(true);
                        radioLayout.addView(radioGroupLayout, 0);
                    }
                }
            }
            // Reached whether or not any elements were rendered, as long as the fragment is
            // attached.
            owner.setProgressVisible(false, progress);
        }
    }

    @Override
    public void onError(com.evberen.ottsdk.model.Error error) {
        if (owner.isAdded() && (owner.getContext() != null) && (owner.getResources() != null)) {
            // On failure the progress bar is hidden and the error title shows the error; views
            // from an earlier load stay as they were.
            owner.setProgressVisible(false, progress);
            titleView.setText(error.getMessage());
            titleView.setVisibility(View.VISIBLE);
        }
    }
}
