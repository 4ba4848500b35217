/*
 * Shows the result screen after a payment attempt, choosing between a success layout (success
 * image, device links, start button) and a failure layout (failure image, retry button) from the
 * IS_PAYMENT_SUCCESS argument. onAttach caches the resources, the TitleHost activity and the
 * arguments, and closes any registered MultiDialogFragment. onCreateView inflates the layout,
 * fills texts and the button label from the argument Bundle and wires one shared click listener.
 * onResume sets the title and hides the action bar. The start button's action depends on the
 * navFrom origin: finish with result 10 for setup, finish for the guide, otherwise relaunch
 * MainActivity in a fresh task.
 */
package com.evberen.ott.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.frndlytv.R;
import com.evberen.ott.MainActivity;
import com.evberen.ott.constants.AnalyticsManager;
import com.evberen.ott.events.TitleHost;
import com.evberen.ott.utils.AppUtils;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ott.utils.DialogExtraKeys;

public class PaymentSuccessFragment extends SubscriptionStateFragment {

    private ImageView rokuImage;
    private ImageView amazonImage;
    private View rootView;
    private LinearLayout deviceImgLayout;
    private ImageView successImage;
    private ImageView failureImage;
    private TextView successHeaderText;
    private TextView subscribeSuccessText;
    private TextView freeTrailText;
    private TextView watchOnText;
    private AppCompatButton startWatchingButton;
    private AppCompatButton retryButton;
    private ProgressBar progressBar11;
    /**
     * Read in both onAttach and onCreateView; the second read overwrites the first with the same
     * Bundle.
     */
    private Bundle arguments;
    private String origin;
    /**
     * Defaults to true, so the success layout is shown when there are no arguments or the
     * IS_PAYMENT_SUCCESS key is absent.
     */
    private boolean paymentSuccess = true;
    private Resources resources;
    private TitleHost host;

    public PaymentSuccessFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        getActivity();
        resources = context.getResources();
        // The cast requires the hosting activity to implement TitleHost; any other host throws
        // ClassCastException at attach time.
        host = (TitleHost) context;
        arguments = getArguments();
        // The registered dialog is toggled with true, then the static reference is cleared whether
        // or not it was set.
        if (MultiDialogFragment.instance != null) {
            MultiDialogFragment.instance.onToggle(true);
        }
        MultiDialogFragment.instance = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * One listener serves the four views registered in onCreateView and dispatches by view id;
     * clicks from any other id fall through the switch and do nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.retry_button:
                    // Retry pops this fragment off the back stack synchronously, returning to
                    // whichever fragment was beneath it.
                    getActivity().getSupportFragmentManager().popBackStackImmediate();
                    break;
                case R.id.roku_img:
                    // Each device image opens an external page through openUrl.
                    openUrl("https://my.roku.com/account/add?channel=ROKU_CHANNEL_ID");
                    break;
                case R.id.amazon_img:
                    openUrl("https://www.amazon.com/Example-TV/dp/AMAZON_APP_ID/ref=sr_1_1?keywords=ExampleTV&qid=1564137654&s=gateway&sr=8-1");
                    break;
                case R.id.start_watching:
                    // origin comes from the navFrom argument and is compared case-insensitively;
                    // the setup flow gets result code 10 before the activity finishes.
                    if (origin.equalsIgnoreCase(BundleKeys.fromSetup)) {
                        getActivity().setResult(10);
                        getActivity().finish();
                    } else if (origin.equalsIgnoreCase(AnalyticsManager.guidePageName)) {
                        getActivity().finish();
                    } else {
                        openPackages();
                    }
                    break;
            }
        }
    };

    /**
     * Builds an implicit ACTION_VIEW intent; startActivity throws ActivityNotFoundException if no
     * installed app can handle the URL.
     */
    private void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    private void openPackages() {
        // The progress bar stays visible while the new task is launched and this activity
        // finishes.
        progressBar11.setVisibility(View.VISIBLE);
        Intent mainIntent = new Intent(getActivity(), MainActivity.class);
        mainIntent.setAction(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Together with NEW_TASK and CLEAR_TASK below, the existing task is cleared so
        // MainActivity becomes its only activity.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // restart the main screen in a fresh task
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);
        getActivity().finish();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.payment_success_popup, container, false);
        successImage = rootView.findViewById(R.id.success_img);
        failureImage = rootView.findViewById(R.id.failure_img);
        rokuImage = rootView.findViewById(R.id.roku_img);
        amazonImage = rootView.findViewById(R.id.amazon_img);
        successHeaderText = rootView.findViewById(R.id.success_header_text);
        subscribeSuccessText = rootView.findViewById(R.id.subscribe_success_text);
        freeTrailText = rootView.findViewById(R.id.free_trail_text);
        watchOnText = rootView.findViewById(R.id.watch_on_text);
        deviceImgLayout = rootView.findViewById(R.id.device_img_layout);
        startWatchingButton = rootView.findViewById(R.id.start_watching);
        retryButton = rootView.findViewById(R.id.retry_button);
        progressBar11 = rootView.findViewById(R.id.progressBar);
        startWatchingButton.setOnClickListener(clickListener);
        retryButton.setOnClickListener(clickListener);
        rokuImage.setOnClickListener(clickListener);
        amazonImage.setOnClickListener(clickListener);
        arguments = getArguments();
        if (arguments != null) {
            // The containsKey guard keeps the default of true when the flag is missing.
            if (arguments.containsKey("IS_PAYMENT_SUCCESS")) {
                paymentSuccess = arguments.getBoolean("IS_PAYMENT_SUCCESS");
            }
            // The header is shown only for a non-null, non-blank message; for example "   " trims
            // to length 0 and hides it.
            if (arguments.containsKey("PAYMENT_SUCCESS_MESSAGE1") && arguments.getString("PAYMENT_SUCCESS_MESSAGE1") != null && arguments.getString("PAYMENT_SUCCESS_MESSAGE1").trim().length() > 0) {
                successHeaderText.setText(arguments.getString("PAYMENT_SUCCESS_MESSAGE1"));
            } else
                successHeaderText.setVisibility(View.GONE);
            if (arguments.containsKey("PAYMENT_SUCCESS_MESSAGE2") && arguments.getString("PAYMENT_SUCCESS_MESSAGE2") != null && arguments.getString("PAYMENT_SUCCESS_MESSAGE2").trim().length() > 0) {
                subscribeSuccessText.setVisibility(View.VISIBLE);
                subscribeSuccessText.setText(arguments.getString("PAYMENT_SUCCESS_MESSAGE2"));
            } else
                subscribeSuccessText.setVisibility(View.GONE);
            // Unlike the first two messages, the third is shown whenever its key is present, even
            // if the value is null or blank.
            if (arguments.containsKey("PAYMENT_SUCCESS_MESSAGE3")) {
                freeTrailText.setVisibility(View.VISIBLE);
                freeTrailText.setText(arguments.getString("PAYMENT_SUCCESS_MESSAGE3"));
            } else
                freeTrailText.setVisibility(View.GONE);
            // origin stays null when navFrom is missing.
            if (arguments.containsKey(BundleKeys.navFrom)) {
                origin = arguments.getString(BundleKeys.navFrom);
            }

            // The start button keeps its layout text unless a non-blank label is supplied.
            if (arguments.containsKey(DialogExtraKeys.dialogButtonLabel1Key) && arguments.getString(DialogExtraKeys.dialogButtonLabel1Key).trim().length() > 0) {
                startWatchingButton.setText(arguments.getString(DialogExtraKeys.dialogButtonLabel1Key));

            }
        }

        // The two branches are mirror images: each of the six views is visible in exactly one of
        // them.
        if (paymentSuccess) {
            // A successful payment resets AppUtils.cachedIndex to -1.
            AppUtils.cachedIndex = -1;
            successImage.setVisibility(View.VISIBLE);
            watchOnText.setVisibility(View.VISIBLE);
            deviceImgLayout.setVisibility(View.VISIBLE);
            startWatchingButton.setVisibility(View.VISIBLE);
            failureImage.setVisibility(View.GONE);
            retryButton.setVisibility(View.GONE);

        } else {
            successImage.setVisibility(View.GONE);
            watchOnText.setVisibility(View.GONE);
            deviceImgLayout.setVisibility(View.GONE);
            startWatchingButton.setVisibility(View.GONE);
            failureImage.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.VISIBLE);

        }
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is reapplied on every resume, so it is restored after returning from the
        // external pages.
        host.setTitle(resources.getString(R.string.payment));
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
    }

}
