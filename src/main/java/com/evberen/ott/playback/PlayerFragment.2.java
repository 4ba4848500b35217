package com.evberen.ott.playback;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.mediarouter.app.MediaRouteButton;
import com.frndlytv.R;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.m0;
import com.google.android.exoplayer2.n0;
import com.google.android.exoplayer2.source.d0;
import com.google.android.exoplayer2.source.e0;
import com.google.android.exoplayer2.ui.g;
import com.google.android.exoplayer2.upstream.j;
import com.evberen.ott.MainActivity;
import com.evberen.ott.callbacks.CardClickCallbacks;
import com.evberen.ott.enums.ButtonType;
import com.evberen.ott.audiofocus.AudioFocusManager;
import com.evberen.ott.cast.CastManager;
import com.evberen.ott.constants.AnalyticsTracker;
import com.evberen.ott.player.cast.CastControlsFragment;
import com.evberen.ott.player.cast.CastControlsListener;
import com.evberen.ott.player.cast.CastListener;
import com.evberen.ott.player.cast.ExpandedControlsFragment;
import com.evberen.ott.utils.AppUtils;
import com.evberen.ott.utils.GoogleServicesUtils;
import com.evberen.ott.utils.Logger2;
import com.evberen.ott.utils.AnalyticsManager;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.model.ContentPage;
import com.evberen.ottsdk.model.PageEventInfo;
import com.evberen.ottsdk.model.ShareInfo;
import com.evberen.ottsdk.model.stream.StreamResponse;
import com.evberen.ottsdk.model.user.Configs;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.TimerTask;

public class PlayerFragment extends Fragment implements PlayerControls.SeekListener, CardClickCallbacks,
        PlayerControls.AdIndexListener, n0.b, g.d_2, PlayerControls.HostListener, CastListener, e0, j.a, d0, m0 {

    private static final CookieManager cookieManager;
    public SimpleExoPlayer player;
    RelativeLayout overlayLayout;
    ContentPage contentPage;
    public PlayerControls playbackController;

    private ImageView posterImage;
    StreamResponse streamResponse;
    private ImageView adBackButton;
    com.google.android.gms.cast.framework.b castContext;
    CastManager castManager;
    com.google.android.gms.cast.framework.e_2 castSession;
    public AnalyticsManager analyticsHelper;
    private FragmentActivity activity;
    FragmentTransaction fragmentTransaction;
    FragmentManager fragmentManager;
    CastControlsFragment castFragment;

    private ExpandedControlsFragment castPlayer;
    public StreamResponse currentStream;

    private MediaRouteButton mediaRouteButton;
    FrameLayout castContainer;
    private ShareInfo shareInfo;
    private com.google.android.exoplayer2.c1.a.c adsLoader;

    boolean castConnected;

    public ContentPage contentPage2;

    public boolean castReady;
    PageEventInfo pageEventInfo;
    Object pendingItem;

    AudioFocusManager presenter;
    public Button actionButton;
    public TextView titleText;
    public ImageView errorImage;

    private boolean isStarted = false;
    private boolean isStopped = false;
    public boolean autoPlay = true;
    private boolean isLive = false;
    public boolean isLive2 = false;
    public boolean isEpg = false;
    public ButtonType buttonType = ButtonType.NONE;


    private long currentProgramEndTime = 0;

    String appPackageName = "";

    int maxBitRateLevel = 0;

    public boolean isCastActive2 = false;
    private boolean firstResume = true;


    /**
     * Recomputes isLive2 and isEpg from the current stream. isEpg is cleared first, so only a
     * non-recorded vod/epg stream sets it. A null stream or missing analytics fields leave isLive2
     * false. The host activity must be a MainActivity, because a live channel triggers
     * fetchResumeTime on it.
     */
    final void updateContentFlags(){
        this.isEpg = false;
        if (streamResponse != null && streamResponse.getAnalyticsInfo()!=null && streamResponse.getAnalyticsInfo().getContentType()!=null &&
                streamResponse.getAnalyticsInfo().getDataType() != null) {
            if (streamResponse.getAnalyticsInfo().getContentType().equalsIgnoreCase("live") &&
                    streamResponse.getAnalyticsInfo().getDataType().equalsIgnoreCase("channel")) {
                this.isLive2 = true;
                ((MainActivity) getActivity()).fetchResumeTime(true);
            }else if (streamResponse.getAnalyticsInfo().getContentType().equalsIgnoreCase("vod") &&
                    streamResponse.getAnalyticsInfo().getDataType().equalsIgnoreCase("epg") && !isRecorded) {
                this.isLive2 = true;
                this.isEpg = true;
            } else {
                this.isLive2 = false;
            }
        }else{
            this.isLive2 = false;
        }

        // A stream whose fast-forward flag is explicitly false is always treated as live,
        // overriding the content-type result above. A null flag leaves that result unchanged.
        if (streamResponse != null && streamResponse.getStreamStatus()!=null && streamResponse.getStreamStatus().getFFEnabled()!=null &&
                !streamResponse.getStreamStatus().getFFEnabled()) {
            this.isLive2 = true;
        }
    }

    private boolean isRecorded=false;
    private boolean isRecordingAllowed=false;
    private boolean isRecordingDisabled=false;

    /**
     * Each run advances currentEpochTime by exactly 1000 ms on the UI thread, so the clock only
     * stays in step if the task fires once per second. Runs while the fragment is detached are
     * dropped, not caught up.
     */
    class EpochTimerTask extends TimerTask{
        @Override
        public void run() {
            if(getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger2.log("currentEpochTime : " + currentEpochTime, "  currentTimeMillis : " + System.currentTimeMillis());
                        currentEpochTime = currentEpochTime + 1000;
                    }
                });
            }
        }
    }

    private void shareContent() {

        if (shareInfo != null){
            reportScreen(AnalyticsTracker.PLAYER_SHARE);
            String siteURL = "";
            if (OttSdk.getInstance() != null) {
                Configs configs = OttSdk.getInstance().getInitService().getConfigs();
                if (configs != null && configs.getSiteURL() != null) {
                    siteURL = configs.getSiteURL();
                }
            }
            // The page path is appended only when the site URL is longer than one character. A "/"
            // is inserted only if the URL does not already end with one. With a URL present,
            // contentPage and its page info must be non-null.
            CharSequence shareText = shareInfo.getDescription() + " " + (siteURL.length() > 1 ? siteURL + (siteURL.endsWith("/") ? "" : "/") + contentPage.getPageInfo().getPath() : "");
            AppUtils.shareText(getActivity(), null, shareText.toString());
        }
    }

    public long currentPosition = 0;
    private long adStartMs = 0;

    private void showOverlay() {
        overlayLayout.setAlpha(1);
    }

    final void showCastFragment(){
        fragmentTransaction = fragmentManager.beginTransaction();
        // The transaction is begun unconditionally but committed only when attached and the
        // controls fragment is not yet added. The same castFragment instance is reused and gets
        // the latest pending item each time.
        if(getActivity()!=null & isAdded()){
            fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);

            if(castFragment==null)
                castFragment = new CastControlsFragment();
            castFragment.setPendingItem(pendingItem);
            castFragment.setCastListener(this);
            castFragment.setCastManager(castManager);
            if(!castFragment.isAdded()){
                castFragment.setControlsListener(new CastControlsListener() {
                    @Override
                    public void onPlaybackReady() {
                    }
                });
                fragmentTransaction.replace(R.id.chromecast_fragment, castFragment);
                // Allows the commit even after the activity has saved its state, at the cost of
                // that change being lost on restore.
                fragmentTransaction.commitAllowingStateLoss();
            }
        }

        // The container is shown even when the transaction was not committed.
        castContainer.setVisibility(View.VISIBLE);
    }


    /**
     * With goLiveStartOver set on a live page, playback restarts from the page start time.
     * Otherwise the saved program window is restored and playback jumps to the live edge.
     */
    private void seekToStartTime() {
        if (playbackController != null) {
            // start over from the program start time, otherwise seek to live
            if (playbackController.goLiveStartOver || (playbackController.goLiveStartOver && buttonType== ButtonType.START_OVER)) {
                if (contentPage!=null && contentPage.getPageInfo()!=null && contentPage.getPageInfo().getAttributes()!=null) {
                    if (contentPage.getPageInfo().getAttributes().getIsLive()!=null && contentPage.getPageInfo().getAttributes().getIsLive()
                            && contentPage.getPageInfo().getAttributes().getStartTime()!=null) {
                        firstResume = false;
                        String startTime = contentPage.getPageInfo().getAttributes().getStartTime();
                        String path = this.contentPage.getPageInfo().getPath();
                        OttSdk.getInstance().getInitService().getConfigs().getMaxdvrtime();
                        OttSdk.getInstance().getInitService().getConfigs().getMaxDvrDisplayText();
                        OttSdk.getInstance().getInitService().getConfigs().getStartOverTextMessage();
                        if (player != null && player.isCurrentWindowDynamic()) {
                            player.getDuration();
                        } else {
                            OttSdk.getInstance().getInitService().getConfigs().getMaxdvrtime();
                        }
                        try {
                            // The start time must be a decimal long. If it is not, goLive(false)
                            // runs without a new program start being set.
                            long resumePosition = Long.parseLong(startTime);
                            // With no player yet, START_OVER has to go through resumeAtPosition.
                            // With a player, the controller's program start is moved instead.
                            if (buttonType== ButtonType.START_OVER && player == null) {
                                resumeAtPosition(Long.valueOf(resumePosition), path);
                            } else if (playbackController.goLiveStartOver) {
                                playbackController.setProgramStart(resumePosition);
                                playbackController.goLive(false);
                                playbackController.updateGoLiveButton();
                            }
                            if (player != null) {
                                currentPosition = player.getCurrentPosition();
                            }
                        } catch (NumberFormatException e) {
                            playbackController.goLive(false);
                        } catch (Exception ee) {
                        }
                        return;
                    } else {
                        // A live page without a start time, or a non-live page, starts over from
                        // position 0.
                        if (playbackController.goLiveStartOver) {
                            playbackController.setProgramStart(0);
                            playbackController.goLive(false);

                        } else if(buttonType== ButtonType.START_OVER) {
                            resumeAtPosition(Long.valueOf(0), contentPage.getPageInfo().getPath());
                        }
                        return;
                    }
                }
            } else {
                // Metadata is refreshed before seekToLive so the live seek uses the restored
                // program start and end.
                playbackController.programStartTime = adStartMs;
                playbackController.programEndTime = currentProgramEndTime;
                updateMetadata(true);
                playbackController.seekToLive();
                playbackController.updateGoLiveButton();
            }
        }

    }

    private void updateCastButton() {
        // The value 1 hides the button. 4 and 2 each select their own icon, and any other value
        // shows the connecting icon. Icons are only loaded while the activity is not finishing.
        if(castContext != null && castContext.b() == 1){
            mediaRouteButton.setVisibility(View.GONE);
        }else if(castContext != null && getActivity() != null && !getActivity().isFinishing()) {
            if (castContext.b() == 4) {
                mediaRouteButton.setRemoteIndicatorDrawable(getActivity().getResources().getDrawable(R.drawable.quantum_ic_cast_connected_white_24));
            } else if (castContext.b() == 2) {
                mediaRouteButton.setRemoteIndicatorDrawable(getActivity().getResources().getDrawable(R.drawable.us_chromcast_vd));
            } else {
                mediaRouteButton.setRemoteIndicatorDrawable(getActivity().getResources().getDrawable(R.drawable.mr_button_connecting_dark));
            }
            mediaRouteButton.setVisibility(View.VISIBLE);
        }
    }

    private void updateShareButton() {
        // getShareInfo() must be non-null here. When sharing is not allowed, shareInfo keeps its
        // previous value, so shareContent uses whatever was set before, or does nothing if it was
        // never set.
        if(contentPage.getShareInfo().getIsSharingAllowed()){
            posterImage.setVisibility(View.GONE);
            shareInfo = contentPage.getShareInfo();
        }else if(posterImage != null) {
            posterImage.setVisibility(View.GONE);
        }
    }

    private void releaseControls(){
        if(presenter!=null) {
            presenter.stop();
            // isLive is reset only when a presenter exists.
            isLive = false;
        }
    }

    private void updatePlaybackPosition() {
        if(player != null){
            player.getCurrentWindowIndex();
            if (player.isCurrentWindowSeekable()) {
                Math.max(0L, player.getCurrentPosition());
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        castConnected = true;
        fragmentManager = getFragmentManager();

        new Handler();

        CookieHandler currentHandler = CookieHandler.getDefault();
        // Installs the shared cookie manager as the process-wide default, but only if another
        // handler is currently set. This avoids a redundant reset on every fragment creation.
        if (currentHandler != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A failure to create the audio focus manager is ignored and presenter stays null, which
        // releaseControls tolerates.
        try {
            presenter = new AudioFocusManager(activity);
        } catch (Exception ex) {
        }

        if(getActivity() != null) {
            if(analyticsHelper == null) analyticsHelper = new AnalyticsManager(getActivity());
            // Cast is wired up only when enabled and Play Services are available. Otherwise
            // castContext stays null, which updateCastButton checks before use.
            if(AppUtils.chromecastEnabled && GoogleServicesUtils.isPlayServicesAvailable(getActivity())) {
                com.google.android.gms.cast.framework.a.a(getActivity(), mediaRouteButton);
                castContext = com.google.android.gms.cast.framework.b.a(getActivity());
                castSession = createCastSessionListener();
                castContext.a(castSession);
                castContext.a().g();
            }

        }
    }
}
