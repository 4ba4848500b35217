package com.evberen.ott.playback;

import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.mediarouter.app.MediaRouteButton;
import com.frndlytv.R;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.m0;
import com.google.android.exoplayer2.n0;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.c0;
import com.google.android.exoplayer2.source.d0;
import com.google.android.exoplayer2.source.e0;
import com.google.android.exoplayer2.ui.g;
import com.google.android.exoplayer2.upstream.j;
import com.google.android.exoplayer2.util.Util;
import com.evberen.ott.MainActivity;
import com.evberen.ott.SplashScreenActivity;
import com.evberen.ott.common.AppSettings;
import com.evberen.ott.common.CardClickCallbacks;
import com.evberen.ott.enums.ButtonType;
import com.evberen.ott.enums.ConcurrentStreamStatus;
import com.evberen.ott.audiofocus.AudioFocusManager;
import com.evberen.ott.player.cast.CollapseListener;
import com.evberen.ott.utils.AppConfig;
import com.evberen.ott.utils.AnalyticsManager;
import com.evberen.ott.utils.Logger2;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.enums.Device;
import com.evberen.ottsdk.content.ContentCallback;
import com.evberen.ottsdk.model.ContentPage;
import com.evberen.ottsdk.model.NextProgramsList;
import com.evberen.ottsdk.model.ads.AdUrlResponse;
import com.evberen.ottsdk.model.ads.AdUrlType;
import com.evberen.ottsdk.model.stream.Stream;
import com.evberen.ottsdk.model.stream.StreamResponse;
import com.evberen.ottsdk.utils.SdkLogger;
import exo.player.tracker.ExoPlayerTracker;
import java.net.CookieManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerFragment extends Fragment
        implements PlayerControls.SeekListener,
        CardClickCallbacks,
        PlayerControls.AdIndexListener,
        n0.b,
        g.d_2,
        PlayerControls.HostListener,
        CollapseListener, e0, j.a, d0, m0 {
    public static final String TAG = PlayerFragment.class.getSimpleName();
    private static final CookieManager cookieManager;
    public static Boolean debugFlag;
    public SimpleExoPlayer player;
    StreamResponse.SessionInfo sessionInfo;
    private com.google.android.exoplayer2.c1.a.c adsLoader;
    private Uri adUri;
    private ImageView backIcon;
    private AdUrlResponse adUrlResponse;
    private List<AdUrlType> adUrlTypes;
    private List<Stream.AdTimeSlots> adTimeSlots;
    private CountDownTimer countDownTimer;
    private Timer pollTimer;
    private int savedWindowIndex;
    private int savedTrackIndex;
    private c0 mediaSource;
    public boolean castReady;
    public AnalyticsManager analyticsHelper;
    public PlayerControls playbackController;
    public Button actionButton;
    public boolean autoPlay = true;
    public boolean isFullscreen = false;
    public ButtonType buttonType = ButtonType.NONE;
    public boolean isLandscapeMode = false;
    public ContentPage contentPage2;
    public TextView titleText;
    public long currentEpochTime = System.currentTimeMillis();
    private boolean isCastReady = false;
    StreamResponse streamResponse;
    ContentPage contentPage;
    ImageView thumbnailView;
    ExoPlayerTracker errorListener;
    AudioFocusManager presenter;
    Object pendingItem;
    TextView episodeCountText;
    Stream.AdInfo adInfo;
    boolean isMuted = false;
    String analyticsKey = "";
    String adTagUrl2 = "";
    String adEnabled = "false";
    String lastSeekValue = "-1";
    String adBreakId = "-1";
    String bitrateText = "";
    String appPackageName = "";
    String dataTag = "";
    int maxBitRateLevel = 0;
    long pendingPosition = 0l;
    Handler uiHandler = new Handler();
    /**
     * Hides the overlay through alpha only, so it keeps its layout space.
     */
    Runnable hideOverlayTask = new Runnable() {
        @Override
        public void run() {
            overlayLayout.setAlpha(0f);
        }
    };
    boolean hasStreamEndPage = false;
    private boolean adPlaying = false;
    private boolean paused = false;
    private boolean isLive = false;
    private boolean ccEnabled = false;
    private boolean firstResume = true;
    private String cookieHeader = "";
    private boolean adsEnabled = true;
    private FragmentActivity activity;
    private TrackGroupArray trackGroups;
    private MediaRouteButton mediaRouteButton;
    private String adPositionKey = "";
    private boolean isRecorded = false;
    private boolean isRecordingAllowed = false;
    private boolean isRecordingDisabled = false;
    private Handler pollHandler = new Handler();
    private Handler localPollHandler = new Handler();
    private boolean isBuffering = false;
    private boolean adPaused = false;
    private List<ContentPage> nextPrograms = new ArrayList<>();
    private Runnable localPollRunnable = new Runnable() {
        @Override
        public void run() {
            pollLocalNow();
        }
    };
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // The first run reports START and moves to state 2, so every later run reports POLL.
            if (pollState == 1) {
                pollStreamStatus(ConcurrentStreamStatus.START);
                pollState = 2;
            } else {
                pollStreamStatus(ConcurrentStreamStatus.POLL);
            }
        }
    };
    private AppSettings chromeCastHelper;
    private long bufferStartMs = 0L;

    @Override
    public void onDestroy() {
        this.releasePlayer();
        super.onDestroy();
        this.releaseControls();
        stopStreamPolling();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.isAdded()) {
            releaseControls();
            if (Util.SDK_INT <= 23 && ((MainActivity) this.getActivity()).getPlayerState() > 0) {
                this.adPaused = false;
                this.isBuffering = false;
                // isBuffering records that playback was already paused, so that resuming keeps it
                // paused.
                if (this.player != null && this.player != null && !this.player.getPlayWhenReady()) {
                    this.isBuffering = true;
                }
                this.isCastReady = true;
                this.setPlayWhenReady(false);
                this.releaseSessionUi();
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = null;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        registerAudioFocus();
        if (this.isAdded()) {
            // This also runs on newer APIs when there is no player yet, so playback can be rebuilt
            // on resume.
            if ((Util.SDK_INT <= 23 || this.player == null) && ((MainActivity) this.getActivity()).getPlayerState() > 0) {
                this.adPaused = true;
                this.isCastReady = false;
                // A pause by the user or a pause before stopping is kept instead of auto-playing.
                if (this.isBuffering || this.paused) {
                    this.setPlayWhenReady(false);
                } else {
                    this.setPlayWhenReady(true);
                }
                // The go-live text is shown on the first resume or once the clock has passed the
                // live edge.
                if (playbackController != null && (firstResume || currentEpochTime > playbackController.liveEdgeTime)) {
                    playbackController.showGoLiveText();
                }
                if (null == analyticsHelper) {
                    analyticsHelper = new AnalyticsManager(getActivity());
                }
                startPlayback(player, true);
                onRetryClicked();
                // If there is still no player after restarting, the app is relaunched from the
                // splash screen, at most once, because isLandscapeMode is set first. Nothing is
                // launched when there is no session.
                if (this.player == null && getActivity() != null && !isLandscapeMode) {
                    isLandscapeMode = true;
                    if (OttSdk.getInstance().getSessionStore().getSession() == null) return;
                    Intent intent = new Intent(getActivity(), SplashScreenActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // setFlags replaces the earlier flags, so the launch uses NEW_TASK with
                    // CLEAR_TASK, which clears the existing task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    getActivity().finish();
                }
            }
            // The cast helper resumes on every resume while the fragment is added, whatever the
            // player state.
            chromeCastHelper.resume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (this.isAdded()) {
            // This is the API above 23 counterpart of the block in onResume. The paused flag is
            // not checked here, only isBuffering.
            if ((Util.SDK_INT > 23 && ((MainActivity) this.getActivity()).getPlayerState() > 0)) {
                this.adPaused = true;
                this.isCastReady = false;
                if (isBuffering) {
                    this.setPlayWhenReady(false);
                } else {
                    this.setPlayWhenReady(true);
                }
                if (playbackController != null && (firstResume || currentEpochTime > playbackController.liveEdgeTime)) {
                    playbackController.showGoLiveText();
                }
                if (null == analyticsHelper) {
                    analyticsHelper = new AnalyticsManager(getActivity());
                }
                startPlayback(player, true);
                onRetryClicked();
                if (this.player == null && getActivity() != null && !isLandscapeMode) {
                    isLandscapeMode = true;
                    if (OttSdk.getInstance().getSessionStore().getSession() == null) return;
                    Intent intent = new Intent(getActivity(), SplashScreenActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.isAdded()) {
            if (Util.SDK_INT > 23 && ((MainActivity) this.getActivity()).getPlayerState() > 0) {
                adPaused = false;
                isBuffering = false;
                if (player != null && player != null && !player.getPlayWhenReady()) {
                    isBuffering = true;
                }
                this.isCastReady = true;
                setPlayWhenReady(false);
                releaseSessionUi();
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = null;
            }
        }
    }

    /**
     * A cancelled Timer cannot schedule again, so the field is cleared to keep it from being
     * reused.
     */
    private void stopPolling() {
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    private void checkProgramEnd() {
        if (castReady) {
            Logger2.log("PlayerPosition ", "programEndTime : " + bufferStartMs);
            // Both sides are cut to whole seconds before comparing. Next programs are fetched once
            // the clock is within 60 s of bufferStartMs. Example: bufferStartMs 1,000,000 ms is
            // 1000 s, so this fires from 940 s on.
            if (this.currentEpochTime / 1000 >= (this.bufferStartMs / 1000) - 60) {
                fetchNextPrograms();
            }
        }
    }


    /**
     * The ad URL comes from the VMAP or pre-roll entry first, then from the stream's ad info. If
     * neither gives one, the player is released and no ad source is built.
     */
    private void prepareAdMedia() {
        if (!this.adsEnabled || adUrlResponse == null) return;
        String vmapUrl = findVmapUrl();
        if (vmapUrl == null) {
            if (adInfo == null) {
                releasePlayer();
                return;
            }
            vmapUrl = adInfo.getStreamAdUrl();
            if (vmapUrl == null) {
                releasePlayer();
                return;
            }
        }
        Uri contentUri = Uri.parse(vmapUrl);
        // The player is only released when the ad URI changes, so the same URI keeps the current
        // player.
        if (!contentUri.equals(adUri)) {
            releasePlayer();
            adUri = contentUri;
        }
        try {
            // The content source is wrapped with the ad source, and then the loader is bound to
            // the current player. Any failure only logs and leaves the flow going.
            mediaSource = createAdsMediaSource(mediaSource, Uri.parse(vmapUrl));
            if (adsLoader != null) {
                adsLoader.a(this.player);
            }
        } catch (Exception e) {
            Logger2.log(TAG, this.getActivity().getResources().getString(R.string.ima_not_loaded));
        }
    }

    /**
     * Builds the analytics payload. A JSON or null-pointer error stops filling but still returns
     * the fields added so far.
     */
    private JSONObject buildAnalyticsJson() {
        JSONObject json = new JSONObject();
        try {
            // Cookies are sent only when the header is not blank.
            if (cookieHeader.trim().length() > 0) {
                json.put("cookies", cookieHeader);
            }

            json.put("autoPlay", adEnabled);
            if (sessionInfo != null) {
                json.put("pollKey", sessionInfo.getStreamPollKey());
                json.put("pollTime", sessionInfo.getPollIntervalInMillis());
            }

            if (streamResponse != null && streamResponse.getAnalyticsInfo() != null) {
                json.put("contentType", streamResponse.getAnalyticsInfo().getContentType());

                // Program times, page path and the start-over flag are sent only for live content.
                if (streamResponse.getAnalyticsInfo().getContentType() != null && streamResponse.getAnalyticsInfo().getContentType().equalsIgnoreCase("live")) {
                    if (contentPage != null && contentPage.getPageInfo() != null && contentPage.getPageInfo().getAttributes() != null) {
                        json.put("programStartTime", contentPage.getPageInfo().getAttributes().getStartTime());
                        json.put("programEndTime", contentPage.getPageInfo().getAttributes().getEndTime());
                    }
                    json.put("currentPagePath", ((MainActivity) getActivity()).lastPagePath);
                    if (buttonType == ButtonType.START_OVER) {
                        json.put("liveStartOver", true);
                    } else {
                        json.put("liveStartOver", false);
                    }
                }
            }
            if (streamResponse != null && streamResponse.getStreamStatus() != null) {
                json.put("totalDuration", streamResponse.getStreamStatus().getTotalDurationInMillis());
            }
            json.put("isCCEnabled", ccEnabled);

            json.put("analytics_id", "YOUR_ANALYTICS_ID");
            json.put("session_id", OttSdk.getInstance().getSessionStore().getSessionId());

            json.put("isRecorded", isRecorded);
            json.put("isRecordingAllowed", isRecordingAllowed);
            json.put("isRecordingDisabled", isRecordingDisabled);
            json.put("seekPositionInMillis", pendingPosition);
            // The level is scaled by 1024; for example, level 2 sends 2048.
            json.put("maxBitRateValue", maxBitRateLevel * 1024);
            json.put("deviceId", Device.MOBILE.getValue());
            if (streamResponse != null && streamResponse.getStreams() != null && streamResponse.getStreams().get(0) != null) {
                json.put("streamType", streamResponse.getStreams().get(0).getStreamType());
                // Only the first stream and its first caption track are reported. A caption error
                // leaves the closeCaptions key out, while no captions sends an empty string.
                Stream.CloseCaptions closeCaptions = streamResponse.getStreams().get(0).getCloseCaptions();
                if (closeCaptions != null && closeCaptions.getCcList() != null && closeCaptions.getCcList().size() > 0) {
                    JSONObject closedCaptions = new JSONObject();
                    try {
                        closedCaptions.put("trackType", closeCaptions.getCcList().get(0).getFileType());
                        closedCaptions.put("trackFilePath", OttSdk.getInstance().getConfigManager().resolveUrl((closeCaptions.getCcList().get(0).getFilePath())));
                        closedCaptions.put("trackLanguage", closeCaptions.getCcList().get(0).getLanguage());
                        json.put("closeCaptions", closedCaptions);
                    } catch (Exception ee) {

                    }
                } else {
                    json.put("closeCaptions", "");
                }

            } else {
                json.put("closeCaptions", "");
                json.put("streamType", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException nE) {
            nE.printStackTrace();
        }

        return json;
    }

    final void fetchNextPrograms() {
        if (this.isAdded() && getActivity() != null) {
            // Asks for up to 4 next programs for the last page path shown in MainActivity.
            OttSdk.getInstance().getConfigManager().getNextPrograms(((MainActivity) getActivity()).lastPagePath, 4, new ContentCallback<NextProgramsList>() {
                @Override
                public void onSuccess(NextProgramsList nextProgramsList) {
                    if (null != nextProgramsList && null != nextProgramsList.getData()) {
                        List<NextProgramsList.NextProgramContentPage> programs = nextProgramsList.getData();
                        final int programsSize = programs.size();

                        for (int index = 0; index < programsSize; index++) {
                            NextProgramsList.NextProgramContentPage program = programs.get(index);
                            if (null != program && null != program.getPageContent()) {
                                // Results are added to nextPrograms, not swapped in, so repeated
                                // fetches pile up in the list.
                                nextPrograms.add(program.getPageContent());
                                // Only the last entry sets the seek position, and only when it has
                                // page content and an end time.
                                if (index == programsSize - 1) {
                                    if (program.getEndTime() != null) {
                                        setSeekPosition(program.getEndTime().longValue());
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onError(com.evberen.ottsdk.model.Error error) {
                    // If the next-programs request fails, the current program is reloaded only
                    // once the clock is past bufferStartMs in whole seconds.
                    if (currentEpochTime / 1000 > bufferStartMs / 1000) {
                        loadCurrentProgram(true);
                    }
                }
            });
        }
    }

    private void fetchCurrentContent() {
        OttSdk.getInstance().getConfigManager().getContentPage(((MainActivity) getActivity()).lastPagePath,
                new ContentCallback<ContentPage>() {
                    @Override
                    public void onSuccess(ContentPage program) {
                        displayContent(program, 0L, ButtonType.NONE);
                    }

                    @Override
                    public void onError(com.evberen.ottsdk.model.Error error) {
                        // If the content page fails to load, the pending item is shown instead,
                        // from position 0.
                        displayContent(pendingItem, 0L, ButtonType.NONE);
                    }
                });
    }


    /**
     * Returns null when there are no time slots; an empty list gives the wrapper with no breaks.
     * Each slot's duration picks the ad URL, and its offset sets where the break starts.
     */
    private String buildAdTimeSlotVmap() {
        if (adTimeSlots != null) {
            String adVmap = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                    "<vmap:VMAP xmlns:vmap=\"http://www.iab.net/videosuite/vmap\" version=\"1.0\">\n";
            for (int index = 0; index < adTimeSlots.size(); index++) {
                Logger2.log("AdTimeSlots ", "" + adTimeSlots.get(index).getOffset());
                adVmap = adVmap + buildMidrollVmap(resolveAdUrl(adTimeSlots.get(index).getDurationInSecs()), "" + adTimeSlots.get(index).getOffset(), index);
            }

            adVmap = adVmap + "</vmap:VMAP>";

            return adVmap;
        } else {
            return null;
        }
    }

    /**
     * Builds the Play Store listing URL from the package name; an attached activity is needed.
     */
    private String getAppStoreUrl() {
        final String appPackageName = this.getActivity().getPackageName();
        return "https://play.google.com/store/apps/details?id=" + appPackageName;
    }


    /**
     * Matching on the type is case-insensitive. The first "vmapurl" entry decides the result at
     * once: a blank URL there returns null without looking at any pre-roll entries.
     */
    private String findVmapUrl() {
        adUrlTypes = adUrlResponse.getAdUrlTypes();
        if (adUrlTypes != null && adUrlTypes.size() > 0) {
            String preRollUrl = "";
            for (int index = 0; index < adUrlTypes.size(); index++) {
                if (adUrlTypes.get(index).getUrlType().equalsIgnoreCase("vmapurl")) {
                    return ((adUrlTypes.get(index).getUrl() != null && adUrlTypes.get(index).getUrl().trim().length() > 0) ? adUrlTypes.get(index).getUrl() : null);
                } else {
                    if (adUrlTypes.get(index).getUrlType().equalsIgnoreCase("preurl") || adUrlTypes.get(index).getUrlType().equalsIgnoreCase("prerollurl")) {
                        preRollUrl = adUrlTypes.get(index).getUrl();
                    }
                }

            }
            // With no VMAP entry, the last pre-roll entry wins. Its URL must be longer than one
            // character after trimming.
            if (preRollUrl.trim().length() > 1) {
                return preRollUrl;
            } else {
                return null;
            }
        }
        return null;

    }

    private String buildAdUrlVmap() {
        adUrlTypes = adUrlResponse.getAdUrlTypes();
        if (adUrlTypes != null && adUrlTypes.size() > 0) {
            String adVmap = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                    "<vmap:VMAP xmlns:vmap=\"http://www.iab.net/videosuite/vmap\" version=\"1.0\">\n";
            for (int index = 0; index < adUrlTypes.size(); index++) {
                AdUrlType adUrlType = adUrlTypes.get(index);
                if (adUrlType.getUrlType().equalsIgnoreCase("preurl") || adUrlType.getUrlType().equalsIgnoreCase("prerollurl")) {
                    adVmap = adVmap + buildPrerollVmap(adUrlType.getUrl().trim());
                } else if (adUrlType.getUrlType().equalsIgnoreCase("posturl") || adUrlType.getUrlType().equalsIgnoreCase("postrollurl")) {
                    adVmap = adVmap + buildPostrollVmap(adUrlType.getUrl().trim());
                } else if (!castReady && (adUrlType.getUrlType().equalsIgnoreCase("midurl") || adUrlType.getUrlType().equalsIgnoreCase("midrollurl"))) {
                    String interval = adUrlType.getPosition().getInterval();
                    String offset = adUrlType.getPosition().getOffset();
                    String maxCount = adUrlType.getPosition().getMaxCount();
                    // This reads the player's duration only for logging, but it still needs player
                    // to be non-null whenever a midroll entry is present.
                    long duration = player.getDuration();
                    SdkLogger.log(TAG, "player duration for Ad :: " + duration + " offset :: " + offset + " interval :: " + interval);
                    if (streamResponse != null && streamResponse.getAnalyticsInfo().getContentType().equalsIgnoreCase("live")) {
                        SdkLogger.log(TAG, "stream playing is Live with duration " + duration);
                    }
                    int midrollStartTime = 0;
                    // A missing or non-numeric offset, interval or max count becomes 0, which
                    // turns that setting off rather than failing the whole VMAP.
                    if (offset != null) {
                        try {
                            midrollStartTime = Integer.parseInt(offset);
                        } catch (NumberFormatException e) {
                            midrollStartTime = 0;
                        }
                    }
                    int midrollInterval = 0;
                    if (interval != null) {
                        try {
                            midrollInterval = Integer.parseInt(interval);
                        } catch (NumberFormatException e) {
                            midrollInterval = 0;
                        }
                    }
                    int midrollMaxCount = 0;
                    if (maxCount != null) {
                        try {
                            midrollMaxCount = Integer.parseInt(maxCount);
                        } catch (NumberFormatException e) {
                            midrollMaxCount = 0;
                        }
                    }
                    // The break at the offset reuses the raw offset string, and only when it
                    // parses to a positive number. An offset of 0 or an unparsable one adds no
                    // break there, but the interval breaks still count up from 0.
                    if (midrollStartTime > 0) {
                        adVmap = adVmap + buildMidrollVmap(adUrlType.getUrl().trim(), offset, 0);
                    }
                    if (midrollInterval > 0) {
                        // Without a known content length, midrolls are spread over one hour
                        long totalDuration;
                        // The content length is only used when it is over 1000 ms. Anything
                        // shorter or missing falls back to 3600 seconds.
                        if (contentPage != null && contentPage.getStreamStatus() != null
                                && contentPage.getStreamStatus().getTotalDurationInMillis() != null
                                && contentPage.getStreamStatus().getTotalDurationInMillis() > 1000L) {
                            totalDuration = contentPage.getStreamStatus().getTotalDurationInMillis() / 1000L;
                        } else {
                            totalDuration = 3600L;
                        }
                        // Integer division in seconds; any remainder is dropped, so 3500 / 900
                        // gives 3. The interval is known to be positive here, so this cannot
                        // divide by zero.
                        long midrollCount = totalDuration / midrollInterval;
                        SdkLogger.log(TAG, "Ads  midroll midrollNextStartTime :: " + midrollStartTime + " total duration :: " + totalDuration + " No of Midrolls :: " + midrollCount);
                        long midrollLimit;
                        if (midrollMaxCount > 0) {
                            midrollLimit = Math.min(midrollMaxCount, midrollCount);
                        } else {
                            midrollLimit = midrollCount;
                        }
                        // Each pass adds one more midroll at interval seconds after the previous
                        // one. The loop starts at 1 because the limit also counts the break at the
                        // offset. Example: offset 600, interval 900, no total duration: 3600 / 900
                        // = 4, so breaks are added at 1500, 2400 and 3300 after the one at 600.
                        // With a max count of 2, only 1500 is added.
                        for (int breakIndex = 1; breakIndex < midrollLimit; breakIndex++) {
                            midrollStartTime += midrollInterval;
                            SdkLogger.log(TAG, "Ads  midroll midrollNextStartTime :: " + midrollStartTime);
                            adVmap = adVmap + buildMidrollVmap(adUrlType.getUrl().trim(), "" + midrollStartTime, breakIndex);
                        }
                    }
                }
            }
            // The wrapper is always closed, so a list with no matching types still gives a valid
            // VMAP that holds no ad breaks.
            return adVmap + "</vmap:VMAP>";
        }
        return null;
    }

    private void pollLocalNow() {
        // Local polling runs only when dataTag is non-blank and a polling URL is set.
        if (dataTag != null && dataTag.trim().length() > 0
                && !AppConfig.localNowPollingUrl.trim().isEmpty()) {
            String pollUrl = AppConfig.localNowPollingUrl;
            // The "{sessionId}/{active}" placeholder is filled with dataTag and debugFlag.
            pollUrl = pollUrl.replace("{sessionId}/{active}", dataTag + "/" + debugFlag);
            OttSdk.getInstance().getConfigManager().requestUrl(pollUrl, new ContentCallback<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody jsonObject) {
                    Logger2.log("LocalNowPollingRequest : ", jsonObject + "");
                    // Success and error both reschedule the same way. The next poll is queued only
                    // while debugFlag is true, and clearing it first keeps a single poll pending.
                    localPollHandler.removeCallbacks(localPollRunnable);
                    if (debugFlag) {
                        localPollHandler.postDelayed(localPollRunnable, AppConfig.localNowPollingIntervalMs);
                    }
                }

                @Override
                public void onError(com.evberen.ottsdk.model.Error error) {
                    Logger2.log("LocalNowPollingRequest : ", error.getMessage());
                    localPollHandler.removeCallbacks(localPollRunnable);
                    if (debugFlag) {
                        localPollHandler.postDelayed(localPollRunnable, AppConfig.localNowPollingIntervalMs);
                    }
                }
            });
        }
    }

    private void schedulePoll() {
        if (this.getActivity() != null && this.getActivity() instanceof MainActivity) {
            ((MainActivity) this.getActivity()).setPageTitle(sessionInfo.getStreamPollKey());
        }
        // Any pending poll is removed before the new one is posted, so at most one is queued.
        // sessionInfo must be non-null here.
        pollHandler.removeCallbacks(pollRunnable);
        pollHandler.postDelayed(pollRunnable, sessionInfo.getPollIntervalInMillis().intValue());
    }


}
