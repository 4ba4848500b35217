package com.evberen.ott.playback;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.frndlytv.R;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.m0;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.n0;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.c0;
import com.google.android.exoplayer2.source.d0;
import com.google.android.exoplayer2.source.e0;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.ui.g;
import com.google.android.exoplayer2.upstream.j;
import com.evberen.ott.MainActivity;
import com.evberen.ott.controllers.GridController;
import com.evberen.ott.enums.ButtonType;
import com.evberen.ott.enums.ConcurrentStreamStatus;
import com.evberen.ott.enums.DialogType;
import com.evberen.ott.enums.ListType;
import com.evberen.ott.enums.ScreenType;
import com.evberen.ott.events.CardClickCallbacks;
import com.evberen.ott.events.DialogCallback;
import com.evberen.ott.fragments.BottomRenderingDialogFragment;
import com.evberen.ott.fragments.MultiDialogFragment;
import com.evberen.ott.playback.helper.PlayerHelper;
import com.evberen.ott.player.cast.CollapseListener;
import com.evberen.ott.player.cast.ExpandedControlsFragment;
import com.evberen.ott.utils.AppConfig;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ott.utils.CastHelper;
import com.evberen.ott.utils.DateUtils;
import com.evberen.ott.utils.DialogExtraKeys;
import com.evberen.ott.utils.FragmentNavigator;
import com.evberen.ott.utils.Logger2;
import com.evberen.ott.utils.NetworkUtils;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.model.Card;
import com.evberen.ottsdk.model.ContentPage;
import com.evberen.ottsdk.model.PageData;
import com.evberen.ottsdk.model.PageInfo;
import com.evberen.ottsdk.model.Section;
import com.evberen.ottsdk.model.ads.AdUrlType;
import com.evberen.ottsdk.model.payments.ActivePackagesResponse;
import com.evberen.ottsdk.model.stream.StreamResponse;
import com.evberen.ottsdk.model.user.Configs;
import com.evberen.ottsdk.network.callback.UserService;
import com.evberen.ottsdk.payment.PaymentService;
import com.evberen.ottsdk.utils.SdkLogger;
import exo.player.tracker.ExoPlayerTracker;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/*
 * Player screen. Handles playback errors, the concurrent stream polling loop,
 * the recording state and the subscription and active-screen dialogs.
 */
public class PlayerFragment extends Fragment implements PlayerControls.SeekListener, CardClickCallbacks,
        PlayerControls.AdIndexListener, n0.b, g.d_2,
        PlayerControls.HostListener, CollapseListener,
        e0, j.a, d0, m0 {
    private SimpleExoPlayerView playerView;
    public PlayerControls playbackController;
    Object pendingItem;


    private CountDownTimer countDownTimer;
    FrameLayout castContainer;
    private RelativeLayout controllerContainer;
    private ExpandedControlsFragment castPlayer;
    private GridController gridController;
    public TextView titleText;
    public Button actionButton;

    ImageView recordButton;
    public ButtonType buttonType = ButtonType.NONE;
    String bitrateText = "";

    public SimpleExoPlayer player;
    private boolean adPlaying = false;
    private boolean paused = false;
    public boolean autoPlay = true;
    ContentPage contentPage;
    public ContentPage playingContent;
    Dialog activeDialog;
    private FragmentActivity hostActivity;
    PlayerHelper playerHelper;
    private PlaybackManager playbackManager;
    ExoPlayerTracker errorListener;
    com.google.android.gms.cast.framework.b castContext;
    BottomRenderingDialogFragment infoDialog;
    MultiDialogFragment subscribeDialog;
    public boolean castReady;
    LinearLayout detailsLayout;
    ImageView overlayImage;

    StreamResponse.SessionInfo sessionInfo;

    private boolean isLive = false;
    String appPackageName = "";

    private boolean isEpisode = false;
    Handler uiHandler = new Handler();
    private boolean errorShown;

    private boolean adsEnabled = true;
    public boolean isLive2 = false;
    private boolean isRecorded = false;
    private boolean isRecordingAllowed = false;
    private boolean isRecordingDisabled = false;

    private boolean isPollPending = false;
    private Handler pollHandler = new Handler();
    public boolean isManualControl = false;

    private int pollState = 1; //1 for START POLL, 2 for POLL CALL
    /**
     * The first run sends START and switches pollState to 2, and later runs send POLL. Error
     * handling sets pollState back to 1, so the next round begins with START again.
     */
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            if (pollState == 1) {
                pollStreamStatus(ConcurrentStreamStatus.START);
                pollState = 2;
            } else {
                pollStreamStatus(ConcurrentStreamStatus.POLL);
            }
        }
    };
    /**
     * Holds the position passed to setSeekPosition.
     */
    private long bufferStartMs = 0;

    private List<AdUrlType> adUrlTypes;
    private TrackGroupArray trackGroups;
    private boolean isAdsLoaded;

    @SuppressLint("StringFormatInvalid")
    @Override
    public void a(ExoPlaybackException e) {
        // A position that has fallen behind the live window is not treated as a failure. It
        // returns early, so nothing is reported to errorListener and the player is left in place.
        // Only the Watch Live dialog is offered.
        if (isBehindLiveWindow(e)) {

            isAdsLoaded = true;
            // The dialog is built only when none is showing, so repeated errors of this kind do
            // not stack dialogs.
            if (subscribeDialog == null || (subscribeDialog != null && !subscribeDialog.isDialogShowing())) {
                HashMap<String, String> data = new HashMap<>();

                data.put("msg2", AppConfig.dvrExceededMessage);
                // A blank configured label falls back to "Watch Live"; the message itself is used
                // as configured.
                data.put("button1", AppConfig.dvrExceededButtonText.trim().length() > 0 ? AppConfig.dvrExceededButtonText : "Watch Live");

                subscribeDialog = FragmentNavigator.showDialogByType(m(), DialogType.SUBSCRIBE_DIALOG, data, new DialogCallback() {
                    @Override
                    public void onDialogResult(boolean isConfirmed2, int reasonCode2) {
                        // watch live clicked
                        isManualControl = true;
                        // isManualControl is set before startPlayback so the restart is flagged as
                        // user-initiated.
                        startPlayback();
                    }

                    @Override
                    public void onDialogResult(boolean isConfirmed2, int reasonCode2, int episdeCode2) {

                    }
                });
            }
            return;
        }
        //
        // intercept some of the generic errors to show a more user-friendly message to the user
        //
        if (castReady && e.getCause() != null && e.getCause().getMessage() != null && e.getCause().getMessage() instanceof String
                && (e.getCause().getMessage().trim().contains("Response code: 500"))) {
            Toast.makeText(m(), "Response code: 500", Toast.LENGTH_LONG).show();
            displayContent(pendingItem, 0L, ButtonType.WATCH_NOW);
            return;
        } else {
            if (errorListener != null)
                errorListener.reportError(e.getCause().getMessage());

            if (player != null && player.isPlayingAd()) {
                playerView.getOverlayFrameLayout().setVisibility(View.GONE);
            }

            String errorString = null;
            if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception cause = e.getRendererException();
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    // Special case for decoder initialization failures.
                    MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                            (MediaCodecRenderer.DecoderInitializationException) cause;
                    if (decoderInitializationException.diagnosticInfo == null) {
                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            errorString = getString(R.string.error_querying_decoders);
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            errorString =
                                    getString(
                                            R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                        } else {
                            errorString = getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                        }
                    } else {
                        errorString =
                                getString(
                                        R.string.error_instantiating_decoder,
                                        decoderInitializationException.diagnosticInfo);
                    }
                }
            }

            if (playbackController != null) {
                playbackController.reset();
                playbackController.resetProgress();
                playbackController.updateSeekButtons(false, false);
            }


            // This runs while player still refers to the failed instance; the reference is dropped
            // a few lines below.
            updatePlaybackPosition();

            releaseAdState();
            clearAdState();

            // Once player is null, later code must check player before touching it.
            player = null;

            errorShown = true;

            // No message is shown when the cause or its message is null.
            if (e.getCause() != null && e.getCause().getMessage() != null) {
                if (m() != null && (!m().isFinishing())) {
                    if (NetworkUtils.isConnected(m())) {
                        // Raw messages that mention "http" or NullPointerException are replaced
                        // with a generic string; any other message is shown as it is.
                        if (e.getCause().getMessage().contains("http") || e.getCause().getMessage().contains("NullPointerException")) {
                            showMessage(true, m().getResources().getString(R.string.unable_to_connect_stream));
                        } else {
                            showMessage(true, e.getCause().getMessage());
                        }
                    } else {
                        showMessage(true, m().getResources().getString(R.string.unable_to_connect_to_internet));
                    }
                } else {
                    if (e.getCause().getMessage().contains("http") || e.getCause().getMessage().contains("NullPointerException")) {
                        showMessage(true, "There seems to be an issue and we are trying to resolve it quickly.Please try after some time.");
                    } else {
                        showMessage(true, e.getCause().getMessage());
                    }
                }
            }

            // Any exception while hiding the cast overlay is swallowed so the error path always
            // finishes.
            try {
                if (castContainer != null) {
                    hideOverlay();
                    castContainer.setVisibility(View.INVISIBLE);
                }
            } catch (Exception err) {

            }
        }
    }

    private void pollStreamStatus(ConcurrentStreamStatus status) {
        // cast state 4: connected to a cast device
        if (sessionInfo != null && (castContext == null || (castContext != null && castContext.b() != 4))) {
            OttSdk.getInstance().getServiceManager().pollStream(sessionInfo.getStreamPollKey(), new UserService.Callback2<String>() {
                @Override
                public void onSuccess(String result) {
                    Logger2.debug("service/api/v1/stream/poll ", "onSuccess");
                    if (sessionInfo.getPollIntervalInMillis().intValue() > 0) {
                        // Pending runs are removed before posting so that at most one pollRunnable
                        // is queued. With an interval of 0 or less nothing is posted and polling
                        // ends after this call.
                        pollHandler.removeCallbacks(pollRunnable);
                        pollHandler.postDelayed(pollRunnable, sessionInfo.getPollIntervalInMillis().intValue());
                    }
                }

                @Override
                public void onError(com.evberen.ottsdk.model.Error t) {
                    Logger2.debug("service/api/v1/stream/poll ", "onFailure");
                    SdkLogger.debug("poll error", "++++++" + t.toString());
                    // When the error arrives while casting, cast data is cleared and polling is
                    // stopped before the code-specific handling.
                    if (castContext != null && castContext.b() == 4) {
                        CastHelper.clearCastData(castContext.d().a());
                        stopStreamPolling();
                    }
                    {
                        if (m() != null && isAdded() && sessionInfo != null) {
                            // pollState is reset before the code is examined, so any later restart
                            // of polling begins with START.
                            pollState = 1;
                            HashMap<String, String> aditionalDataHashMap = new HashMap<String, String>();
                            aditionalDataHashMap.put(DialogExtraKeys.dialogTitleKey, t.getMessage());
                            // The dialog message is an empty string when the error carries no
                            // details.
                            if (t.getDetails() != null)
                                aditionalDataHashMap.put(DialogExtraKeys.dialogMessageKey, t.getDetails().getDescription());
                            else
                                aditionalDataHashMap.put(DialogExtraKeys.dialogMessageKey, "");

                            // The codes -4000, -4001, -4401 and -4402 stop the player and end
                            // polling by nulling sessionInfo. Only the default case reschedules.
                            switch (t.getCode()) {
                                case -4000:
                                    stopPlayer();
                                    aditionalDataHashMap.put(DialogExtraKeys.dialogButtonLabel2Key, getResources().getString(R.string.view_active_screens));
                                    aditionalDataHashMap.put(DialogExtraKeys.dialogButtonLabel1Key, getResources().getString(R.string.close_screen));
                                    // getStreamPollKey is read here, before sessionInfo is set to
                                    // null on the next line. Reversing the two lines would fail on
                                    // the null.
                                    showActiveScreenDialog(aditionalDataHashMap, BundleKeys.paymentUpgradePlan, sessionInfo.getStreamPollKey());
                                    sessionInfo = null;
                                    break;
                                case -4001:
                                    stopPlayer();
                                    aditionalDataHashMap.put(DialogExtraKeys.dialogButtonLabel2Key, getString(R.string.view_active_screens));
                                    showActiveScreenDialog(aditionalDataHashMap, "", sessionInfo.getStreamPollKey());
                                    sessionInfo = null;
                                    break;
                                case -4401:
                                    stopPlayer();
                                    aditionalDataHashMap.put(DialogExtraKeys.dialogButtonLabel3Key, getString(R.string.close_screen));
                                    aditionalDataHashMap.put(DialogExtraKeys.dialogButtonLabel1Key, getString(R.string.upgrade_plan));
                                    showActiveScreenDialog(aditionalDataHashMap, BundleKeys.paymentUpgradePlan, sessionInfo.getStreamPollKey());
                                    sessionInfo = null;
                                    break;
                                case -4402:
                                    stopPlayer();
                                    aditionalDataHashMap.put(DialogExtraKeys.dialogButtonLabel3Key, getString(R.string.close_screen));
                                    showActiveScreenDialog(aditionalDataHashMap, "", sessionInfo.getStreamPollKey());
                                    sessionInfo = null;
                                    break;
                                default:
                                    // Any other error code keeps polling at the session interval,
                                    // as a successful poll does.
                                    if (sessionInfo.getPollIntervalInMillis().intValue() > 0) {
                                        pollHandler.removeCallbacks(pollRunnable);
                                        pollHandler.postDelayed(pollRunnable, sessionInfo.getPollIntervalInMillis().intValue());
                                    }
                            }
                        }
                    }
                }
            });
        }
    }

    private void showCancelSubscriptionPopup(String title, String description) {
        // The popup is 90% of the screen width and wraps its content height, e.g. 1080 px wide
        // gives 972 px.
        int popup_width = getResources().getDisplayMetrics().widthPixels;
        int popup_height = getResources().getDisplayMetrics().heightPixels;
        popup_width = (int) (popup_width * 0.9);

        activeDialog = new Dialog(m());
        activeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activeDialog.setContentView(R.layout.cancel_subscription_popup);
        activeDialog.getWindow().setLayout(popup_width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The dialog cannot be cancelled, by back or by touching outside, so the button is the
        // only way out.
        activeDialog.setCancelable(false);
        activeDialog.setCanceledOnTouchOutside(false);

        TextView head_title = (TextView) activeDialog.findViewById(R.id.headerTitle);
        TextView desc = (TextView) activeDialog.findViewById(R.id.cancel_description);
        // A blank title or description keeps the text set in the layout.
        if (title.trim().length() > 0)
            head_title.setText(title);
        if (description.trim().length() > 0)
            desc.setText(description);

        Button ok = (Button) activeDialog.findViewById(R.id.no);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activeDialog != null) {
                    activeDialog.dismiss();
                }
                // The player is exited first, and the watch-while layout is closed 50 ms later on
                // a new Handler. The host must be a MainActivity or the cast fails.
                exitPlayer();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((MainActivity) m()).watchWhileLayout.close(true);
                    }
                }, 50);
            }
        });
        activeDialog.show();
    }


    /**
     * reasonCode 0 checks the active packages, 1 lists the active screens for streamPollKey, and 2
     * exits the player.
     */
    private void showActiveScreenDialog(HashMap<String, String> aditionalDataHashMap, final String action, final String streamPollKey) {
        // An open info dialog is dismissed first so it does not remain under the active-screen
        // dialog.
        if (infoDialog != null) {
            infoDialog.dismiss();
        }
        FragmentNavigator.showDialogByType(m(), DialogType.PLAYER_ACTIVE_SCREEN_DIALOG, aditionalDataHashMap, new DialogCallback() {
            @Override
            public void onDialogResult(boolean isConfirmed, int reasonCode) {
                Configs configs = OttSdk.getInstance().getInitService().getConfigs();
                final String rokuPaymentUpgradeMessage = configs.getRokuPaymentUpgradeMessage();
                final String amazonPaymentUpgradeMessage = configs.getAmazonPaymentUpgradeMessage();
                if (reasonCode == 0) {
                    OttSdk.getInstance().getContentService().getActivePackages(new PaymentService.PaymentCallback<List<ActivePackagesResponse>>() {

                        @Override
                        public void onSuccess(List<ActivePackagesResponse> responses) {
                            int packageSize = responses.size();
                            // Each package is checked in turn. A Roku or Amazon in-app gateway
                            // shows a popup about that gateway, and any other gateway opens the
                            // payments screen.
                            if (packageSize > 0) {
                                for (int packIndex = 0; packIndex < packageSize; packIndex++) {
                                    if (responses.get(packIndex).getGateway().equalsIgnoreCase(BundleKeys.rokuInApp)) {
                                        // The upgrade wording is used only when the action is
                                        // paymentUpgradePlan; a blank configured message falls
                                        // back to the bundled string.
                                        if (action.equalsIgnoreCase(BundleKeys.paymentUpgradePlan))
                                            showCancelSubscriptionPopup(getString(R.string.gateway_blocked_upgrade_title), rokuPaymentUpgradeMessage.trim().length() > 0 ? rokuPaymentUpgradeMessage : getString(R.string.gateway_blocked_upgrade_subtitle_roku));
                                        else
                                            showCancelSubscriptionPopup(getString(R.string.gateway_blocked_title), getString(R.string.gateway_blocked_subtitle_roku));
                                    } else if (responses.get(packIndex).getGateway().equalsIgnoreCase(BundleKeys.amazonInApp)) {
                                        if (action.equalsIgnoreCase(BundleKeys.paymentUpgradePlan))
                                            showCancelSubscriptionPopup(getString(R.string.gateway_blocked_upgrade_title), amazonPaymentUpgradeMessage.trim().length() > 0 ? amazonPaymentUpgradeMessage : getString(R.string.gateway_blocked_upgrade_subtitle_amazon));
                                        else
                                            showCancelSubscriptionPopup(getString(R.string.gateway_blocked_title), getString(R.string.gateway_blocked_subtitle_amazon));
                                    } else {
                                        // isPollPending is set only on the paths that leave for
                                        // the payments or active-screen list. The empty-package
                                        // path below leaves it unchanged.
                                        isPollPending = true;
                                        FragmentNavigator.startLoadScreenWithKey(m(), ScreenType.PAYMENTS, BundleKeys.paymentsPath, 9, BundleKeys.paymentUpgradePlan);
                                    }
                                }

                            } else {
                                // With no active packages, payments opens without the upgrade key.
                                FragmentNavigator.startLoadScreenWithKey(m(), ScreenType.PAYMENTS, BundleKeys.paymentsPath, 9, "");
                            }

                        }

                        @Override
                        public void onError(com.evberen.ottsdk.model.Error t) {
                            // If the package lookup fails, payments opens anyway, without the
                            // upgrade key.
                            isPollPending = true;
                            FragmentNavigator.startLoadScreenWithKey(m(), ScreenType.PAYMENTS, BundleKeys.paymentsPath, 9, "");
                        }
                    });

                } else if (reasonCode == 1) {
                    isPollPending = true;
                    FragmentNavigator.startListScreen(m(), ListType.ACTIVE_SCREEN, null, BundleKeys.paymentsPath, 9, streamPollKey);

                } else if (reasonCode == 2) {
                    exitPlayer();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((MainActivity) m()).watchWhileLayout.close(true);
                        }
                    }, 50);
                }

            }

            @Override
            public void onDialogResult(boolean isConfirmed, int data1, int data2) {

            }
        });
    }

    /**
     * Each run adds 1000 ms to currentEpochTime on the UI thread, so the count matches wall time
     * only when the task fires once a second. A run is skipped when the fragment has no activity.
     */
    class EpochTimerTask extends TimerTask {
        @Override
        public void run() {
            if (m() != null) {
                m().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger2.debug("currentEpochTime : " + (currentEpochTime), "  currentTimeMillis : " + System.currentTimeMillis());
                        currentEpochTime = currentEpochTime + 1000;
                    }
                });
            }
        }
    }

    private Timer epochTimer;

    @Override
    public void b(int windowIndex, c0.a mediaPeriodId) {

        Logger2.debug("Ads ::", "onMediaPeriodReleased");
    }

    @Override
    public void b(int windowIndex, @Nullable c0.a mediaPeriodId, d0.b loadEventInfo, d0.c mediaLoadData) {
        Logger2.debug("Ads ::", "onLoadCanceled");
    }

    public void setSeekPosition(long seekPosition) {
        bufferStartMs = seekPosition;
    }

    @Override
    public void b(int windowIndex, @Nullable c0.a mediaPeriodId, d0.c mediaLoadData) {
        Logger2.debug("Ads ::", "onDownstreamFormatChanged");
    }

    private void updateRecordingState(PageInfo.Attributes attributes) {
        // Only a case-insensitive "true" allows recording; null and empty count as not allowed.
        isRecordingAllowed = ((attributes.getIsRecordingAllowed() != null && !attributes.getIsRecordingAllowed().equalsIgnoreCase("")) && (attributes.getIsRecordingAllowed() != null &&
                !attributes.getIsRecordingAllowed().equalsIgnoreCase("")) && attributes.getIsRecordingAllowed().equalsIgnoreCase("true")) ? true : false;

        // A null value counts as disabled, so recording stays off unless the attributes say
        // otherwise.
        isRecordingDisabled = attributes.getIsRecordingDisabled() == null
                || (attributes.getIsRecordingDisabled() != null && attributes.getIsRecordingDisabled().equalsIgnoreCase("true"));

        // The record button is shown only when the recorded flag is present and non-empty and
        // recording is not disabled. Otherwise it is hidden.
        if (attributes.getIsRecorded() != null && !attributes.getIsRecorded().equalsIgnoreCase("") && !isRecordingDisabled) {
            if (attributes.getIsRecorded().equalsIgnoreCase("true")) {
                recordButton.setVisibility(View.VISIBLE);
                // The button tag carries the recording state as REC_ALREADY, REC_PROGRESS,
                // REC_NOT_STARTED or REC_NOT_SUPPORT.
                isRecorded = true;

                // endTime must be a numeric string; Long.parseLong throws on null or non-numeric
                // text.
                if (isAdded() && DateUtils.isPast(Long.parseLong(attributes.getEndTime()))) {
                    recordButton.setTag("REC_ALREADY");
                    recordButton.setImageDrawable(getResources().getDrawable(R.drawable.recorded_btn));
                    isLive2 = false;
                } else {
                    recordButton.setTag("REC_PROGRESS");
                    recordButton.setImageDrawable(getResources().getDrawable(R.drawable.rec_sche_btn));
                }
            } else if (!isRecordingDisabled) {
                recordButton.setVisibility(View.VISIBLE);
                isRecorded = false;
                recordButton.setTag("REC_NOT_STARTED");
                if (getResources() != null && isAdded()) {
                    recordButton.setImageDrawable(getResources().getDrawable(R.drawable.record_not_started));
                }

            } else {
                recordButton.setTag("REC_NOT_SUPPORT");
                recordButton.setVisibility(View.GONE);
            }

        } else {
            recordButton.setVisibility(View.GONE);

        }
    }

    private ImageView cardsNavButton;

    public void updateSections(List<PageData> data) {
        // Nothing happens until contentPage is set.
        if (contentPage != null) {

            int dataSize = data.size();
            Section matchedSection = null;
            // Only the first pane of type "section" is used; later ones are ignored.
            for (int i = 0; i < dataSize; i++) {
                if (data.get(i).getPaneType().equalsIgnoreCase("section")) {
                    matchedSection = data.get(i).getSection();
                    break;
                }
            }
            if (matchedSection != null && matchedSection.getSectionData() != null) {
                List<Card> cardData = matchedSection.getSectionData().getCards();
                if (cardData != null && cardData.size() > 0) {
                    // The cards navigation button is shown only when there is at least one card.
                    cardsNavButton.setVisibility(View.VISIBLE);
                } else
                    cardsNavButton.setVisibility(View.GONE);
                // Duplicate filtering is turned off before the cards are set, so every card in the
                // section is kept.
                gridController.setFilterDuplicates(false);
                gridController.setData(cardData, BundleKeys.intTwoAlt, false);
                if (cardData != null && cardData.size() + 1 == gridController.getAdapter().getItems().size()) {
                    gridController.setData(cardData, BundleKeys.intTwoAlt, false);
                }

                applyGridAdapter(gridController);
            }
        }
    }
}
