/*
 * Builds one of four bottom-sheet dialogs: a viewing-options list, a favorite confirmation, a
 * template-driven action sheet and a player sheet. The choice comes from the static dialogType
 * that newInstance sets, and newInstance also stores the args map, the data object and the
 * listener in static fields. onAttach stores the host activity, then onCreateDialog dispatches to
 * a builder that inflates a layout and fills it from args. The template and player builders start
 * content-service requests whose callbacks receive this fragment and call back into the view
 * factories and highlight helpers below. Button taps and sheet dismissal reach the static
 * DialogActionListener; onDismiss notifies it once and then clears it.
 */
package com.evberen.ott.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.frndlytv.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.evberen.ott.enums.ButtonType;
import com.evberen.ott.enums.DialogType;
import com.evberen.ott.events.DialogActionListener;
import com.evberen.ott.models.ContentDetails;
import com.evberen.ott.models.ItemInfo;
import com.evberen.ott.utils.AppConfig;
import com.evberen.ott.utils.AppUtils;
import com.evberen.ott.utils.DialogExtraKeys;
import com.evberen.ott.utils.FragmentNavigator;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.content.ContentService;
import com.evberen.ottsdk.model.WatchOptions;
import com.evberen.ottsdk.network.ApiClientProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Instances hold no arguments of their own, so every instance reads the same static configuration,
 * and the latest newInstance call decides what any instance builds next.
 */
public class BottomRenderingDialogFragment extends BottomSheetDialogFragment {
    /**
     * Every builder creates its BottomSheetDialog from this activity. It is assigned in onAttach,
     * which the fragment framework runs before onCreateDialog.
     */
    FragmentActivity activity;
    /**
     * Sections found by createBottomRenderingDialog; createPlayerDialog also assigns
     * horizontalLayout. hideUpgradeLayouts and isAnyLayoutVisible null-check them because the
     * other dialog types leave them unset.
     */
    private LinearLayout horizontalLayout, horizontalLinearLayout3,
            horizontalLinearLayout4, vertical, bannerLayout;
    LinearLayout horizontalLinearLayout2;
    /**
     * Read only by the viewing-options builder. It must be set through setWatchOptions before the
     * dialog is created; if it is null, the layout keeps its inflated defaults.
     */
    private WatchOptions watchOptions;
    /**
     * Values are read by casting to String. A value of another type under a key that is read, such
     * as dialog_template_code, throws ClassCastException at the cast.
     */
    static HashMap args;
    ImageView iconView, closeButton;
    RadioButton radioButton;
    TextView castText, notAvailableText, availableSoonDesc, bottomMarker;
    RelativeLayout resumeLayout, notAvailableLayout;
    LinearLayout castLayout;
    /**
     * Static, so a listener set for one dialog stays until onDismiss clears it or the next
     * newInstance call replaces it.
     */
    static DialogActionListener actionListener;
    /**
     * When this holds a ContentDetails, populateAlert uses it directly instead of searching
     * AppUtils.modelCache.
     */
    private static Object data;
    private static DialogType dialogType;
    /**
     * Only the five-argument newInstance writes this; the four-argument overload leaves whatever
     * value was set before.
     */
    static int requestCode;
    /**
     * Each builder replaces this reference. Only the viewing-options builder dismisses the
     * previous dialog first.
     */
    private BottomSheetDialog bottomSheetDialog;
    /**
     * Assigned only by createPlayerDialog, which expands the sheet and sets its peek height.
     */
    BottomSheetBehavior bottomSheetBehavior;

    /**
     * Shows the watch options as a vertical list under an optional title and subtitle. The
     * subtitle is shown only when it is non-blank, and the list only when at least one option
     * exists; a null watchOptions leaves the layout as inflated.
     */
    private Dialog createViewingOptionsDialog() {
        if (bottomSheetDialog != null) {
            bottomSheetDialog.dismiss();
        }
        bottomSheetDialog = new BottomSheetDialog(activity);
        bottomSheetDialog.setContentView(R.layout.viewing_options_bottom_rendering_layout);

        AppCompatTextView title = bottomSheetDialog.findViewById(R.id.layout_title);
        AppCompatTextView optionsSubTitle = bottomSheetDialog.findViewById(R.id.episode_title);
        RecyclerView recyclerView = bottomSheetDialog.findViewById(R.id.view_options_recyclerview);
        // The list's own size does not depend on its items, so changes in the adapter do not
        // trigger a relayout of the RecyclerView itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        if (watchOptions != null) {

            // Hidden up front so that a null or blank subtitle leaves it gone; the block below
            // shows it again only for real text.
            optionsSubTitle.setVisibility(View.GONE);
            // A title that is only whitespace counts as absent, so the title text from the layout
            // stays.
            if (watchOptions.getTitle() != null && !watchOptions.getTitle().trim().isEmpty()) {
                title.setText(watchOptions.getTitle());
            }
            if (watchOptions.getSubtitle() != null && !watchOptions.getSubtitle().trim().isEmpty()) {

                optionsSubTitle.setText(watchOptions.getSubtitle());
                optionsSubTitle.setVisibility(View.VISIBLE);
            }
            // A null or empty option list hides the RecyclerView rather than leaving an empty area
            // in the sheet.
            if (watchOptions.getAvailableOptions() != null && watchOptions.getAvailableOptions().size() > 0) {

                // The adapter is an inner class, so its row clicks can call dismiss on this
                // fragment and reach the static actionListener.
                OptionsAdapter optionsAdapter = new OptionsAdapter(getActivity(), watchOptions.getAvailableOptions());
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.setAdapter(optionsAdapter);
            } else {
                recyclerView.setVisibility(View.GONE);
            }
        }

        return bottomSheetDialog;
    }


    /**
     * Reuses the generic bottom_rendering_layout and wires three controls. Close and cancel only
     * dismiss, while confirm first calls the listener with three nulls and then dismisses.
     */
    private Dialog createFavoriteDialog() {
        bottomSheetDialog = new BottomSheetDialog(activity);
        bottomSheetDialog.setContentView(R.layout.bottom_rendering_layout);

        AppCompatTextView title = bottomSheetDialog.findViewById(R.id.title);
        AppCompatTextView description = bottomSheetDialog.findViewById(R.id.description);

        AppCompatImageView closeButton = (AppCompatImageView) bottomSheetDialog
                .findViewById(R.id.btn_close);
        Button confirmButton = (AppCompatButton) bottomSheetDialog
                .findViewById(R.id.confirm_button);
        Button cancelButton = (AppCompatButton) bottomSheetDialog
                .findViewById(R.id.cancel_button);

        // A single listener serves all three views and dispatches on the clicked view's id. The
        // confirm path needs a non-null actionListener because it is called without a check.
        View.OnClickListener onClickListener = v -> {
            switch (v.getId()) {

                case R.id.btn_close:
                case R.id.cancel_button:
                    dismiss();
                    break;
                case R.id.confirm_button:
                    // The callback runs before dismiss. Dismissal leads to onDismiss, which clears
                    // actionListener, so the reverse order would leave nothing to call.
                    actionListener.onButtonAction(null, null, null);
                    dismiss();
                    break;
            }
        };
        closeButton.setOnClickListener(onClickListener);
        confirmButton.setOnClickListener(onClickListener);
        cancelButton.setOnClickListener(onClickListener);
        return bottomSheetDialog;
    }

    /**
     * Finds every section of the generic layout, stores the ones the helpers inspect in fields,
     * shows the spinner and hands the views to populateAlert. That method starts the template
     * request, and its callback fills the sheet later.
     */
    private Dialog createBottomRenderingDialog() {
        bottomSheetDialog = new BottomSheetDialog(activity);
        bottomSheetDialog.setContentView(R.layout.bottom_rendering_layout);

        // Stored in fields rather than locals because hideUpgradeLayouts and isAnyLayoutVisible,
        // and callbacks that receive this fragment, read them after this method returns.
        horizontalLayout = bottomSheetDialog.findViewById(R.id.buttns_horizontal_linear_layout_1);
        horizontalLinearLayout2 = bottomSheetDialog.findViewById(R.id.buttns_horizontal_linear_layout_hmn);
        horizontalLinearLayout3 = bottomSheetDialog.findViewById(R.id.buttns_horizontal_LL_sub_2);
        horizontalLinearLayout4 = bottomSheetDialog.findViewById(R.id.upgrade_vertical_LL_3);
        vertical = bottomSheetDialog.findViewById(R.id.radiogroup_vertical_LL_4);
        bannerLayout = bottomSheetDialog.findViewById(R.id.bottom_horizontal_LL_5);

        notAvailableLayout = bottomSheetDialog.findViewById(R.id.not_available_layout);
        notAvailableText = bottomSheetDialog.findViewById(R.id.not_available_text);
        bottomMarker = bottomSheetDialog.findViewById(R.id.bottom_marker);
        availableSoonDesc = bottomSheetDialog.findViewById(R.id.alert_availablesoon_desc);
        // The bottom marker starts hidden; nothing in this method shows it again.
        bottomMarker.setVisibility(View.GONE);

        castLayout = bottomSheetDialog.findViewById(R.id.cast_layout);
        castText = (TextView) bottomSheetDialog.findViewById(R.id.alert_cast);

        closeButton = bottomSheetDialog.findViewById(R.id.btn_close);
        iconView = bottomSheetDialog.findViewById(R.id.imageView_icon);
        // The close icon only dismisses, so the listener is told of the close through onDismiss
        // alone.
        closeButton.setOnClickListener(v -> dismiss());
        TextView alertMessage = (TextView) bottomSheetDialog.findViewById(R.id.alert_message);
        TextView description = (TextView) bottomSheetDialog.findViewById(R.id.alert_description);
        ProgressBar progressBar = (ProgressBar) bottomSheetDialog.findViewById(R.id.progressBar);
        // The spinner stays up until populateAlert fails or its asynchronous callback hides it.
        progressBar.setVisibility(View.VISIBLE);

        TextView subTitle = (TextView) bottomSheetDialog.findViewById(R.id.alert_subTitle);
        TextView subTitle1 = (TextView) bottomSheetDialog.findViewById(R.id.alert_subTitle1);
        TextView subTitle2 = (TextView) bottomSheetDialog.findViewById(R.id.alert_subTitle2);
        TextView availableUntil = (TextView) bottomSheetDialog.findViewById(R.id.availableuntil_marker);
        AppCompatTextView errorTitle = (AppCompatTextView) bottomSheetDialog.findViewById(R.id.errorTitle);
        // Views are passed as parameters. The callback built inside populateAlert therefore works
        // on this dialog's views even though the same fields could be reassigned later.
        populateAlert(alertMessage, description, availableSoonDesc, iconView, horizontalLayout, horizontalLinearLayout3, horizontalLinearLayout4,
                vertical, bannerLayout, progressBar, subTitle, subTitle1, subTitle2, errorTitle, availableUntil, notAvailableLayout, notAvailableText);
        return bottomSheetDialog;
    }

    /**
     * Closes the upgrade, radio and banner sections if they are open. If the main action row is
     * showing, it reapplies the default highlight so the first button is selected again. For
     * example, with the radio list open, the call hides it and re-marks child 0 of
     * horizontalLayout.
     */
    final void hideUpgradeLayouts() {
        if (horizontalLinearLayout4 != null && horizontalLinearLayout4.getVisibility() == View.VISIBLE) {
            horizontalLinearLayout4.setVisibility(View.GONE);
        }
        if (vertical != null && vertical.getVisibility() == View.VISIBLE) {
            vertical.setVisibility(View.GONE);
        }
        if (bannerLayout != null && bannerLayout.getVisibility() == View.VISIBLE) {
            bannerLayout.setVisibility(View.GONE);
        }
        if (horizontalLayout != null && horizontalLayout.getVisibility() == View.VISIBLE) {
            highlightButtons(horizontalLayout);
        }
    }

    /**
     * Returns true when any of the three secondary sections is visible; handleButtonClick uses
     * this to ignore action taps while one of them is open. A null field, as in dialog types that
     * never assign it, counts as not visible.
     */
    final boolean isAnyLayoutVisible() {
        if (horizontalLinearLayout4 != null && horizontalLinearLayout4.getVisibility() == View.VISIBLE) {
            return true;
        }
        if (vertical != null && vertical.getVisibility() == View.VISIBLE) {
            return true;
        }
        // The ternary yields the same boolean as the condition itself: true only for a non-null,
        // visible banner layout.
        return bannerLayout != null && bannerLayout.getVisibility() == View.VISIBLE ? true : false;
    }

    /**
     * Builds the player sheet along one of two paths. With a non-empty template code it requests a
     * form and lets FormDataCallback build the buttons. Without one, and with
     * navigation_player_info set to "true", it fills the text fields directly from args. Both
     * paths end with the sheet expanded and a peek height of half the screen.
     */
    private Dialog createPlayerDialog() {
        bottomSheetDialog = new BottomSheetDialog(activity);
        // Inflated against the decor root so layout params resolve, but not attached;
        // setContentView then places it inside the sheet container.
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_bottom_player_rendering,
                (ViewGroup) activity.getWindow().getDecorView().getRootView(), false);
        bottomSheetDialog.setContentView(view);

        NestedScrollView alertMessageScrollLayout = (NestedScrollView)
                bottomSheetDialog.findViewById(R.id.alert_message_dialog_layout);
        horizontalLayout = bottomSheetDialog.findViewById(R.id.player_horizontal_LL_1);
        LinearLayout secondaryLayout = bottomSheetDialog.findViewById(R.id.player_horizontal_LL_2);
        TextView tvStreamBitRate = bottomSheetDialog.findViewById(R.id.bitrate_message);
        // The bitrate line stays hidden unless the info path finds streamBitRateValue in args.
        tvStreamBitRate.setVisibility(View.GONE);
        TextView alertMessage = (TextView) bottomSheetDialog.findViewById(R.id.alert_message);
        TextView description = (TextView) bottomSheetDialog.findViewById(R.id.alert_description);
        ProgressBar progressBar = (ProgressBar) bottomSheetDialog.findViewById(R.id.progressBar);
        LinearLayout castLayout = (LinearLayout) bottomSheetDialog.findViewById(R.id.cast_layout);
        TextView castText = (TextView) bottomSheetDialog.findViewById(R.id.alert_cast);

        iconView = bottomSheetDialog.findViewById(R.id.imageView_icon);
        closeButton = bottomSheetDialog.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(v -> dismiss());
        progressBar.setVisibility(View.VISIBLE);

        TextView subTitle = (TextView) bottomSheetDialog.findViewById(R.id.alert_subTitle);
        TextView subTitle1 = (TextView) bottomSheetDialog.findViewById(R.id.alert_subTitle1);
        TextView expiryTag = (TextView) bottomSheetDialog.findViewById(R.id.alert_expiryTag);
        TextView availableUntilTag = (TextView) bottomSheetDialog.findViewById(R.id.availableuntil_Tag);
        AppCompatTextView errorTitle = (AppCompatTextView) bottomSheetDialog.findViewById(R.id.errorTitle);

        // Empty defaults mean a null args map falls through to the info path at the else branch.
        String templateCode = "", targetPath = "";
        boolean isFavorite = false;
        String navigationFragment = "";
        String imagePath = "";

        // After setContentView the view's parent is the sheet container that carries the
        // bottom-sheet behavior. BottomSheetBehavior.from throws for a view without it, so this
        // must come after setContentView.
        bottomSheetBehavior = BottomSheetBehavior.from((View) view.getParent());
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        if (args != null) {
            if (args.containsKey("dialog_key_target_path")) {
                targetPath = (String) args.get("dialog_key_target_path");
            } else {
                targetPath = "";
            }
            if (args.containsKey("dialog_template_code")) {
                templateCode = (String) args.get("dialog_template_code");
            } else {
                templateCode = "";
            }

            if (args.containsKey("navigation_fragment")) {
                navigationFragment = (String) args.get("navigation_fragment");
            } else {
                navigationFragment = "";
            }

            if (args.containsKey(DialogExtraKeys.dialogImageUrlPathKey)) {
                imagePath = (String) args.get(DialogExtraKeys.dialogImageUrlPathKey);
            } else {
                imagePath = "";
            }
            // Only a String equal to "true" in any case sets the flag. It chooses the layout
            // params passed to loadButtons: the weighted full-width VPbtnParamsSub for favorites,
            // otherwise the fixed-size button_params.
            if (args.containsKey("dialog_key_favorite")) {
                if (args.get("dialog_key_favorite") != null) {
                    isFavorite = ((String) args.get("dialog_key_favorite")).equalsIgnoreCase("true");
                }
            }
        }


        // The template path requires args to be non-null because args.containsKey is called below
        // without a null check.
        if (templateCode != null && !templateCode.equalsIgnoreCase("")) {
            try {
                ContentService[] service = new ContentService[1];
                service[0] = OttSdk.getInstance().getConfigManager();
                // Every content request in this class turns the API client cache off first, so the
                // form is not served from a stored response.
                ApiClientProvider.setCacheEnabled(false);
                Resources resources = activity.getResources();
                // getDimension returns pixels as a float for the current density; the casts
                // truncate, so a value of 150.7 px becomes 150.
                int actionWidthFull = (int) resources.getDimension(R.dimen.action_width);
                int buttonScreenWidthZero = (int) resources.getDimension(R.dimen.margin_default_150);
                int buttonScreenWidthSingle = (int) resources.getDimension(R.dimen.margin_default_180);
                int buttonScreenWidthInitial = (int) resources.getDimension(R.dimen.margin_default_200);
                int upgradeVerticalHeight = (int) resources.getDimension(R.dimen.margin_default_40);
                int actionButtonHeight = (int) resources.getDimension(R.dimen.action_button_height);
                String finalTargetPath = targetPath;

                if (args.containsKey(DialogExtraKeys.dialogMessageKey)) {
                    String descriptionText = (String) args.get(DialogExtraKeys.dialogMessageKey);
                }
                alertMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
                if (service[0] == null) {
                    service[0] = OttSdk.getInstance().getConfigManager();
                }
                // Glide is started only while the host activity is alive, because Glide.with on a
                // finishing activity cannot start a load.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    Glide.with(activity).load((OttSdk.getInstance().getConfigManager().getContentUrl(imagePath)))
                            .placeholder(R.drawable.live_default_card)
                            .error(R.drawable.live_default_card)
                            .into(iconView);
                    iconView.setVisibility(View.VISIBLE);
                }
                try {
                    if (args.containsKey("dialog_key_message_title")) {
                        alertMessage.setText((CharSequence) args.get("dialog_key_message_title"));
                    }
                } catch (Exception ignored) {
                }
                // Fixed action width and height with a 20 px gap on the right between neighbouring
                // buttons.
                LinearLayout.LayoutParams button_params = new LinearLayout.LayoutParams(actionWidthFull, actionButtonHeight);
                button_params.setMargins(0, 0, 20, 0);
                // Width -1 is MATCH_PARENT with weight 1, so buttons using these params share a
                // row's width equally.
                LinearLayout.LayoutParams VPbtnParamsSub = new LinearLayout.LayoutParams(-1, upgradeVerticalHeight, 1f);
                VPbtnParamsSub.setMargins(0, 0, 20, 0);
                LinearLayout.LayoutParams VPbtnParams = new LinearLayout.LayoutParams(buttonScreenWidthZero, actionButtonHeight);
                LinearLayout.LayoutParams VPbtnParams1 = new LinearLayout.LayoutParams(buttonScreenWidthSingle, actionButtonHeight);
                VPbtnParamsSub.setMargins(0, 0, 20, 0);
                VPbtnParams.setMargins(0, 0, 20, 0);
                VPbtnParams1.setMargins(0, 0, 20, 0);
                // Buttons created later by the form callbacks use this wrapper, so they get the
                // style_action_button theme attributes.
                ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(activity, R.style.style_action_button);
                LinearLayout.LayoutParams radioparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                radioparams.setMargins(0, 10, 20, 30);
                LinearLayout.LayoutParams subbuttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, upgradeVerticalHeight);
                // Sub-buttons get equal start and end margins from card_images_marginStart and the
                // height of the upgrade row.
                subbuttonParams.setMargins((int) resources.getDimension(R.dimen.card_images_marginStart), 0, (int) resources.getDimension(R.dimen.card_images_marginStart), 0);

                // secondaryLayout is passed as the vertical layout and description as null. The
                // finished form callback fills horizontalLayout with the actions.
                loadButtons(horizontalLayout, secondaryLayout, alertMessage, null, subTitle,
                        iconView, progressBar, resources, service[0], finalTargetPath, (isFavorite ? VPbtnParamsSub : button_params),
                        contextThemeWrapper, radioparams, subbuttonParams, R.drawable.bg_tv_action_button_background,
                        R.drawable.bg_tv_action_radio_background, errorTitle, templateCode, navigationFragment);

            } catch (Exception e) {
                // Any failure while setting up hides the spinner so the sheet does not keep
                // loading; errorTitle is left unchanged.
                e.printStackTrace();
                setProgressVisible(false, progressBar);
            }

        } else {
            // Requires args to be non-null and navigation_player_info to be a String equal to
            // "true" in any case. Otherwise the sheet shows only what the layout holds by default.
            if (args.containsKey("navigation_player_info") &&
                    ((String) args.get("navigation_player_info")).equalsIgnoreCase("true")) {
                try {

                    if (args.containsKey("streamBitRateValue")) {
                        tvStreamBitRate.setText(args.get("streamBitRateValue").toString());
                        tvStreamBitRate.setVisibility(View.VISIBLE);
                    }

                    // This path makes no request, so the spinner is hidden before any field is
                    // filled.
                    setProgressVisible(false, progressBar);
                    if (errorTitle != null) {
                        errorTitle.setVisibility(View.GONE);
                    }
                    if (args.containsKey(DialogExtraKeys.dialogTitleKey)) {
                        alertMessage.setText((String) args.get(DialogExtraKeys.dialogTitleKey));
                        alertMessage.setVisibility(View.VISIBLE);
                    }
                    if (args.containsKey(DialogExtraKeys.dialogSubtitleKey)) {
                        subTitle.setText((String) args.get(DialogExtraKeys.dialogSubtitleKey));
                        // withAlpha(80) sets the alpha channel to 80 of 255, about 31 percent, so
                        // the subtitle reads as secondary text.
                        subTitle.setTextColor(subTitle.getTextColors().withAlpha(80));
                        subTitle.setVisibility(View.VISIBLE);
                    }
                    // A key whose value is blank after trimming keeps the tag hidden. A null value
                    // makes toString throw, which lands in the catch below.
                    if (args.containsKey(DialogExtraKeys.dialogExpiryTagKey) && args.get(DialogExtraKeys.dialogExpiryTagKey).toString().trim().length() > 0) {
                        expiryTag.setText((String) args.get(DialogExtraKeys.dialogExpiryTagKey));
                        expiryTag.setVisibility(View.VISIBLE);
                    }
                    if (args.containsKey(DialogExtraKeys.dialogSubtitle1Key) && args.get(DialogExtraKeys.dialogSubtitle1Key).toString().trim().length() > 0) {
                        subTitle1.setText((String) args.get(DialogExtraKeys.dialogSubtitle1Key));
                        subTitle1.setTextColor(subTitle1.getTextColors().withAlpha(80));
                        subTitle1.setVisibility(View.VISIBLE);
                    } else {
                        expiryTag.setVisibility(View.GONE);
                    }
                    // When an available-until tag is present it takes precedence and hides both
                    // subtitle1 and the expiry tag, whatever the earlier steps showed.
                    if (args.containsKey(DialogExtraKeys.dialogAvailableUntilTagKey) && args.get(DialogExtraKeys.dialogAvailableUntilTagKey).toString().trim().length() > 0) {
                        availableUntilTag.setText((String) args.get(DialogExtraKeys.dialogAvailableUntilTagKey));
                        availableUntilTag.setVisibility(View.VISIBLE);
                        subTitle1.setVisibility(View.GONE);
                        expiryTag.setVisibility(View.GONE);
                    }
                    if (args.containsKey(DialogExtraKeys.dialogMessageKey)) {
                        description.setText((String) args.get(DialogExtraKeys.dialogMessageKey));
                        description.setVisibility(View.VISIBLE);
                    }
                    if (args.containsKey(DialogExtraKeys.dialogCastCrewKey) && args.get(DialogExtraKeys.dialogCastCrewKey).toString().trim().length() > 0) {
                        castText.setText((String) args.get(DialogExtraKeys.dialogCastCrewKey));
                        castLayout.setVisibility(View.VISIBLE);
                    }
                    // The action row is made visible even though this path adds no buttons to it.
                    horizontalLayout.setVisibility(View.VISIBLE);

                    if (getActivity() != null && !getActivity().isFinishing()) {
                        Glide.with(activity).load((OttSdk.getInstance().getConfigManager().getContentUrl(imagePath)))
                                .placeholder(R.drawable.live_default_card)
                                .error(R.drawable.live_default_card)
                                .into(iconView);
                    }

                    iconView.setVisibility(View.VISIBLE);
                } catch (Exception ex) {
                    if (errorTitle != null) {
                        errorTitle.setVisibility(View.VISIBLE);
                    }

                }

            }
        }

        // Peek height is half the display height in pixels, for example 960 for a 1920-pixel
        // screen. This is the height the sheet settles at when collapsed from the expanded state.
        if (getResources() != null) {
            bottomSheetBehavior.setPeekHeight(getResources().getDisplayMetrics().heightPixels / 2);
        }
        return bottomSheetDialog;
    }

    /**
     * getActivity is non-null once super.onAttach returns, and every dialog builder relies on the
     * activity stored here.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Dispatches on the static dialogType. A null type, or a type without a case, returns null
     * instead of a dialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        if (dialogType == null) {
            return null;
        }

        switch (dialogType) {

            case DIALOG_BOTTOM_RENDERING:
                return createBottomRenderingDialog();
            case DIALOG_PLAYER_BOTTOM_RENDERING:
                return createPlayerDialog();
            case DIALOG_FAVORITE_BOTTOM_RENDERING:
                return createFavoriteDialog();
            case DIALOG_VIEWING_OPTIONS_BOTTOM_RENDERING:

                return createViewingOptionsDialog();
            default:
                break;
        }
        return null;
    }

    /**
     * The listener is notified once and then cleared. Because the field is static, this also stops
     * any later dismissal, of this or another instance, from reaching the same listener.
     */
    @Override
    public void onDismiss(DialogInterface arg) {
        super.onDismiss(arg);
        if (actionListener != null) {
            actionListener.onDismiss();
            actionListener = null;
        }
    }

    /**
     * Builds a styled single-line action button with end ellipsis and the given id and tag. When
     * enabled, the button with id 0 starts selected. When disabled, flat disabled colors replace
     * the background drawable and the button is forced unselected.
     */
    final AppCompatButton createSelectableButton(String text, String tag, int id, LinearLayout.LayoutParams layoutParams, int backgroundId, ContextThemeWrapper contextThemeWrapper, String isDisabled) {
        AppCompatButton appCompatButton = new AppCompatButton(contextThemeWrapper);
        appCompatButton.setText(text);
        appCompatButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        appCompatButton.setBackgroundResource(backgroundId);
        appCompatButton.setLayoutParams(layoutParams);
        appCompatButton.setId(id);
        appCompatButton.setSingleLine(true);
        appCompatButton.setEllipsize(TextUtils.TruncateAt.END);
        appCompatButton.setTag(tag);
        // Only a value equal to "true" in any case disables the button; null or any other string
        // enables it.
        if (isDisabled == null || !isDisabled.equalsIgnoreCase("true")) {
            appCompatButton.setEnabled(true);
            appCompatButton.setAlpha(1.0f);
            if (id == 0) {
                appCompatButton.setSelected(true);
            }
        } else {
            appCompatButton.setEnabled(false);
            appCompatButton.setBackgroundColor(getResources().getColor(R.color.disabled_color));
            appCompatButton.setTextColor(getResources().getColor(R.color.disabled_text_color));
            appCompatButton.setSelected(false);
        }
        return appCompatButton;
    }

    /**
     * Marks the child at index 0 selected with the highlight color and resets every other
     * AppCompatButton child. The index counts all children, so if child 0 is not an
     * AppCompatButton, no button ends up highlighted.
     */
    final void highlightButtons(LinearLayout linearLayout) {
        if (linearLayout != null) {
            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                if (!(linearLayout.getChildAt(i) == null || !(linearLayout.getChildAt(i) instanceof AppCompatButton))) {
                    if (i == 0) {
                        linearLayout.getChildAt(i).setSelected(true);
                        linearLayout.getChildAt(i).setBackgroundColor(Color.parseColor("#00ad50"));
                    } else {
                        linearLayout.getChildAt(i).setSelected(false);
                        linearLayout.getChildAt(i).setBackgroundColor(Color.parseColor("#41414e"));
                    }
                }
            }
        }
    }

    // The arguments go to a separate fragment; the returned dialog reads the static fields instead.
    public static BottomRenderingDialogFragment newInstance(DialogType dialogType, HashMap args,
                                                            Object object,
                                                            DialogActionListener listener) {
        Fragment fragment = new DialogArgsFragment();
        Bundle reqArgs = new Bundle();
        reqArgs.putSerializable(DialogExtraKeys.dialogTypeKey, dialogType);
        // These statics are what onCreateDialog and the builders read. A second call before the
        // first dialog is created replaces the first call's type, args, data and listener.
        BottomRenderingDialogFragment.args = args;
        actionListener = listener;
        data = object;
        BottomRenderingDialogFragment.dialogType = dialogType;
        fragment.setArguments(reqArgs);
        return new BottomRenderingDialogFragment();
    }

    /**
     * Same as the four-argument overload, but it also records requestCode in the static field.
     */
    public static BottomRenderingDialogFragment newInstance(DialogType dialogType, HashMap args,
                                                            Object object,
                                                            DialogActionListener listener,
                                                            int requestCode) {
        Fragment fragment = new DialogArgsFragment();
        Bundle reqArgs = new Bundle();
        reqArgs.putSerializable(DialogExtraKeys.dialogTypeKey, dialogType);
        BottomRenderingDialogFragment.args = args;
        actionListener = listener;
        data = object;
        BottomRenderingDialogFragment.requestCode = requestCode;
        BottomRenderingDialogFragment.dialogType = dialogType;
        fragment.setArguments(reqArgs);
        return new BottomRenderingDialogFragment();
    }

    /**
     * Must be called before the dialog is created; the viewing-options builder reads the field
     * only once, at creation.
     */
    public void setWatchOptions(WatchOptions watchOptions) {
        this.watchOptions = watchOptions;
    }

    /**
     * Reads the template code, target path, navigation fragment and image path from args, then
     * resolves a ContentDetails. If one is found, it starts loadBottomTemplateInfo with a
     * BottomTemplateCallback carrying every view; otherwise it shows errorTitle and hides the
     * spinner.
     */
    final void populateAlert(TextView alertMessage, TextView description, TextView availableSoonDesc, ImageView imageView, LinearLayout horizontalLayout,
                             LinearLayout horizontalLinearLayout3, LinearLayout horizontalLinearLayout4, LinearLayout vertical,
                             LinearLayout bannerLayout,
                             ProgressBar progressBar, TextView subTitle, TextView subTitle1, TextView subTitle2,
                             AppCompatTextView errorTitle, TextView availableUntil, RelativeLayout notAvailableLayout,
                             TextView notAvailableText) {

        // These stay null when args is null. A null template code then matches no cache key,
        // because equalsIgnoreCase(null) returns false.
        String templateCode = null, targetPath = null;
        String navigationFragment = null;
        String imagePath = "";
        if (args != null) {
            if (args.containsKey("dialog_key_target_path")) {
                targetPath = (String) args.get("dialog_key_target_path");
            } else {
                targetPath = "";
            }
            if (args.containsKey("dialog_template_code")) {
                templateCode = (String) args.get("dialog_template_code");
            } else {
                templateCode = "";
            }

            if (args.containsKey("navigation_fragment")) {
                navigationFragment = (String) args.get("navigation_fragment");
            } else {
                navigationFragment = "";
            }
            if (args.containsKey(DialogExtraKeys.dialogImageUrlPathKey)) {
                imagePath = (String) args.get(DialogExtraKeys.dialogImageUrlPathKey);
            }
        }
        // A one-element array lets the anonymous Runnable below assign the result, since captured
        // locals must be effectively final.
        ContentDetails[] contentDetails = {null};
        if (data != null) {
            // A data object of any other type yields null, and the cache is not searched in that
            // case.
            if (data instanceof ContentDetails) {
                contentDetails[0] = ((ContentDetails) data);
            } else {
                contentDetails[0] = null;
            }
        } else {
            try {
                // The search uses a case-insensitive key comparison and stops at the first match,
                // so key "ABC" matches template code "abc".
                if (AppUtils.modelCache.size() > 0) {
                    for (Map.Entry<String, ContentDetails> ent : AppUtils.modelCache.entrySet()) {
                        if (ent.getKey().equalsIgnoreCase(templateCode)) {
                            contentDetails[0] = ent.getValue();
                            break;
                        }
                    }

                } else {
                    // With an empty cache this requests the templates and schedules a second
                    // lookup 1000 ms later. new Handler() posts to the looper of the calling
                    // thread.
                    FragmentNavigator.loadBottomTemplates(OttSdk.getInstance());
                    String code = templateCode;
                    // Look the template up again after a delay
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            for (Map.Entry<String, ContentDetails> ent : AppUtils.modelCache.entrySet()) {
                                if (ent.getKey().equalsIgnoreCase(code)) {
                                    contentDetails[0] = ent.getValue();
                                    break;
                                }
                            }
                        }
                    }, 1000);
                }
            } catch (Exception ex) {
                Log.e("TAG", "crash#templateCode :: " + ex.getMessage());
            }
        }
        // Final copies so they can be captured when building the callback.
        String finalTemplateCode = templateCode;
        String finalTargetPath = targetPath;
        String finalNavigationFragment = navigationFragment;
        if (contentDetails[0] != null) {
            try {
                ContentService[] service = new ContentService[1];
                service[0] = OttSdk.getInstance().getConfigManager();
                ApiClientProvider.setCacheEnabled(false);
                // The template code and target path go to the service, and the callback receives
                // the resolved details together with every section view it may fill.
                service[0].loadBottomTemplateInfo(finalTemplateCode, finalTargetPath,
                        new BottomTemplateCallback(this, service, imageView, subTitle, subTitle1, subTitle2, alertMessage,
                                description, contentDetails[0], availableUntil, horizontalLayout, progressBar,
                                horizontalLinearLayout3, horizontalLinearLayout4, vertical, bannerLayout,
                                finalTargetPath, errorTitle, finalTemplateCode, finalNavigationFragment, notAvailableLayout, notAvailableText, availableSoonDesc));
            } catch (Exception ex) {
                // A failure to start the request only hides the spinner; errorTitle stays as it
                // was.
                setProgressVisible(false, progressBar);
            }

        } else {
            // With no details resolved at this point, the error title is shown and loading stops.
            if (errorTitle != null) {
                errorTitle.setVisibility(View.VISIBLE);
            }
            setProgressVisible(false, progressBar);
        }

    }

    /**
     * Attaches a FavouriteClickListener that receives this fragment, the image view, the id and
     * the value.
     */
    final void setClickAction(AppCompatImageView imageView, String value, int id) {
        imageView.setOnClickListener(new FavouriteClickListener(this, imageView, id, value));
    }

    /**
     * Ignores the tap completely while an upgrade, radio or banner section is open. Otherwise it
     * notifies the listener and dismisses when finished is true. The listener is called first
     * because dismissal clears it in onDismiss.
     */
    void handleButtonClick(Button button, Object tag, ButtonType buttonType, boolean finished) {
        if (isAnyLayoutVisible()) {
            return;
        }

        if (actionListener != null) {
            actionListener.onButtonAction(button, tag, buttonType);
        }
        if (finished) {
            dismiss();
        }
    }

    /**
     * Turns caching off and requests the form for the template code and target path.
     * FormDataCallback receives this fragment, the button params, background, theme wrapper and
     * the layouts it may fill.
     */
    private void loadButtons(LinearLayout horizontalLayout, LinearLayout verticalLayout, TextView alertMessage, TextView description, TextView subTitle, ImageView iconView, ProgressBar progressBar,
                             Resources resources, ContentService contentService, String finalTargetPath, LinearLayout.LayoutParams btnParams,
                             ContextThemeWrapper contextThemeWrapper, LinearLayout.LayoutParams radioparams, LinearLayout.LayoutParams subbuttonParams,
                             int bgId, int radioBackgroundId, AppCompatTextView errorTitle, String templateCode, String navigationFragment) {
        ApiClientProvider.setCacheEnabled(false);
        contentService.loadForm(templateCode, finalTargetPath,
                new FormDataCallback(this, resources, btnParams, bgId, contextThemeWrapper, horizontalLayout, alertMessage, finalTargetPath, subbuttonParams, radioBackgroundId, progressBar, contentService, verticalLayout, iconView, errorTitle));
    }

    /**
     * Reloads the button sections for a new template unless the upgrade layout is already open; in
     * that case it only hides the spinner. The sub-button, bottom and upgrade layouts are emptied
     * before FormDataCallback2 repopulates them.
     */
    @SuppressLint("RestrictedApi")
    final void loadTemplateButtons(Button button, LinearLayout actionsLayout, LinearLayout vertical, LinearLayout subButtonsLayout, LinearLayout upgradeLayout, LinearLayout bottomLayout, TextView alertMessage,
                                   TextView description, TextView subTitle, TextView subTitle1, TextView subTitle2, TextView availableUntil, ImageView iconView, ProgressBar progressBar,
                                   Resources resources, ContentService contentService, String targetPath, LinearLayout.LayoutParams btnParams, ContextThemeWrapper contextThemeWrapper,
                                   LinearLayout.LayoutParams radioParams, LinearLayout.LayoutParams subButtonParams, int bgId, int radioBackgroundId, AppCompatTextView errorTitle, String defaultTemplateCode, String navigationFragment, RelativeLayout notAvailableLayout,
                                   TextView notAvailableText, AppCompatImageView favoriteButton) {

        // A null upgradeLayout passes this check; removing its views then throws, and the catch
        // below absorbs the exception.
        if (upgradeLayout == null || upgradeLayout.getVisibility() != View.VISIBLE) {
            try {
                // removeAllViewsInLayout skips the layout request and invalidation that
                // removeAllViews triggers; the views are repopulated when the form arrives.
                subButtonsLayout.removeAllViewsInLayout();
                bottomLayout.removeAllViewsInLayout();
                upgradeLayout.removeAllViewsInLayout();
            } catch (Exception e) {
                e.printStackTrace();
            }
            String templateCode = "";
            // The template code comes first from the tapped button's tag, then from the favorite
            // icon's tag, and only then from defaultTemplateCode. Both tags must be Strings, as
            // createActionButton and createFavoriteButton set them.
            if (button != null) {
                templateCode = (String) button.getTag();
            } else if (favoriteButton != null) {
                templateCode = (String) favoriteButton.getTag();
            } else {
                templateCode = defaultTemplateCode;
            }
            ApiClientProvider.setCacheEnabled(false);
            contentService.loadForm(templateCode, targetPath,
                    new FormDataCallback2(this, bottomLayout, upgradeLayout, subButtonsLayout, resources, btnParams, bgId, contextThemeWrapper, radioParams, button, targetPath, subButtonParams, radioBackgroundId, progressBar, contentService, navigationFragment, actionsLayout, vertical, alertMessage, description, iconView, subTitle, subTitle1, subTitle2, errorTitle, availableUntil, notAvailableLayout, notAvailableText, defaultTemplateCode));
        } else {
            setProgressVisible(false, progressBar);
        }
    }

    /**
     * Same styling as createSelectableButton but never preselects. A disabled button gets disabled
     * colors and is left unselected.
     */
    AppCompatButton createActionButton(String text, String tag, int id, LinearLayout.LayoutParams layoutParams, int backgroundId, ContextThemeWrapper contextThemeWrapper, String isDisabled) {
        AppCompatButton appCompatButton = new AppCompatButton(contextThemeWrapper);
        appCompatButton.setText(text);
        appCompatButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        appCompatButton.setBackgroundResource(backgroundId);
        appCompatButton.setLayoutParams(layoutParams);
        appCompatButton.setId(id);
        appCompatButton.setSingleLine(true);
        appCompatButton.setEllipsize(TextUtils.TruncateAt.END);
        appCompatButton.setTag(tag);
        if (isDisabled == null || !isDisabled.equalsIgnoreCase("true")) {
            appCompatButton.setEnabled(true);
            appCompatButton.setAlpha(1.0f);
        } else {
            appCompatButton.setEnabled(false);
            appCompatButton.setBackgroundColor(getResources().getColor(R.color.disabled_color));
            appCompatButton.setTextColor(getResources().getColor(R.color.disabled_text_color));
        }
        return appCompatButton;
    }

    /**
     * Builds a non-focusable label with no background. Unselected labels have their text alpha set
     * to 120 of 255, about 47 percent.
     */
    AppCompatTextView createTextView(String upgradeChoice, int id, LinearLayout.LayoutParams VPbtnParamsSubRadio, ContextThemeWrapper contextRadioButtonThemeWrapper, boolean isSelected) {
        AppCompatTextView appCompatTextView = new AppCompatTextView(contextRadioButtonThemeWrapper);
        appCompatTextView.setText(upgradeChoice);
        appCompatTextView.setBackground(null);
        appCompatTextView.setLayoutParams(VPbtnParamsSubRadio);
        appCompatTextView.setId(id);
        appCompatTextView.setFocusable(false);

        if (!isSelected) {
            // getTextColors returns the theme's color list; withAlpha applies the same alpha to
            // every state in it.
            appCompatTextView.setTextColor((appCompatTextView.getTextColors().withAlpha(120)));
        }
        return appCompatTextView;
    }

    /**
     * Chooses between the two favorite drawables from isSelected and stores the tag that
     * loadTemplateButtons later reads as a template code. Its size is fixed here: width -2, which
     * is WRAP_CONTENT, and the action button height, with the image fitted to center.
     */
    final AppCompatImageView createFavoriteButton(String text, String tag, int id, LinearLayout.LayoutParams layoutParams, int backgroundId, ContextThemeWrapper contextThemeWrapper, String isDisabled, boolean isSelected) {
        AppCompatImageView appCompatImageView = new AppCompatImageView(contextThemeWrapper);
        if (isSelected) {
            appCompatImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_add_to_fav));
        } else {
            appCompatImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_remove_from_fav));
        }

        appCompatImageView.setBackgroundColor(getResources().getColor(R.color.transparent));
        appCompatImageView.setLayoutParams(new LinearLayout.LayoutParams(-2, (int) activity.getResources().getDimension(R.dimen.action_button_height)));
        appCompatImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        appCompatImageView.setId(id);
        appCompatImageView.setTag(tag);
        return appCompatImageView;
    }

    /**
     * Loads the image at AppConfig.hmnImagePath through the config manager's content URL. The
     * ic_hmn_logo drawable shows while the image loads and if loading fails.
     */
    AppCompatImageView createLogoView(LinearLayout.LayoutParams layoutParams, ContextThemeWrapper contextThemeWrapper) {
        AppCompatImageView appCompatImageView = new AppCompatImageView(contextThemeWrapper);
        Glide.with(getActivity()).load((OttSdk.getInstance().getConfigManager().getContentUrl(AppConfig.hmnImagePath)))
                .placeholder(R.drawable.ic_hmn_logo)
                .error(R.drawable.ic_hmn_logo)
                .into(appCompatImageView);
        appCompatImageView.setLayoutParams(layoutParams);
        return appCompatImageView;
    }

    /**
     * Inflates resume_btn, captions the button with title and tags the layout with buttonName.
     * progress is a fraction, so "0.42" gives 42 on the progress bar. A non-numeric string throws
     * NumberFormatException, and null throws NullPointerException.
     */
    RelativeLayout createResumeButton(String title, String buttonName, String progress, int id, LinearLayout.LayoutParams btnParams,
                                              ContextThemeWrapper contextThemeWrapper, String isDisabled) {

        // The layout is also kept in the resumeLayout field, so each call overwrites the previous
        // reference.
        resumeLayout = (RelativeLayout) View.inflate(activity, R.layout.resume_btn, null);
        Button appCompatButton = (AppCompatButton) resumeLayout.findViewById(R.id.resumeButton);
        ProgressBar progressBar = (ProgressBar) resumeLayout.findViewById(R.id.marker_seek);
        appCompatButton.setText(title);
        progressBar.setProgress((int) (Double.parseDouble(progress) * 100));
        resumeLayout.setLayoutParams(btnParams);
        resumeLayout.setId(id);
        resumeLayout.setTag(buttonName);
        resumeLayout.setFocusable(false);
        // This follows the same enabled and disabled rules as createSelectableButton, applied to
        // the inner button rather than the layout.
        if (isDisabled == null || !isDisabled.equalsIgnoreCase("true")) {
            appCompatButton.setEnabled(true);
            appCompatButton.setAlpha(1.0f);
            if (id == 0) {
                appCompatButton.setSelected(true);
            }
        } else {
            appCompatButton.setEnabled(false);
            appCompatButton.setBackgroundColor(getResources().getColor(R.color.disabled_color));
            appCompatButton.setTextColor(getResources().getColor(R.color.disabled_text_color));
            appCompatButton.setSelected(false);
        }
        return resumeLayout;
    }

    /**
     * Inflates a radio button whose id is the item's rank and whose tag is the whole ItemInfo, so
     * items with equal ranks get equal ids. Text is single-line, ellipsized in the middle, colored
     * white_90 and padded by margin_default_10 on both sides.
     */
    final RadioButton createRadioButton(ItemInfo itemInfo, LinearLayout.LayoutParams layoutParams, int backgroundId, ContextThemeWrapper contextThemeWrapper, Context context, Resources resources) {
        radioButton = (RadioButton) View.inflate(activity, R.layout.bottom_radio_button, null);
        radioButton.setText(itemInfo.getTitle());
        radioButton.setBackgroundResource(backgroundId);
        radioButton.setLayoutParams(layoutParams);
        radioButton.setId(itemInfo.getRank());
        radioButton.setTag(itemInfo);
        radioButton.setSingleLine(true);
        radioButton.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        radioButton.setTextColor(resources.getColor(R.color.white_90));

        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled}, //disabled
                        new int[]{android.R.attr.state_enabled} //enabled
                },
                new int[]{

                        resources.getColor(R.color.rm_theme_color) //disabled
                        , resources.getColor(R.color.white_50) //enabled

                }
        );
        radioButton.setPadding((int) resources.getDimension(R.dimen.margin_default_10), 0, (int) resources.getDimension(R.dimen.margin_default_10), 0);

        return radioButton;
    }

    /**
     * Does nothing for a null bar; otherwise it toggles between VISIBLE and GONE, so a hidden bar
     * takes no space.
     */
    void setProgressVisible(boolean visible, ProgressBar progressBar) {
        if (progressBar != null) {
            if (visible) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Gives the chosen color to every AppCompatButton child whose id equals the tapped button's id
     * and the base color to the rest. A null button throws inside the loop; the catch leaves the
     * children visited so far recolored.
     */
    void highlightSelected(LinearLayout layout, AppCompatButton appCompatButton) {
        if (layout != null) {
            try {
                for (int i = 0; i < layout.getChildCount(); i++) {
                    if (!(layout.getChildAt(i) == null || !(layout.getChildAt(i) instanceof AppCompatButton))) {
                        if (layout.getChildAt(i).getId() == appCompatButton.getId()) {
                            layout.getChildAt(i).setBackgroundColor(Color.parseColor("#525260"));
                        } else {
                            layout.getChildAt(i).setBackgroundColor(Color.parseColor("#41414e"));
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Deselects every AppCompatButton child and resets it to the base color; other child types are
     * left unchanged.
     */
    void clearSelection(LinearLayout linearLayout) {
        if (linearLayout != null) {
            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                if (!(linearLayout.getChildAt(i) == null || !(linearLayout.getChildAt(i) instanceof AppCompatButton))) {
                    linearLayout.getChildAt(i).setSelected(false);
                    linearLayout.getChildAt(i).setBackgroundColor(Color.parseColor("#41414e"));
                }
            }
        }
    }

    /**
     * Inner rather than static, so row clicks can reach the fragment's activity, actionListener
     * and dismiss.
     */
    public class OptionsAdapter extends RecyclerView.Adapter<OptionsAdapter.OptionViewHolder> {
        private Context context;
        private List<WatchOptions.AvailableOption> options;

        public OptionsAdapter(Context context, List<WatchOptions.AvailableOption> options) {
            this.context = context;
            this.options = options;
        }

        @Override
        public int getItemCount() {
            // Requires a non-null list; the only caller in this class passes a non-empty one.
            return options.size();
        }

        @Override
        public void onBindViewHolder(@NonNull OptionViewHolder holder, int position) {

            WatchOptions.AvailableOption availableOption = options.get(position);

            // All four optional views are hidden before binding because holders are recycled, and
            // a reused row would otherwise keep the previous option's visible fields.
            holder.logoImg.setVisibility(View.GONE);
            holder.networkName.setVisibility(View.GONE);
            holder.expiryMsg.setVisibility(View.GONE);
            holder.programtype.setVisibility(View.GONE);
            if (availableOption != null) {
                if (availableOption.getNetworkPath() != null && !availableOption.getNetworkPath().trim().isEmpty()) {
                    // No placeholder is set, so the logo area stays empty until the image arrives.
                    Glide.with(context).load((OttSdk.getInstance().getConfigManager().getContentUrl(availableOption.getNetworkPath())))
                            .into(holder.logoImg);
                    holder.logoImg.setVisibility(View.VISIBLE);
                }
                // Unlike the other fields, episode info is not trimmed, so text made only of
                // spaces still shows.
                if (availableOption.getEpisodeInfo() != null && !availableOption.getEpisodeInfo().isEmpty()) {
                    holder.networkName.setText(availableOption.getEpisodeInfo());
                    holder.networkName.setVisibility(View.VISIBLE);
                }

                if (availableOption.getExpiry() != null && !availableOption.getExpiry().trim().isEmpty()) {
                    holder.expiryMsg.setText(availableOption.getExpiry());
                    holder.expiryMsg.setVisibility(View.VISIBLE);
                }

                if (availableOption.getName() != null && !availableOption.getName().trim().isEmpty()) {
                    holder.programtype.setText(availableOption.getName());
                    holder.programtype.setVisibility(View.VISIBLE);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Coming-soon options open the programme sheet; only other options report
                        // a target path to the listener.
                        if (availableOption.getComingSoon() != null && availableOption.getComingSoon()) {
                            // A coming-soon option that is also linear opens a fresh
                            // DIALOG_BOTTOM_RENDERING sheet from its template code and target
                            // path. getTemplateCode must be non-null, because equalsIgnoreCase is
                            // called on it.
                            if (availableOption.getLinear() != null && availableOption.getLinear()) {
                                if (availableOption != null && !availableOption.getTemplateCode().equalsIgnoreCase("")) {
                                    HashMap args = new HashMap();
                                    args.put("dialog_template_code", availableOption.getTemplateCode());
                                    args.put("dialog_key_target_path", availableOption.getTargetPath());
                                    // An empty title is passed, so populateAlert's text comes from
                                    // the loaded template rather than from args.
                                    args.put("dialog_key_message_title", "");
                                    FragmentNavigator.showBottomDialog(activity, DialogType.DIALOG_BOTTOM_RENDERING, args, null, null);
                                } else {
                                    Toast.makeText(context, context.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // A coming-soon option that is not linear only shows a toast.
                                Toast.makeText(context, context.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                                if (availableOption.getError() != null) {
                                    availableOption.getError();
                                }
                            }
                        } else {

                            // Other options report their target path as the listener's tag
                            // argument, with no button and no button type.
                            if (actionListener != null) {
                                actionListener.onButtonAction(null, availableOption.getTargetPath(), null);
                            }
                        }
                        // Every click dismisses this sheet, including the toast cases. Dismissal
                        // also clears the static actionListener through onDismiss.
                        dismiss();
                    }
                });
            }
        }

        @NonNull
        @Override
        public OptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with the parent for layout params but not attached, as RecyclerView adds
            // the view itself.
            return new OptionViewHolder(LayoutInflater.from(context).inflate(R.layout.watch_options_layout, parent, false));
        }

        /**
         * Looks up the four row views once when a holder is created, so binding does no view
         * lookups.
         */
        public class OptionViewHolder extends RecyclerView.ViewHolder {

            private AppCompatImageView logoImg;
            private AppCompatTextView networkName;
            private AppCompatTextView expiryMsg;
            private AppCompatTextView programtype;
            /**
             * Holds the same view as the ViewHolder's own itemView; the click listener is set
             * through this field in onBindViewHolder.
             */
            private View itemView;

            public OptionViewHolder(@NonNull View itemView) {
                super(itemView);
                this.itemView = itemView;
                logoImg = (AppCompatImageView) itemView.findViewById(R.id.network_logo);
                networkName = (AppCompatTextView) itemView.findViewById(R.id.network_name);
                expiryMsg = (AppCompatTextView) itemView.findViewById(R.id.expiry_message);
                programtype = (AppCompatTextView) itemView.findViewById(R.id.program_type);
            }
        }
    }

}
