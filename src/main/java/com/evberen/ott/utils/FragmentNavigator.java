/*
 * Static helpers that turn navigation requests into fragment transactions, activity launches and
 * dialogs for MainActivity, LoadScreenActivity and WebViewActivity. Pages opened from menus,
 * banners and cards are added to R.id.contentframe1 under the tag "navigationfragment".
 * openPageByType, openErrorFragment and handleButtonAction remove that fragment before showing
 * their own screen or starting playback, so it acts as an overlay above the main stack in
 * R.id.contentframe. Account and payment screens mostly go to R.id.layout_frame, and every commit
 * uses commitAllowingStateLoss. loadBottomTemplates parses bottom-dialog templates once into
 * AppUtils.modelCache, keyed by template code, for the card dialogs that openCardTarget shows.
 */
package com.evberen.ott.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.frndlytv.R;
import com.google.gson.Gson;
import com.evberen.ott.MainActivity;
import com.evberen.ott.OTTApplication;
import com.evberen.ott.WebViewActivity;
import com.evberen.ott.activity.LoadScreenActivity;
import com.evberen.ott.constants.AnalyticsManager;
import com.evberen.ott.constants.AnalyticsTracker;
import com.evberen.ott.enums.ButtonType;
import com.evberen.ott.enums.DialogType;
import com.evberen.ott.enums.ListType;
import com.evberen.ott.enums.OTPType;
import com.evberen.ott.enums.PageType;
import com.evberen.ott.enums.ScreenType;
import com.evberen.ott.events.DialogActionListener;
import com.evberen.ott.events.DialogCallback;
import com.evberen.ott.epg.EpgFragment;
import com.evberen.ott.epg.TvGuideFragment;
import com.evberen.ott.fragments.BottomRenderingDialogFragment;
import com.evberen.ott.fragments.ContentListFragment;
import com.evberen.ott.fragments.ContentPageFragment;
import com.evberen.ott.fragments.DetailsFragment;
import com.evberen.ott.fragments.ErrorFragment;
import com.evberen.ott.fragments.GridFragment;
import com.evberen.ott.fragments.HomeFragment;
import com.evberen.ott.fragments.MultiDialogFragment;
import com.evberen.ott.fragments.PackagesFragment;
import com.evberen.ott.fragments.PayForOthersFragment;
import com.evberen.ott.fragments.PaymentDetailsFragment;
import com.evberen.ott.fragments.PaymentEmailFragment;
import com.evberen.ott.fragments.PaymentStatusFragment;
import com.evberen.ott.fragments.PaymentSuccessFragment;
import com.evberen.ott.fragments.PaymentsFragment;
import com.evberen.ott.fragments.PaymentsSelectedPacksFragment;
import com.evberen.ott.fragments.ShowDetailsFragment;
import com.evberen.ott.fragments.account.ChangePasswordFragment;
import com.evberen.ott.fragments.account.ForgotOtpFragment;
import com.evberen.ott.fragments.account.ForgotPasswordFragment;
import com.evberen.ott.fragments.account.LanguageFragment;
import com.evberen.ott.fragments.account.OtpFragment;
import com.evberen.ott.fragments.account.PasswordResetFragment;
import com.evberen.ott.fragments.account.SignInFragment;
import com.evberen.ott.fragments.menu.MenuFragment;
import com.evberen.ott.fragments.menu.QualitySettingsFragment;
import com.evberen.ott.fragments.payment.AddCardFragment;
import com.evberen.ott.fragments.payment.CouponCodeFragment;
import com.evberen.ott.fragments.payment.OrderSummaryFragment;
import com.evberen.ott.fragments.payment.PlanSelectionFragment;
import com.evberen.ott.fragments.payment.PayPalPaymentFragment;
import com.evberen.ott.fragments.payment.PaymentGatewayFragment;
import com.evberen.ott.fragments.payment.PaymentGatewaysFragment;
import com.evberen.ott.fragments.payment.SavedCardsFragment;
import com.evberen.ott.fragments.payment.UpdateCardFragment;
import com.evberen.ott.models.ContentDetails;
import com.evberen.ott.widget.HeaderItemWithControls;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.content.ContentService;
import com.evberen.ottsdk.model.Banner;
import com.evberen.ottsdk.model.BottomTemplate;
import com.evberen.ottsdk.model.Card;
import com.evberen.ottsdk.model.ContentPage;
import com.evberen.ottsdk.model.PageInfo;
import com.evberen.ottsdk.model.User;
import com.evberen.ottsdk.model.WatchOptions;
import com.evberen.ottsdk.model.payments.PackagesV2;
import com.evberen.ottsdk.model.user.Configs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class FragmentNavigator {

    /**
     * Opens pagePath as a menu tab when a menu item targets it. Otherwise, a signed-in user with
     * no packages gets the first menu item, and everyone else gets the page as a
     * ContentPageFragment overlay. frgActivity must be a MainActivity, because it is cast before
     * any type check.
     */
    public static void navigateToPath(FragmentActivity frgActivity, String pagePath) {
        Bundle bundle = new Bundle();
        if (frgActivity == null)
            return;
        // menuItemCode and isElementExist stay "" and false unless some menu item's target path
        // equals pagePath, ignoring case.
        String menuItemCode = "";
        boolean isElementExist = false;
        MainActivity mSearchActivity = (MainActivity) frgActivity;
        int menuitemsSize = mSearchActivity.menuList.size();
        // The loop does not stop at a match, so when several menu items share the target path, the
        // last one's code wins. Appending "" turns a null target path or code into the text "null"
        // before comparing.
        for (int i = 0; i < menuitemsSize; i++) {
            if (pagePath.equalsIgnoreCase(mSearchActivity.menuList.get(i).getTargetPath() + "")) {
                menuItemCode = mSearchActivity.menuList.get(i).getCode() + "";
                isElementExist = true;
            }
        }
        // The user is null when nobody is signed in; the packages test is then skipped and the
        // overlay branch runs. A user whose package list is null also reaches the overlay.
        User currentuser = OttSdk.getInstance().getSessionStore().getUser();
        if (isElementExist) {
            mSearchActivity.openMenu(menuItemCode);
        } else if (currentuser != null && currentuser.getPackages() != null && currentuser.getPackages().size() == 0) {
            mSearchActivity.openMenu(mSearchActivity.menuList.get(0).getCode() + "");
        } else {
            // The overlay records the path in lastPagePath. It is added rather than replaced, so
            // it sits above the current content of contentframe1 until it is removed by its tag.
            Fragment dataFragment = new ContentPageFragment();
            bundle.putString(BundleKeys.menuItemCode, pagePath);
            dataFragment.setArguments(bundle);
            if (frgActivity instanceof MainActivity)
                mSearchActivity.lastPagePath = pagePath;
            frgActivity.getSupportFragmentManager().beginTransaction()
                    .add(R.id.contentframe1, dataFragment, "navigationfragment").
                    commitAllowingStateLoss();
        }
    }

    /**
     * Builds a PlanSelectionFragment for a tab without attaching it, so the caller decides where it
     * goes. The label is reused as the analytics path, and navFrom is fixed to "tab".
     */
    public static Fragment createTabFragment(String itemLabel, String pagePath, int i) {
        Bundle bundle = new Bundle();
        Fragment dataFragment = new PlanSelectionFragment();
        bundle.putString(BundleKeys.screenTitle, itemLabel);
        bundle.putString(BundleKeys.menuItemCode, pagePath);
        bundle.putInt(BundleKeys.menuItemPosition, i);
        bundle.putString(BundleKeys.navFromPath, itemLabel);
        // Only tab fragments get navFrom "tab"; createEpgFragment and createContentFragment leave
        // it out.
        bundle.putString(BundleKeys.navFrom, "tab");
        dataFragment.setArguments(bundle);
        return dataFragment;
    }

    /**
     * Builds the guide fragment for a tab without attaching it. AppConfig.newGuideAndroid picks
     * TvGuideFragment when true and EpgFragment otherwise, and both receive the same arguments.
     */
    public static Fragment createEpgFragment(String itemLabel, String pagePath, int i) {
        Bundle bundle = new Bundle();
        Fragment dataFragment;
        if (AppConfig.newGuideAndroid)
            dataFragment = new TvGuideFragment();
        else
            dataFragment = new EpgFragment();
        bundle.putString(BundleKeys.screenTitle, itemLabel);
        bundle.putString(BundleKeys.menuItemCode, pagePath);
        bundle.putInt(BundleKeys.menuItemPosition, i);
        bundle.putString(BundleKeys.navFromPath, itemLabel);
        dataFragment.setArguments(bundle);
        return dataFragment;
    }

    /**
     * Opens a banner's target. Internal sign-up and sign-in links start the sign-in flow, other
     * internal links open as a titled page overlay, and external links open in WebViewActivity.
     */
    public static void openBanner(FragmentActivity context, Banner banner) {

        // A missing target, a missing path or a blank path makes the banner a no-op, with no
        // analytics event either.
        if (banner == null || banner.getTarget() == null || banner.getTarget().getPath() == null)
            return;

        String bannerLink = banner.getTarget().getPath();
        if (bannerLink.trim().length() == 0) {
            return;
        }

        // The banner event is tracked only from a MainActivity whose tab bar is visible.
        if (context != null && context instanceof MainActivity) {
            MainActivity activity = ((MainActivity) context);
            if (activity.isTabBarVisible()) {
                AnalyticsManager.getInstance().trackScreenEvent(activity.getCurrentScreenType(), null, banner, null, AnalyticsManager.bannersEvent, activity.getAnalyticsScreen());
            }
        }

        // The checks run in order, so a link containing both "signup" and "package" still starts
        // sign-in. Internal links that contain "package" but neither sign-in word do nothing.
        if (banner.getIsInternal()) {
            if (bannerLink.contains("signup")) {
                // startSignInIfNeeded acts only when nobody is signed in, so for a signed-in user
                // both sign-in links do nothing.
                startSignInIfNeeded(context);
            } else if (bannerLink.contains("signin")) {
                startSignInIfNeeded(context);
            } else if (!bannerLink.contains("package")) {
                navigateToPathWithTitle(bannerLink, banner.getTitle(), context);
            }
        } else {
            // navFromBanner serves as both the fragment id and the navFrom extra.
            openWebViewWithTitle(context, BundleKeys.navFromBanner, bannerLink, banner.getTitle(), BundleKeys.navFromBanner);
        }
    }

    /**
     * All three parameters are ignored; the MenuFragment only receives the list type SETTINGS_MENU
     * under "type".
     */
    public static Fragment createSettingsMenuFragment(String itemLabel, String pagePath, int i) {
        Bundle bundle = new Bundle();
        Fragment dataFragment = new MenuFragment();
        bundle.putSerializable("type", ListType.SETTINGS_MENU);
        dataFragment.setArguments(bundle);
        return dataFragment;
    }

    /**
     * Acts only on Card targets; any other object is ignored. A card with a non-empty template
     * opens the bottom dialog at index, wired to a BottomDialogCallback that handles its buttons.
     * A card without a template either plays directly or opens its target page as an overlay.
     */
    public static void openCardTarget(Fragment currentFragment, FragmentActivity activity, Object target, int index, String screenName) {
        if (target instanceof Card) {
            String path = ((Card) target).getTarget().getPath();
            String messageTitle = ((Card) target).getDisplay().getTitle();
            String template = ((Card) target).getTemplate();
            // The dialog map carries the template code, the target path, a fixed
            // "navigation_tv_guide" navigation value and, when the card has a display, its title.
            if (template != null && !template.equalsIgnoreCase("")) {
                HashMap<String, Object> dialogData = new HashMap<>();
                dialogData.put("dialog_template_code", template);
                dialogData.put("dialog_key_target_path", path);
                dialogData.put("navigation_fragment", "navigation_tv_guide");
                if (((Card) target).getDisplay() != null) {
                    dialogData.put("dialog_key_message_title", ((Card) target).getDisplay().getTitle());
                }
                // Configs are read now and kept by the callback for its upgrade and buy messages.
                Configs c = OttSdk.getInstance().getInitService().getConfigs();
                showBottomRenderingDialogAt(activity, DialogType.DIALOG_BOTTOM_RENDERING, dialogData, null, index, new BottomDialogCallback(path, activity, screenName, currentFragment, messageTitle, c, ((Card) target)));
            } else {
                // A marker of type "special" with value "targetPlayerPage" sends the card straight
                // to the player and skips the page.
                if (((Card) target) != null && ((Card) target).getDisplay() != null && ((Card) target).getDisplay().getMarkers() != null) {
                    for (int i = 0; i < ((Card) target).getDisplay().getMarkers().size(); i++) {
                        // Both marker fields are compared ignoring case. The markers are scanned
                        // in order and the method returns at the first match.
                        if (((Card) target).getDisplay().getMarkers().get(i).getMarkerType().equalsIgnoreCase("special")
                                && ((Card) target).getDisplay().getMarkers().get(i).getValue().equalsIgnoreCase("targetPlayerPage")) {
                            if (screenName != null && screenName.trim().length() > 0)
                                ((MainActivity) activity).setScreenName(screenName);
                            ((MainActivity) activity).playContent(target);
                            return;
                        }
                    }
                }
                // Without such a marker, the target path opens as a ContentPageFragment overlay.
                // It is titled from the card when a title exists and given the screen source when
                // screenName is non-null.
                Bundle bundle = new Bundle();
                Fragment dataFragment = new ContentPageFragment();
                if (((Card) target).getDisplay() != null && ((Card) target).getDisplay().getTitle() != null)
                    bundle.putString(BundleKeys.screenTitle, ((Card) target).getDisplay().getTitle());
                bundle.putString(BundleKeys.menuItemCode, (((Card) target).getTarget().getPath()));
                if (screenName != null)
                    bundle.putString(BundleKeys.screenSource, screenName);
                dataFragment.setArguments(bundle);
                // lastPagePath is updated only when the activity is a MainActivity.
                if (activity instanceof MainActivity)
                    ((MainActivity) activity).lastPagePath = (((Card) target).getTarget().getPath());
                activity.getSupportFragmentManager().beginTransaction()
                        .add(R.id.contentframe1, dataFragment, "navigationfragment").
                        commitAllowingStateLoss();
            }
        }
    }

    /**
     * Shows the bottom dialog and returns it so the caller can keep a reference. It shares the
     * "dialog_bottom_player_rendering" tag with showBottomRenderingDialogAt and showBottomDialog.
     */
    public static BottomRenderingDialogFragment showBottomRenderingDialog(FragmentActivity activity, DialogType type, HashMap dialogData, Object data, DialogActionListener dialogActionListener) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        BottomRenderingDialogFragment d = BottomRenderingDialogFragment.newInstance(type, dialogData, data, dialogActionListener);
        d.show(fragmentManager, "dialog_bottom_player_rendering");
        return d;
    }

    /**
     * Starts WebViewActivity for result with request code 99, the same code openWebViewForResult
     * uses. A null title is sent as "", and a null url is left out.
     */
    public static void openWebViewWithTitleAndResult(FragmentActivity context, String fragId, String url, String title, String screenFrom) {
        Intent playerIntent = new Intent(context, WebViewActivity.class);
        playerIntent.putExtra("load_fragment", fragId);
        if (url != null)
            playerIntent.putExtra(BundleKeys.webUrl, url);
        playerIntent.putExtra(BundleKeys.navFrom, screenFrom);
        playerIntent.putExtra(BundleKeys.screenTitle, (title == null ? "" : title));
        context.startActivityForResult(playerIntent, 99);
    }

    /**
     * Turns one bottom template into a ContentDetails holding the label text of each recognised
     * button and content element, plus the target for some buttons. Unknown row types, subtypes
     * and element codes are skipped. A later element of the same kind overwrites an earlier one.
     */
    private static ContentDetails buildBottomTemplate(String code, List<BottomTemplate.Row> row) {
        ContentDetails contentDetails = new ContentDetails();
        contentDetails.setTemplateCode(code);
        // With rSize 3 the loop reads rows 1 and 2. With zero rows or one row it reads none, and
        // only the template code is set.
        int rSize = row.size();
        // the first row is skipped
        for (int i = 1; i <= rSize - 1; i++) {
            BottomTemplate.Row r = row.get(i);
            // The row type is compared ignoring case.
            if (r.getRowDataType().equalsIgnoreCase("button")) {
                List<BottomTemplate.TemplateElement> tem = r.getTemplateElements();
                int size = tem.size();
                for (int j = 0; j < size; j++) {
                    BottomTemplate.TemplateElement element = tem.get(j);
                    String subtype = element.getElementSubtype();
                    // Every button element adds a tag whatever its subtype: its display condition
                    // with every "key:" removed, so "key:abc" becomes "abc".
                    contentDetails.addTag(element.getDisplayCondition().replace("key:", ""));
                    // Subtypes are lower-cased before matching, so the case labels must stay
                    // lower-case.
                    switch (subtype.toLowerCase()) {
                        case "watchnow": {
                            contentDetails.setWatchNowText(element.getData());
                            break;
                        }

                        case "watchlive": {
                            contentDetails.setWatchLiveText(element.getData());
                            break;
                        }
                        // form-field buttons are told apart by their element code, also
                        // lower-cased. Each recognised code sets both the text and the target.
                        case "form-field": {
                            switch (element.getElementCode().toLowerCase()) {
                                case "record": {
                                    contentDetails.setRecordText(element.getData());
                                    contentDetails.setRecordTarget(element.getTarget());
                                    break;
                                }
                                case "favorite_upgrade": {
                                    contentDetails.setFavoriteUpgradeText(element.getData());
                                    contentDetails.setFavoriteUpgradeTarget(element.getTarget());
                                    break;
                                }
                                case "stop_record": {
                                    contentDetails.setStopRecordText(element.getData());
                                    contentDetails.setStopRecordTarget(element.getTarget());
                                    break;
                                }
                                case "record_upgrade": {
                                    contentDetails.setRecordUpgradeText(element.getData());
                                    contentDetails.setRecordUpgradeTarget(element.getTarget());
                                    break;
                                }
                                case "delete_record": {
                                    contentDetails.setDeleteRecordText(element.getData());
                                    contentDetails.setDeleteRecordTarget(element.getTarget());
                                    break;
                                }
                                case "remove_from_favourites": {
                                    contentDetails.setRemoveFromFavouritesText(element.getData());
                                    contentDetails.setRemoveFromFavouritesTarget(element.getTarget());
                                    break;
                                }
                                case "expiry": {
                                    contentDetails.setExpiryText(element.getData());
                                    contentDetails.setExpiryTarget(element.getTarget());
                                    break;
                                }

                                case "add_to_favourites": {
                                    contentDetails.setAddToFavouritesText(element.getData());
                                    contentDetails.setAddToFavouritesTarget(element.getTarget());
                                    break;
                                }
                            }
                            // Ends the outer form-field case, so it does not fall into the
                            // "remove" case below.
                            break;
                        }
                        case "remove": {
                            contentDetails.setRemoveText(element.getData());
                            break;
                        }
                        case "addonsubscribe": {
                            contentDetails.setAddonSubscribeText(element.getData());
                            break;
                        }
                        case "subscribe": {
                            contentDetails.setSubscribeText(element.getData());
                            break;
                        }
                        case "signin": {
                            contentDetails.setSignInText(element.getData());
                            contentDetails.setSignInTarget(element.getTarget());
                            break;
                        }
                        case "watch_latest_episode": {
                            contentDetails.setWatchLatestEpisodeText(element.getData());
                            contentDetails.setWatchLatestEpisodeTarget(element.getTarget());
                            break;
                        }
                        case "browse_episodes": {
                            contentDetails.setBrowseEpisodesText(element.getData());
                            contentDetails.setBrowseEpisodesTarget(element.getTarget());
                            break;
                        }
                        case "startover": {
                            contentDetails.setStartOverText(element.getData());
                            contentDetails.setStartOverTarget(element.getTarget());
                            break;
                        }
                        case "startover_past": {
                            contentDetails.setStartOverPastText(element.getData());
                            break;
                        }
                        case "startover_live": {
                            contentDetails.setStartOverLiveText(element.getData());
                            break;
                        }
                        case "resume": {
                            contentDetails.setResumeText(element.getData());
                            break;
                        }
                    }
                }
            } else if (r.getRowDataType().equalsIgnoreCase("content")) {
                List<BottomTemplate.TemplateElement> tem = r.getTemplateElements();
                int size = tem.size();
                for (int j = 0; j < size; j++) {
                    BottomTemplate.TemplateElement element = tem.get(j);
                    String subtype = element.getElementSubtype();
                    if (subtype.equalsIgnoreCase("expires_today")) {
                        contentDetails.setExpiresTodayText(element.getData());
                    } else if (subtype.equalsIgnoreCase("available_soon_label")) {
                        contentDetails.setAvailableSoonText(element.getData());
                    } else if (subtype.equalsIgnoreCase("streamnotavailable")) {
                        contentDetails.setStreamNotAvailableText(element.getData());
                    } else if (subtype.equalsIgnoreCase("available_record")) {
                        contentDetails.setAvailableRecordText(element.getData());
                    } else if (subtype.equalsIgnoreCase("available")) {
                        contentDetails.setAvailableText(element.getData());
                    }
                }
            }
        }
        return contentDetails;
    }

    /**
     * Same as showBottomRenderingDialog, but also passes the card position to the dialog and
     * returns nothing.
     */
    private static void showBottomRenderingDialogAt(FragmentActivity activity, DialogType type, HashMap<String, Object> dialogData,
                                                    Object data, int pos, DialogActionListener dialogActionListener) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        BottomRenderingDialogFragment d =
                BottomRenderingDialogFragment.newInstance(type, dialogData,
                        data, dialogActionListener, pos);
        d.show(fragmentManager, "dialog_bottom_player_rendering");
    }

    /**
     * Removes any "navigationfragment" overlay before playback. It then forwards a non-blank
     * source as the screen name, the button type and the path to MainActivity. A null activity
     * does nothing.
     */
    public static void handleButtonAction(FragmentActivity activity, ButtonType type, String path, String source) {
        if (activity != null) {
            if (activity.getSupportFragmentManager().findFragmentByTag("navigationfragment") != null) {
                activity.getSupportFragmentManager().beginTransaction()
                        .remove(activity.getSupportFragmentManager().findFragmentByTag("navigationfragment"))
                        .commitAllowingStateLoss();
            }
            if (source != null && source.trim().length() > 0)
                ((MainActivity) activity).setScreenName(source);
            ((MainActivity) activity).setButtonType(type);
            ((MainActivity) activity).playContent(path);
        }

    }

    /**
     * Opens pagePath directly as a ContentPageFragment overlay, without navigateToPath's menu
     * lookup and without a title.
     */
    public static void navigateToPathInActivity(String pagePath, FragmentActivity frgActivity) {
        Bundle bundle = new Bundle();
        if (frgActivity instanceof MainActivity)
            ((MainActivity) frgActivity).lastPagePath = pagePath;
        Fragment dataFragment = new ContentPageFragment();
        bundle.putString(BundleKeys.menuItemCode, pagePath);
        dataFragment.setArguments(bundle);
        frgActivity.getSupportFragmentManager().beginTransaction()
                .add(R.id.contentframe1, dataFragment, "navigationfragment").
                commitAllowingStateLoss();
    }

    /**
     * Like navigateToPathInActivity, but also passes a title, sending null as "".
     */
    public static void navigateToPathWithTitle(String pagePath, String screenTitle, FragmentActivity frgActivity) {
        Bundle bundle = new Bundle();
        if (frgActivity instanceof MainActivity)
            ((MainActivity) frgActivity).lastPagePath = pagePath;
        Fragment dataFragment = new ContentPageFragment();
        bundle.putString(BundleKeys.menuItemCode, pagePath);
        bundle.putString(BundleKeys.screenTitle, screenTitle == null ? "" : screenTitle);
        dataFragment.setArguments(bundle);
        frgActivity.getSupportFragmentManager().beginTransaction()
                .add(R.id.contentframe1, dataFragment, "navigationfragment").
                commitAllowingStateLoss();
    }

    /**
     * Opens sign-in in LoadScreenActivity for result with request code 15, logging the banner
     * action first. This happens only when the SDK instance exists, no user is signed in and the
     * context is a MainActivity; otherwise the method does nothing.
     */
    private static void startSignInIfNeeded(Context context) {
        if (OttSdk.getInstance() != null) {
            if (OttSdk.getInstance().getSessionStore().getUser() == null && context != null) {
                if (context instanceof MainActivity) {
                    Intent intent = new Intent(context, LoadScreenActivity.class);
                    intent.putExtra(BundleKeys.screenType, ScreenType.SIGNIN);
                    intent.putExtra(BundleKeys.navFrom, ScreenType.SIGNIN.getValue());
                    intent.putExtra(BundleKeys.navFromPath, AnalyticsTracker.BANNER_SIGNIN);
                    ((MainActivity) context).logAction(AnalyticsTracker.BANNER_SIGNIN);
                    ((MainActivity) context).startActivityForResult(intent, 15);
                }
            }
        }
    }

    /**
     * Opens a loaded page according to pageType. Content becomes a HomeFragment, List a
     * GridFragment, Player goes straight into playback, and Details becomes a details screen.
     * Error, unknown types and a missing fragment become an ErrorFragment. Content, List and the
     * fallback share the tail below, while Player and Details return on their own.
     */
    public static void openPageByType(FragmentActivity frgActivity, Object body, String pageType, String path, String screenName, String from) {
        Bundle bundle = new Bundle();
        // A null body returns here unless pageType is the Error value, so an error page can be
        // opened without a body.
        if ((body == null) && (!pageType.equalsIgnoreCase(PageType.Error.getValue())))
            return;
        Fragment dataFragment = null;
        switch (PageType.getType(pageType)) {
            case Content:
                // Content pages reset MainActivity's collapse image to the down arrow and hide it.
                if (frgActivity instanceof MainActivity) {
                    MainActivity activity = (MainActivity) frgActivity;
                    activity.collapseImage.setImageDrawable(frgActivity.getResources().getDrawable(R.drawable.down_arrow));
                    activity.collapseImage.setVisibility(View.GONE);
                }
                dataFragment = new HomeFragment();
                bundle.putParcelable(BundleKeys.contentPage, (Parcelable) body);
                // When the first section exists, the title is screenName unless that is null or
                // blank, in which case the first section's name is used. navFromPath is always
                // that section name. For example, screenName "" with a section named "Movies"
                // gives the title "Movies".
                if (((ContentPage) body).getPageData() != null && ((ContentPage) body).getPageData().size() > 0
                        && ((ContentPage) body).getPageData().get(0).getSection() != null) {
                    bundle.putString(BundleKeys.screenTitle, (screenName == null || screenName.trim().length() <= 0)
                            ? (((ContentPage) body).getPageData().get(0).getSection().getSectionInfo().getName())
                            : screenName);
                    bundle.putString(BundleKeys.navFromPath, (((ContentPage) body).getPageData().get(0).getSection().getSectionInfo().getName()));
                }
                bundle.putString(BundleKeys.menuItemCode, ((ContentPage) body).getPageInfo().getCode());
                // Every Content page opened here gets navFrom "banner" and position 0.
                bundle.putString(BundleKeys.navFrom, "banner");
                bundle.putString(BundleKeys.screenSource, from);
                bundle.putInt(BundleKeys.menuItemPosition, 0);
                break;

            case List:
                dataFragment = new GridFragment();
                bundle.putParcelable(BundleKeys.sectionData, (Parcelable) body);
                bundle.putString(BundleKeys.screenSource, from);
                // The title and navFromPath come from the first section's name when the page data
                // is non-empty.
                if (((ContentPage) body).getPageData() != null && ((ContentPage) body).getPageData().size() > 0) {
                    bundle.putString(BundleKeys.screenTitle, ((ContentPage) body).getPageData().get(0).getSection().getSectionInfo().getName());
                    bundle.putString(BundleKeys.navFromPath, (((ContentPage) body).getPageData().get(0).getSection().getSectionInfo().getName()));
                }
                dataFragment.setArguments(bundle);
                break;
            // Player pages remove the overlay, forward a non-blank source as the screen name and
            // play the body itself.
            case Player:
                if (frgActivity.getSupportFragmentManager().findFragmentByTag("navigationfragment") != null) {
                    frgActivity.getSupportFragmentManager().beginTransaction()
                            .remove(frgActivity.getSupportFragmentManager().findFragmentByTag("navigationfragment"))
                            .commitAllowingStateLoss();
                }
                if (from != null && from.trim().length() > 0)
                    ((MainActivity) frgActivity).setScreenName(from);
                ((MainActivity) frgActivity).playContent(body);
                return;
            case Details:
                Logger2.log("getSupportFragmentManager ", "" + frgActivity.getSupportFragmentManager().findFragmentById(R.id.contentframe));
                // Coming from a details view-all list while contentframe holds a
                // ContentListFragment, the "DetailsViewAll" fragment is removed and the back stack
                // is popped twice before the new details screen is added.
                if (from != null && from.equalsIgnoreCase(AnalyticsManager.detailsViewAllEvent)) {
                    Fragment frg = frgActivity.getSupportFragmentManager().findFragmentById(R.id.contentframe);
                    if (frg instanceof ContentListFragment) {
                        frgActivity.getSupportFragmentManager().beginTransaction()
                                .remove(frgActivity.getSupportFragmentManager()
                                        .findFragmentByTag("DetailsViewAll")).commitAllowingStateLoss();
                        // popBackStack is asynchronous, so both pops run after this method
                        // returns, together with the removal queued above.
                        frgActivity.getSupportFragmentManager().popBackStack();


                        frgActivity.getSupportFragmentManager().popBackStack();
                    }
                }
                Logger2.log("getSupportFragmentManager ", "" + frgActivity.getSupportFragmentManager().findFragmentById(R.id.contentframe));
                // A details screen already on top is removed and popped once, so opening details
                // from details replaces it instead of stacking.
                if (frgActivity.getSupportFragmentManager().findFragmentById(R.id.contentframe) instanceof DetailsFragment) {
                    frgActivity.getSupportFragmentManager().beginTransaction()
                            .remove(frgActivity.getSupportFragmentManager()
                                    .findFragmentByTag("detailsfragment")).commitAllowingStateLoss();
                    frgActivity.getSupportFragmentManager().popBackStack();
                }

                PageInfo.Attributes attributes = ((ContentPage) body).getPageInfo().getAttributes();
                // The content types "unifiedseriesdetails" and "unifiedshows" get
                // ShowDetailsFragment. Any other type, or none, gets DetailsFragment.
                if (attributes != null && attributes.getContentType() != null && (attributes.getContentType()
                        .equalsIgnoreCase("unifiedseriesdetails") || attributes.getContentType().equalsIgnoreCase("unifiedshows")))
                    dataFragment = new ShowDetailsFragment();
                else
                    dataFragment = new DetailsFragment();
                bundle.putString(BundleKeys.targetPage, path);
                bundle.putString(BundleKeys.screenSource, from);
                try {
                    // On Android N and later, the page is turned into JSON with Gson and stored in
                    // the application's string cache under a random UUID. Only that key goes into
                    // the bundle, so the details screen must read the page back from the cache.
                    // Below N, or when serialising throws, the page goes into the bundle as a
                    // Parcelable instead.
                    if (body != null && body instanceof ContentPage && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Gson gson = new Gson();
                        String jsonStr = gson.toJson(body);
                        UUID uuid = UUID.randomUUID();
                        OTTApplication.getInstance().getStringCache().put(uuid.toString(), jsonStr);
                        bundle.putString(BundleKeys.contentPagePathString, uuid.toString());
                    } else
                        bundle.putParcelable(BundleKeys.contentPage, (Parcelable) body);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    bundle.putParcelable(BundleKeys.contentPage, (Parcelable) body);
                }
                dataFragment.setArguments(bundle);

                // Any overlay is removed before the details screen is added.
                if (frgActivity.getSupportFragmentManager().findFragmentByTag("navigationfragment") != null) {
                    frgActivity.getSupportFragmentManager().beginTransaction()
                            .remove(frgActivity.getSupportFragmentManager().findFragmentByTag("navigationfragment"))
                            .commitAllowingStateLoss();
                }
                // Details use the tag and back-stack name "detailsfragment", which the removal
                // above looks for on the next details open.
                frgActivity.getSupportFragmentManager().beginTransaction()
                        .add(R.id.contentframe, dataFragment, "detailsfragment").
                        addToBackStack("detailsfragment").commitAllowingStateLoss();
                return;
            // An error page gets an empty bundle.
            case Error:
                dataFragment = new ErrorFragment();
                break;

            default:

                break;
        }
        // Types that leave dataFragment null, such as the default case, fall back to an
        // ErrorFragment.
        if (dataFragment == null)
            dataFragment = new ErrorFragment();
        dataFragment.setArguments(bundle);

        // The overlay is removed before the new screen is added to contentframe. The back-stack
        // entry is named after pageType.
        if (frgActivity.getSupportFragmentManager().findFragmentByTag("navigationfragment") != null) {
            frgActivity.getSupportFragmentManager().beginTransaction()
                    .remove(frgActivity.getSupportFragmentManager().findFragmentByTag("navigationfragment"))
                    .commitAllowingStateLoss();
        }
        frgActivity.getSupportFragmentManager().beginTransaction()
                .add(R.id.contentframe, dataFragment)
                .addToBackStack(pageType).
                commitAllowingStateLoss();

    }


    /**
     * Shows errorMsg in an ErrorFragment on contentframe. The overlay is removed first, and the
     * back-stack entry is named after PageType.Error.
     */
    public static void openErrorFragment(FragmentActivity frgActivity, String errorMsg) {
        Bundle bundle = new Bundle();
        Fragment dataFragment = new ErrorFragment();
        bundle.putString(BundleKeys.errorMessage, errorMsg);
        dataFragment.setArguments(bundle);

        if (frgActivity.getSupportFragmentManager().findFragmentByTag("navigationfragment") != null) {
            frgActivity.getSupportFragmentManager().beginTransaction()
                    .remove(frgActivity.getSupportFragmentManager().findFragmentByTag("navigationfragment"))
                    .commitAllowingStateLoss();
        }
        frgActivity.getSupportFragmentManager().beginTransaction()
                .add(R.id.contentframe, dataFragment)
                .addToBackStack(PageType.Error.getValue()).
                commitAllowingStateLoss();
    }

    /**
     * Opens a view-all list as a ContentListFragment built with the current fragment, fading in
     * over contentframe. The back-stack entry is named after pageType.
     */
    public static void openHeaderFragment(Fragment currentFragment, FragmentActivity frgActivity, PageType pageType, Object contentPage) {
        Fragment dataFragment = new ContentListFragment(currentFragment);
        Bundle bundle = new Bundle();
        // A HeaderItemWithControls is passed whole as section data, and its title also forms
        // navFromPath as viewAllEvent plus the title. Any other contentPage must be a String and
        // is used only as the title.
        if (contentPage instanceof HeaderItemWithControls) {
            bundle.putParcelable(BundleKeys.sectionData, (Parcelable) contentPage);
            bundle.putString(BundleKeys.screenTitle, ((HeaderItemWithControls) contentPage).getTitle());
            bundle.putString(BundleKeys.navFromPath, (AnalyticsManager.viewAllEvent + ((HeaderItemWithControls) contentPage).getTitle()));
        } else {
            bundle.putString(BundleKeys.screenTitle, (String) contentPage);
        }
        bundle.putString(BundleKeys.pageType, AnalyticsManager.viewAllEvent);
        dataFragment.setArguments(bundle);
        frgActivity.getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .add(R.id.contentframe, dataFragment)
                .addToBackStack(pageType.getValue()).
                commitAllowingStateLoss();
    }

    /**
     * Collects the purchase details into a PaymentGatewaysFragment. hasUTTD places it on
     * contentframe when true and on layout_frame otherwise, tagged and back-stacked with the
     * screen type's name.
     */
    public static void openPaymentGateways(FragmentActivity frgActivity, List gateways, String purchaseIds, String purchaseValue, String purchasedPackages, Object purchaseItem, String purchasePackType, String currencySymbol, boolean hasUTTD, boolean purchaseFreeTrial, String purchaseFreeTrialText, String purchaseFreeTrialExpiry) {
        Fragment dataFragment = new PaymentGatewaysFragment();
        Bundle bundle = new Bundle();
        // gateways must be an ArrayList and purchaseItem a Parcelable, because both are cast
        // before going into the bundle.
        bundle.putParcelableArrayList(BundleKeys.gateway, (ArrayList) gateways);
        bundle.putString(BundleKeys.purchaseIds, purchaseIds);
        bundle.putString(BundleKeys.purchaseValue, purchaseValue);
        bundle.putString(BundleKeys.purchasedPackages, purchasedPackages);
        bundle.putString(BundleKeys.purchasePackType, purchasePackType);
        bundle.putString(BundleKeys.currencySymbol, currencySymbol);
        bundle.putBoolean(BundleKeys.purchaseFreeTrial, purchaseFreeTrial);
        bundle.putString(BundleKeys.purchaseFreeTrialText, purchaseFreeTrialText);
        bundle.putString(BundleKeys.purchaseFreeTrialExpiry, purchaseFreeTrialExpiry);
        bundle.putParcelable(BundleKeys.purchaseItem, (Parcelable) purchaseItem);
        dataFragment.setArguments(bundle);
        frgActivity.getSupportFragmentManager()
                .beginTransaction()
                .add(hasUTTD ? R.id.contentframe : R.id.layout_frame, dataFragment, ScreenType.PAYMENT_GATEWAYS_SCREEN.toString())
                .addToBackStack(ScreenType.PAYMENT_GATEWAYS_SCREEN.toString()).
                commitAllowingStateLoss();
    }


    /**
     * Opens CouponCodeFragment with the purchase details. hasUTTD picks the container and is also
     * stored as "FromTab". Only when isFromPack is true does the screen get a back-stack entry;
     * otherwise popBackStack does not remove it.
     */
    public static void openPromoCode(FragmentActivity frgActivity, List gateways, String purchaseIds, String purchaseValue, String purchasedPackages, Object purchaseItem, String purchasePackType, boolean hasUTTD, String currency, String currencySymbol, String channelsMovies, boolean purchaseFreeTrial, String purchaseFreeTrialText, String purchaseFreeTrialExpiry, boolean isFromPack) {
        Fragment dataFragment = new CouponCodeFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(BundleKeys.gateway, (ArrayList) gateways);
        bundle.putString(BundleKeys.purchaseIds, purchaseIds);
        bundle.putString(BundleKeys.purchaseValue, purchaseValue);
        bundle.putString(BundleKeys.purchasedPackages, purchasedPackages);
        bundle.putString(BundleKeys.purchasePackType, purchasePackType);
        bundle.putString(BundleKeys.currencySymbol, currencySymbol);
        bundle.putBoolean(BundleKeys.purchaseFreeTrial, purchaseFreeTrial);
        bundle.putString(BundleKeys.purchaseFreeTrialText, purchaseFreeTrialText);
        bundle.putString(BundleKeys.purchaseFreeTrialExpiry, purchaseFreeTrialExpiry);
        bundle.putString("ChannelsMovies", channelsMovies);
        bundle.putString("Currency", currency);
        bundle.putParcelable(BundleKeys.purchaseItem, (Parcelable) purchaseItem);
        bundle.putBoolean("FromTab", hasUTTD);
        dataFragment.setArguments(bundle);
        if (isFromPack) {
            frgActivity.getSupportFragmentManager()
                    .beginTransaction()
                    .add(hasUTTD ? R.id.contentframe : R.id.layout_frame, dataFragment, "promocodefragment")
                    .addToBackStack("promocodefragment").
                    commitAllowingStateLoss();
        } else {
            frgActivity.getSupportFragmentManager()
                    .beginTransaction()
                    .add(hasUTTD ? R.id.contentframe : R.id.layout_frame, dataFragment, "promocodefragment")
                    .
                            commitAllowingStateLoss();
        }
    }

    /**
     * Always uses layout_frame. As with the promo code screen, isFromPack alone decides whether a
     * back-stack entry "orderSummaryFragment" is added.
     */
    public static void openOrderSummary(FragmentActivity frgActivity, PaymentsFragment.PurchaseItem purchaseItem, String navFrom, boolean isFromPack) {
        Fragment dataFragment = new OrderSummaryFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("PurchaseItem", purchaseItem);
        bundle.putString(BundleKeys.navFrom, navFrom);
        dataFragment.setArguments(bundle);
        if (isFromPack) {
            frgActivity.getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.layout_frame, dataFragment, "orderSummaryFragment")
                    .addToBackStack("orderSummaryFragment").
                    commitAllowingStateLoss();
        } else {
            frgActivity.getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.layout_frame, dataFragment, "orderSummaryFragment")
                    .
                            commitAllowingStateLoss();
        }
    }

    /**
     * Builds a HomeFragment for a tab without attaching it; the label doubles as the analytics
     * path.
     */
    public static Fragment createContentFragment(String itemLabel, String pagePath, int i) {
        Bundle bundle = new Bundle();
        Fragment dataFragment = new HomeFragment();
        bundle.putString(BundleKeys.screenTitle, itemLabel);
        bundle.putString(BundleKeys.menuItemCode, pagePath);
        bundle.putInt(BundleKeys.menuItemPosition, i);
        bundle.putString(BundleKeys.navFromPath, itemLabel);
        dataFragment.setArguments(bundle);
        return dataFragment;
    }

    /**
     * Same as createContentFragment, plus the main menu's target path.
     */
    public static Fragment createContentFragmentWithSection(String itemLabel, String pagePath, String mainMenuTargetPath, int i) {
        Bundle bundle = new Bundle();
        Fragment dataFragment = new HomeFragment();
        bundle.putString(BundleKeys.screenTitle, itemLabel);
        bundle.putString(BundleKeys.menuItemCode, pagePath);
        bundle.putInt(BundleKeys.menuItemPosition, i);
        bundle.putString(BundleKeys.navFromPath, itemLabel);
        bundle.putString(BundleKeys.mainMenuTargetPath, mainMenuTargetPath);
        dataFragment.setArguments(bundle);
        return dataFragment;
    }

    /**
     * Each startLoadScreen variant records the sign-in or sign-up analytics event first, then
     * starts LoadScreenActivity with the screen type and source. A null pagePath is sent as "".
     */
    public static void startLoadScreen(FragmentActivity frgActivity, ScreenType screenType, String navFrom, String pagePath, int requestCode) {
        trackScreenEvent(screenType, navFrom);
        Intent intent = new Intent(frgActivity, LoadScreenActivity.class);
        intent.putExtra(BundleKeys.screenType, screenType);
        intent.putExtra(BundleKeys.navFrom, navFrom);
        intent.putExtra(BundleKeys.pagePath, (pagePath == null) ? "" : pagePath);
        frgActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * The payment type travels as an extra, and no page path is sent.
     */
    public static void startLoadScreenWithKey(FragmentActivity frgActivity, ScreenType screenType, String navFrom, int requestCode, String paymentType) {
        trackScreenEvent(screenType, navFrom);
        Intent intent = new Intent(frgActivity, LoadScreenActivity.class);
        intent.putExtra(BundleKeys.screenType, screenType);
        intent.putExtra(BundleKeys.navFrom, navFrom);
        intent.putExtra(BundleKeys.paymentType, paymentType);
        frgActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * Starts without a result and adds a boolean extra set to true, whose key is the navFrom value
     * itself.
     */
    public static void startLoadScreenAndShow(FragmentActivity frgActivity, ScreenType screenType, String navFrom) {
        trackScreenEvent(screenType, navFrom);
        Intent intent = new Intent(frgActivity, LoadScreenActivity.class);
        intent.putExtra(BundleKeys.screenType, screenType);
        intent.putExtra(BundleKeys.navFrom, navFrom);
        intent.putExtra(navFrom, true);
        frgActivity.startActivity(intent);
    }

    /**
     * Same extras as startLoadScreenAndShow, but started for result with requestCode.
     */
    public static void startLoadScreenForResult(FragmentActivity frgActivity, ScreenType screenType, String navFrom, int requestCode) {
        trackScreenEvent(screenType, navFrom);
        Intent intent = new Intent(frgActivity, LoadScreenActivity.class);
        intent.putExtra(BundleKeys.screenType, screenType);
        intent.putExtra(BundleKeys.navFrom, navFrom);
        intent.putExtra(navFrom, true);
        frgActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * Carries a full purchase into LoadScreenActivity. The uuid argument goes under the
     * paymentType key, and gateways must be an ArrayList.
     */
    public static void startLoadScreenWithDetails(FragmentActivity frgActivity, ScreenType screenType, String navFrom,
                                                  String pagePath, int requestCode, String purchaseIds, String purchasedPackages,
                                                  long purchaseFreeTrialExpiry, List gateways, Double purchaseValue,
                                                  String purchaseDuration, String currency, String uuid, String purchasePackType) {
        trackScreenEvent(screenType, navFrom);
        Intent intent = new Intent(frgActivity, LoadScreenActivity.class);
        intent.putExtra(BundleKeys.screenType, screenType);
        intent.putExtra(BundleKeys.navFrom, navFrom);
        intent.putExtra(BundleKeys.pagePath, (pagePath == null) ? "" : pagePath);
        intent.putExtra(BundleKeys.purchaseIds, purchaseIds);
        intent.putExtra(BundleKeys.purchaseFreeTrialExpiry, purchaseFreeTrialExpiry);
        intent.putExtra(BundleKeys.purchasedPackages, purchasedPackages);
        intent.putExtra(BundleKeys.purchaseValue, purchaseValue);
        intent.putExtra(BundleKeys.purchaseDuration, purchaseDuration);
        intent.putExtra(BundleKeys.currency, currency);
        intent.putExtra(BundleKeys.paymentType, uuid);
        intent.putExtra(BundleKeys.purchasePackType, purchasePackType);
        intent.putParcelableArrayListExtra(BundleKeys.gateway, (ArrayList) gateways);
        frgActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * The purchase item travels under the literal key "purchaseItem".
     */
    public static void startLoadScreenWithPurchase(FragmentActivity frgActivity, ScreenType screenType, String navFrom, String pagePath, int requestCode, PaymentsFragment.PurchaseItem purchaseItem) {
        trackScreenEvent(screenType, navFrom);
        Intent intent = new Intent(frgActivity, LoadScreenActivity.class);
        intent.putExtra(BundleKeys.screenType, screenType);
        intent.putExtra(BundleKeys.navFrom, navFrom);
        intent.putExtra(BundleKeys.pagePath, (pagePath == null) ? "" : pagePath);
        intent.putExtra("purchaseItem", purchaseItem);
        frgActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * isExternalEntitlement is sent under the isTransactionalPack key.
     */
    public static void startLoadScreenWithFlags(FragmentActivity frgActivity, ScreenType screenType, String navFrom, String pagePath, int requestCode, boolean fromDetails, boolean isExternalEntitlement) {
        trackScreenEvent(screenType, navFrom);
        Intent intent = new Intent(frgActivity, LoadScreenActivity.class);
        intent.putExtra(BundleKeys.screenType, screenType);
        intent.putExtra(BundleKeys.navFrom, navFrom);
        intent.putExtra(BundleKeys.fromDetails, fromDetails);
        intent.putExtra(BundleKeys.isTransactionalPack, isExternalEntitlement);
        intent.putExtra(BundleKeys.pagePath, (pagePath == null) ? "" : pagePath);
        frgActivity.startActivityForResult(intent, requestCode);
    }


    /**
     * Opens a list screen in LoadScreenActivity without analytics, adding a "listType" flag next
     * to the list type itself. It is started for result only when navFrom equals navFromPlayer
     * ignoring case, and as a plain start otherwise; navFrom must not be null.
     */
    public static void startListScreen(FragmentActivity frgActivity, ListType listType, List packages, String navFrom, int requestCode, String pollKey) {
        Intent intent = new Intent(frgActivity, LoadScreenActivity.class);
        intent.putExtra("listType", true);
        intent.putExtra(BundleKeys.listType, listType);
        intent.putExtra(BundleKeys.navFrom, navFrom);
        intent.putExtra("streamPollKey", pollKey);
        intent.putParcelableArrayListExtra("activePackagesResponse", (ArrayList) packages);
        if (navFrom.equalsIgnoreCase(BundleKeys.navFromPlayer))
            frgActivity.startActivityForResult(intent, requestCode);
        else
            frgActivity.startActivity(intent);
    }

    /**
     * Routes account and sign-in screens by enum constant; any type not listed does nothing.
     * SIGNUP shows the subscribe dialog with the configs buy message instead of a screen.
     */
    public static void showScreenFragment(FragmentActivity frgActivity, Bundle bundle, ScreenType screenType) {
        Configs c = OttSdk.getInstance().getInitService().getConfigs();
        switch (screenType) {
            // SIGNIN ignores the bundle.
            case SIGNIN:
                DialogFragment messageDialogFragment;
                Fragment dataFragment = new SignInFragment();
                frgActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.layout_frame, dataFragment, "signin")
                        .addToBackStack("sign_in")
                        .commitAllowingStateLoss();
                break;
            case SIGNUP:
                FragmentManager fm = frgActivity.getSupportFragmentManager();
                HashMap<String, Object> data1 = new HashMap<>();
                data1.put("msg2", c.getAndroidBuyMessage());
                messageDialogFragment = MultiDialogFragment.newMapDialog(DialogType.SUBSCRIBE_DIALOG, data1, null);
                fm.beginTransaction().commitAllowingStateLoss();
                messageDialogFragment.show(fm, "subscriptionpopup");
                break;
            // Active packages and transactions are added, not replaced, under the tag "account",
            // using the PackagesFragment from the menu package. PACKAGES_MAIN below uses the other
            // PackagesFragment imported at the top.
            case ACTIVE_PACKAGES:
                frgActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.layout_frame, com.evberen.ott.fragments.menu.PackagesFragment.newInstance(screenType, bundle), "account")
                        .addToBackStack(screenType.getValue())
                        .commitAllowingStateLoss();
                break;
            case TRANSACTIONS:
                frgActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.layout_frame, com.evberen.ott.fragments.menu.PackagesFragment.newInstance(screenType, bundle), "account")
                        .addToBackStack(screenType.getValue())
                        .commitAllowingStateLoss();
                break;
            case VIEW_LANGUAGES:
                Fragment lFragment = new LanguageFragment();
                frgActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.layout_frame, lFragment, "languages")
                        .addToBackStack("languages").
                        commitAllowingStateLoss();
                break;
            case UPDATE_PASSWORD:
                dataFragment = new ChangePasswordFragment();
                frgActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.layout_frame, dataFragment, "updatepwd")
                        .addToBackStack("updatePwd")
                        .commitAllowingStateLoss();
                break;
            case UPDATE_CARD:
                final Fragment dataFragment2 = new UpdateCardFragment();
                frgActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.layout_frame, dataFragment2, "updateCard")
                        .addToBackStack("updateCard")
                        .commitAllowingStateLoss();
                break;
            case FORGOT_PASSWORD:
                dataFragment = new ForgotPasswordFragment();
                // A null bundle leaves the fragment without arguments. PACKAGES_MAIN and PAYMENTS
                // set the bundle whether or not it is null.
                if (null != bundle) {
                    dataFragment.setArguments(bundle);
                }
                frgActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.layout_frame, dataFragment, "ForgotPassword")
                        .addToBackStack("ForgotPassword").
                        commitAllowingStateLoss();
                break;
            case PACKAGES_MAIN:
                dataFragment = new PackagesFragment();
                dataFragment.setArguments(bundle);
                frgActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.layout_frame, dataFragment, "packages")
                        .addToBackStack("packages")
                        .commitAllowingStateLoss();
                break;
            case PAYMENTS:
                dataFragment = new PlanSelectionFragment();
                dataFragment.setArguments(bundle);
                frgActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.layout_frame, dataFragment, "payments")
                        .addToBackStack("payments")
                        .commitAllowingStateLoss();
                break;
            case PAYMENT_SUCCESS_SCREEN:
                dataFragment = new PaymentSuccessFragment();
                if (null != bundle) {
                    dataFragment.setArguments(bundle);
                }
                frgActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.layout_frame, dataFragment, "PaymentSuccess")
                        .addToBackStack("PaymentSuccess").
                        commitAllowingStateLoss();
                break;
        }
    }

    /**
     * Routes by the enum's ordinal, so reordering or inserting ScreenType constants changes which
     * screen each number opens.
     */
    public static void showScreenFragmentByOrdinal(FragmentActivity frgActivity, ScreenType screenType, Bundle bundle) {
        Configs c = OttSdk.getInstance().getInitService().getConfigs();
        Fragment dataFragment;
        // the cases are ordinals of ScreenType
        switch (screenType.ordinal()) {
            // Most cases replace layout_frame with a fragment that gets the bundle when non-null,
            // and whose tag equals its back-stack name.
            case 42:
                dataFragment = new PayForOthersFragment();
                if (null != bundle) {
                    dataFragment.setArguments(bundle);
                }
                frgActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.layout_frame, dataFragment, "gifgpack")
                        .addToBackStack("gifgpack").
                        commitAllowingStateLoss();
                break;
            case 39:
                dataFragment = new PaymentStatusFragment();
                if (null != bundle) {
                    dataFragment.setArguments(bundle);
                }
                frgActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.layout_frame, dataFragment, "mobilepay")
                        .addToBackStack("mobilepay").
                        commitAllowingStateLoss();
                break;
            case 40:
                dataFragment = new PaymentEmailFragment();
                if (null != bundle) {
                    dataFragment.setArguments(bundle);
                }
                frgActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.layout_frame, dataFragment, "emailpay")
                        .addToBackStack("emailpay").
                        commitAllowingStateLoss();
                break;
            case 41:
                dataFragment = new PaymentDetailsFragment();
                if (null != bundle) {
                    dataFragment.setArguments(bundle);
                }
                frgActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.layout_frame, dataFragment, "ccdetails")
                        .addToBackStack("ccdetails").
                        commitAllowingStateLoss();
                break;
            // Case 38 shares the tag "AddNewCardFragment" with case 34.
            case 38:
                dataFragment = new PaymentsSelectedPacksFragment();
                if (null != bundle) {
                    dataFragment.setArguments(bundle);
                }
                frgActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.layout_frame, dataFragment, "AddNewCardFragment")
                        .addToBackStack("AddNewCardFragment").
                        commitAllowingStateLoss();
                break;
            case 35:
                dataFragment = new SavedCardsFragment();
                if (null != bundle) {
                    dataFragment.setArguments(bundle);
                }
                frgActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.layout_frame, dataFragment, "SavedCardsFragment")
                        .addToBackStack("SavedCardsFragment").
                        commitAllowingStateLoss();
                break;
            // Unlike SIGNIN in showScreenFragment, this case passes the bundle to the sign-in
            // screen.
            case 0:
                dataFragment = new SignInFragment();
                if (bundle != null)
                    dataFragment.setArguments(bundle);
                frgActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.layout_frame, dataFragment, "signin")
                        .addToBackStack("sign_in")
                        .commitAllowingStateLoss();
                break;
            // Shows the subscribe dialog with the configs buy message instead of a screen.
            case 1:
                FragmentManager fm = frgActivity.getSupportFragmentManager();
                HashMap<String, Object> data = new HashMap<>();
                data.put("msg2", c.getAndroidBuyMessage());
                DialogFragment d = MultiDialogFragment.newMapDialog(DialogType.SUBSCRIBE_DIALOG, data, null);
                fm.beginTransaction().commitAllowingStateLoss();
                d.show(fm, "subscriptionpopup");
                break;
            // These two hand off to showScreenFragment with the same type, which acts only if that
            // type is one of the constants its switch names.
            case 44:
            case 45:
                showScreenFragment(frgActivity, bundle, screenType);
                break;
            case 46:
                dataFragment = new PaymentSuccessFragment();
                if (null != bundle) {
                    dataFragment.setArguments(bundle);
                }
                frgActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.layout_frame, dataFragment, "PaymentSuccess")
                        .addToBackStack("PaymentSuccess").
                        commitAllowingStateLoss();
                break;
            case 14:
                dataFragment = new LanguageFragment();
                if (null != bundle) {
                    dataFragment.setArguments(bundle);
                }
                frgActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.layout_frame, dataFragment, "languages")
                        .addToBackStack("languages").
                        commitAllowingStateLoss();
                break;
            // This case works on contentframe, not layout_frame. An existing "favourites" fragment
            // is removed when a GridFragment is showing, the tab bar is hidden, and a new
            // GridFragment replaces the container.
            case 17:
                if (frgActivity.getSupportFragmentManager().findFragmentById(R.id.contentframe) instanceof GridFragment) {
                    if (null != frgActivity.getSupportFragmentManager()
                            .findFragmentByTag("favourites")) {
                        frgActivity.getSupportFragmentManager().beginTransaction()
                                .remove(frgActivity.getSupportFragmentManager()
                                        .findFragmentByTag("favourites")).commitAllowingStateLoss();
                    }
                }
                if (frgActivity != null && frgActivity instanceof MainActivity) {
                    ((MainActivity) frgActivity).showTabBar(false);
                }
                dataFragment = new GridFragment();
                if (null != bundle) {
                    dataFragment.setArguments(bundle);
                }
                frgActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.contentframe, dataFragment, "favourites")
                        .addToBackStack("favourites")
                        .commitAllowingStateLoss();
                break;
            // Both ordinals open the same quality settings screen.
            case 23:
            case 24:
                dataFragment = new QualitySettingsFragment();
                if (null != bundle) {
                    dataFragment.setArguments(bundle);
                }
                frgActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.layout_frame, dataFragment, "VideoQuality")
                        .addToBackStack("VideoQuality").
                        commitAllowingStateLoss();
                break;
            case 34:
                dataFragment = new AddCardFragment();
                if (null != bundle) {
                    dataFragment.setArguments(bundle);
                }
                frgActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.layout_frame, dataFragment, "AddNewCardFragment")
                        .addToBackStack("AddNewCardFragment").
                        commitAllowingStateLoss();
                break;
            case 36:
                dataFragment = new PaymentGatewayFragment();
                if (null != bundle) {
                    dataFragment.setArguments(bundle);
                }
                frgActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.layout_frame, dataFragment, "paymentnewgatewaysfragment")
                        .addToBackStack("paymentnewgatewaysfragment").
                        commitAllowingStateLoss();
                break;
            case 37:
                dataFragment = new PayPalPaymentFragment();
                if (null != bundle) {
                    dataFragment.setArguments(bundle);
                }
                frgActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.layout_frame, dataFragment, "PayPalPaymentFragment")
                        .addToBackStack("PayPalPaymentFragment").
                        commitAllowingStateLoss();
                break;
            // Any other ordinal does nothing.
            default:
                break;
        }
    }

    /**
     * Opens one of four account screens chosen by screenType; any other type does nothing.
     */
    public static void showOtpOrResetScreen(FragmentActivity frgActivity, ScreenType screenType, String countryCode, boolean isEmail, boolean forSignUp, int requestCode, Integer otpExpiryDuration) {
        if (screenType == ScreenType.OTP_VERIFY) {
            Fragment dataFragment1 = ForgotOtpFragment.newInstance(screenType, countryCode, requestCode, forSignUp, otpExpiryDuration);
            frgActivity.getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.layout_frame, dataFragment1, "ForgotOTPVerification")
                    .addToBackStack("ForgotOTPVerification").
                    commitAllowingStateLoss();
        } else if (screenType == ScreenType.RESET_PASSWORD) {
            // The tag "resetpwd" differs from the back-stack name "resetpasswd", so popping by
            // name needs the latter.
            Fragment dataFragment1 = PasswordResetFragment.newInstance(screenType, countryCode, requestCode, forSignUp, otpExpiryDuration);
            frgActivity.getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.layout_frame, dataFragment1, "resetpwd")
                    .addToBackStack("resetpasswd").
                    commitAllowingStateLoss();
        } else if (screenType == ScreenType.UPDATE_PASSWORD) {
            // UPDATE_PASSWORD is added over layout_frame instead of replacing it.
            Fragment dataFragment1 = ChangePasswordFragment.newInstance(screenType, countryCode);
            frgActivity.getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.layout_frame, dataFragment1, "updatepwd")
                    .addToBackStack("updatepwd")
                    .commitAllowingStateLoss();
        } else if (screenType == ScreenType.VIEW_LANGUAGES) {
            Fragment dataFragment1 = LanguageFragment.newInstance(screenType, isEmail, forSignUp);
            frgActivity.getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.layout_frame, dataFragment1, "languages")
                    .addToBackStack("languages").
                    commitAllowingStateLoss();
        }
    }

    /**
     * Replaces layout_frame without a back-stack entry, so popBackStack does not return to the
     * previous screen.
     */
    public static void showUpdateMobile(FragmentActivity frgActivity, String countryCode, OTPType otpType, String referenceId, String userPhone, Bundle bundle) {
        Fragment dataFragment = OtpFragment.newInstance(countryCode, otpType, referenceId, userPhone, bundle);
        frgActivity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.layout_frame, dataFragment, "updateMobile").
                commitAllowingStateLoss();
    }

    /**
     * Same as showUpdateMobile, also passing googleClientId to the OTP fragment.
     */
    public static void showUpdateMobileWithCode(FragmentActivity frgActivity, String countryCode, OTPType otpType, String referenceId, String userPhone, String googleClientId, Bundle bundle) {
        Fragment dataFragment = OtpFragment.newInstanceWithFlow(countryCode, otpType, referenceId, userPhone, googleClientId, bundle);
        frgActivity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.layout_frame, dataFragment, "updateMobile").
                commitAllowingStateLoss();
    }


    /**
     * Adds the MenuFragment for the list type under "account", with a back-stack entry named after
     * the type.
     */
    public static void showAccountList(FragmentActivity frgActivity, ListType screenType, Bundle bundle) {
        frgActivity.getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.layout_frame, MenuFragment.newInstance(screenType, bundle), "account")
                .addToBackStack(screenType.getValue())
                .commitAllowingStateLoss();
    }

    /**
     * Only PACKAGE_INFO_DIALOG is handled, and other types show nothing. An IllegalStateException
     * while showing is caught, and the dialog is then not shown.
     */
    public static void showPackageInfoDialog(FragmentActivity frgActivity, final DialogType type, PackagesV2 packages, DialogCallback callBack) {
        FragmentManager fm = frgActivity.getSupportFragmentManager();
        try {
            DialogFragment d;
            switch (type) {
                case PACKAGE_INFO_DIALOG:
                    d = MultiDialogFragment.newPackageDialog(type, packages, callBack);
                    fm.beginTransaction().commitAllowingStateLoss();
                    d.show(fm, "packInfoDialog");

                    break;
            }
        } catch (IllegalStateException ex) {

        }

    }


    /**
     * Same as showBottomRenderingDialog, but without returning the fragment.
     */
    public static void showBottomDialog(FragmentActivity frgActivity, final DialogType type, HashMap dialogData, Object data, DialogActionListener dialogActionListener) {
        FragmentManager fm = frgActivity.getSupportFragmentManager();
        BottomRenderingDialogFragment d =
                BottomRenderingDialogFragment.newInstance(type,
                        dialogData,
                        data, dialogActionListener);
        d.show(fm, "dialog_bottom_player_rendering");
    }

    /**
     * The viewing options dialog gets no map or data. Its watch options are set on the fragment
     * itself rather than through newInstance.
     */
    public static void showViewingOptionsDialog(FragmentActivity frgActivity, final DialogType type, WatchOptions watchOptions, DialogActionListener dialogActionListener) {
        FragmentManager fm = frgActivity.getSupportFragmentManager();
        BottomRenderingDialogFragment d =
                BottomRenderingDialogFragment.newInstance(type,
                        null,
                        null, dialogActionListener);
        d.setWatchOptions(watchOptions);
        d.show(fm, "dialog_viewing_options_bottom_rendering");
    }

    /**
     * Shows a MultiDialogFragment of the given type under a tag fixed per type and returns it. The
     * result is null for a type with no case here. An IllegalStateException is swallowed, and
     * whatever was built so far, possibly null, is returned.
     */
    public static MultiDialogFragment showDialogByType(FragmentActivity frgActivity, final DialogType type, HashMap data, DialogCallback callBack) {
        FragmentManager fm = frgActivity.getSupportFragmentManager();

        MultiDialogFragment d = null;
        try {
            switch (type) {
                case MESSAGE_DIALOG:
                    d = MultiDialogFragment.newMapDialog(DialogType.MESSAGE_DIALOG, data, callBack);
                    fm.beginTransaction().commitAllowingStateLoss();
                    d.show(fm, "msgDialog");

                    break;
                case COUNTRIES_DIALOG:
                    d = MultiDialogFragment.newMapDialog(DialogType.COUNTRIES_DIALOG, data, callBack);
                    fm.beginTransaction().commitAllowingStateLoss();
                    d.show(fm, "countriesDialog");

                    break;
                case SESSION_EXPIRED_DIALOG:
                    d = MultiDialogFragment.newMapDialog(DialogType.SESSION_EXPIRED_DIALOG, data, callBack);
                    fm.beginTransaction().commitAllowingStateLoss();
                    d.show(fm, "sessionExpiredDialog");

                    break;
                case DELINK_DEVICE:
                    d = MultiDialogFragment.newMapDialog(DialogType.DELINK_DEVICE, data, callBack);
                    fm.beginTransaction().commitAllowingStateLoss();
                    d.show(fm, "delinkDevice");

                    break;
                case CONTINUE_WATCHING_DIALOG:
                    d = MultiDialogFragment.newMapDialog(DialogType.CONTINUE_WATCHING_DIALOG, data, callBack);
                    fm.beginTransaction().commitAllowingStateLoss();
                    d.show(fm, "continuewatching");

                    break;
                case CONTINUE_LOGOUT_DIALOG:
                    d = MultiDialogFragment.newMapDialog(DialogType.CONTINUE_LOGOUT_DIALOG, data, callBack);
                    fm.beginTransaction().commitAllowingStateLoss();
                    d.show(fm, "continuelogout");

                    break;
                case APP_UPDATE:
                    d = MultiDialogFragment.newMapDialog(DialogType.APP_UPDATE, data, callBack);
                    fm.beginTransaction().add(d, "appupdate");
                    fm.beginTransaction().commitAllowingStateLoss();
                    d.show(fm, "appupdate");

                    break;
                case RECORD:
                    d = MultiDialogFragment.newMapDialog(DialogType.RECORD, data, callBack);
                    fm.beginTransaction().commitAllowingStateLoss();
                    d.show(fm, "recording");

                    break;
                case PAYMENT_CONFIRMATION_DIALOG:
                    d = MultiDialogFragment.newMapDialog(DialogType.PAYMENT_CONFIRMATION_DIALOG, data, callBack);
                    fm.beginTransaction().commitAllowingStateLoss();
                    d.show(fm, "paymentconfirmationdialog");

                    break;
                case LEAVE_PAGE_DIALOG:
                    d = MultiDialogFragment.newMapDialog(DialogType.LEAVE_PAGE_DIALOG, data, callBack);
                    fm.beginTransaction().commitAllowingStateLoss();
                    d.show(fm, "leavepagedialog");

                    break;
                case REGISTRATION_SUCCESS_DIALOG:
                    d = MultiDialogFragment.newMapDialog(DialogType.REGISTRATION_SUCCESS_DIALOG, data, callBack);
                    fm.beginTransaction().commitAllowingStateLoss();
                    d.show(fm, "registrationsuccessdialog");

                    break;
                case STARTOVER_DIALOG:
                    d = MultiDialogFragment.newMapDialog(DialogType.STARTOVER_DIALOG, data, callBack);
                    fm.beginTransaction().add(d, "startoverdialog");
                    fm.beginTransaction().commitAllowingStateLoss();
                    d.show(fm, "startoverdialog");

                    break;
                case PLAYER_ACTIVE_SCREEN_DIALOG:
                    d = MultiDialogFragment.newMapDialog(DialogType.PLAYER_ACTIVE_SCREEN_DIALOG, data, callBack);
                    fm.beginTransaction().commitAllowingStateLoss();
                    d.show(fm, "playerActiveScreenDialog");

                    break;
                case SETTINGS_ACTIVE_SCREEN_DIALOG:
                    d = MultiDialogFragment.newMapDialog(DialogType.SETTINGS_ACTIVE_SCREEN_DIALOG, data, callBack);
                    fm.beginTransaction().commitAllowingStateLoss();
                    d.show(fm, "settingActiveScreenDialog");

                    break;
                case REMOVE_SAVED_CARD_DIALOG:
                    d = MultiDialogFragment.newMapDialog(DialogType.REMOVE_SAVED_CARD_DIALOG, data, callBack);
                    fm.beginTransaction().commitAllowingStateLoss();
                    d.show(fm, "remove_saved_card_dialog");
                    break;
                case CHANGE_PLAN_DIALOG:
                    d = MultiDialogFragment.newMapDialog(DialogType.CHANGE_PLAN_DIALOG, data, callBack);
                    fm.beginTransaction().commitAllowingStateLoss();
                    d.show(fm, "CHANGE_PLAN_DIALOG");

                    break;
                case ORDER_SUMMARY_DIALOG:
                    d = MultiDialogFragment.newMapDialog(DialogType.ORDER_SUMMARY_DIALOG, data, callBack);
                    fm.beginTransaction().commitAllowingStateLoss();
                    d.show(fm, "ORDER_SUMMARY_DIALOG");

                    break;
                case TAX_INFO_DIALOG:
                    d = MultiDialogFragment.newMapDialog(DialogType.TAX_INFO_DIALOG, data, callBack);
                    fm.beginTransaction().commitAllowingStateLoss();
                    d.show(fm, "TAX_INFO_DIALOG");

                    break;
                case FORGOT_PWD_VIA_WEB_DIALOG:
                    d = MultiDialogFragment.newMapDialog(DialogType.FORGOT_PWD_VIA_WEB_DIALOG, data, callBack);
                    fm.beginTransaction().commitAllowingStateLoss();
                    d.show(fm, "forgotPwdMsgDialog");
                    break;
                case BRIGHTNESS_DIALOG:
                    d = MultiDialogFragment.newMapDialog(DialogType.BRIGHTNESS_DIALOG, data, callBack);
                    fm.beginTransaction().commitAllowingStateLoss();
                    d.show(fm, "brightnessDialog");
                    break;
                case UPDATE_CARD_CONFIRMATION_DIALOG:
                    d = MultiDialogFragment.newMapDialog(DialogType.UPDATE_CARD_CONFIRMATION_DIALOG, data, callBack);
                    fm.beginTransaction().commitAllowingStateLoss();
                    d.show(fm, "updateCardConfirmationDialog");
                    break;
                case RESUBSCRIBE_DIALOG:
                    d = MultiDialogFragment.newMapDialog(DialogType.RESUBSCRIBE_DIALOG, data, callBack);
                    fm.beginTransaction().commitAllowingStateLoss();
                    d.show(fm, "resubscribeDialog");
                    break;
                case EMAIL_ALREADY_EXIST_DIALOG:
                    d = MultiDialogFragment.newMapDialog(DialogType.EMAIL_ALREADY_EXIST_DIALOG, data, callBack);
                    fm.beginTransaction().commitAllowingStateLoss();
                    d.show(fm, "emailAlreadyExistDialog");
                    break;
                case SUBSCRIBE_DIALOG:
                    d = MultiDialogFragment.newMapDialog(DialogType.SUBSCRIBE_DIALOG, data, callBack);
                    fm.beginTransaction().commitAllowingStateLoss();
                    d.show(fm, "subscriptionpopup");
                    break;
                case PERMISSION_DIALOG:
                    d = MultiDialogFragment.newMapDialog(DialogType.PERMISSION_DIALOG, data, callBack);
                    fm.beginTransaction().commitAllowingStateLoss();
                    d.show(fm, "permissionpopup");
                    break;
                case CANCELSUBSCRIPTION_DIALOG:
                    d = MultiDialogFragment.newMapDialog(DialogType.CANCELSUBSCRIPTION_DIALOG, data, callBack);
                    fm.beginTransaction().commitAllowingStateLoss();
                    d.show(fm, "cancelsubscriptionpopup");
                    break;
                case CONTINUE_REMOVE_DIALOG:
                    d = MultiDialogFragment.newMapDialog(DialogType.CONTINUE_REMOVE_DIALOG, data, callBack);
                    fm.beginTransaction().commitAllowingStateLoss();
                    d.show(fm, "continueremovepopup");
                    break;
                case DESCRIPTION_DIALOG:
                    d = MultiDialogFragment.newMapDialog(DialogType.DESCRIPTION_DIALOG, data, callBack);
                    fm.beginTransaction().commitAllowingStateLoss();
                    d.show(fm, "descriptionpopup");
                    break;
            }
        } catch (IllegalStateException ex) {

        }
        return d;
    }

    /**
     * Starts WebViewActivity without a title or source, putting fragId under "load_fragment" and
     * leaving out a null url.
     */
    public static void openWebViewPage(FragmentActivity frgActivity, String fragId, String url) {
        Intent playerIntent = new Intent(frgActivity, WebViewActivity.class);
        playerIntent.putExtra("load_fragment", fragId);
        if (url != null)
            playerIntent.putExtra(BundleKeys.webUrl, url);
        frgActivity.startActivity(playerIntent);
    }

    /**
     * Like openWebViewPage, but also sends fromScreen as navFrom and a title, with null sent as
     * "". openBanner uses it for external links.
     */
    public static void openWebViewWithTitle(FragmentActivity frgActivity, String fragId, String url, String screenTitle, String fromScreen) {
        Intent playerIntent = new Intent(frgActivity, WebViewActivity.class);
        playerIntent.putExtra("load_fragment", fragId);
        if (url != null)
            playerIntent.putExtra(BundleKeys.webUrl, url);
        playerIntent.putExtra(BundleKeys.navFrom, fromScreen);
        playerIntent.putExtra(BundleKeys.screenTitle, (screenTitle == null ? "" : screenTitle));
        frgActivity.startActivity(playerIntent);
    }

    /**
     * The result returns to fragment, not to the activity. fragId is sent as the order id, and a
     * null gateway as "".
     */
    public static void openWebViewForResult(FragmentActivity frgActivity, String fragId, String url, String gateway, Fragment fragment) {
        Intent playerIntent = new Intent(frgActivity, WebViewActivity.class);
        playerIntent.putExtra(BundleKeys.orderId, fragId);
        if (url != null)
            playerIntent.putExtra(BundleKeys.webUrl, url);
        playerIntent.putExtra(BundleKeys.gateway, (gateway != null ? gateway : ""));
        fragment.startActivityForResult(playerIntent, 99);
    }

    /**
     * Only SIGNIN and SIGNUP produce events, chosen by navFrom ignoring case; an unmatched source
     * records nothing. A null navFrom throws inside the try and is caught, so no event is
     * recorded.
     */
    private static void trackScreenEvent(ScreenType screenType, String navFrom) {
        try {
            switch (screenType) {
                case SIGNIN:
                    if (navFrom.equalsIgnoreCase(BundleKeys.navFromPlayer))
                        AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.PLAYER_SIGN_IN);
                    else if (navFrom.equalsIgnoreCase(BundleKeys.navFromPayment))
                        AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.PAYMENT_SIGN_IN);
                    else if (navFrom.equalsIgnoreCase(BundleKeys.navFromForgotPassword))
                        AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.FORGOT_PASSWORD_SIGN_IN);

                    break;

                case SIGNUP:
                    if (navFrom.equalsIgnoreCase(BundleKeys.navFromPlayer))
                        AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.PLAYER_REGISTER);
                    else if (navFrom.equalsIgnoreCase(BundleKeys.navFromPayment))
                        AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.PAYMENT_REGISTER);

                    break;

            }
        } catch (NullPointerException ex) {

        }
    }

    /**
     * Loads all bottom templates asynchronously and caches each parsed ContentDetails in
     * AppUtils.modelCache under its template code. A null argument uses the SDK singleton. Load
     * errors are ignored, and an exception thrown while starting the load is only logged.
     */
    public static void loadBottomTemplates(OttSdk mOttSdk) {
        try {
            OttSdk ottSdk = (mOttSdk == null) ? OttSdk.getInstance() : mOttSdk;
            ottSdk.getConfigManager().loadBottomTemplates(new ContentService.ContentCallback<List<BottomTemplate>>() {
                @Override
                public void onSuccess(List<BottomTemplate> bottomTemplateRow) {
                    // A null or empty list leaves the cache unchanged. A later template with the
                    // same code replaces the earlier cache entry.
                    if (bottomTemplateRow != null) {
                        int tSize = bottomTemplateRow.size();
                        if (tSize > 0) {
                            for (int k = 0; k < tSize; k++) {
                                BottomTemplate btr = bottomTemplateRow.get(k);
                                String code = btr.getCode();
                                ContentDetails cp = buildBottomTemplate(code, btr.getRows());
                                AppUtils.modelCache.put(code, cp);
                            }
                        }
                    }
                }

                @Override
                public void onError(com.evberen.ottsdk.model.Error error) {

                }
            });
        } catch (Exception ce) {
            Log.e("TAG", "crash template :: " + ce.getMessage());
        }
    }
}
