/*
 * Handles the reply to a record action started by RecordActionClickListener. It works through that
 * listener's formDataCallback to reach the owning dialog, its layouts and its views. For formCode
 * "navigation_tv_guide" it writes TV-guide preferences and forwards RECORD or DELETE_RECORD, based
 * on the second colon-separated segment of mediaId and the screen that is showing. Other form
 * codes may reload bottom template info instead. Both paths then empty the dialog's layouts and
 * rebuild them through populateAlert, unless an early return dismisses the dialog first.
 */
package com.evberen.ott.fragments;

import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.frndlytv.R;
import com.evberen.ott.MainActivity;
import com.evberen.ott.enums.ButtonType;
import com.evberen.ott.epg.TvGuideFragment;
import com.evberen.ott.models.ItemInfo;
import com.evberen.ott.utils.Logger2;
import com.evberen.ott.utils.PreferenceStore;
import com.evberen.ottsdk.model.BottomTemplateInfo;
import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.network.ApiClientProvider;
import com.evberen.ottsdk.content.ContentService;

class RecordActionResultCallback implements ContentService.ContentCallback<String> {
    final RecordActionClickListener submitClickListener;
    final ItemInfo item;
    /**
     * A colon-separated id: its second segment decides start versus stop handling, and its last
     * segment is compared with "series".
     */
    final String mediaId;

    RecordActionResultCallback(RecordActionClickListener submitClickListener, ItemInfo item, String mediaId) {
        this.submitClickListener = submitClickListener;
        this.item = item;
        this.mediaId = mediaId;
    }

    @Override
    public void onSuccess(String data) {
        // All work is skipped once the owner is detached or lacks context or resources.
        if (submitClickListener.formDataCallback.owner.isAdded() && submitClickListener.formDataCallback.owner.getContext() != null && submitClickListener.formDataCallback.owner.getResources() != null) {
            // Upgrade layouts and progress are hidden before the null check, so even a null result
            // clears the spinner, though nothing else changes.
            submitClickListener.formDataCallback.owner.hideUpgradeLayouts();
            submitClickListener.formDataCallback.owner.setProgressVisible(false, submitClickListener.formDataCallback.progress);
            if (data != null) {
                ((MainActivity) submitClickListener.formDataCallback.owner.getActivity()).setPageAction(item.getTitle());
                final PreferenceStore store = PreferenceStore.getInstance(submitClickListener.formDataCallback.owner.activity);

                // The comparison ignores case. Every other formCode goes to the branch that writes
                // no preferences.
                if (submitClickListener.formDataCallback.formCode.equalsIgnoreCase("navigation_tv_guide")){
                    store.putBoolean("pref_key_tv_guide_refresh", true);
                    // Without a colon the series flag, the record action and the screen dispatch
                    // are all skipped. The record preference and the rebuild below still run.
                    if (null != mediaId && !mediaId.equalsIgnoreCase("") && mediaId.contains(":")) {
                        String[] mediaArr = mediaId.split(":");
                        String videoType = mediaArr[mediaArr.length - 1];
                        if (videoType != null && !videoType.equalsIgnoreCase("") && videoType.equalsIgnoreCase("series")) {
                            store.putBoolean("pref_key_tv_guide_series", true);
                        } else {
                            store.putBoolean("pref_key_tv_guide_series", false);
                        }

                        // For example, "x:1abc:series" gives videoType "series" and b "1abc". None
                        // of 0, 3 or 4 matches, so the start path runs, and since b starts with
                        // "1", RECORD is sent unless the EPG screen is showing.
                        String b = mediaArr[1];
                        boolean haveEnded = b.startsWith("0");
                        boolean haveStarted = b.startsWith("3");
                        boolean showCancel = b.startsWith("4");

                        // The default stays only when the active fragment is a HomeFragment.
                        String currentScreen = "HomeFragment";
                        if (!haveEnded && !haveStarted && !showCancel) {
                            store.putString("pref_key_tv_guide_record_action", "start");
                            Fragment fragment;
                            // A TvGuideFragment gives "EPGFragment" and any other non-home
                            // fragment gives "". The contentframe check is reached only when the
                            // activity is not a MainActivity or has no active fragment; a
                            // ContentListFragment there gives "LinearFragment".
                            if (submitClickListener.formDataCallback.owner.activity != null && submitClickListener.formDataCallback.owner.activity instanceof MainActivity
                                    && (fragment = ((MainActivity) submitClickListener.formDataCallback.owner.activity).getActiveFragment()) != null) {
                                if (!(fragment instanceof HomeFragment)) {
                                    currentScreen = fragment instanceof TvGuideFragment ? "EPGFragment" : "";
                                }
                            } else if (submitClickListener.formDataCallback.owner.activity != null
                                    && submitClickListener.formDataCallback.owner.activity.getSupportFragmentManager().findFragmentById(R.id.contentframe) instanceof ContentListFragment) {
                                currentScreen = "LinearFragment";
                            } else {
                                currentScreen = "";
                            }

                            // A b starting with any digit but 0, 1, 3 or 4 stores "start" but
                            // sends no callback. An empty screen name is passed as null.
                            if (b.startsWith("1") && !currentScreen.equalsIgnoreCase("EPGFragment")) {
                                if (BottomRenderingDialogFragment.actionListener != null) {
                                    BottomRenderingDialogFragment.actionListener.onButtonAction(submitClickListener.formDataCallback.sampleButton, currentScreen.trim().length() > 0 ? currentScreen : null, ButtonType.RECORD);
                                }
                            }
                        } else {
                            // When the pager is ready, DELETE_RECORD goes out and the dialog
                            // closes at once. The return skips the stop preference, the record
                            // preference and the rebuild.
                            if (submitClickListener.formDataCallback.owner.activity != null && submitClickListener.formDataCallback.owner.activity instanceof MainActivity
                                    && ((MainActivity) submitClickListener.formDataCallback.owner.activity).isPagerReady()) {
                                if (BottomRenderingDialogFragment.actionListener != null) {
                                    BottomRenderingDialogFragment.actionListener.onButtonAction(submitClickListener.formDataCallback.sampleButton, null, ButtonType.DELETE_RECORD);
                                }
                                submitClickListener.formDataCallback.owner.dismiss();
                                return;
                            }
                            // Screens resolve as in the start path, but when the screen resolves
                            // to an empty name the dialog is also marked for dismissal. Home, EPG
                            // and Linear keep it open so it can be rebuilt below.
                            store.putString("pref_key_tv_guide_record_action", "stop");
                            boolean toDissmiss = false;
                            Fragment fragment;
                            if (submitClickListener.formDataCallback.owner.activity != null && submitClickListener.formDataCallback.owner.activity instanceof MainActivity
                                    && (fragment = ((MainActivity) submitClickListener.formDataCallback.owner.activity).getActiveFragment()) != null) {
                                if (!(fragment instanceof HomeFragment)) {
                                    if (fragment instanceof TvGuideFragment) {
                                        currentScreen = "EPGFragment";
                                    } else {
                                        currentScreen = "";
                                        toDissmiss = true;
                                    }
                                }
                            } else if (submitClickListener.formDataCallback.owner.activity != null
                                    && submitClickListener.formDataCallback.owner.activity.getSupportFragmentManager().findFragmentById(R.id.contentframe) instanceof ContentListFragment) {
                                currentScreen = "LinearFragment";
                            } else {
                                currentScreen = "";
                                toDissmiss = true;
                            }
                            // On the EPG screen no DELETE_RECORD callback is made, though the stop
                            // preference is already stored.
                            if (BottomRenderingDialogFragment.actionListener != null && !currentScreen.equalsIgnoreCase("EPGFragment")) {
                                BottomRenderingDialogFragment.actionListener.onButtonAction(submitClickListener.formDataCallback.sampleButton, currentScreen.trim().length() > 0 ? currentScreen : null, ButtonType.DELETE_RECORD);
                            }
                            Logger2.log("getCurrentFragment", " " + ((MainActivity) submitClickListener.formDataCallback.owner.activity).getActiveFragment());
                            if (toDissmiss)
                                submitClickListener.formDataCallback.owner.dismiss();
                        }
                    }

                    // The full mediaId is stored whichever branch above ran, even when it had no
                    // colon.
                    store.putString("pref_key_tv_guide_record", mediaId);
                    // The five containers are emptied so populateAlert starts from empty layouts.
                    // Here the footer layout keeps its visibility; the other branch hides it.
                    submitClickListener.formDataCallback.descriptionLayout.removeAllViewsInLayout();
                    submitClickListener.formDataCallback.radioLayout.removeAllViewsInLayout();
                    submitClickListener.formDataCallback.titleLayout.removeAllViewsInLayout();
                    submitClickListener.formDataCallback.actionsLayout.removeAllViewsInLayout();
                    submitClickListener.formDataCallback.extraLayout.removeAllViewsInLayout();
                    submitClickListener.formDataCallback.owner.populateAlert(submitClickListener.formDataCallback.titleText, submitClickListener.formDataCallback.labelText, submitClickListener.formDataCallback.owner.availableSoonDesc, submitClickListener.formDataCallback.marker,
                            submitClickListener.formDataCallback.descriptionLayout, submitClickListener.formDataCallback.titleLayout, submitClickListener.formDataCallback.radioLayout, submitClickListener.formDataCallback.extraLayout, submitClickListener.formDataCallback.actionsLayout, submitClickListener.formDataCallback.progress,
                            submitClickListener.formDataCallback.headerText, submitClickListener.formDataCallback.detailText, submitClickListener.formDataCallback.footerText, submitClickListener.formDataCallback.titleView, submitClickListener.formDataCallback.noteText,
                            submitClickListener.formDataCallback.footerLayout, submitClickListener.formDataCallback.errorText);
                }else {
                    // For a b starting with 0, 3 or 4, the dialog is dismissed if the pager is
                    // ready. Otherwise the cache is turned off and bottom template info is
                    // requested. Any other b goes straight to the rebuild. videoType is not read
                    // in this branch.
                    if (null != mediaId && !mediaId.equalsIgnoreCase("") && mediaId.contains(":")) {
                        String[] mediaArr = mediaId.split(":");
                        String videoType = mediaArr[mediaArr.length - 1];
                        String b = mediaArr[1];
                        if (b.startsWith("0") || b.startsWith("3") || b.startsWith("4")) {
                            if (submitClickListener.formDataCallback.owner.activity != null && submitClickListener.formDataCallback.owner.activity instanceof MainActivity
                                    && ((MainActivity) submitClickListener.formDataCallback.owner.activity).isPagerReady()) {
                                submitClickListener.formDataCallback.owner.dismiss();
                                return;
                            }
                            ApiClientProvider.setCacheEnabled(false);
                            // The rebuild below runs without this response; both handlers are
                            // empty.
                            submitClickListener.formDataCallback.contentService.loadBottomTemplateInfo(submitClickListener.formDataCallback.formType, submitClickListener.formDataCallback.subtitle, new ContentService.ContentCallback<BottomTemplateInfo>() {
                                // the response is not used here
                                @Override
                                public void onSuccess(BottomTemplateInfo info) {
                                }

                                @Override
                                public void onError(Error error) {
                                }
                            });
                        }
                    }

                    submitClickListener.formDataCallback.descriptionLayout.removeAllViewsInLayout();
                    submitClickListener.formDataCallback.radioLayout.removeAllViewsInLayout();
                    submitClickListener.formDataCallback.titleLayout.removeAllViewsInLayout();
                    submitClickListener.formDataCallback.actionsLayout.removeAllViewsInLayout();
                    submitClickListener.formDataCallback.extraLayout.removeAllViewsInLayout();
                    // Only this branch hides the footer before the alert is repopulated.
                    submitClickListener.formDataCallback.footerLayout.setVisibility(View.GONE);
                    submitClickListener.formDataCallback.owner.populateAlert(submitClickListener.formDataCallback.titleText, submitClickListener.formDataCallback.labelText, submitClickListener.formDataCallback.owner.availableSoonDesc, submitClickListener.formDataCallback.marker,
                            submitClickListener.formDataCallback.descriptionLayout, submitClickListener.formDataCallback.titleLayout, submitClickListener.formDataCallback.radioLayout, submitClickListener.formDataCallback.extraLayout, submitClickListener.formDataCallback.actionsLayout, submitClickListener.formDataCallback.progress,
                            submitClickListener.formDataCallback.headerText, submitClickListener.formDataCallback.detailText, submitClickListener.formDataCallback.footerText, submitClickListener.formDataCallback.titleView, submitClickListener.formDataCallback.noteText,
                            submitClickListener.formDataCallback.footerLayout, submitClickListener.formDataCallback.errorText);
                }
            }
        }
    }

    @Override
    public void onError(Error error) {
        // On failure the layouts and upgrade views are left as they were; only progress is hidden.
        // A null error gives no toast.
        if (submitClickListener.formDataCallback.owner.isAdded() && submitClickListener.formDataCallback.owner.getContext() != null && submitClickListener.formDataCallback.owner.getResources() != null) {
            submitClickListener.formDataCallback.owner.setProgressVisible(false, submitClickListener.formDataCallback.progress);
            if (error != null) {
                Toast.makeText(submitClickListener.formDataCallback.owner.activity, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
