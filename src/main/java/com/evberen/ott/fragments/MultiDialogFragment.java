/*
 * Builds and shows one of many modal dialogs from a single DialogFragment, choosing the builder by
 * the DialogType that onAttach reads from the fragment arguments and onCreateDialog switches on.
 * Callers create instances through newMapDialog or newPackageDialog, which store the text map or
 * the package data, and the DialogCallback, in static fields, so each builder reads state left by
 * the latest factory call rather than anything in the Bundle. Each builder creates a new Dialog,
 * sets its layout, fills text from the map, from SDK session data or from string resources, and
 * wires buttons that dismiss and report an action code through listener.onDialogAction(true,
 * code). In the two-button confirmation dialogs the confirming button reports 1 and the declining
 * one reports 0. The order summary dialog also requests package pre-info from the SDK and records
 * an analytics event when proceed is tapped.
 */
package com.evberen.ott.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.frndlytv.R;
import com.evberen.ott.OTTApplication;
import com.evberen.ott.adapters.ContentListAdapter;
import com.evberen.ott.constants.AnalyticsManager;
import com.evberen.ott.events.DialogCallback;
import com.evberen.ott.events.PackageActionListener;
import com.evberen.ott.enums.DialogType;
import com.evberen.ott.enums.ScreenType;
import com.evberen.ott.utils.AppConfig;
import com.evberen.ott.utils.AppUtils;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ott.utils.DateUtils;
import com.evberen.ott.utils.DialogExtraKeys;
import com.evberen.ott.utils.FragmentNavigator;
import com.evberen.ott.utils.LocaleUtils;
import com.evberen.ott.utils.Logger2;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.enums.Device;
import com.evberen.ottsdk.model.Country;
import com.evberen.ottsdk.model.PackagePreInfo;
import com.evberen.ottsdk.model.payments.AvailableContent;
import com.evberen.ottsdk.model.payments.CancelFlowMetaInfo;
import com.evberen.ottsdk.model.payments.PackagesV2;
import com.evberen.ottsdk.model.payments.TransactionHistory;
import com.evberen.ottsdk.payment.PaymentService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Create instances through newMapDialog or newPackageDialog so that the listener, dialogParams or
 * packagesInfo are set before onCreateDialog runs; the no-argument constructor alone sets no type
 * argument and no callback.
 */
public class MultiDialogFragment extends DialogFragment {

    /**
     * Untyped map of labels and values shared by every instance; depending on the builder, keys
     * are DialogExtraKeys constants or literal strings such as msg1, msg2, button1 or forceupdate.
     * Only newMapDialog assigns it, so a builder sees the map from the latest newMapDialog call,
     * even if a newPackageDialog call came after it.
     */
    private static HashMap dialogParams;

    /**
     * Working copy of the countries shown by the countries dialog; createCountriesDialog clears
     * and refills it on each call, and indexOfCountry searches it to turn a tapped item into the
     * position reported to the listener.
     */
    private static List<Country> countryList = new ArrayList<Country>();
    /**
     * Package data stored by newPackageDialog; createPackageInfoDialog reads the master package
     * name and description from it, so it must be set before that dialog type is shown.
     */
    private static PackagesV2 packagesInfo;
    /**
     * Latest fragment created by either factory; onDestroyView compares against it so that only
     * the instance that registered the shared listener clears it.
     */
    public static MultiDialogFragment instance;

    /**
     * Receives onDialogAction calls from the button handlers; because it is static, each factory
     * call replaces the callback for every instance, including one already on screen.
     */
    static DialogCallback listener;
    /**
     * Read from the arguments in onAttach, which the fragment lifecycle runs before onCreateDialog
     * uses it in the switch.
     */
    private DialogType dialogType;

    /**
     * The Dialog built by the last create method that ran on this instance; isDialogShowing and
     * several click handlers read it instead of getDialog().
     */
    public Dialog dialog;

    /**
     * Kept as fields because trackPaymentEvent reads their displayed text when proceed is tapped;
     * only createOrderSummaryDialog assigns them, so they stay null for every other dialog type.
     */
    TextView packageNameView, totalAmountView;
    /**
     * Id of the chosen recording option, equal to that option's position in the comma-separated
     * msg3 list; it stays -1 when msg3 is blank, and then the confirm button reports only action
     * 1, without an option id.
     */
    int selectedRadioId = -1;
    PaymentService.PaymentCallback<PackagePreInfo> packageInfoCallback = new PaymentService.PaymentCallback<PackagePreInfo>() {
        @Override
        public void onSuccess(PackagePreInfo packagePreInfo) {

        }

        @Override
        public void onError(com.evberen.ottsdk.model.Error error) {

        }
    };
    /**
     * Adapter for the package info list; a new one is created each time createPackageInfoDialog
     * runs.
     */
    private PaymentsFragment.CategoryAdapter packageInfoAdapter;
    /**
     * Guards the help link in the order summary: a tap clears it and helpReenableTask sets it back
     * one second later, so taps within that second are ignored and at most one help page opens per
     * second.
     */
    private boolean helpEnabled = true;
    /**
     * Created with no Looper argument, so it posts to the thread that constructs the fragment; it
     * only runs helpReenableTask.
     */
    private Handler handler = new Handler();
    private Runnable helpReenableTask = new Runnable() {
        @Override
        public void run() {
            helpEnabled = true;
        }
    };

    /**
     * Copy of the package content list from the last newPackageDialog call;
     * createPackageInfoDialog notifies its adapter only when this list has entries.
     */
    private static List<AvailableContent.PackageContent> packageContentList = new ArrayList<>();

    /**
     * Required by the fragment framework to re-create the fragment; it sets nothing, so all
     * configuration comes from the static fields the factories fill.
     */
    public MultiDialogFragment() {
    }

    /**
     * Code that the player screen dialog's cancel button reports: 1 when the button carries the
     * label2 text and the close icon is shown, 2 when it carries the label3 text; it stays -1 when
     * neither label is given, and then the button is hidden.
     */
    int actionCode = -1;
    /**
     * Builds the full-width notice for PLAYER_ACTIVE_SCREEN_DIALOG on the registration success
     * layout. Every key is optional: a missing or blank value hides the matching view instead of
     * showing empty text, so the set of visible buttons depends entirely on which labels the
     * caller put in the map.
     */
    private Dialog createPlayerActiveScreenDialog() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Multiplying by 1 keeps the full screen width, e.g. a screen 1080 px wide gives a window
        // 1080 px wide with height fitted to the content.
        double i = metrics.widthPixels * 1;
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.registration_success_popup);
        dialog.getWindow().setLayout((int) i, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Called on the fragment, so the back key and taps outside do not close the dialog; only
        // its buttons and the close icon end it.
        setCancelable(false);

        String dialogTitle = "";
        String dialogSubtitle = "";
        String dialogCancelLabel = "";
        String dialogContinueLabel = "";
        String closeButnLabel = "";
        TextView title = (TextView) dialog.findViewById(R.id.success_header_text); //Dialog title text view
        TextView dialogDescription = (TextView) dialog.findViewById(R.id.free_trail_text);
        ImageView closeImage = (ImageView) dialog.findViewById(R.id.closeimg);
        Button dialogOkButton = (Button) dialog.findViewById(R.id.start_watching);
        Button dialogCancelButton = (Button) dialog.findViewById(R.id.cancel_button);
        // Visible by default; the label branch below hides it only when neither label2 nor label3
        // has text.
        dialogCancelButton.setVisibility(View.VISIBLE);

        // Each key is read only if present, so an absent key leaves its label as the empty string
        // set above instead of failing in toString.
        if (dialogParams != null && !dialogParams.isEmpty()) {
            if (dialogParams.containsKey(DialogExtraKeys.dialogTitleKey))
                dialogTitle = dialogParams.get(DialogExtraKeys.dialogTitleKey).toString();

            if (dialogParams.containsKey(DialogExtraKeys.dialogMessageKey))
                dialogSubtitle = dialogParams.get(DialogExtraKeys.dialogMessageKey).toString();

            if (dialogParams.containsKey(DialogExtraKeys.dialogButtonLabel1Key))
                dialogContinueLabel = dialogParams.get(DialogExtraKeys.dialogButtonLabel1Key).toString();

            if (dialogParams.containsKey(DialogExtraKeys.dialogButtonLabel2Key))
                closeButnLabel = dialogParams.get(DialogExtraKeys.dialogButtonLabel2Key).toString();

            if (dialogParams.containsKey(DialogExtraKeys.dialogButtonLabel3Key))
                dialogCancelLabel = dialogParams.get(DialogExtraKeys.dialogButtonLabel3Key).toString();
        }

        title.setText(dialogTitle);
        // A blank subtitle removes the description view entirely, so the layout closes up around
        // the title.
        if (dialogSubtitle == null || dialogSubtitle.trim().length() <= 0) {
            dialogDescription.setVisibility(View.GONE);
        } else {
            dialogDescription.setText(dialogSubtitle);
            dialogDescription.setVisibility(View.VISIBLE);
        }


        // With no label1 text the OK button is hidden rather than shown with the layout's default
        // text.
        if (dialogContinueLabel.trim().length() <= 0) {
            dialogOkButton.setVisibility(View.GONE);
        } else {
            dialogOkButton.setText(dialogContinueLabel);
            dialogOkButton.setVisibility(View.VISIBLE);
        }

        // label2 takes priority over label3: with both present the button shows label2, the close
        // icon appears and the code is 1. For example, with label2 absent and label3 set to
        // Cancel, the button reads Cancel, the close icon is hidden and the code is 2.
        if (closeButnLabel.trim().length() > 0) {
            dialogCancelButton.setText(closeButnLabel);
            closeImage.setVisibility(View.VISIBLE);
            actionCode = 1;
        } else if (dialogCancelLabel.trim().length() > 0) {
            dialogCancelButton.setText(dialogCancelLabel);
            closeImage.setVisibility(View.GONE);
            actionCode = 2;
        } else {
            dialogCancelButton.setVisibility(View.GONE);
        }

        // The OK button reports code 2, the same code as the cancel button in its label3 form and
        // as the close icon below.
        dialogOkButton.setOnClickListener(v -> {
            // dismiss() on the fragment also dismisses the Dialog it owns, so the callback runs
            // after the dialog has begun closing.
            dismiss();
            if (listener != null)
                listener.onDialogAction(true, 2);
        });

        // actionCode is read when the button is tapped, after the label branch above has set it.
        dialogCancelButton.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onDialogAction(true, actionCode);
            }
        });

        closeImage.setOnClickListener(view -> {
            dismiss();
            if (listener != null) {
                listener.onDialogAction(true, 2);
            }
        });

        return dialog;
    }

    /*Registration success dialog*/
    private Dialog createRegistrationSuccessDialog() {

        // Serves both REGISTRATION_SUCCESS_DIALOG and SETTINGS_ACTIVE_SCREEN_DIALOG. The message
        // key fills the header and the label1 key fills the button; both keys are read without a
        // presence check, so the caller must supply them. The button reports 1 and the close icon
        // reports 0.
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.registration_success_popup);
        setCancelable(false);

        String dialogTitle;
        String dialogOkLabel;
        TextView title = (TextView) dialog.findViewById(R.id.success_header_text); //Dialog title text view
        TextView free_trail = dialog.findViewById(R.id.free_trail_text);

        dialogTitle = dialogParams.get(DialogExtraKeys.dialogMessageKey).toString();
        dialogOkLabel = dialogParams.get(DialogExtraKeys.dialogButtonLabel1Key).toString();

        title.setText(dialogTitle);

        ImageView close = dialog.findViewById(R.id.closeimg);
        Button dialogOkayButton = (Button) dialog.findViewById(R.id.start_watching);
        dialogOkayButton.setText(dialogOkLabel);
        // Adds the dimen35dp dimension as left and right padding on the OK button, converted to
        // whole pixels by the int cast.
        dialogOkayButton.setPadding((int) getResources().getDimension(R.dimen.dimen35dp), 0, (int) getResources().getDimension(R.dimen.dimen35dp), 0);

        dialogOkayButton.setOnClickListener(v -> {
            dismiss();
            if (listener != null)
                listener.onDialogAction(true, 1);
        });

        close.setOnClickListener(v -> {
            dismiss();
            if (listener != null)
                listener.onDialogAction(true, 0);
        });

        return dialog;
    }

    /**
     * Confirmation on the two-button delink layout. The message, label1 and label2 keys are all
     * read without checks. label1 goes on the inactive button, which only dismisses with no
     * callback, and label2 on the active button, which reports 1.
     */
    private Dialog createRemoveSavedCardDialog() {
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delink_device_dialog);

        String dialogTitle;
        TextView title = (TextView) dialog.findViewById(R.id.delink_confirmation_text1); //Dialog title text view
        TextView message = (TextView) dialog.findViewById(R.id.delink_confirmation_text2); //Dialog Message text view

        dialogTitle = dialogParams.get(DialogExtraKeys.dialogMessageKey).toString();
        Spannable wordtoSpan = new SpannableString((CharSequence) dialogTitle);
        // A coloured span starts at the first XXX in the message and covers 19 characters; a
        // message without XXX is shown in the default colour.
        if (dialogTitle.contains("XXX")) {
            int index = wordtoSpan.toString().indexOf("XXX");
            wordtoSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.cc_number_text_color)), index, index + 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        title.setText(wordtoSpan);
        // The whole message goes in the title view, so the second text view is hidden.
        message.setVisibility(View.GONE);
        Button inactiveOkButton = (Button) dialog.findViewById(R.id.inactive_button);
        Button activeOkButton = (Button) dialog.findViewById(R.id.active_button); //Ok Button from Dialog

        inactiveOkButton.setText(dialogParams.get(DialogExtraKeys.dialogButtonLabel1Key).toString());
        activeOkButton.setText(dialogParams.get(DialogExtraKeys.dialogButtonLabel2Key).toString());

        activeOkButton.setOnClickListener(v -> {
            dismiss();
            if (listener != null)
                listener.onDialogAction(true, 1);
        });

        // Dismisses without calling the listener, so the caller gets no callback for this choice.
        inactiveOkButton.setOnClickListener(v -> {
            dismiss();
        });
        return dialog;
    }

    /**
     * Reads msg1, msg2 and forceupdate only when a map was given; forceupdate must hold a Boolean,
     * since the cast unboxes it. Update reports 1 and cancel reports 0.
     */
    private Dialog createAppUpdateDialog() {
        String dialogTitle = "";
        String dialogMessage = "";
        boolean forceUpdate = false;
        if (dialogParams != null) {
            dialogMessage = dialogParams.get("msg2").toString();
            dialogTitle = dialogParams.get("msg1").toString();
            forceUpdate = (Boolean) dialogParams.get("forceupdate");
        }
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.appudate_dialog);

        // Cancelling is disabled both on the fragment and for outside taps, so only the two
        // buttons can close this dialog.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        TextView title = (TextView) dialog.findViewById(R.id.appupdate_confirmation_text1); //Dialog title text view
        TextView message = (TextView) dialog.findViewById(R.id.appupdate_confirmation_text2); //Dialog Message text view

        title.setText(dialogTitle);
        message.setText(dialogMessage);
        Button cancleButton = (Button) dialog.findViewById(R.id.cancel_button);
        Button updateButton = (Button) dialog.findViewById(R.id.update_button);

        // With a forced update the cancel button is removed; because cancelling is disabled above,
        // the update button (code 1) becomes the only way out.
        if (forceUpdate) {
            cancleButton.setVisibility(View.GONE);
        }

        updateButton.setOnClickListener(v -> {
            dismiss();
            if (listener != null)
                listener.onDialogAction(true, 1);
        });

        cancleButton.setOnClickListener(v -> {
            dismiss();
            if (listener != null)
                listener.onDialogAction(true, 0);
        });
        return dialog;
    }

    /**
     * Takes every text from the SDK session's cancel-flow metadata rather than from dialogParams.
     * Each null or blank field falls back to a string resource; for example, an empty alert title
     * shows cancel_subscription_popup_title and an empty confirm title shows proceed. Proceed
     * reports 1 and cancel reports 0.
     */
    private Dialog createCancelSubscriptionDialog() {
        CancelFlowMetaInfo cancelInfo = OttSdk.getInstance().getSessionStore().getCancelFlowMetaInfo2();

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The window is 90% of the screen width, e.g. 1080 px gives 972 px after the int cast.
        double i = metrics.widthPixels * 0.90;

        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delink_device_dialog);
        dialog.getWindow().setLayout((int) i, WindowManager.LayoutParams.WRAP_CONTENT);
        // Only outside taps are blocked; setCancelable is not called in this builder, so
        // cancelling by the back key is left at its default.
        dialog.setCanceledOnTouchOutside(false);

        TextView title = (TextView) dialog.findViewById(R.id.delink_confirmation_text1); //Dialog title text view
        TextView message = (TextView) dialog.findViewById(R.id.delink_confirmation_text2); //Dialog Message text view

        if (cancelInfo.getAlertTitle() != null && cancelInfo.getAlertTitle().trim().length() > 0)
            title.setText(cancelInfo.getAlertTitle().trim());
        else
            title.setText(getActivity().getResources().getString(R.string.cancel_subscription_popup_title));

        // The message view is shown only for a non-blank alert message, and the trimmed text is
        // used.
        if (cancelInfo.getAlertMessage() != null && cancelInfo.getAlertMessage().trim().length() > 0) {
            message.setText(cancelInfo.getAlertMessage().trim());
            message.setVisibility(View.VISIBLE);
        } else
            message.setVisibility(View.GONE);

        Button inactiveOkButton = (Button) dialog.findViewById(R.id.inactive_button);
        Button activeOkButton = (Button) dialog.findViewById(R.id.active_button); //Ok Button from Dialog

        String cancelLabel;
        String continueLabel;
        if (cancelInfo.getCancelButtonTitle() != null && cancelInfo.getCancelButtonTitle().trim().length() > 0)
            cancelLabel = cancelInfo.getCancelButtonTitle().trim();
        else
            cancelLabel = getActivity().getResources().getString(R.string.cancel);

        if (cancelInfo.getConfirmButtonTitle() != null && cancelInfo.getConfirmButtonTitle().trim().length() > 0)
            continueLabel = cancelInfo.getConfirmButtonTitle().trim();
        else
            continueLabel = getActivity().getResources().getString(R.string.proceed);

        inactiveOkButton.setText(cancelLabel);
        activeOkButton.setText(continueLabel);

        activeOkButton.setOnClickListener(v -> {
            dismiss();
            if (listener != null)
                listener.onDialogAction(true, 1);
        });

        inactiveOkButton.setOnClickListener(v -> {
            dismiss();
            if (listener != null)
                listener.onDialogAction(true, 0);
        });

        return dialog;
    }

    /**
     * The built-in title applies only when no map was passed; with a map, msg1 is read without a
     * check. The hard-coded Yes button reports 1 and No reports 0, and cancelling is disabled.
     */
    private Dialog createContinueLogoutDialog() {
        String dialogTitle = "Do you want to Continue Watching";
        if (dialogParams != null)
            dialogTitle = dialogParams.get("msg1").toString();

        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delink_device_dialog);
        setCancelable(false);

        TextView title = (TextView) dialog.findViewById(R.id.delink_confirmation_text1); //Dialog title text view
        TextView message = (TextView) dialog.findViewById(R.id.delink_confirmation_text2); //Dialog Message text view
        message.setVisibility(View.GONE);
        title.setText(dialogTitle);

        Button noButton = (Button) dialog.findViewById(R.id.inactive_button);
        Button yesButton = (Button) dialog.findViewById(R.id.active_button);

        noButton.setText("No");
        yesButton.setText("Yes");

        yesButton.setOnClickListener(v -> {
            dismiss();
            if (listener != null)
                listener.onDialogAction(true, 1);
        });

        noButton.setOnClickListener(v -> {
            dismiss();
            if (listener != null)
                listener.onDialogAction(true, 0);
        });
        return dialog;
    }

    /**
     * msg1 is read without a check and becomes the title. The start over label sits on the
     * inactive button and reports 0; the resume label sits on the active button and reports 1.
     */
    private Dialog createContinueWatchingDialog() {
        String dialogTitle = dialogParams.get("msg1").toString();
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delink_device_dialog);
        setCancelable(false);

        TextView title = (TextView) dialog.findViewById(R.id.delink_confirmation_text1); //Dialog title text view
        TextView message = (TextView) dialog.findViewById(R.id.delink_confirmation_text2); //Dialog Message text view
        message.setVisibility(View.GONE);
        title.setText(dialogTitle);

        Button inactiveCancelButton = (Button) dialog.findViewById(R.id.inactive_button);
        Button activeOkButton = (Button) dialog.findViewById(R.id.active_button); //Ok Button from Dialog

        inactiveCancelButton.setText(getActivity().getResources().getString(R.string.startover));
        activeOkButton.setText(getActivity().getResources().getString(R.string.resume));

        activeOkButton.setOnClickListener(v -> {
            dismiss();
            if (listener != null)
                listener.onDialogAction(true, 1);
        });

        inactiveCancelButton.setOnClickListener(v -> {
            dismiss();
            if (listener != null)
                listener.onDialogAction(true, 0);
        });
        return dialog;
    }

    /**
     * Shows a searchable list of countries in a window 90% wide and 80% tall, e.g. a 1080×1920
     * screen gives 972×1536. Tapping a row reports that country's index in countryList as the
     * action code.
     */
    private Dialog createCountriesDialog() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = (int) (metrics.widthPixels * 0.90);
        int height = (int) (metrics.heightPixels * 0.80);
        // Cleared first so that opening the dialog again does not append a second copy of every
        // country.
        countryList.clear();

        // Prefers the app-wide cache; otherwise it uses the SDK session list and copies it into
        // the cache, so later calls skip the session lookup. If both are empty the list stays
        // empty and the dialog shows no rows.
        if (OTTApplication.countries != null && OTTApplication.countries.size() > 0)
            countryList.addAll(OTTApplication.countries);
        else if (OttSdk.getInstance().getSessionStore().getCountriesList() != null && OttSdk.getInstance().getSessionStore().getCountriesList().size() > 0) {
            countryList.addAll(OttSdk.getInstance().getSessionStore().getCountriesList());
            OTTApplication.countries.clear();
            OTTApplication.countries.addAll(countryList);
        }

        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.title_recyclerview);
        dialog.getWindow().setLayout(width, height);
        RecyclerView contentRecyclerView = (RecyclerView) dialog.findViewById(R.id.fragment_recycler_view);
        contentRecyclerView.setVisibility(View.VISIBLE);

        ContentListAdapter contentListAdapter = new ContentListAdapter(getActivity(), ScreenType.SHOW_COUNTRIES, countryList);
        contentRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        contentRecyclerView.setAdapter(contentListAdapter);
        contentListAdapter.setItemClickListener(new PackageActionListener() {
            @Override
            public void onItemClick(int adapterPosition, Object item) {
                if (listener != null)
                    listener.onDialogAction(true, indexOfCountry(item));
                // Unlike most of the builders, this one calls the listener before dismissing.
                dismiss();
            }

            @Override
            public void onItemSelected(int adapterPosition, Object item) {
            }
        });

        EditText searchEditText = (EditText) dialog.findViewById(R.id.search);
        searchEditText.setVisibility(View.VISIBLE);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The filter runs here and again in afterTextChanged, so each edit triggers two
                // filter passes with the same text.
                contentListAdapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                contentListAdapter.getFilter().filter(s.toString());
            }
        });

        return dialog;
    }

    /**
     * msg1 becomes the title and msg2 the message; both are read without checks. The cancel button
     * only dismisses, and the delink button reports 1. No cancel settings are changed, so the
     * framework defaults apply.
     */
    private Dialog createDelinkDeviceDialog() {
        String dialogTitle;
        String dialogMessage;
        dialogMessage = dialogParams.get("msg2").toString();
        dialogTitle = dialogParams.get("msg1").toString();
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delink_device_dialog);

        TextView title = (TextView) dialog.findViewById(R.id.delink_confirmation_text1); //Dialog title text view
        TextView message = (TextView) dialog.findViewById(R.id.delink_confirmation_text2); //Dialog Message text view

        title.setText(dialogTitle);
        message.setText(dialogMessage);

        Button inactiveOkButton = (Button) dialog.findViewById(R.id.inactive_button);
        Button activeOkButton = (Button) dialog.findViewById(R.id.active_button); //Ok Button from Dialog
        inactiveOkButton.setText(getActivity().getResources().getString(R.string.cancel));
        activeOkButton.setText(getActivity().getResources().getString(R.string.delink));

        activeOkButton.setOnClickListener(v -> {
            dismiss();
            if (listener != null)
                listener.onDialogAction(true, 1);
        });

        inactiveOkButton.setOnClickListener(v -> {
            dismiss();
        });

        return dialog;
    }

    /**
     * Not cancelable; the title and message keys are read without checks. The sign-in button
     * reports 0 first and then dismisses 50 ms later through a new Handler, so the callback runs
     * while the dialog is still showing.
     */
    private Dialog createForgotPasswordDialog() {
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.forgot_pwd_via_web_popup);
        setCancelable(false);

        TextView title = (TextView) dialog.findViewById(R.id.title_text);
        TextView message = (TextView) dialog.findViewById(R.id.msg_text);
        Button goto_signIn = (Button) dialog.findViewById(R.id.goto_signin);

        title.setText(dialogParams.get(DialogExtraKeys.dialogTitleKey).toString());
        message.setText(dialogParams.get(DialogExtraKeys.dialogMessageKey).toString());

        goto_signIn.setOnClickListener(v -> {
            if (listener != null)
                listener.onDialogAction(true, 0);
            // Created inside a click handler, which runs on the main thread, so the delayed
            // dismiss is posted to the main thread as well.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();

                }
            }, 50);
        });

        return dialog;
    }

    /**
     * Uses msg1 as the title, read without a check, in a window 85% of the screen width, e.g. 1080
     * px gives 918 px. The Stay button and the close icon report 0, and Leave reports 1.
     */
    private Dialog createLeavePageDialog() {
        String dialogTitle;
        dialogTitle = dialogParams.get("msg1").toString();

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        double width = metrics.widthPixels * 0.85;
        int height = metrics.heightPixels;

        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delink_device_dialog);
        dialog.getWindow().setLayout((int) width, ViewGroup.LayoutParams.WRAP_CONTENT);
        setCancelable(false);

        TextView title = (TextView) dialog.findViewById(R.id.delink_confirmation_text1); //Dialog title text view
        TextView message = (TextView) dialog.findViewById(R.id.delink_confirmation_text2); //Dialog Message text view
        ImageView close = (ImageView) dialog.findViewById(R.id.closeimg);
        close.setVisibility(View.VISIBLE);
        message.setVisibility(View.GONE);

        title.setText(dialogTitle);

        Button noButton = (Button) dialog.findViewById(R.id.inactive_button); //no Button from Dialog
        Button yesButton = (Button) dialog.findViewById(R.id.active_button);

        noButton.setText("Stay");
        yesButton.setText("Leave");

        yesButton.setOnClickListener(v -> {
            dismiss();
            if (listener != null)
                listener.onDialogAction(true, 1);
        });

        noButton.setOnClickListener(v -> {
            dismiss();
            if (listener != null)
                listener.onDialogAction(true, 0);
        });

        close.setOnClickListener(v -> {
            dismiss();
            if (listener != null)
                listener.onDialogAction(true, 0);
        });

        return dialog;
    }

    /**
     * Fills the title and message keys, both read without checks; the single TextView acting as a
     * button reports 0. No cancel settings are changed here.
     */
    private Dialog createMessageDialog() {
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_msg);

        TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
        TextView message = (TextView) dialog.findViewById(R.id.dialog_msg);
        TextView okButton = (TextView) dialog.findViewById(R.id.dialog_right_btn_neutral);
        title.setText(dialogParams.get(DialogExtraKeys.dialogTitleKey).toString());
        message.setText(dialogParams.get(DialogExtraKeys.dialogMessageKey).toString());

        okButton.setOnClickListener(view -> {
            dismiss();
            if (listener != null)
                listener.onDialogAction(true, 0);
        });

        return dialog;
    }

    /**
     * Every key is optional, and a missing one leaves the layout's own text. button1 labels the no
     * button (code 0) and button2 labels the yes button (code 1); cancelling is disabled both
     * ways, and the window is 90% of the screen width.
     */
    private Dialog createPermissionDialog() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        double width = metrics.widthPixels * 0.90;
        int height = metrics.heightPixels;

        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.cancel_subscription_popup_new);
        dialog.getWindow().setLayout((int) width, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);

        TextView header_title = (TextView) dialog.findViewById(R.id.headerTitle); //Dialog title text view
        TextView description_title = (TextView) dialog.findViewById(R.id.cancel_description); //Dialog Message text view

        Button noButton = (Button) dialog.findViewById(R.id.no); //Exit Button from Dialog
        Button yesButton = (Button) dialog.findViewById(R.id.yes);

        if (dialogParams != null && dialogParams.size() > 0) {
            if (dialogParams.containsKey("msg1"))
                header_title.setText(dialogParams.get("msg1").toString());

            if (dialogParams.containsKey("msg2"))
                description_title.setText(dialogParams.get("msg2").toString());

            if (dialogParams.containsKey("button1"))
                noButton.setText(dialogParams.get("button1").toString());
            if (dialogParams.containsKey("button2"))
                yesButton.setText(dialogParams.get("button2").toString());
        }

        // The button backgrounds are replaced only while the fragment is attached to an activity
        // with resources.
        if (getActivity() != null && getActivity().getResources() != null) {
            noButton.setBackground(getActivity().getResources().getDrawable(R.drawable.us_action_background_subscribe));
            yesButton.setBackground(getActivity().getResources().getDrawable(R.drawable.action_background_tooltip_onfocus));
        }
        yesButton.setOnClickListener(v -> {
            dismiss();
            if (listener != null)
                listener.onDialogAction(true, 1);
        });

        noButton.setOnClickListener(v -> {
            dismiss();
            if (listener != null)
                listener.onDialogAction(true, 0);
        });

        return dialog;
    }

    /**
     * Reads msg1, msg2, msg3, time and title without checks. msg3 is a comma-separated list of
     * recording options, and each entry longer than one character after trimming becomes a radio
     * button whose id is its position in that list. Confirm reports 1, plus the chosen id once an
     * option list has been parsed; cancel reports 0.
     */
    private Dialog createRecordDialog() {
        String body, buttonText, timingsText, timeText, titleText;
        body = dialogParams.get("msg1").toString();
        buttonText = dialogParams.get("msg2").toString();
        timingsText = dialogParams.get("msg3").toString();
        timeText = dialogParams.get("time").toString();
        titleText = dialogParams.get("title").toString();

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        double width = metrics.widthPixels * 0.90;
        int height = metrics.heightPixels;

        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.recording_dialog);
        dialog.getWindow().setLayout((int) width, WindowManager.LayoutParams.WRAP_CONTENT);
        setCancelable(false);

        RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.record_radiogroup);
        radioGroup.setOrientation(RadioGroup.VERTICAL);
        TextView message = (TextView) dialog.findViewById(R.id.dialog_msg); //Dialog Message text view
        TextView title = dialog.findViewById(R.id.dialog_title);
        title.setText(titleText == null ? "" : titleText);

        TextView epg_event_record_options_title = (TextView) dialog.findViewById(R.id.epg_event_record_options_title);
        epg_event_record_options_title.setVisibility(View.GONE);

        LinearLayout recordLayout = (LinearLayout) dialog.findViewById(R.id.record_options_layout);
        recordLayout.setVisibility(View.GONE);

        message.setText(body);
        Button cancelButton = (Button) dialog.findViewById(R.id.cancel_button); //Exit Button from Dialog
        Button menuOptionselect = (Button) dialog.findViewById(R.id.confirm_button); //MenuSelect Button from Dialog
        cancelButton.setText(getActivity().getResources().getString(R.string.cancel));

        // msg2 equal to record in any letter case gives the confirm label; any other value takes
        // its label from AppUtils.getRecordButtonText(41).
        if (buttonText.equalsIgnoreCase("record")) {
            menuOptionselect.setText(getActivity().getResources().getString(R.string.confirm));
        } else {
            menuOptionselect.setText(AppUtils.getRecordButtonText(41));
        }

        menuOptionselect.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                // selectedRadioId is negative only when msg3 was blank, because parsing a
                // non-blank list sets it to 0 before any button is built.
                if (selectedRadioId < 0)
                    listener.onDialogAction(true, 1);
                else
                    listener.onDialogAction(true, 1, selectedRadioId);
            }
        });

        cancelButton.setOnClickListener(v -> {
            dismiss();
            if (listener != null)
                listener.onDialogAction(true, 0);
        });

        String timings = timingsText;

        String[] timingsList = null;
        // For example, msg3 "a1,b2,c" splits into three entries; "c" has length 1 and is skipped,
        // so buttons with ids 0 and 1 are added. A value without a comma becomes a one-entry
        // array.
        if (timings != null && timings.trim().length() > 0) {
            if (timings.contains(","))
                timingsList = timings.split(",");
            else
                timingsList = new String[]{timings};

            if (timingsList != null && timingsList.length > 0) {
                int listSize = timingsList.length;
                // Preselects position 0, matching the radioGroup.check(0) call after the loop.
                selectedRadioId = 0;
                for (int i = 0; i < listSize; i++) {
                    if (timingsList[i] != null && timingsList[i].trim().length() > 1) {

                        LinearLayout view = (LinearLayout) View.inflate(getActivity(), R.layout.record_radio_item, null);

                        RadioButton radioButton = view.findViewById(R.id.subpack_radio_select);
                        // The id equals the index in timingsList, and that index is what
                        // selectedRadioId reports to the listener.
                        radioButton.setId(i);

                        // Passes the option, the time value and a mode flag (1 when msg2 is
                        // record, else 0) to AppUtils.getRecordOptionText for the label.
                        radioButton.setText(AppUtils.getRecordOptionText(timingsList[i], timeText, buttonText.equalsIgnoreCase("record") ? 1 : 0));

                        radioButton.setPadding(0, 20, 0, 20);
                        radioButton.setTextColor(getActivity().getResources().getColor(R.color.black));
                        // Each radio sits inside an inflated LinearLayout rather than directly in
                        // the RadioGroup, and RadioGroup manages checked state only for its direct
                        // RadioButton children, so the click walks two parents up to the group,
                        // checks this id and records it.
                        radioButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (view.getParent().getParent() instanceof RadioGroup) {
                                    RadioGroup rgp = ((RadioGroup) view.getParent().getParent());
                                    rgp.check(view.getId());
                                }
                                selectedRadioId = view.getId();
                            }
                        });

                        // The tag keeps the raw option text next to the formatted label.
                        radioButton.setTag(timingsList[i]);
                        radioGroup.addView(view);
                    }
                }

                try {
                    // The options title and layout, hidden earlier, are shown only when at least
                    // one radio row was added.
                    if (radioGroup != null && radioGroup.getChildCount() > 0) {
                        radioGroup.check(0);
                        epg_event_record_options_title.setVisibility(View.VISIBLE);
                        recordLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception exception) {
                }
            }
        }

        return dialog;
    }

    /**
     * The built-in title applies only without a map; with one, msg1 is read without a check. The
     * window is 95% of the screen width, e.g. 1080 px gives 1026 px. Yes reports 1, No reports 0,
     * and the close icon only dismisses.
     */
    private Dialog createContinueRemoveDialog() {
        String dialogTitle = "Remove from Continue Watching?";
        if (dialogParams != null)
            dialogTitle = dialogParams.get("msg1").toString();

        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delink_device_dialog);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        double width = metrics.widthPixels * 0.95;
        int height = metrics.heightPixels;

        dialog.getWindow().setLayout((int) width, WindowManager.LayoutParams.WRAP_CONTENT);
        setCancelable(false);

        TextView title = (TextView) dialog.findViewById(R.id.delink_confirmation_text1); //Dialog title text view
        TextView message = (TextView) dialog.findViewById(R.id.delink_confirmation_text2); //Dialog Message text view
        ImageView close = (ImageView) dialog.findViewById(R.id.closeimg);

        close.setImageDrawable(this.getActivity().getResources().getDrawable(R.drawable.ic_close));
        close.setVisibility(View.VISIBLE);
        message.setVisibility(View.GONE);

        title.setText(dialogTitle);
        // The view ids are used in reverse of the other builders: the inactive_button view becomes
        // Yes and active_button becomes No, with the backgrounds swapped to match.
        Button yesButton = (Button) dialog.findViewById(R.id.inactive_button);
        Button noButton = (Button) dialog.findViewById(R.id.active_button);

        yesButton.setText("Yes");
        yesButton.setBackground(this.getActivity().getResources().getDrawable(R.drawable.us_action_background_onfocus));
        noButton.setText("No");
        noButton.setBackground(this.getActivity().getResources().getDrawable(R.drawable.us_action_background_offfocus));
        yesButton.setOnClickListener(v -> {
            dismiss();
            if (listener != null)
                listener.onDialogAction(true, 1);
        });

        noButton.setOnClickListener(v -> {
            dismiss();
            if (listener != null)
                listener.onDialogAction(true, 0);
        });

        close.setOnClickListener(view -> {
            dismiss();
        });

        return dialog;
    }

    /**
     * Reads the msg key without a check; OK reports 0. This builder does not request
     * FEATURE_NO_TITLE, unlike the others, and sets the cancel flags on the Dialog itself.
     */
    private Dialog createSessionExpiredDialog() {
        dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.sessionexpired_view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        TextView message = (TextView) dialog.findViewById(R.id.dialog_msg);
        TextView okButton = (TextView) dialog.findViewById(R.id.dialog_right_btn_neutral);
        message.setText(dialogParams.get("msg").toString());

        okButton.setOnClickListener(view -> {
            dismiss();
            if (listener != null)
                listener.onDialogAction(true, 0);
        });
        return dialog;
    }

    /**
     * With a non-empty map it fills the title and description, hides the title when msg1 is blank,
     * and wires start over to report 1 and cancel to report 0. With no map or an empty one it
     * enables cancelling and calls dismiss on the new Dialog before returning it, so no buttons
     * are wired.
     */
    private Dialog createStartOverDialog() {
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.startover_dialog);
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        String dialogTitle = "";
        String dialogSubtitle = "";
        if (dialogParams != null && dialogParams.size() > 0) {
            if (dialogParams.containsKey("msg1"))
                dialogTitle = dialogParams.get("msg1").toString();

            if (dialogParams.containsKey("msg2"))
                dialogSubtitle = dialogParams.get("msg2").toString();

            TextView title = (TextView) dialog.findViewById(R.id.startover_dialog_title);
            TextView description = (TextView) dialog.findViewById(R.id.startover_dialog_description);

            if (dialogTitle != null && dialogTitle.trim().length() > 0)
                title.setText(dialogTitle);
            else
                title.setVisibility(View.GONE);
            description.setText(dialogSubtitle);

            Button cancel = (Button) dialog.findViewById(R.id.startover_cancel_button);
            Button startOver = (Button) dialog.findViewById(R.id.startover_button);

            startOver.setOnClickListener(v -> {
                dismiss();
                if (listener != null)
                    listener.onDialogAction(true, 1);
            });

            cancel.setOnClickListener(v -> {
                dismiss();
                if (listener != null)
                    listener.onDialogAction(true, 0);
            });
        } else {
            setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.dismiss();
        }

        return dialog;
    }

    /**
     * msg1 goes into the second text view and msg2 into the third; both are read without checks.
     * The active button reports 1, while the inactive button and the close icon only dismiss. The
     * window is 95% of the screen width.
     */
    private Dialog createUpdateCardDialog() {
        String title, mainTitle;
        mainTitle = dialogParams.get("msg2").toString();
        title = dialogParams.get("msg1").toString();
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.update_card_confirmation_dialog);

        TextView update_card_confirmation_text2 = (TextView) dialog.findViewById(R.id.card_confirmation_text2); //Dialog title text view
        TextView update_card_confirmation_text3 = (TextView) dialog.findViewById(R.id.card_confirmation_text3); //Dialog Message text view

        update_card_confirmation_text2.setText(title);
        update_card_confirmation_text3.setText(mainTitle);

        Button inactiveOkButton = (Button) dialog.findViewById(R.id.inactive_button);
        Button activeOkButton = (Button) dialog.findViewById(R.id.active_button); //Ok Button from Dialog
        ImageView closeImg = (ImageView) dialog.findViewById(R.id.closeimg);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        double width = metrics.widthPixels * 0.95;
        int height = metrics.heightPixels;
        dialog.getWindow().setLayout((int) width, WindowManager.LayoutParams.WRAP_CONTENT);

        activeOkButton.setOnClickListener(v -> {
            dismiss();
            if (listener != null)
                listener.onDialogAction(true, 1);
        });

        closeImg.setOnClickListener(v -> {
            dismiss();
        });

        inactiveOkButton.setOnClickListener(v -> {
            dismiss();
        });

        return dialog;
    }

    /**
     * The title and subtitle keys are read without checks, and a blank value keeps the layout's
     * own text. The no button dismisses only the Dialog, with no callback; the yes button
     * dismisses the fragment and reports 1. Taps outside close the dialog.
     */
    private Dialog createChangePlanDialog() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        double i = metrics.widthPixels * 0.90;

        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.cancel_subscription_popup);
        dialog.getWindow().setLayout((int) i, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(true);

        Button noButton = (Button) dialog.findViewById(R.id.cancel_button); //Exit Button from Dialog
        Button yesButton = (Button) dialog.findViewById(R.id.update_button);
        String header = dialogParams.get(DialogExtraKeys.dialogTitleKey).toString();
        String description = dialogParams.get(DialogExtraKeys.dialogSubtitleKey).toString();

        TextView header_title = (TextView) dialog.findViewById(R.id.headerTitle); //Dialog title text view
        TextView description_title = (TextView) dialog.findViewById(R.id.cancel_description); //Dialog Message text view
        if (header.trim().length() > 0)
            header_title.setText(header);

        if (description.trim().length() > 0)
            description_title.setText(description);
        Button exitButton = (Button) dialog.findViewById(R.id.no); //Exit Button from Dialog
        Button menuOptionselect = (Button) dialog.findViewById(R.id.yes); //MenuSelect Button from Dialog

        exitButton.setOnClickListener(view1 -> {
            if (dialog != null)
                dialog.dismiss();
        });

        menuOptionselect.setOnClickListener(v -> {
            dismiss();
            if (listener != null)
                listener.onDialogAction(true, 1);
        });

        return dialog;
    }

    /**
     * Full-screen order summary. With a map it requires packages, gateway, duration, packageType
     * and PaymentType, while userPaymentId, zip_code and signupFlow are optional. It sends a
     * package pre-info request to the SDK, and the proceed button records an analytics event and
     * then reports 1 without dismissing. Without a map, proceed gets no click listener.
     */
    private Dialog createOrderSummaryDialog() {
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.new_order_summary_page);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCanceledOnTouchOutside(true);

        String gateway = "";
        String packages = "";
        String zipCode = "";
        String userPaymentId = "";
        boolean signUpFlow = false;

        packageNameView = dialog.findViewById(R.id.package_name);
        TextView priceView = dialog.findViewById(R.id.package_price);
        TextView discountView = dialog.findViewById(R.id.package_discount);
        TextView originalPriceView = dialog.findViewById(R.id.discount_price);
        TextView subtotalAmountView = dialog.findViewById(R.id.subtotal_price);
        TextView taxView = dialog.findViewById(R.id.tax_price);
        totalAmountView = dialog.findViewById(R.id.total_amount);

        TextView helpView = dialog.findViewById(R.id.help);
        helpView.setOnClickListener(view -> {
            if (helpEnabled) {
                helpEnabled = false;
                handler.postDelayed(helpReenableTask, 1000);
                // Opens the help page only when a help URL is configured; a blank URL makes the
                // tap do nothing apart from starting the one-second guard.
                if (AppConfig.helpPageUrl.trim().length() > 0)
                    FragmentNavigator.openWebViewWithTitle(getActivity(), BundleKeys.navHelp, AppConfig.helpPageUrl, getResources().getString(R.string.help_center), BundleKeys.helpTitleKey);
            }
        });

        Button proceedButton = dialog.findViewById(R.id.action_proceed);
        ProgressBar progressBar = dialog.findViewById(R.id.progressBar);

        if (dialogParams != null && !dialogParams.isEmpty()) {
            packages = (dialogParams.get("packages").toString());
            gateway = (dialogParams.get("gateway").toString());
            String duration = dialogParams.get("duration").toString();
            String packageType = dialogParams.get("packageType").toString();
            String paymentType = dialogParams.get("PaymentType").toString();

            if (dialogParams.containsKey("userPaymentId"))
                userPaymentId = (dialogParams.get("userPaymentId").toString());
            if (dialogParams.containsKey("zip_code"))
                zipCode = (dialogParams.get("zip_code").toString());
            if (dialogParams.containsKey("signupFlow"))
                signUpFlow = (boolean) dialogParams.get("signupFlow");

            // Initialises or fetches the SDK for the mobile device type; the request is skipped if
            // that returns null.
            OttSdk sdk = OttSdk.init(getActivity(), Device.MOBILE);
            if (sdk != null) {
                JSONObject packageInfoRequestBody = new JSONObject();
                try {
                    packageInfoRequestBody.put("gateway", gateway);
                    packageInfoRequestBody.put("packages", packages);
                    // zipCode and userPaymentId are added only when non-blank, so the request body
                    // always has gateway and packages, plus zero to two optional fields.
                    if (zipCode != null && zipCode.trim().length() > 0)
                        packageInfoRequestBody.put("zipCode", zipCode);

                    if (userPaymentId != null && userPaymentId.trim().length() > 0) {
                        packageInfoRequestBody.put("userPaymentId", userPaymentId);
                    }
                } catch (JSONException e) {
                    // A failed put leaves the body with the fields added so far, and the request
                    // is still sent.
                    e.printStackTrace();
                }

                sdk.getContentService().loadPackagePreInfo(packageInfoRequestBody, packageInfoCallback);
            }

            // Copied into a new local because gateway is reassigned above, and a lambda can
            // capture only effectively final locals.
            String finalGateway = gateway;
            proceedButton.setOnClickListener(v -> {
                // The analytics event is recorded before the listener is told, using the views'
                // text at tap time.
                trackPaymentEvent(AnalyticsManager.orderSummaryEvent, finalGateway, duration, packageType, paymentType);
                if (listener != null)
                    listener.onDialogAction(true, 1);
            });
        }

        return dialog;
    }

    /**
     * The title and subtitle keys are read without checks; label1 and label2 are optional, and
     * each button appears only with a non-blank label. The label2 button only closes the Dialog.
     * The label1 button reports 0 and closes at once when its text is ok in any case; any other
     * text reports 1 and closes after one second.
     */
    private Dialog createResubscribeDialog() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        double i = metrics.widthPixels * 0.90;

        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delink_device_dialog);
        dialog.getWindow().setLayout((int) i, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(false);

        String header = dialogParams.get(DialogExtraKeys.dialogTitleKey).toString();
        String description = dialogParams.get(DialogExtraKeys.dialogSubtitleKey).toString();
        String button1 = "";
        String button2 = "";

        if (dialogParams.containsKey(DialogExtraKeys.dialogButtonLabel1Key))
            button1 = dialogParams.get(DialogExtraKeys.dialogButtonLabel1Key).toString();
        if (dialogParams.containsKey(DialogExtraKeys.dialogButtonLabel2Key))
            button2 = dialogParams.get(DialogExtraKeys.dialogButtonLabel2Key).toString();

        TextView header_title = (TextView) dialog.findViewById(R.id.delink_confirmation_text1); //Dialog title text view
        TextView description_title = (TextView) dialog.findViewById(R.id.delink_confirmation_text2); //Dialog Message text view
        if (header.trim().length() > 0)
            header_title.setText(header);

        if (description.trim().length() > 0) {
            description_title.setText(description);
            description_title.setVisibility(View.VISIBLE);
        } else
            description_title.setVisibility(View.GONE);

        Button activeButton = (Button) dialog.findViewById(R.id.active_button);
        Button inactiveButton = (Button) dialog.findViewById(R.id.inactive_button);

        // Both buttons start hidden so that a missing label leaves no button showing the layout's
        // default text.
        activeButton.setVisibility(View.GONE);
        inactiveButton.setVisibility(View.GONE);

        if (button1 != null && button1.trim().length() > 0) {
            activeButton.setText(button1);
            activeButton.setVisibility(View.VISIBLE);
        }

        if (button2 != null && button2.trim().length() > 0) {
            inactiveButton.setText(button2);
            inactiveButton.setVisibility(View.VISIBLE);
        }
        inactiveButton.setOnClickListener(view1 -> {
            if (dialog != null) {
                dialog.dismiss();
            }
        });

        // Captured in a separate local so the lambda has an effectively final copy of the label1
        // text.
        String action = button1;
        activeButton.setOnClickListener(view -> {
            if (action == null || action.equalsIgnoreCase("ok")) {
                if (listener != null)
                    listener.onDialogAction(true, 0);
                if (dialog != null)
                    dialog.dismiss();
            } else {
                if (listener != null)
                    listener.onDialogAction(true, 1);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null)
                            dialog.dismiss();
                    }
                }, 1000);
            }
        });

        return dialog;
    }

    /**
     * Shows the TransactionHistory stored under the TransactionHistory key; without it the layout
     * keeps its default texts. Amounts are shown as value, space and currency, e.g. 9.99 USD. A
     * null tax hides the tax row, and a null total falls back to the plain amount.
     */
    private Dialog createTaxInfoDialog() {
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.tax_info_layout);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(true);

        TextView purchaseDate = dialog.findViewById(R.id.purchase_date);
        TextView packageNameText = dialog.findViewById(R.id.package_name);
        TextView priceView = dialog.findViewById(R.id.package_price);
        TextView taxPriceTextView = dialog.findViewById(R.id.tax_price_text);
        TextView taxView = dialog.findViewById(R.id.tax_price);
        // This local shadows the field of the same name, so the field used by trackPaymentEvent is
        // not changed.
        TextView totalAmountView = dialog.findViewById(R.id.total_amount);
        ImageView close = dialog.findViewById(R.id.close_button);
        taxView.setVisibility(View.VISIBLE);
        taxPriceTextView.setVisibility(View.VISIBLE);

        if (dialogParams != null && !dialogParams.isEmpty()) {
            if (dialogParams.containsKey("TransactionHistory")) {
                TransactionHistory transaction = (TransactionHistory) dialogParams.get("TransactionHistory");

                // The purchase time is turned into a string and formatted by DateUtils with the
                // pattern MM/dd/yy h:mm a.
                purchaseDate.setText(DateUtils.format(transaction.getPurchaseTime() + "", "MM/dd/yy h:mm a"));
                packageNameText.setText(transaction.getPackageName());
                String packageAmt = transaction.getAmount() + " " + transaction.getCurrency();
                priceView.setText(packageAmt);

                if (transaction.getTax() != null) {
                    String taxAmount = transaction.getTax() + " " + transaction.getCurrency();
                    taxView.setText(taxAmount);
                } else {
                    taxView.setVisibility(View.GONE);
                    taxPriceTextView.setVisibility(View.GONE);
                }

                if (transaction.getTotalAmount() != null) {
                    String totalAmount = transaction.getTotalAmount() + " " + transaction.getCurrency();
                    totalAmountView.setText(totalAmount);
                } else {
                    String totalAmount = transaction.getAmount() + " " + transaction.getCurrency();
                    totalAmountView.setText(totalAmount);
                }
            }
        }

        close.setOnClickListener(view -> {
            if (dialog != null)
                dialog.dismiss();
        });

        return dialog;
    }

    /**
     * Cancelable popup. msg1, msg2 and button1 are all optional; a title present recolours the
     * description to white80, a blank description hides it, and the button reports 0 and then
     * closes the Dialog. With no map or an empty one, dismiss is called on the new Dialog and
     * nothing is wired.
     */
    private Dialog createDescriptionDialog() {
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.subscription_popup_new);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(true);
        setCancelable(true);

        if (dialogParams != null && dialogParams.size() > 0) {
            String title = "";
            String description = "";
            String button1Label = "";

            if (dialogParams.containsKey("msg1"))
                title = dialogParams.get("msg1").toString();

            if (dialogParams.containsKey("msg2"))
                description = dialogParams.get("msg2").toString();

            if (dialogParams.containsKey("button1"))
                button1Label = dialogParams.get("button1").toString();

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            double width = metrics.widthPixels * 0.9;
            int height = metrics.heightPixels;
            dialog.getWindow().setLayout((int) width, WindowManager.LayoutParams.WRAP_CONTENT);

            TextView title_text = dialog.findViewById(R.id.title);
            TextView extra_text = dialog.findViewById(R.id.description);
            extra_text.setText(description);

            if (title != null && title.trim().length() > 0) {
                title_text.setVisibility(View.VISIBLE);
                title_text.setText(title);
                extra_text.setTextColor(getActivity().getResources().getColor(R.color.white80));
            } else {
                title_text.setVisibility(View.GONE);
            }

            if (description != null && description.trim().length() > 0)
                extra_text.setText(description);
            else
                extra_text.setVisibility(View.GONE);

            Button ok_button = dialog.findViewById(R.id.yes);
            if (button1Label != null && button1Label.trim().length() > 0)
                ok_button.setText(button1Label);

            ok_button.setOnClickListener(view -> {
                if (listener != null)
                    listener.onDialogAction(true, 0);
                dialog.dismiss();
            });
        } else
            dialog.dismiss();

        return dialog;
    }

    /**
     * Same content rules as createDescriptionDialog, but cancelling is disabled both on the
     * fragment and for outside taps, so the button, which reports 0, is the only way out.
     */
    private Dialog createSubscribeDialog() {
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.subscription_popup_new);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);

        if (dialogParams != null && dialogParams.size() > 0) {
            String title = "";
            String description = "";
            String button1Label = "";

            if (dialogParams.containsKey("msg1"))
                title = dialogParams.get("msg1").toString();

            if (dialogParams.containsKey("msg2"))
                description = dialogParams.get("msg2").toString();

            if (dialogParams.containsKey("button1"))
                button1Label = dialogParams.get("button1").toString();

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            double width = metrics.widthPixels * 0.9;
            int height = metrics.heightPixels;
            dialog.getWindow().setLayout((int) width, WindowManager.LayoutParams.WRAP_CONTENT);

            TextView title_text = dialog.findViewById(R.id.title);
            TextView extra_text = dialog.findViewById(R.id.description);
            extra_text.setText(description);

            if (title != null && title.trim().length() > 0) {
                title_text.setVisibility(View.VISIBLE);
                title_text.setText(title);
                extra_text.setTextColor(getActivity().getResources().getColor(R.color.white80));
            } else {
                title_text.setVisibility(View.GONE);
            }

            if (description != null && description.trim().length() > 0)
                extra_text.setText(description);
            else
                extra_text.setVisibility(View.GONE);

            Button ok_button = dialog.findViewById(R.id.yes);
            if (button1Label != null && button1Label.trim().length() > 0)
                ok_button.setText(button1Label);

            ok_button.setOnClickListener(view -> {
                if (listener != null)
                    listener.onDialogAction(true, 0);
                dialog.dismiss();
            });
        } else
            dialog.dismiss();
        return dialog;
    }

    /**
     * Uses a hard-coded title with no map. The cancel button and the close icon end up hidden,
     * leaving OK, which reports 1, as the only button; taps outside close the dialog.
     */
    private Dialog createBrightnessDialog() {
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delink_device_dialog);
        dialog.setCanceledOnTouchOutside(true);

        TextView title = (TextView) dialog.findViewById(R.id.delink_confirmation_text1); //Dialog title text view
        TextView message = (TextView) dialog.findViewById(R.id.delink_confirmation_text2); //Dialog Message text view
        ImageView close = (ImageView) dialog.findViewById(R.id.closeimg);
        close.setVisibility(View.VISIBLE);

        title.setText("Please change your Modify System Settings");
        message.setVisibility(View.GONE);
        Button inactiveCancelButton = (Button) dialog.findViewById(R.id.inactive_button);
        Button activeOkButton = (Button) dialog.findViewById(R.id.active_button); //Ok Button from Dialog
        activeOkButton.setText("OK");
        inactiveCancelButton.setVisibility(View.GONE);
        close.setVisibility(View.GONE);

        activeOkButton.setOnClickListener(v -> {
            dismiss();
            if (listener != null)
                listener.onDialogAction(true, 1);
        });

        close.setOnClickListener(v -> {
            dismiss();
        });
        return dialog;
    }

    /**
     * msg1 and msg2 are read without checks, and a blank msg2 hides the message view. The
     * two-button row is hidden in favour of the single active_button1, which reports 1; cancelling
     * is disabled.
     */
    private Dialog createEmailAlreadyExistDialog() {
        String dialogTitle;
        String dialogMessage;
        dialogMessage = dialogParams.get("msg2").toString();
        dialogTitle = dialogParams.get("msg1").toString();
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delink_device_dialog);

        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        TextView title = (TextView) dialog.findViewById(R.id.delink_confirmation_text1); //Dialog title text view
        TextView message = (TextView) dialog.findViewById(R.id.delink_confirmation_text2); //Dialog Message text view

        title.setText(dialogTitle);
        if (dialogMessage.trim().length() > 0)
            message.setText(dialogMessage);
        else
            message.setVisibility(View.GONE);

        LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.button_layout);
        Button singleOkButton = (Button) dialog.findViewById(R.id.active_button1);
        singleOkButton.setVisibility(View.VISIBLE);
        linearLayout.setVisibility(View.GONE);

        singleOkButton.setOnClickListener(v -> {
            dismiss();
            if (listener != null)
                listener.onDialogAction(true, 1);
        });

        return dialog;
    }

    /**
     * Needs packagesInfo from newPackageDialog, since the master package name and description are
     * read from it directly. The window takes the full width and 95% of the height, e.g. a
     * 1080×1920 screen gives 1080×1824. Taps outside close it, as does the cancel icon, without a
     * callback.
     */
    private Dialog createPackageInfoDialog() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        double i = metrics.widthPixels * 1;
        double j = metrics.heightPixels * 0.95;
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.package_info_popup);
        dialog.getWindow().setLayout((int) i, (int) j);

        TextView packTitle = dialog.findViewById(R.id.pack_title);
        // Loads the font file from assets each time this dialog is built.
        Typeface type = Typeface.createFromAsset(dialog.getContext().getAssets(), "fonts/nunito_regular.ttf");
        packTitle.setTypeface(type, Typeface.NORMAL);
        TextView packInfo = dialog.findViewById(R.id.pack_info);
        ImageView cancelAction = dialog.findViewById(R.id.cancel_action);
        RecyclerView packInfoRecyclerView = dialog.findViewById(R.id.pack_info_recyclerview);

        cancelAction.setOnClickListener(view -> {
            dismiss();
        });

        packTitle.setText(packagesInfo.getPackageInfo().getMaster().getName());
        packInfo.setText(packagesInfo.getPackageInfo().getMaster().getDescription());

        packInfoRecyclerView.setHasFixedSize(true);
        packInfoRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        packageInfoAdapter = new PaymentsFragment.CategoryAdapter();
        packInfoRecyclerView.setAdapter(packageInfoAdapter);

        // The new adapter is notified only when the shared content list has entries.
        if (packageContentList != null && packageContentList.size() > 0)
            packageInfoAdapter.notifyDataSetChanged();

        return dialog;
    }

    /**
     * msg1 is read without a check and becomes the title. Cancel reports 0 and the subscribe-now
     * button reports 1; cancelling is disabled.
     */
    private Dialog createPaymentConfirmationDialog() {
        String dialogTitle;
        dialogTitle = dialogParams.get("msg1").toString();

        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delink_device_dialog);

        setCancelable(false);

        TextView title = (TextView) dialog.findViewById(R.id.delink_confirmation_text1); //Dialog title text view
        TextView message = (TextView) dialog.findViewById(R.id.delink_confirmation_text2); //Dialog Message text view
        message.setVisibility(View.GONE);
        title.setText(dialogTitle);

        Button inactiveOkButton = (Button) dialog.findViewById(R.id.inactive_button);
        Button activeOkButton = (Button) dialog.findViewById(R.id.active_button); //Ok Button from Dialog
        inactiveOkButton.setText(getActivity().getResources().getString(R.string.cancel));
        activeOkButton.setText(getActivity().getResources().getString(R.string.subscribenow));

        activeOkButton.setOnClickListener(v -> {
            dismiss();
            if (listener != null)
                listener.onDialogAction(true, 1);
        });

        inactiveOkButton.setOnClickListener(v -> {
            dismiss();
            if (listener != null)
                listener.onDialogAction(true, 0);
        });
        return dialog;
    }

    /**
     * When there is no Dialog and a FragmentActivity is found, the method returns before calling
     * super, so the default setup does not run for a host that is finishing.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        if (getDialog() == null) {
            // Without a dialog, unwrap the context and finish the hosting activity
            Context context = getContext();
            // Stops at the first context that is a FragmentActivity or not a LocaleUtils wrapper,
            // so several nested wrappers are unwound in turn.
            while (context instanceof LocaleUtils && !(context instanceof FragmentActivity)) {
                context = ((LocaleUtils) context).getBaseContext();
            }
            if (context instanceof FragmentActivity) {
                ((FragmentActivity) context).finish();
                return;
            }
            // With no activity to finish, the fragment stops acting as a dialog so that it does
            // not try to show one.
            setShowsDialog(false);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getArguments() is non-null only for instances created through the factories, which put
        // the type under BundleKeys.dialogType.
        dialogType = (DialogType) getArguments().getSerializable(BundleKeys.dialogType);
    }

    /**
     * Dispatches on dialogType to one builder per case. SETTINGS_ACTIVE_SCREEN_DIALOG reuses the
     * registration success builder, and any type without a case reaches the default branch and
     * returns null.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        switch (dialogType) {
            case MESSAGE_DIALOG:
                return createMessageDialog();

            case DELINK_DEVICE:
                return createDelinkDeviceDialog();

            case RECORD:
                return createRecordDialog();

            case PAYMENT_CONFIRMATION_DIALOG:
                return createPaymentConfirmationDialog();

            case PACKAGE_INFO_DIALOG:
                return createPackageInfoDialog();

            case EMAIL_ALREADY_EXIST_DIALOG:
                return createEmailAlreadyExistDialog();

            case COUNTRIES_DIALOG:
                return createCountriesDialog();

            case CONTINUE_WATCHING_DIALOG:
                return createContinueWatchingDialog();

            case SESSION_EXPIRED_DIALOG:
                return createSessionExpiredDialog();

            case UPDATE_CARD_CONFIRMATION_DIALOG:
                return createUpdateCardDialog();

            case LEAVE_PAGE_DIALOG:
                return createLeavePageDialog();

            case REGISTRATION_SUCCESS_DIALOG:
                return createRegistrationSuccessDialog();

            case SETTINGS_ACTIVE_SCREEN_DIALOG:
                return createRegistrationSuccessDialog();

            case PLAYER_ACTIVE_SCREEN_DIALOG:
                return createPlayerActiveScreenDialog();

            case CHANGE_PLAN_DIALOG:
                return createChangePlanDialog();

            case REMOVE_SAVED_CARD_DIALOG:
                return createRemoveSavedCardDialog();

            case ORDER_SUMMARY_DIALOG:
                return createOrderSummaryDialog();

            case RESUBSCRIBE_DIALOG:
                return createResubscribeDialog();

            case CONTINUE_LOGOUT_DIALOG:
                return createContinueLogoutDialog();

            case TAX_INFO_DIALOG:
                return createTaxInfoDialog();

            case APP_UPDATE:
                return createAppUpdateDialog();

            case SUBSCRIBE_DIALOG:
                return createSubscribeDialog();

            case PERMISSION_DIALOG:
                return createPermissionDialog();

            case CANCELSUBSCRIPTION_DIALOG:
                return createCancelSubscriptionDialog();

            case DESCRIPTION_DIALOG:
                return createDescriptionDialog();

            case BRIGHTNESS_DIALOG:
                return createBrightnessDialog();

            case STARTOVER_DIALOG:
                return createStartOverDialog();

            case CONTINUE_REMOVE_DIALOG:
                return createContinueRemoveDialog();

            case FORGOT_PWD_VIA_WEB_DIALOG:
                return createForgotPasswordDialog();
            default:
                return null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener is static, so it is cleared only when this is the most recently created
        // instance, which registered it.
        if (listener != null && instance == this)
            listener = null;
    }

    /**
     * Reports false until a builder has assigned dialog, and afterwards reflects that Dialog's own
     * showing state.
     */
    public boolean isDialogShowing() {
        if (dialog != null)
            return dialog.isShowing();
        else
            return false;
    }

    public void onToggle(boolean fullVisible) {
    }

    /**
     * Finds the item's position in countryList using equals; returns 0 for a null item and -1 when
     * the item is not in the list.
     */
    private int indexOfCountry(Object item) {
        int index = 0;

        if (item != null && countryList != null) {
            index = countryList.indexOf(item);
        }
        return index;
    }

    /**
     * Stores the packages and a copy of their content list in static fields, replaces the shared
     * listener and instance, and puts only the dialog type in the Bundle. dialogParams is left as
     * it was. packages and its available content must be non-null, because both are dereferenced
     * here.
     */
    public static MultiDialogFragment newPackageDialog(DialogType dialogType, PackagesV2 packages, DialogCallback listener) {
        instance = new MultiDialogFragment();
        Bundle arguments = new Bundle();
        packagesInfo = packages;

        arguments.putSerializable(BundleKeys.dialogType, dialogType);

        List<AvailableContent.PackageContent> allPackageContent = packages.getAvailableContent().getPackageContent();

        // Clearing before copying keeps content from an earlier package out of the shared list.
        packageContentList.clear();
        packageContentList.addAll(allPackageContent);

        MultiDialogFragment.listener = listener;
        instance.setArguments(arguments);
        return instance;
    }

    /**
     * Stores the caller's map itself in dialogParams, so later changes the caller makes to that
     * map are seen by any builder that runs afterwards. The Bundle holds only the dialog type.
     */
    public static MultiDialogFragment newMapDialog(DialogType dialogType, HashMap arguments, DialogCallback listener) {
        instance = new MultiDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BundleKeys.dialogType, dialogType);
        MultiDialogFragment.listener = listener;
        MultiDialogFragment.dialogParams = arguments;
        instance.setArguments(bundle);
        return instance;
    }

    /**
     * Builds the event attributes from the displayed package name and total plus the given
     * gateway, duration, type and payment mode. A NullPointerException is caught, so a missing
     * view, or a null duration (switching on a null String throws), means the event is silently
     * not sent.
     */
    private void trackPaymentEvent(String eventName, String gateway, String duration, String packageType, String paymentMode) {
        try {
            HashMap<String, String> eventAttributes = new HashMap<>();

            eventAttributes.put(AnalyticsManager.packageNameEvent, packageNameView.getText().toString());
            Logger2.debug("TAG", "#ATTRIBUTE_PACKAGE_NAME : " + packageNameView.getText().toString());

            eventAttributes.put(AnalyticsManager.paymentGatewayEvent, gateway);
            // The payment value is the total exactly as the view displays it, not a parsed number.
            eventAttributes.put(AnalyticsManager.paymentValueEvent, totalAmountView.getText().toString());
            eventAttributes.put(AnalyticsManager.packageDurationEvent, getFrequencyLabel(duration));
            eventAttributes.put(AnalyticsManager.packageTypeEvent, packageType);
            eventAttributes.put(AnalyticsManager.paymentTypeEvent, paymentMode);

            AnalyticsManager.getInstance().trackScreenEventWithAttributes(ScreenType.PAYMENTS, null, null, null, eventName, AnalyticsManager.packagesPageEvent, eventAttributes);
        }catch (NullPointerException exception){

        }
    }

    /**
     * Maps a duration code to a localized label: single letters in either case, and hy in the
     * forms hy, Hy or HY. Any other code, including hY, is returned unchanged; for example "M"
     * gives the montly string and "q" gives "q".
     */
    private String getFrequencyLabel(String key) {
        switch (key) {
            case "m":
            case "M":
                return getString(R.string.montly);
            case "w":
            case "W":
                return getString(R.string.weekly);
            case "d":
            case "D":
                return getString(R.string.daily);
            case "y":
            case "Y":
                return getString(R.string.yearly);
            case "hy":
            case "Hy":
            case "HY":
                return getString(R.string.halfyearly);
            default:
                return key;
        }
    }
}
