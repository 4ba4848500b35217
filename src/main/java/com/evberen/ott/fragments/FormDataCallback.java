/*
 * Builds the dialog's form once the content service returns FormData. Each element's fieldType,
 * matched case-insensitively, picks what it becomes: a cancel, plain or submit button in
 * buttonsLayout, the label text, or a radio button in a horizontal group placed in radioLayout.
 * Radio buttons and the submit listener share a one-slot array that holds the chosen item.
 * FormSubmitClickListener reads that slot and sends it through contentService. The callback object
 * itself is handed to each listener, which reaches the fragment, progressBar and contentService
 * through it.
 */
package com.evberen.ott.fragments;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.frndlytv.R;
import com.evberen.ott.models.ItemInfo;
import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.model.FormData;
import com.evberen.ottsdk.content.ContentService;

import java.util.List;

class FormDataCallback implements ContentService.ContentCallback<FormData> {
    final BottomRenderingDialogFragment fragment;
    final Resources resources;
    final LinearLayout.LayoutParams buttonParams;
    final int buttonTheme;
    final ContextThemeWrapper buttonContext;
    final LinearLayout buttonsLayout;
    final TextView labelView;
    /**
     * Copied into the subtitle of every radio item, so the submitted ItemInfo carries it.
     */
    final String subtitle;
    final LinearLayout.LayoutParams radioParams;
    final int radioTheme;
    final ProgressBar progressBar;
    final ContentService contentService;
    final LinearLayout radioLayout;
    final ImageView loadingIcon;
    final AppCompatTextView errorText;

    FormDataCallback(BottomRenderingDialogFragment fragment, Resources resources, LinearLayout.LayoutParams buttonParams, int buttonTheme, ContextThemeWrapper buttonContext, LinearLayout buttonsLayout, TextView labelView, String subtitle, LinearLayout.LayoutParams radioParams, int radioTheme, ProgressBar progressBar, ContentService contentService, LinearLayout radioLayout, ImageView loadingIcon, AppCompatTextView errorText) {
        this.fragment = fragment;
        this.resources = resources;
        this.buttonParams = buttonParams;
        this.buttonTheme = buttonTheme;
        this.buttonContext = buttonContext;
        this.buttonsLayout = buttonsLayout;
        this.labelView = labelView;
        this.subtitle = subtitle;
        this.radioParams = radioParams;
        this.radioTheme = radioTheme;
        this.progressBar = progressBar;
        this.contentService = contentService;
        this.radioLayout = radioLayout;
        this.loadingIcon = loadingIcon;
        this.errorText = errorText;
    }

    @Override
    public void onSuccess(FormData data) {
        // Nothing is built once the fragment is detached or lacks context or resources. The
        // progress bar is then also left as it is.
        if (fragment.isAdded() && fragment.getContext() != null && fragment.getResources() != null) {
            List<FormData.FormElement> elements = data.getElements();
            if (elements != null) {
                int elementSize = elements.size();
                if (elementSize > 0) {
                    // The selection sits in an array so the anonymous radio listeners can replace
                    // it while the reference stays final. The same array object goes to
                    // FormSubmitClickListener, which sees every later change.
                    final ItemInfo[] items = new ItemInfo[1];
                    RadioGroup.LayoutParams rprms;
                    // The group is created even when no radio element arrives, but it is attached
                    // to radioLayout only if at least one radio was added.
                    RadioGroup radioGroup = new RadioGroup(fragment.activity);
                    radioGroup.setOrientation(LinearLayout.HORIZONTAL);
                    // Both counters start at -1 and are pre-incremented, so the first button or
                    // radio gets index 0 and a value still at -1 after the loop means none of that
                    // kind. For example, elements [label, radio, radio, submit, cancel] end with
                    // indexRb 1 and indexBtn 1, with submit at position 0 and cancel at 1.
                    int indexBtn = -1;
                    int indexRb = -1;

                    FormData.FormElement element;
                    Button button;
                    AppCompatButton appBtn;
                    for (int i = 0; i < elementSize; i++) {
                        element = elements.get(i);
                        final String fieldType = element.getFieldType();

                        // Field types other than the five matched here are skipped without effect.
                        if (fieldType.equalsIgnoreCase("cancel")) {
                            // Cancel always shows the localized cancel string and passes an empty
                            // code, whatever the element holds.
                            button = fragment.createSelectableButton(resources.getString(R.string.action_cancel), "", ++indexBtn, buttonParams, buttonTheme, buttonContext, "");
                            button.setOnClickListener(new DismissClickListener(this));
                            buttonsLayout.addView(button, indexBtn);
                        } else if (fieldType.equalsIgnoreCase("label")) {
                            // Each label element overwrites the text, so the last label in the
                            // list wins.
                            labelView.setText(element.getData());
                            labelView.setVisibility(View.VISIBLE);
                        } else if (fieldType.equalsIgnoreCase("button")) {
                            button = fragment.createSelectableButton(element.getData(), element.getElementCode(), ++indexBtn, buttonParams, buttonTheme, buttonContext, "");
                            button.setOnClickListener(new FormButtonClickListener(this));
                            buttonsLayout.addView(button, indexBtn);
                        } else if (fieldType.equalsIgnoreCase("radio-button")) {
                            indexRb++;
                            ItemInfo m = new ItemInfo();
                            m.setTitle(element.getData());
                            m.setMediaId(element.getElementCode());
                            m.setImageUrl(element.getValue());
                            m.setLink(element.getFormCode());
                            m.setSubtitle(subtitle);
                            // The rank is the radio's position among radio elements only, not
                            // among all elements.
                            m.setRank(indexRb);

                            RadioButton r = fragment.createRadioButton(m, radioParams, radioTheme, new ContextThemeWrapper(fragment.activity, R.style.style_action_radio_button), fragment.activity, resources);
                            // The first radio is preselected in the slot, matching setChecked at
                            // the end. Pressing submit without tapping a radio therefore sends the
                            // first option.
                            if (indexRb == 0)
                                items[0] = m;

                            // Each radio wraps its width, takes margin_default_40 as its height
                            // and gets a card_spacing right margin.
                            rprms = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) resources.getDimension(R.dimen.margin_default_40));
                            rprms.setMargins(0, 0, (int) resources.getDimension(R.dimen.card_spacing), 0);
                            radioGroup.addView(r, indexRb, rprms);
                            r.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The selection is replaced with whatever ItemInfo the tapped
                                    // radio carries as its tag.
                                    ItemInfo rbInfo = (ItemInfo) v.getTag();
                                    items[0] = rbInfo;
                                }
                            });
                        } else if (fieldType.equalsIgnoreCase("submit")) {
                            appBtn = fragment.createSelectableButton(element.getData(), element.getElementCode(), ++indexBtn, buttonParams, buttonTheme, buttonContext, "");
                            // The submit button gets the shared slot and a reference to itself,
                            // which FormSubmitResultCallback later passes to the listener with
                            // RECORD.
                            appBtn.setOnClickListener(new FormSubmitClickListener(this, items, appBtn));
                            buttonsLayout.addView(appBtn, indexBtn);
                        }
                    }

                    // Either kind of element makes both the radio and button layouts visible.
                    if (indexBtn >= 0) {
                        radioLayout.setVisibility(View.VISIBLE);
                        buttonsLayout.setVisibility(View.VISIBLE);
                    }
                    if (indexRb >= 0) {
                        buttonsLayout.setVisibility(View.VISIBLE);
                        radioLayout.setVisibility(View.VISIBLE);
                        // Child 0 is the first radio, since radios are added at indexes 0, 1 and
                        // so on in element order.
                        RadioButton b = (RadioButton) radioGroup.getChildAt(0);
                        b.setChecked(true);
                        radioLayout.addView(radioGroup, 0);
                    }
                    // The loading icon is hidden only for a non-empty list. The progress bar below
                    // is hidden even when the elements are null or empty.
                    loadingIcon.setVisibility(View.GONE);
                }
            }
            fragment.setProgressVisible(false, progressBar);
        }
    }

    @Override
    public void onError(Error error) {
        if (fragment.isAdded() && fragment.getContext() != null && fragment.getResources() != null) {
            // On error the loading icon stays as it was; only the message and the progress bar
            // change.
            errorText.setText(error.getMessage());
            errorText.setVisibility(View.VISIBLE);
            fragment.setProgressVisible(false, progressBar);
        }
    }
}
