package com.evberen.ott.playback;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.m0;
import com.google.android.exoplayer2.n0;
import com.google.android.exoplayer2.source.d0;
import com.google.android.exoplayer2.source.e0;
import com.google.android.exoplayer2.ui.g;
import com.google.android.exoplayer2.upstream.j;
import com.evberen.ott.MainActivity;
import com.evberen.ott.controllers.GridController;
import com.evberen.ott.events.CardClickCallbacks;
import com.evberen.ott.events.ContentLoadCallback;
import com.evberen.ott.enums.ButtonType;
import com.evberen.ott.enums.ConcurrentStreamStatus;
import com.evberen.ott.audiofocus.AudioFocusManager;
import com.evberen.ott.player.cast.CastStateListener;
import com.evberen.ott.utils.AnalyticsManager;
import com.evberen.ott.utils.AppUtils;
import com.evberen.ott.utils.CastHelper;
import com.evberen.ott.utils.Logger2;
import com.evberen.ott.utils.NetworkUtils;
import com.evberen.ott.utils.PreferenceStore;
import exo.player.tracker.ExoPlayerTracker;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.utils.SdkLogger;
import com.evberen.ottsdk.model.Content;
import com.evberen.ottsdk.model.ContentPage;
import com.evberen.ottsdk.model.PageData;
import com.evberen.ottsdk.model.PageEventInfo;
import com.evberen.ottsdk.model.PageInfo;
import com.evberen.ottsdk.model.Section;
import com.evberen.ottsdk.model.StreamStatus;
import com.evberen.ottsdk.model.ads.AdUrlResponse;
import com.evberen.ottsdk.model.ads.AdUrlType;
import com.evberen.ottsdk.model.stream.StreamResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class PlayerFragment extends Fragment implements
        PlayerControls.SeekListener,
        CardClickCallbacks,
        PlayerControls.AdIndexListener,
        n0.b,
        g.d_2,
        PlayerControls.HostListener,
        CastStateListener,
        e0,
        j.a,
        d0,
        m0 {
    public static Boolean debugFlag;
    long resumePosition;
    Bundle playerArgs;
    View rootView;
    ContentPage contentPage;
    public TextView titleText;
    PageInfo pageInfo;
    public boolean isFullscreen = false;

    public ButtonType buttonType = ButtonType.NONE;
    public boolean isCastActive2 = false;
    public String contentId = "";
    String assetTitle = "";
    private String backgroundImageUrl;
    String drmLicenseKey = "";
    private int adIndex = 0;
    private int bitrateIndex = 0;
    private String contentTitle = "";
    public Boolean isFirstLoad = false;
    public Button resumeButton;
    public View loadingView;
    private String currentAdPosition = "";
    public long currentPosition = 0L;
    String channelName = "";
    Object pendingItem;
    private CountDownTimer countDownTimer;
    PageEventInfo pageEventInfo;
    private ImageView adBackButton;
    private boolean adPlaying = false;
    public boolean autoPlay = true;
    private boolean isCastActive = false;
    boolean streamEndPending = false;
    long pendingPosition = 0L;
    AudioFocusManager presenter;
    public boolean isLive;
    RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
    private List<AdUrlType> adUrlTypes;
    private boolean adsEnabled = true;
    public boolean adPlaying2 = true;

    public PlayerControls playbackController;
    RelativeLayout controlsLayout;
    String analyticsKey = "";
    String adTagUrl2 = "";
    String adEnabled = "false";
    String lastSeekValue = "-1";
    String adBreakId = "-1";
    String streamUrl = "";
    private String adTagUrl = "";
    private String adPositionKey = "";
    private String adTitle = "";
    public boolean restartPending = false;
    private boolean playbackStarted = false;
    private ImageView backImage;
    TextView liTitle;
    TextView episodeTitleText;
    Button startOverButton;
    Button goLiveButton;
    public RecyclerView recyclerView;
    public LinearLayout controlsLayout2;
    boolean castAvailable;
    boolean castConnected;
    public ContentPage contentPage2;
    ImageView thumbnailView;
    com.google.android.gms.cast.framework.b castContext;
    private boolean isAdsLoaded;

    private boolean controlsShown;
    private boolean isRecordingAllowed = false;
    private boolean castPending;
    private boolean paused = false;
    private boolean isPollPending = false;
    private ArrayList castQueue;
    private RelativeLayout controllerContainer;
    public AnalyticsManager analyticsHelper;
    StreamResponse streamResponse;
    private boolean isBuffering = false;
    ExoPlayerTracker errorListener;
    private PlayerListener playerListener;
    private FragmentActivity hostActivity;
    public ImageView errorImage;
    private Timer pollTimer;
    private AdUrlResponse adUrlResponse;
    private int retryCount;
    String appPackageName = "";
    String dataTag = "";
    Section.SectionData sectionData = null;
    int maxBitRateLevel = 0;
    private boolean isEpisode = false;
    private boolean firstResume = true;
    final Handler mainHandler = new Handler();
    private boolean ccEnabled = false;
    private boolean audioDescEnabled = false;
    TextView nextButtonText;
    Handler uiHandler = new Handler();
    TextView endButtonText;
    Button episodesButton;
    boolean hasStreamEndPage = false;
    boolean hasNextAction = false;
    int bufferCount = 0;
    boolean endScreenShown = false;

    private Handler clockHandler = new Handler();
    /**
     * Runs checkProgramEnd once a second for as long as it keeps rescheduling itself. The loop
     * stops only when its callbacks are removed from clockHandler or clockHandler becomes null.
     */
    private Runnable clockRunnable = new Runnable() {
        @Override
        public void run() {
            checkProgramEnd();

            // Run this every second
            if (clockHandler != null) {
                // Any pending copy is removed before re-posting, so at most one tick is ever
                // queued and the check never runs twice in the same second.
                clockHandler.removeCallbacks(clockRunnable);
                clockHandler.postDelayed(clockRunnable, 1000L);
            }
        }
    };

    public void applyGridAdapter(GridController controller) {
        // The shared pool is cleared so view holders from the previous adapter are not reused by
        // the new one.
        recycledViewPool.clear();
        // Clear the adapter from the RecyclerView first
        recyclerView.setAdapter(null);

        if (recyclerView != null) {
            recyclerView.setAdapter(controller.getAdapter());
        }
    }

    /**
     * A null buttonType is stored as NONE. The callback is invoked only on error, and then always
     * with null.
     */
    public void loadContentPage(String pagePath, long pendingPosition, ContentLoadCallback callback, ButtonType buttonType) {
        if (buttonType == null) {
            this.buttonType = ButtonType.NONE;
        } else {
            this.buttonType = buttonType;
        }
        // Records the requested path on the host so it can be reused later.
        if (getActivity() instanceof MainActivity == true) {
            ((MainActivity) getActivity()).lastPagePath = pagePath;

        }
        if (getActivity() instanceof MainActivity == true) {
            ((MainActivity) getActivity()).onSettingsClick();
            ((MainActivity) getActivity()).hideSystemUi();
        }

        OttSdk.getInstance().getConfigManager().loadContentPageById(
                pagePath,
                new com.evberen.ottsdk.content.ContentService.ContentCallback<ContentPage>() {
                    @Override
                    public void onSuccess(ContentPage data) {
                        // The field is passed rather than the parameter, so a null argument
                        // arrives as NONE.
                        displayContent(data, pendingPosition, PlayerFragment.this.buttonType);
                        updateMetadata(data);
                    }

                    @Override
                    public void onError(com.evberen.ottsdk.model.Error error) {
                        // The toast is shown only while the activity exists and is not finishing.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                        }
                        if (callback != null) callback.onResult(null);
                    }
                }
        );
    }

    /**
     * Does nothing unless analyticsHelper exists and streamUrl is non-empty. In that case no
     * tracker is attached and the program-end clock is not started. When it does run,
     * streamResponse must already be set, because its analytics info is read without a null check.
     */
    public void startPlayback(SimpleExoPlayer exoPlayer, boolean autoPlay) {
        if (analyticsHelper != null
                && streamUrl != null
                && streamUrl.length() != 0
                && !streamUrl.equalsIgnoreCase("")) {

            // The previous tracker is released before a new one is built, so only one tracker is
            // bound to a player at a time.
            if (errorListener != null) {
                errorListener.release();
            }

            try {
                // When the host is not MainActivity, adTagUrl2 keeps its previous value.
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    adTagUrl2 = ((MainActivity) getActivity()).subtitleKey;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            analyticsHelper.sendAnalyticsEvent(
                    streamUrl,
                    adTagUrl2,
                    analyticsKey,
                    lastSeekValue,
                    adBreakId,
                    adEnabled,
                    streamResponse.getAnalyticsInfo()
            );

            errorListener = new ExoPlayerTracker(AnalyticsManager.getStateMachine(),
                    exoPlayer);
            errorListener.setPlayerVersion("2.11.7");
            analyticsHelper.flushEventsSafely();

            errorListener.setPlayer(exoPlayer);
            // The listener is handed the new tracker so its events go to the instance attached to
            // the current player.
            if (playerListener != null) {
                playerListener.setTracker(errorListener);
            }
            if (clockHandler == null) {
                clockHandler = new Handler();
            }
            // Calling startPlayback again must not start a second one-second loop. Removing first
            // leaves exactly one scheduled tick.
            clockHandler.removeCallbacks(clockRunnable); // safety
            clockHandler.postDelayed(clockRunnable, 1000L); // start polling
        }
    }

    // Loads the current media on the cast receiver
    private void playCastFromStart(Object pendingItem, long pendingPosition, String contentKey) {
        SdkLogger.error("loadChromeCastFromStart", "loadChromeCastFromStart");
        try {
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                adTagUrl2 = ((MainActivity) getActivity()).subtitleKey;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger2.debug("loadChromeCastFromStart ", "contentId :" + contentId);
        Logger2.debug("loadChromeCastFromStart", "contentKey :" + contentKey);
        isCastActive = false;

        // The receiver is loaded only when the requested key differs from contentId, or when the
        // stored "chromecast_stopped" flag is true. Otherwise only a pending cast request
        // (castPending) triggers a load.
        if (contentId.equalsIgnoreCase(contentKey) == false || (PreferenceStore.getInstance(getActivity()).getBoolean("chromecast_stopped") == true)) {
            if (castQueue != null && castQueue.size() > 0) {
                // A pending poll takes priority. The flag is cleared and the status is polled
                // instead of loading media, so this call makes no load.
                if (!isPollPending) {
                    schedulePoll();
                    // The queue load receives 1000 × pendingPosition. For example, 30 becomes
                    // 30000.
                    CastHelper.loadRemoteMediaQueue(castContext.d().a(), castQueue, adTagUrl, 1000L * pendingPosition, contentTitle, adPositionKey, bitrateIndex, adIndex, assetTitle, this.pendingItem, contentId, drmLicenseKey, appPackageName, adTagUrl2, buildAnalyticsJson());
                } else {
                    isPollPending = false;
                    pollStreamStatus(ConcurrentStreamStatus.POLL);
                }
            } else {
                if (streamUrl != null && streamUrl.length() > 0) {
                    // contentId is switched to the new key before loading. A repeat call with the
                    // same key then takes the castPending branch, unless casting was marked
                    // stopped.
                    contentId = contentKey;

                    // Here schedulePoll runs before isPollPending is tested. In the queue branch
                    // the test comes first.
                    schedulePoll();
                    if (!isPollPending) {
                        CastHelper.loadRemoteMedia(castContext.d().a(), streamUrl, adTagUrl, pendingPosition, contentTitle, adPositionKey, adIndex, assetTitle, pendingItem, contentKey, drmLicenseKey, appPackageName, adTagUrl2, buildAnalyticsJson());
                    } else {
                        isPollPending = false;
                        pollStreamStatus(ConcurrentStreamStatus.POLL);
                    }


                } else {
                    showMessage(true, "Unable to play");
                }
            }
        } else {
            // Same content is reloaded from position 0, and castPending is cleared afterwards so
            // the reload happens once per request.
            if (castPending) {
                if (streamUrl != null && streamUrl.length() > 0) {
                    schedulePoll();
                    CastHelper.loadRemoteMedia(castContext.d().a(), streamUrl, adTagUrl, 0L, contentTitle, adPositionKey, adIndex, assetTitle, pendingItem, contentKey, drmLicenseKey, appPackageName, adTagUrl2, buildAnalyticsJson());
                    castPending = false;
                } else {
                    showMessage(true, "Unable to play");
                }
            }
        }
    }

    /**
     * Ignores a null page. The page is bound before it is stored, and ad media is prepared from
     * the page's ad response. Recording state is updated only while the fragment is added to a
     * live activity.
     */
    private void updateMetadata(ContentPage contentPage) {
        if (contentPage == null) {
            return;
        }
        Logger2.debug("getUpdateMetadata ", "exopl 4");
        bindContent(contentPage);
        this.contentPage = contentPage;
        adUrlResponse = this.contentPage.getAdUrlResponse();
        prepareAdMedia();
        if (contentPage.getPageInfo() != null) {
            pageInfo = contentPage.getPageInfo();
            PageInfo.Attributes attributes = contentPage.getPageInfo().getAttributes();

            if (attributes != null) {
                if (getActivity() != null && isAdded()) {
                    updateRecordingState(attributes);
                }
            }
        }
    }

    /**
     * Returns at once if the activity is gone or finishing. Each call first clears state and stops
     * the player, so a previous stream never keeps playing under new content.
     */
    public void displayContent(Object pendingItem, long pendingPosition, ButtonType buttonType) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        resetState();
        this.buttonType = buttonType;

        // Landscape is forced only when the loading view isn't already showing.
        if (loadingView.getVisibility() != View.VISIBLE) {
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        adsEnabled = AppUtils.videoAdsEnabled;

        stopPlayer();

        adPlaying2 = false;
        // A null item shows the generic error and stops here. pendingItem then keeps its earlier
        // value.
        if (pendingItem == null) {
            showMessage(true, getActivity()
                    .getResources().getString(com.frndlytv.R.string.something_went_wrong));
            return;
        }

        String lastChannel = PreferenceStore.getInstance(getActivity()).getStoredString("lastchannel");
        startOverButton.setVisibility(View.VISIBLE);
        // Start-over is hidden when no last channel is stored or the stored value is blank.
        if (lastChannel == null || lastChannel.trim().length() < 1) {
            startOverButton.setVisibility(View.GONE);
        }
        backgroundImageUrl = "";
        dataTag = "";
        channelName = "";
        bufferCount = 0;
        debugFlag = false;
        isFirstLoad = false;
        bindContent(pendingItem);
        if (resumeButton != null) {
            resumeButton.setVisibility(View.GONE);
        }
        showMessage(false, "");
        this.pendingItem = pendingItem;
        if (playbackController != null)
            playbackController.updateLoadingVisibility();
        rootView.setVisibility(View.VISIBLE);
        if (controlsLayout != null) {
            controlsLayout.setVisibility(View.GONE);
        }
        if (nextButtonText != null) {
            nextButtonText.setVisibility(View.GONE);
        }
        if (endButtonText != null) {
            endButtonText.setVisibility(View.GONE);
        }
        if (controlsLayout2 != null) {
            titleText.setText("");
            controlsLayout2.setVisibility(View.GONE);
        }
        ccEnabled = PreferenceStore.getInstance(getActivity()).isEnabled("enableCC");
        audioDescEnabled = false;
        endScreenShown = false;
        sectionData = null;
        streamResponse = null;
        controlsShown = true;
        analyticsKey = "";
        castAvailable = false;
        hasStreamEndPage = false;
        streamEndPending = false;
        pageEventInfo = null;
        isBuffering = false;
        isCastActive2 = false;
        countDownTimer = null;
        isCastActive = true;
        currentPosition = 0L;
        maxBitRateLevel = 0;
        if (playbackController != null)
            playbackController.updateSeekButtons(false, false);
        hasNextAction = false;
        // Start-over always begins at 0 and turns live seeking off. Every other button type keeps
        // the caller's position and turns live seeking on.
        if (buttonType == ButtonType.START_OVER) {
            this.pendingPosition = 0L;
            if (playbackController != null) {
                playbackController.liveSeeking = false;
            }
        } else {
            this.pendingPosition = pendingPosition;
            if (playbackController != null) {
                playbackController.liveSeeking = true;
            }

        }
        // Only ContentPage items reach the stream request. Any other non-null item is bound to the
        // views and then nothing else happens.
        if (pendingItem instanceof ContentPage) {
            contentPage = (ContentPage) pendingItem;
            adUrlResponse = contentPage.getAdUrlResponse();
            playerArgs = new Bundle();
            if (contentPage != null && contentPage.getPageEventInfo() != null && contentPage.getPageEventInfo().size() > 0) {
                for (int x = 0; x < contentPage.getPageEventInfo().size(); x++) {
                    // Among "stream_end" events, a "page" target becomes the end page, and the
                    // last matching one wins. An "api" target with path "next_video" only sets
                    // hasNextAction.
                    if (contentPage.getPageEventInfo().get(x).getEventCode().equalsIgnoreCase("stream_end") && contentPage.getPageEventInfo().get(x).getTargetType().equalsIgnoreCase("page")) {
                        pageEventInfo = contentPage.getPageEventInfo().get(x);
                        pageEventInfo.getTargetPath();
                        if (pageEventInfo.getTargetParams() != null) {
                            // Button text of one character or less is ignored, and the existing
                            // button labels stay.
                            if (pageEventInfo.getTargetParams().getButtonText() != null && pageEventInfo.getTargetParams().getButtonText().length() > 1) {
                                endButtonText.setText(pageEventInfo.getTargetParams().getButtonText());
                                nextButtonText.setText(pageEventInfo.getTargetParams().getButtonText());
                            }
                        }
                        hasStreamEndPage = true;
                    } else if (contentPage.getPageEventInfo().get(x).getEventCode().equalsIgnoreCase("stream_end") && contentPage.getPageEventInfo().get(x).getTargetType().equalsIgnoreCase("api") &&
                            contentPage.getPageEventInfo().get(x).getTargetPath().equalsIgnoreCase("next_video")) {
                        hasNextAction = true;
                    }
                }
            }


            analyticsHelper = new AnalyticsManager(getActivity());
            List<PageData> pageData = contentPage.getPageData();
            Content content = null;
            if (pageData != null) {
                if (pageData.size() > 0) {
                    content = pageData.get(0).getContent();
                    if (content != null) {
                        // adTagUrl comes from the content background image first. The row 1 image
                        // element is used only when that left it null or empty.
                        adTagUrl = OttSdk.getInstance().getConfigManager().getContentUrl(content.getBackgroundImage());

                        contentTitle = content.getTitle();
                    }
                }

                if (content != null) {
                    List<Content.DataRow> dataRows = content.getDataRows();
                    if (dataRows != null) {
                        for (int j = 0; j < dataRows.size(); j++) {
                            Content.DataRow dataRow = dataRows.get(j);
                            List<Content.Elements> elements = dataRow.getElements();
                            if (elements != null) {
                                for (int i = 0; i < elements.size(); i++) {

                                    // Only rows whose data type is "content" are read. All other
                                    // rows are skipped for every element.
                                    if (dataRow.getRowDataType().equalsIgnoreCase("content") == true) {
                                        if (dataRow.getRowNumber() == 1) {
                                            if (dataRow.getElements().get(i).getElementType().equalsIgnoreCase("image") == true && (elements.get(i).getData() != null && elements.get(i).getData().length() > 1)) {
                                                try {
                                                    if (adTagUrl == null || adTagUrl.equalsIgnoreCase("")) {
                                                        adTagUrl = OttSdk.getInstance().getConfigManager().getContentUrl(elements.get(i).getData());
                                                    }
                                                } catch (Exception e) {
                                                }
                                            }
                                        }
                                        // The row 1 text element supplies the title only when the
                                        // content title is blank and no title has been picked up
                                        // yet.
                                        if (content.getTitle() == null || content.getTitle().trim().length() < 1) {
                                            if (dataRow.getRowNumber() == 1) {
                                                if (dataRow.getElements().get(i).getElementType().equalsIgnoreCase("text") == true) {
                                                    try {
                                                        if (contentTitle == null || contentTitle.equalsIgnoreCase("")) {
                                                            contentTitle = elements.get(i).getData();
                                                        }
                                                    } catch (Exception e) {

                                                    }
                                                }
                                            }
                                        }
                                        // Row 2 text fills adPositionKey. Other rows may overwrite
                                        // it with a duration marker, so whichever element is
                                        // processed last wins.
                                        if (dataRow.getRowNumber() == 2) {
                                            if (dataRow.getElements().get(i).getElementType().equalsIgnoreCase("text") == true) {
                                                try {
                                                    adPositionKey = elements.get(i).getData();
                                                } catch (Exception e) {
                                                }
                                                String textValue = elements.get(i).getData();
                                                if (textValue.contains("|")) {
                                                    String[] splits = textValue.split("|");
                                                    if (splits != null && splits.length > 0) {
                                                        String lastPart = splits[splits.length - 1];
                                                    }
                                                }
                                            }
                                        } else {
                                            // Outside row 2, an element with subtype "cast" fills
                                            // adTitle, and only non-cast elements are checked for
                                            // a duration marker.
                                            if (dataRow.getElements().get(i).getElementSubtype().equalsIgnoreCase("cast") == true) {
                                                try {
                                                    adTitle = elements.get(i).getData();
                                                } catch (Exception e) {

                                                }
                                            } else {
                                                if (dataRow.getElements().get(i).getElementType().equalsIgnoreCase("marker") == true) {
                                                    if (dataRow.getElements().get(i).getElementSubtype().equalsIgnoreCase("duration") == true) {
                                                        // Duration text is turned into colon form. For
                                                        // example, "1h 20m 5s" becomes "1: 20: 5s", then "1:
                                                        // 20: 5", then "1:20:5".
                                                        String duration = elements.get(i).getData();
                                                        if (duration != null) {
                                                            if (duration.contains("h") == true) {
                                                                duration = duration.replace("h", ":");
                                                            }
                                                            if (duration.contains("m") == true) {
                                                                duration = duration.replace("m", ":");
                                                            }
                                                            if (duration.contains("s") == true) {
                                                                duration = duration.replace("s", "");
                                                            }
                                                            if (duration.contains(" ") == true) {
                                                                duration = duration.replace(" ", "");
                                                            }
                                                            try {
                                                                adPositionKey = duration;
                                                            } catch (Exception e) {

                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }


                                    }
                                }
                            }
                        }
                    }
                }
            }

            PageInfo pageInfo = contentPage.getPageInfo();
            SdkLogger.error("contentType", "++++++++++++" + pageInfo.getAttributes().getContentType());

            // Live content shows go-live and hides episodes. Non-live content hides start-over,
            // and shows episodes only for content type "tvshowepisode".
            if (pageInfo != null && pageInfo.getAttributes() != null && pageInfo.getAttributes().getIsLive() != null && pageInfo.getAttributes().getIsLive() == true) {
                isLive = true;
                goLiveButton.setVisibility(View.VISIBLE);
                episodesButton.setVisibility(View.GONE);

            } else {
                if (pageInfo.getAttributes() != null && (pageInfo.getAttributes().getContentType().equalsIgnoreCase("tvshowepisode") == true)) {
                    isEpisode = true;
                }
                isLive = false;
                startOverButton.setVisibility(View.GONE);
                goLiveButton.setVisibility(View.VISIBLE);
                if (isEpisode) {
                    episodesButton.setVisibility(View.VISIBLE);
                } else {
                    episodesButton.setVisibility(View.GONE);
                }
            }
            if (pageInfo != null && pageInfo.getAttributes() != null) {

                // endTime and startTime must be numeric strings. Long.parseLong throws
                // NumberFormatException on anything else.
                String endTime = pageInfo.getAttributes().getEndTime();
                if (endTime != null && !endTime.equalsIgnoreCase("")) {
                    String refresh = pageInfo.getAttributes().getProgramRefreshDelayInMillis();
                    if (refresh != null && !refresh.trim().equalsIgnoreCase("")) {
                        setSeekPosition(Long.parseLong(endTime));
                    } else {
                        setSeekPosition(Long.parseLong(endTime));
                    }

                }

                if (pageInfo.getAttributes().getStartTime() != null && !pageInfo.getAttributes().getStartTime().equalsIgnoreCase("")) {
                    setStartTime(Long.parseLong(pageInfo.getAttributes().getStartTime()));
                }
                if (getActivity() != null && isAdded()) {
                    updateRecordingState(pageInfo.getAttributes());
                }
            }
            if (liTitle != null) {
                liTitle.setText(contentTitle);
            }
            if (episodeTitleText != null) {
                episodeTitleText.setText(adPositionKey);
            }
            StreamStatus streamStatus = contentPage.getStreamStatus();
            updateShareButton();
            setControlsVisible(false);
            setVideoVisible(true);

            // The listener gets the method argument, not the field. For START_OVER it therefore
            // receives the caller's position, even though this.pendingPosition was set to 0.
            StreamResponseListener responseListener = new StreamResponseListener(
                    this,
                    pendingItem,
                    pendingPosition,
                    pageInfo,
                    streamStatus,
                    pageData
            );

            // Passed to the stream request so the server knows the stream is for a cast session.
            boolean isCastCall = false;

            // cast state 4: connected
            if (castContext != null &&
                    castContext.b() == 4) {
                isCastCall = true;
            }


            Logger2.debug("Stream Testing", "before Stream API");

            // When the init config's encryptStreamApi is "true" (any case), the stream is fetched
            // through submitForm with the network type label. Otherwise loadStream is used.
            if (OttSdk.getInstance().getInitService().
                    getLanguageCode().getEncryptStreamApi() != null &&
                    OttSdk.getInstance().getInitService().
                            getLanguageCode().
                            getEncryptStreamApi().
                            equalsIgnoreCase("true")) {

                OttSdk.getInstance().getConfigManager().submitForm(
                        pageInfo.getPath(),
                        pageInfo.getCode(),
                        "",
                        NetworkUtils.getNetworkTypeLabel(getActivity()),
                        false, isCastCall, "", responseListener);
            } else {
                OttSdk.getInstance().getConfigManager().loadStream(pageInfo.getPath(),
                        pageInfo.getCode(), "", "", false,
                        isCastCall, "", responseListener);
            }
        }
    }

    /**
     * The resume position is stored only for RESUME and START_OVER. Any other button type leaves
     * resumePosition as it was.
     */
    private void resumeAtPosition(Long position, String mode) {
        if (buttonType != null && (buttonType == ButtonType.RESUME || buttonType == ButtonType.START_OVER)) {
            resumePosition = position;
        }

        castAvailable = true;
        setVideoVisible(true);
        // Posted to the main handler, so player setup runs on that handler's thread after the
        // current message. It is skipped if the activity is gone by then.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // playerArgs must already exist. It is created in displayContent only for
                // ContentPage items.
                playerArgs.putString("playerurl", streamUrl);

                if (getActivity() != null) {
                    castConnected = true;
                    initializePlayer(playerArgs);
                    if (contentPage != null) {
                        updateSections(contentPage.getPageData());
                    }
                    setControlsVisible(false);
                    // A non-null mode clears sectionData and sends an analytics event for that
                    // mode. A null mode sends nothing.
                    if (mode != null) {
                        sectionData = null;
                        sendAnalyticsEvent(mode);
                    }
                }

            }
        });
    }

    /**
     * Hides the overlay by alpha only. The view keeps its place in the layout and still receives
     * touches.
     */
    Runnable hideOverlayTask = new Runnable() {
        @Override
        public void run() {
            overlayLayout.setAlpha(0f);
        }
    };
}
