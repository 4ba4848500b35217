/*
 * Shows error and empty states for a screen and routes their action views to the sign-in, sign-up
 * or packages screens or to subscription dialogs. bindViews must run with the fragment's root view
 * before any show method, since those methods use the bound views, most of them without null
 * checks. Every show method sets title and subtitle visibility from whether the text is empty, and
 * installs a new click listener on the retry view, so the latest call decides what that view does.
 * checkActivePackages loads the user's active packages asynchronously and picks between a no-plan
 * message and the caller's own error.
 */
package com.evberen.ott.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.frndlytv.R;
import com.evberen.ott.MainActivity;
import com.evberen.ott.activity.LoadScreenActivity;
import com.evberen.ott.constants.AnalyticsTracker;
import com.evberen.ott.events.DialogCallback;
import com.evberen.ott.events.RetryListener;
import com.evberen.ott.enums.DialogType;
import com.evberen.ott.enums.ScreenType;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ott.utils.DialogExtraKeys;
import com.evberen.ott.utils.FragmentNavigator;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.model.payments.ActivePackagesResponse;
import com.evberen.ottsdk.model.user.Configs;
import com.evberen.ottsdk.payment.PaymentService;

import java.util.HashMap;
import java.util.List;

public class SubscriptionStateFragment extends Fragment {

    private RelativeLayout errorLayout;
    private LinearLayout contentNotFoundLayout;
    private TextView errorTitle;
    private TextView errorSubtitle;
    private TextView errorRetry;
    public ProgressBar progressBar;
    private TextView contentNotFoundTitle;
    private TextView contentNotFoundSubtitle;
    private ImageView errorImage;
    /**
     * Written by showErrorForActionCode and read when the retry view is clicked, so the code in
     * effect is the one from the latest call.
     */
    private int actionCode = 0;
    private LinearLayout footerActionLayout;
    private TextView footerSignupButton;

    /**
     * Acts only when the host is MainActivity. Because the activity itself starts
     * LoadScreenActivity, the result goes to the activity's onActivityResult, not to this
     * fragment.
     */
    private void openPackages() {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            Intent myIntent = new Intent(getActivity(), LoadScreenActivity.class);
            myIntent.putExtra(BundleKeys.screenType, ScreenType.PACKAGES_MAIN);
            myIntent.putExtra(BundleKeys.navFrom, "button");
            ((MainActivity) getActivity()).logAction(AnalyticsTracker.BANNER_PAY);
            getActivity().startActivityForResult(myIntent, 18);
        }
    }

    /**
     * Does nothing when the SDK instance is missing, a user is already in the session store, or
     * the host is not MainActivity. Otherwise it logs the banner action and opens the sign-in
     * screen for a result.
     */
    private void openSignIn() {
        if (OttSdk.getInstance() != null && OttSdk.getInstance().getSessionStore().getUser() == null) {
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                Intent myIntent = new Intent(getActivity(), LoadScreenActivity.class);
                myIntent.putExtra(BundleKeys.screenType, ScreenType.SIGNIN);
                myIntent.putExtra(BundleKeys.navFrom, "my_library");
                myIntent.putExtra(BundleKeys.navFromPath, AnalyticsTracker.BANNER_SIGNIN);
                ((MainActivity) getActivity()).logAction(AnalyticsTracker.BANNER_SIGNIN);
                getActivity().startActivityForResult(myIntent, 15);
            }
        }
    }

    /**
     * Has the same conditions as openSignIn, but opens the sign-up screen with its own analytics
     * tag and request code.
     */
    private void openSignUp() {
        if (OttSdk.getInstance() != null && OttSdk.getInstance().getSessionStore().getUser() == null) {
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                Intent myIntent = new Intent(getActivity(), LoadScreenActivity.class);
                myIntent.putExtra(BundleKeys.screenType, ScreenType.SIGNUP);
                myIntent.putExtra(BundleKeys.navFrom, "my_library");
                myIntent.putExtra(BundleKeys.navFromPath, AnalyticsTracker.BANNER_REGISTER);
                ((MainActivity) getActivity()).logAction(AnalyticsTracker.BANNER_REGISTER);
                getActivity().startActivityForResult(myIntent, 16);
            }
        }
    }

    /**
     * Only the content-not-found views are changed here; the error title, subtitle and retry view
     * stay as they were. A message that is null or only whitespace hides the subtitle.
     */
    public void showContentNotFound(boolean isCenter, String title, String message, final RetryListener retry) {
        if (errorLayout != null) {
            errorLayout.setVisibility((isCenter) ? View.VISIBLE : View.GONE);
        }
        contentNotFoundLayout.setVisibility(View.VISIBLE);
        contentNotFoundTitle.setText(title);

        if (message != null && message.trim().length() > 0) {
            contentNotFoundSubtitle.setText(message);
            contentNotFoundSubtitle.setVisibility(View.VISIBLE);
        } else {
            contentNotFoundSubtitle.setVisibility(View.GONE);
        }
    }

    public void checkActivePackages(boolean isCenter, String title, String message, final RetryListener retry) {

        // Configuration text is read before the request and captured by the callback, so the
        // no-plan strings are the ones current when the check started.
        Configs config = OttSdk.getInstance().getInitService().getConfigs();

        String titleBasicPlan = config.getBasicPlanMessageText();
        String descriptionBasicPlan = config.getBasicPlanMessageDescription();

        String titleNoPlan = config.getNoPlanMessageText();
        String descriptionNoPlan = config.getAndroidBuyMessage();

        String buttonNameBasicPlan = config.getBasicPlanButtonText();
        String buttonNameNoPlan = config.getNoPlanButtonText();

        // The result arrives later through the callback, and views are only touched there.
        OttSdk.getInstance().getContentService().loadActivePackages(new PaymentService.PaymentCallback<List<ActivePackagesResponse>>() {
            @Override
            public void onSuccess(List<ActivePackagesResponse> list) {
                // The fragment may be detached by the time the packages arrive; without an
                // activity there are no resources to load the image from.
                if (getActivity() == null) {
                    return;
                }
                int count = list.size();
                if (list != null && count == 0) {
                    errorImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.no_recordings));
                    // Passing -1 as the action hides the retry view, so an empty package list
                    // shows only the image and the no-plan title and text.
                    showErrorWithAction(isCenter, titleNoPlan, descriptionNoPlan, buttonNameNoPlan, -1, "");
                } else {
                    // Plan codes are inspected, but the result is not used.
                    for (int i = 0; i < count; i++) {
                        if (!(list.get(i).getCode().contains("Classic")
                                || list.get(i).getCode().contains("classic")) || list.get(i).getCode().contains("Premium") || list.get(i).getCode().contains("premium")) {

                        }
                    }
                    errorImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.no_recordings));
                    // With one or more packages, the caller's own title and message are shown, and
                    // passing null as retry hides the retry view.
                    showError(isCenter, title, message, null);
                }
            }

            @Override
            public void onError(com.evberen.ottsdk.model.Error error) {
                // A failed lookup is handled like having no packages; only the image update is
                // skipped when the activity is gone.
                if (getActivity() != null && getActivity().getResources() != null) {
                    errorImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.no_recordings));
                }
                showErrorWithAction(isCenter, titleNoPlan, descriptionNoPlan, buttonNameNoPlan, -1, "");
            }
        });
    }

    /**
     * The null checks make this method and setProgressVisible no-ops until bindViews has run.
     */
    public void setErrorLayoutVisible(boolean visible) {
        if (errorLayout != null) {
            errorLayout.setVisibility((visible) ? View.VISIBLE : View.GONE);
        }
    }

    public void setProgressVisible(boolean visible) {
        if (progressBar != null) {
            progressBar.setVisibility((visible) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Looks up every view the show methods use. A view missing from the given layout stays null,
     * and only errorLayout, progressBar and, in most methods, footerActionLayout are checked for
     * that.
     */
    public void bindViews(View view) {
        progressBar = view.findViewById(R.id.progressBar);
        contentNotFoundLayout = view.findViewById(R.id.contentNotFoundLayout);
        errorLayout = view.findViewById(R.id.errorLayout);
        errorTitle = view.findViewById(R.id.errortitle);
        errorSubtitle = view.findViewById(R.id.errorsubtitle);
        errorRetry = view.findViewById(R.id.errorretry);
        contentNotFoundTitle = view.findViewById(R.id.contentNotFoundErrorTitle);
        contentNotFoundSubtitle = view.findViewById(R.id.contentNotFoundErrorsubtitle);
        errorImage = view.findViewById(R.id.imageView);
        footerActionLayout = view.findViewById(R.id.footeractionlayout);
        footerSignupButton = view.findViewById(R.id.footerActionsignupButton);
    }


    /**
     * Shows the error with its image and hides both the footer actions and the content-not-found
     * view. The retry view is shown only when retry is non-null. Clicking it hides the error and
     * shows progress before calling onRetry, so the spinner is already up when the retry work
     * starts.
     */
    public void showError(boolean isCenter, String title, String message, final RetryListener retry) {
        if (footerActionLayout != null) {
            footerActionLayout.setVisibility(View.GONE);
        }
        errorImage.setVisibility(View.VISIBLE);
        if (errorLayout != null) {
            errorLayout.setVisibility((isCenter) ? View.VISIBLE : View.GONE);
        }
        contentNotFoundLayout.setVisibility(View.GONE);

        if (title == null || title.isEmpty()) {
            errorTitle.setVisibility(View.GONE);
        } else {
            errorTitle.setText(title);
            errorTitle.setVisibility(View.VISIBLE);
        }

        if (message == null || message.isEmpty()) {
            errorSubtitle.setVisibility(View.GONE);
        } else {
            errorSubtitle.setText(message);
            errorSubtitle.setVisibility(View.VISIBLE);
        }

        if (retry == null) {
            errorRetry.setVisibility(View.GONE);
        } else {
            errorRetry.setVisibility(View.VISIBLE);
        }

        // Replaces any listener set by an earlier show call.
        errorRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retry != null) {
                    setErrorLayoutVisible(false);
                    setProgressVisible(true);
                    retry.onRetry();
                }
            }
        });
    }

    /**
     * Works like showError but keeps the image hidden. message must be non-null here, since it is
     * only checked for emptiness, while a null title just hides the title.
     */
    public void showErrorForScreen(boolean isCenter, String title, String message, ScreenType screenType, final RetryListener retry) {
        if (footerActionLayout != null) {
            footerActionLayout.setVisibility(View.GONE);
        }
        errorImage.setVisibility(View.GONE);


        if (errorLayout != null) {
            errorLayout.setVisibility((isCenter) ? View.VISIBLE : View.GONE);
        }
        contentNotFoundLayout.setVisibility(View.GONE);

        if (title == null || title.isEmpty()) {
            errorTitle.setVisibility(View.GONE);
        } else {
            errorTitle.setText(title);
            errorTitle.setVisibility(View.VISIBLE);
        }

        if (message.isEmpty()) {
            errorSubtitle.setVisibility(View.GONE);
        } else {
            errorSubtitle.setText(message);
            errorSubtitle.setVisibility(View.VISIBLE);
        }

        if (retry == null) {
            errorRetry.setVisibility(View.GONE);
        } else {
            errorRetry.setVisibility(View.VISIBLE);
        }

        errorRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retry != null) {
                    setErrorLayoutVisible(false);
                    setProgressVisible(true);
                    retry.onRetry();
                }
            }
        });
    }

    /**
     * The action value decides both the retry view and what its click does: 0 and 1 show label as
     * the view's text, and any other value hides the view. Example: checkActivePackages passes -1,
     * so no action is offered.
     */
    public void showErrorWithAction(boolean isCenter, String title, String message, String label, int action, String billingSource) {
        if (footerActionLayout != null) {
            footerActionLayout.setVisibility(View.GONE);
        }
        errorImage.setVisibility(View.VISIBLE);
        if (errorLayout != null) {
            errorLayout.setVisibility((isCenter) ? View.VISIBLE : View.GONE);
        }
        contentNotFoundLayout.setVisibility(View.GONE);

        if (title == null || title.isEmpty()) {
            errorTitle.setVisibility(View.GONE);
        } else {
            errorTitle.setText(title);
            errorTitle.setVisibility(View.VISIBLE);
        }

        if (message == null || message.isEmpty()) {
            errorSubtitle.setVisibility(View.GONE);
        } else {
            errorSubtitle.setText(message);
            errorSubtitle.setVisibility(View.VISIBLE);
        }

        errorRetry.setVisibility(View.VISIBLE);
        switch (action) {
            case 0:
                errorRetry.setText(label);
                break;
            case 1:
                errorRetry.setText(label);
                break;
            default:
                errorRetry.setVisibility(View.GONE);
                break;
        }

        // Runs at click time, so the activity and configuration are read then, not when the error
        // was shown.
        errorRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager manager = getActivity().getSupportFragmentManager();
                HashMap<String, String> info = new HashMap<>();

                Configs config = OttSdk.getInstance().getInitService().getConfigs();

                switch (action) {
                    // Action 0 opens the subscribe dialog with the purchase message from
                    // configuration.
                    case 0:
                        info.put("msg2", config.getAndroidBuyMessage());
                        DialogFragment dialog = MultiDialogFragment.newMapDialog(DialogType.SUBSCRIBE_DIALOG, info, null);
                        manager.beginTransaction().commitAllowingStateLoss();
                        dialog.show(manager, "subscriptionpopup");
                        break;
                    case 1:
                        // For action 1, billingSource must be non-null. The two in-app sources
                        // named in BundleKeys get a change-plan dialog in place of the upgrade
                        // dialog; any other source gets the subscribe dialog with the upgrade
                        // message.
                        if (billingSource.equalsIgnoreCase(BundleKeys.rokuInApp)) {
                            showChangePlanDialog(getActivity().getResources().getString(R.string.gateway_blocked_upgrade_title), getActivity().getResources().getString(R.string.gateway_blocked_upgrade_subtitle_roku));
                        } else if (billingSource.equalsIgnoreCase(BundleKeys.amazonInApp)) {
                            showChangePlanDialog(getActivity().getResources().getString(R.string.gateway_blocked_upgrade_title), getActivity().getResources().getString(R.string.gateway_blocked_upgrade_subtitle_amazon));
                        } else {
                            info.put("msg2", config.getAndroidUpgradeMessage());
                            DialogFragment dialog1 = MultiDialogFragment.newMapDialog(DialogType.SUBSCRIBE_DIALOG, info, null);
                            manager.beginTransaction().commitAllowingStateLoss();
                            dialog1.show(manager, "subscriptionpopup");
                        }

                        break;
                    default:
                        // No retry listener exists in this method, so this branch only hides the
                        // error and shows progress.
                        setErrorLayoutVisible(false);
                        setProgressVisible(true);
                        break;
                }
            }
        });
    }

    /**
     * Passes title and subtitle under the dialog extra keys. Both callback methods are empty, so
     * closing the dialog triggers nothing here.
     */
    private void showChangePlanDialog(String title, String subtitle) {
        final HashMap<String, String> extras = new HashMap<>();
        extras.put(DialogExtraKeys.dialogTitleKey, title);
        extras.put(DialogExtraKeys.dialogSubtitleKey, subtitle);

        FragmentNavigator.showDialogByType(getActivity(),
                DialogType.CHANGE_PLAN_DIALOG, extras, new DialogCallback() {
                    @Override
                    public void onDialogAction(boolean success, int dialogType) {
                    }

                    @Override
                    public void onDialogAction(boolean success, int dialogType, int assignedTimeSeconds) {
                    }
                });
    }

    /**
     * Action codes pick the retry view's label and its click target: 50 sets "Sign In" and shows
     * the footer, 52 sets "Subscribe", and 51 and any other code keep the text already on the
     * view. The view appears only when retry is non-null, even for these codes. Example: code 52
     * with a retry listener opens the packages screen on click, and onRetry is never called.
     */
    public void showErrorForActionCode(boolean isCenter, String title, String message, int action, final RetryListener retry) {
        actionCode = action;
        // Not null-checked here, unlike in the other show methods, so bindViews must have found
        // the footer layout.
        footerActionLayout.setVisibility(View.GONE);
        errorImage.setVisibility(View.GONE);
        switch (actionCode) {
            case 50:
                errorRetry.setText("Sign In");
                footerActionLayout.setVisibility(View.VISIBLE);
                break;
            case 51:
                break;
            case 52:
                errorRetry.setText("Subscribe");
                break;
            default:

                break;
        }
        if (errorLayout != null) {
            errorLayout.setVisibility((isCenter) ? View.VISIBLE : View.GONE);
        }


        if (title == null || title.isEmpty()) {
            errorTitle.setVisibility(View.GONE);
        } else {
            errorTitle.setText(title);
            errorTitle.setVisibility(View.VISIBLE);
        }

        // message must be non-null, for the same reason as in showErrorForScreen.
        if (message.isEmpty()) {
            errorSubtitle.setVisibility(View.GONE);
        } else {
            errorSubtitle.setText(message);
            errorSubtitle.setVisibility(View.VISIBLE);
        }

        if (retry == null) {
            errorRetry.setVisibility(View.GONE);
        } else {
            errorRetry.setVisibility(View.VISIBLE);
        }

        errorRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retry != null) {
                    // openSignIn and openSignUp do nothing once a user is signed in, so codes 50
                    // and 51 then leave the error on screen.
                    switch (actionCode) {
                        case 50:
                            openSignIn();
                            break;
                        case 51:
                            openSignUp();
                            break;
                        case 52:
                            openPackages();
                            break;
                        default:
                            setErrorLayoutVisible(false);
                            setProgressVisible(true);
                            retry.onRetry();
                            break;
                    }
                }
            }
        });
        // This method shows the footer only for code 50, but it sets the footer's sign-up listener
        // on every call.
        footerSignupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSignUp();
            }
        });
    }

}
