/*
 * Reacts to the buttons of a bottom dialog opened for a card. Each press becomes playback, a
 * content-page load, a subscription prompt or a refresh of the hosting screen. The constructor
 * captures everything the handlers need: the card's target path, the activity, screen name, host
 * fragment, title, configs and the card. onButtonAction may store a source name in
 * MainActivity.pendingSource instead of refreshing at once. onDismiss later reads that value,
 * refreshes the matching screen and clears it, so the two calls work as a pair. Episode browsing
 * hands off to ContentPageCallback, which reads these fields back from this object.
 */
package com.evberen.ott.utils;

import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.evberen.ott.MainActivity;
import com.evberen.ott.enums.ButtonType;
import com.evberen.ott.enums.DialogType;
import com.evberen.ott.events.DialogActionListener;
import com.evberen.ott.fragments.ContentListFragment;
import com.evberen.ott.fragments.HomeFragment;
import com.evberen.ott.fragments.MultiDialogFragment;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.model.Card;
import com.evberen.ottsdk.model.user.Configs;

import java.util.HashMap;
import java.util.Objects;

class BottomDialogCallback implements DialogActionListener {

    /**
     * Fallback target, used whenever the pressed button carries no usable String tag.
     */
    final String path;
    final FragmentActivity activity;
    final String screenName;
    /**
     * Fragment that opened the dialog. Its concrete type, HomeFragment or ContentListFragment,
     * decides which progress, refresh or removal call is made; other types get none.
     */
    final Fragment hostFragment;
    final String title;
    /**
     * Source of the upgrade and buy messages shown by the UPGRADE and SUBSCRIBE buttons.
     */
    final Configs configs;

    /**
     * Card the dialog was opened for, handed back to the host fragment on REMOVE and after an
     * action result.
     */
    final Card card;

    BottomDialogCallback(String p, FragmentActivity activity, String screenName, Fragment frg, String title, Configs configs, Card card) {
        this.path = p;
        this.activity = activity;
        this.screenName = screenName;
        this.hostFragment = frg;
        this.title = title;
        this.configs = configs;
        this.card = card;
    }

    /**
     * Takes the target path from the pressed button, then lets the button type and the data decide
     * which single action runs.
     */
    @Override
    public void onButtonAction(Button currButton, Object data, ButtonType buttonType) {
        String openExactPath;
        // A null or empty tag falls back to path, and so does a tag that is not a String, because
        // the cast throws and the catch uses path. For example, a tag of "" opens path, while a
        // String tag holding another page path opens that page instead.
        try {
            openExactPath = (String) currButton.getTag();
            openExactPath = openExactPath == null || openExactPath.equalsIgnoreCase("") ? path : openExactPath;
        } catch (Exception ce) {
            openExactPath = path;
        }
        // This branch runs when data is non-null or the type is one of the listed record, upgrade,
        // subscribe, HMN and favorite types. So BROWSE_EPISODES, WATCH_EPISODE and REMOVE are
        // reached only with non-null data. With null data, any other type falls through to the
        // else branch, which plays openExactPath. Non-null data with a type that no inner branch
        // matches does nothing.
        if (data != null || buttonType.equals(ButtonType.RECORD) || buttonType.equals(ButtonType.DELETE_RECORD)
                || buttonType.equals(ButtonType.UPGRADE) || buttonType.equals(ButtonType.SUBSCRIBE)
                || buttonType.equals(ButtonType.DELETE_RECORD_FROM_VIEWALL) || buttonType.equals(ButtonType.HMN)
                || buttonType.equals(ButtonType.REOVE_FAVORITE)) {
            // Shows the list's progress indicator, clears the config manager cache and loads the
            // page asynchronously. ContentPageCallback then opens the page, or hides the progress
            // again on error.
            if (buttonType.equals(ButtonType.BROWSE_EPISODES)) {
                if (hostFragment != null && hostFragment instanceof ContentListFragment) {
                    ((ContentListFragment) hostFragment).setProgressVisible(true);
                }
                OttSdk.getInstance().getConfigManager().clearCache();
                OttSdk.getInstance().getConfigManager().loadContentPageById(openExactPath, new ContentPageCallback(this, openExactPath));
            } else if (buttonType.equals(ButtonType.RECORD) || buttonType.equals(ButtonType.DELETE_RECORD)
                    || buttonType.equals(ButtonType.DELETE_RECORD_FROM_VIEWALL) || buttonType.equals(ButtonType.REOVE_FAVORITE)) {
                // Record and favorite actions only touch a MainActivity, and do nothing while its
                // subtitleKey is "search".
                if (activity != null && activity instanceof MainActivity) {
                    MainActivity mainActivityForRecoring = ((MainActivity) activity);
                    if (!mainActivityForRecoring.subtitleKey.equalsIgnoreCase("search")) {
                        // When data is the String "HomeFragment" or "LinearFragment", the refresh
                        // is deferred: the name goes into pendingSource and onDismiss performs it.
                        // For REOVE_FAVORITE the name is stored only while the active tab code is
                        // "my_recordings" or "my_recordings__2". Any other data refreshes the
                        // current fragment at once.
                        if (data != null && data instanceof String
                                && (data.toString().equalsIgnoreCase("HomeFragment") || data.toString().equalsIgnoreCase("LinearFragment"))) {
                            if (buttonType.equals(ButtonType.REOVE_FAVORITE)) {
                                if (mainActivityForRecoring.activeTabCode.equalsIgnoreCase("my_recordings") || mainActivityForRecoring.activeTabCode.equalsIgnoreCase("my_recordings__2")) {
                                    mainActivityForRecoring.pendingSource = (String) data;
                                }
                            } else
                                mainActivityForRecoring.pendingSource = (String) data;
                        } else mainActivityForRecoring.refreshCurrentFragment();
                    }
                }

            } else if (buttonType.equals(ButtonType.UPGRADE)) {
                // UPGRADE and SUBSCRIBE show the same subscribe dialog under the tag
                // "subscriptionpopup". They differ only in which configs message is put under
                // "msg2".
                FragmentManager fm = activity.getSupportFragmentManager();
                HashMap<String, Object> data1 = new HashMap<>();
                data1.put("msg2", configs.getAndroidUpgradeMessage());
                DialogFragment messageDialogFragment = MultiDialogFragment.newMapDialog(DialogType.SUBSCRIBE_DIALOG, data1, null);
                fm.beginTransaction().commitAllowingStateLoss();
                messageDialogFragment.show(fm, "subscriptionpopup");
            } else if (buttonType.equals(ButtonType.SUBSCRIBE)) {
                FragmentManager fm = activity.getSupportFragmentManager();
                HashMap<String, Object> data1 = new HashMap<>();
                data1.put("msg2", configs.getAndroidBuyMessage());
                DialogFragment messageDialogFragment = MultiDialogFragment.newMapDialog(DialogType.SUBSCRIBE_DIALOG, data1, null);
                fm.beginTransaction().commitAllowingStateLoss();
                messageDialogFragment.show(fm, "subscriptionpopup");
            } else if (buttonType.equals(ButtonType.HMN)) {
                // HMN shows the subscribe dialog with the data itself as the message. Blank or
                // non-String data shows nothing.
                if (data != null && data instanceof String && data.toString().trim().length() > 0) {
                    HashMap<String, Object> data1 = new HashMap<>();
                    data1.put("msg2", data.toString());
                    FragmentNavigator.showDialogByType(activity, DialogType.SUBSCRIBE_DIALOG, data1, null);
                }
            } else if (buttonType.equals(ButtonType.WATCH_EPISODE)) {
                ((MainActivity) activity).setButtonType(buttonType);
                // The screen name is forwarded only when non-blank, so a blank name leaves
                // MainActivity's current value in place.
                if (screenName != null && screenName.trim().length() > 0)
                    ((MainActivity) activity).setScreenName(screenName);
                ((MainActivity) activity).playContent(openExactPath);
            } else if (buttonType.equals(ButtonType.REMOVE) && data instanceof String) {
                // REMOVE needs String data and passes the card back to a HomeFragment or
                // ContentListFragment host; any other host ignores it.
                if (hostFragment instanceof HomeFragment)
                    ((HomeFragment) hostFragment).onCardClick(card);
                else if (hostFragment instanceof ContentListFragment)
                    ((ContentListFragment) hostFragment).loadCardContent(card);
            }
        } else {
            ((MainActivity) activity).setButtonType(buttonType);
            if (screenName != null && screenName.trim().length() > 0)
                ((MainActivity) activity).setScreenName(screenName);
            ((MainActivity) activity).setButtonType(buttonType);
            ((MainActivity) activity).playContent(openExactPath);
        }
    }

    /**
     * The try ends the method silently on any exception. That includes the one
     * Objects.requireNonNull throws for a null activity.
     */
    @Override
    public void onDismiss() {
        try {
            // Player controls are restored only when the dialog was opened from "Search_Page".
            if (!Objects.requireNonNull(activity).isFinishing() && screenName != null && screenName.equalsIgnoreCase("Search_Page") && activity != null && !activity.isFinishing() && activity instanceof MainActivity) {
                ((MainActivity) activity).showPlayerControls();
            }
            // Consumes the deferred refresh stored by onButtonAction: "HomeFragment" refreshes the
            // pager and "LinearFragment" the current fragment. pendingSource is then reset to "",
            // so a later dismissal does not repeat the refresh.
            if (activity != null && !activity.isFinishing() && activity instanceof MainActivity) {
                if (((MainActivity) activity).pendingSource.equalsIgnoreCase("HomeFragment"))
                    ((MainActivity) activity).refreshPagerFragment(true);
                else if (((MainActivity) activity).pendingSource.equalsIgnoreCase("LinearFragment"))
                    ((MainActivity) activity).refreshCurrentFragment();
                ((MainActivity) activity).pendingSource = "";
            }
        } catch (Exception e) {
        }
    }

    /**
     * Receives the outcome of a dialog action. A HomeFragment host refreshes recordings for the
     * card. A ContentListFragment host removes a card and refreshes, reading obj as the Integer it
     * expects.
     */
    @Override
    public void onActionResult(boolean isUpdatedRowsRemove, Object obj) {
        if (hostFragment instanceof HomeFragment) {
            if (hostFragment != null)
                ((HomeFragment) hostFragment).onRecordingsRefresh(card);
        } else if (hostFragment instanceof ContentListFragment) {
            ((ContentListFragment) hostFragment).removeCardAndRefresh(isUpdatedRowsRemove, (Integer) obj);
        }
    }
}
