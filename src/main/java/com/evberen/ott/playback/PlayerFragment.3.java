package com.evberen.ott.playback;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.frndlytv.R;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.m0;
import com.google.android.exoplayer2.n0;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.d0;
import com.google.android.exoplayer2.source.e0;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.g;
import com.google.android.exoplayer2.upstream.j;
import com.evberen.ott.MainActivity;
import com.evberen.ott.analytics.AnalyticsManager;
import com.evberen.ott.constants.AnalyticsTracker;
import com.evberen.ott.controllers.GridController;
import com.evberen.ott.enums.ButtonType;
import com.evberen.ott.enums.DialogType;
import com.evberen.ott.enums.ScreenType;
import com.evberen.ott.interfaces.AppSettings;
import com.evberen.ott.interfaces.CardClickCallbacks;
import com.evberen.ott.interfaces.DialogCallback;
import com.evberen.ott.audiofocus.AudioFocusManager;
import com.evberen.ott.player.cast.CollapseListener;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ott.utils.FragmentNavigator;
import com.evberen.ottsdk.model.Card;
import com.evberen.ottsdk.model.ContentPage;
import com.evberen.ottsdk.model.PageEventInfo;
import com.evberen.ottsdk.model.Section;
import com.evberen.ottsdk.model.ads.AdUrlType;
import com.evberen.ottsdk.model.stream.StreamResponse;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

/**
 * Hosts playback of a stream together with its controls, casting, captions, a related-cards list
 * and swipe overlays for brightness and volume. All views are looked up and wired in onCreateView,
 * so the view fields stay null until it has run.
 */
public class PlayerFragment extends Fragment implements PlayerControls.SeekListener, CardClickCallbacks,
        PlayerControls.AdIndexListener, n0.b, g.d_2,
        PlayerControls.HostListener, CollapseListener, e0, j.a, d0, m0
{
    public SimpleExoPlayer player;

    com.google.android.gms.cast.framework.e_2 castSession;

    private FragmentActivity activity;

    public PlayerControls playbackController;


    private DefaultTrackSelector trackSelector;


    private TrackGroupArray trackGroups;



    public boolean autoPlay = true;
    private int retryCount;
    private AppSettings chromeCastHelper;
    private boolean castPending;

    private boolean isLive = false;
    public boolean isFullscreen = false;

    AudioFocusManager presenter;
    public ButtonType buttonType = ButtonType.NONE;

    public ContentPage contentPage2;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    private GridController gridController;
    RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
    public LinearLayout adContainer2;


    public TextView errorText;
    ImageView castIconView;
    private ImageView liveIcon;

    public StreamResponse currentStream;
    private ImageView muteIcon;
    private ImageView cardsNavButton;
    boolean castAvailable;

    private RelativeLayout firstChildController;
    private RelativeLayout headerController;

    private RelativeLayout controllerContainer;

    RelativeLayout adLayout;
    RelativeLayout overlayLayout;
    TextView scrollMessageText;
    public TextView endButtonText;
    LinearLayout autoplayReplay ;
    public Button actionButton;

    Button goLiveButton, episodesButton, startOverButton;
    public Button resumeButton;
    public LinearLayout controlsLayout2;
    LinearLayout bottomBar;
    TextView goLiveText, nextButtonText, episodeCountText, liTitle, episodeTitleText;
    TextView nextTitleText;
    ImageView thumbnailView, dislikeIcon;
    FrameLayout castContainer;

    private boolean castConnected = false;
    private MediaRouteButton mediaRouteButton;
    com.google.android.gms.cast.framework.b castContext;
    private boolean ccEnabled = false;

    private AdaptiveSourceFactory captionManager ;
    String adEnabled = "false", contentId = "";
    Bundle playerArgs ;
    Section.SectionData sectionData = null;
    PageEventInfo pageEventInfo;


    int maxBitRateLevel = 0;
    public boolean isCastActive2 = false;
    public ImageView pauseIcon;
    public ImageView replayButton;
    public ImageView pauseButton;
    public ImageView closeButton;
    private ImageView captionsIcon;
    public ImageView backButton;
    private ImageView adBackButton;
    public ImageView fullscreenIcon;
    ImageView recordButton;
    private ImageView castIcon;
    private ImageView shareIcon;
    ImageView recommendationsArrow;
    private ImageView recommendationsCloseArrow;
    public TextView availableUntilMarker,titleText,headerTitle;
    public TextView durationView;
    public TextView durationText;

    String assetTitle="",drmLicenseKey = "" ;

    private List<AdUrlType> adUrlTypes;
    private int pendingState = 0;
    private int adIndex;
    long pendingPosition = 0;
    Object pendingItem ;
    Handler uiHandler = new Handler();
    /**
     * Only the alpha changes, so the overlay stays laid out and keeps receiving clicks while
     * hidden.
     */
    Runnable hideOverlayTask = new Runnable() {
        @Override
        public void run() {
            overlayLayout.setAlpha(0f); // Hide overlay
        }
    };

    Handler controlsHandler = new Handler();
    private boolean adsEnabled = true;

    public boolean adPlaying = true;

    public View miniControlsView;


    Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            fadeOutBottomOverlay();
        }
    };
    boolean hasNextAction = false;

    boolean isPlaying;

    private boolean paused;
    private boolean controlsShown = false;
    private CountDownTimer countDownTimer;
    private Timer pollTimer;


    private SeekBar brightnessSeekBar, brightnessSeekBar2;
    RelativeLayout volumeBar;
    private AudioManager audioManager;
    private int savedVolume = 0;
    private TextView brightnessText;

    private ContentResolver contentResolver;

    private int brightness;

    View rootView;



    @Override
    @SuppressLint({"CommitTransaction", "ClickableViewAccessibility"})
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.exoplayer, container, false);

        setHasOptionsMenu(true);
        // A new empty bundle is made on every view creation, so values stored in playerArgs by an
        // earlier view are not kept.
        playerArgs = new Bundle();

        setupPlayerView(rootView);

        controllerContainer = rootView.findViewById(R.id.parent_controller);
        errorText = rootView.findViewById(R.id.error_text_view);
        liveIcon = rootView.findViewById(R.id.water_mark);
        firstChildController = rootView.findViewById(R.id.firstchild_controller);
        headerController = rootView.findViewById(R.id.player_header_controller);

        castContainer = rootView.findViewById(R.id.chromecast_fragment);
        mediaRouteButton = rootView.findViewById(R.id.media_route_button);

        // The route button and castAvailable both start off, so no cast control shows until
        // something later enables it.
        mediaRouteButton.setVisibility(View.GONE);

        // Any exception from this call is swallowed so the rest of the view still gets built.
        try {
            com.google.android.gms.cast.framework.b.a(getActivity());
        } catch (Exception e) {

        }

        castAvailable = false;


        goLiveText = rootView.findViewById(R.id.nextlayout_goliveButton);
        nextButtonText = rootView.findViewById(R.id.playend_goliveButton);
        goLiveText.setOnClickListener(controlClickListener);
        nextButtonText.setOnClickListener(controlClickListener);

        adLayout = rootView.findViewById(R.id.next_video_layout);
        thumbnailView = rootView.findViewById(R.id.next_video_image);
        nextTitleText = rootView.findViewById(R.id.next_video_title);
        TextView autoPlayDescription = rootView.findViewById(R.id.autoPlayDescription);
        castIconView = (ImageView) rootView.findViewById(R.id.playImage);
        autoplayReplay =  rootView.findViewById(R.id.autoplay_replay);
        TextView nextVideoTimer = rootView.findViewById(R.id.nextvideotimer);
        dislikeIcon = rootView.findViewById(R.id.nextvideo_close);
        adLayout.setOnClickListener(controlClickListener);
        // The next-video layout starts hidden and is shown only when there is a next item to
        // offer.
        adLayout.setVisibility(View.GONE);
        castIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOverlayVisible(false);
                cancelHideTimer();
                // adIndex is reset to -1 before leaving or replaying.
                adIndex = -1;
                if(getActivity() != null && !getActivity().isFinishing()) {
                    List<Card> cardList = new ArrayList<>();
                    if(sectionData != null) {
                        cardList = sectionData.getCards();
                        // Only the first card's target path is followed. A null or empty list, or
                        // no section data, falls through to showing the controls instead.
                        if (cardList != null && sectionData.getCards().size() > 0) {
                            FragmentNavigator.navigateToPath(getActivity(), cardList.get(0).getTarget().getPath());

                            return;
                        }
                    }

                    setControlsVisible(true);
                }
            }
        });
        autoplayReplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOverlayVisible(false);
                cancelHideTimer();
                // adIndex is reset to -1 before the replay starts.
                adIndex = -1;
                if (playbackController != null) {
                    playbackController.trackEvent(AnalyticsManager.playerPageEvent, AnalyticsManager.replayEvent);
                }
                // When b() returns 4, replay goes through displayContent with the stored item and
                // position, and castPending is set first. Any other value resets the local
                // session.
                if (castContext.b() == 4) {
                    castPending = true;
                    displayContent(pendingItem, pendingPosition, ButtonType.NONE);
                }else {
                    resetSession();
                }
            }
        });
        dislikeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown is cancelled first so it cannot fire after the next-video layout
                // is dismissed.
                if(countDownTimer != null){
                    countDownTimer.cancel();
                }
                hasNextAction = false;
                hideNextVideoLayout();
                // Unlike the replay handler above, this checks castContext for null before reading
                // b().
                if (castContext != null && castContext.b() == 4) {
                    showChromeCast();
                    setControlsVisible(true);

                }
            }
        });

        ImageView tempView = (ImageView) rootView.findViewById(R.id.temp);
        captionsIcon = rootView.findViewById(R.id.player_captions_icon);
        recordButton = rootView.findViewById(R.id.player_record_icon);
        castIcon = rootView.findViewById(R.id.player_info_icon);
        recordButton.setOnClickListener(controlClickListener);
        castIcon.setOnClickListener(controlClickListener);
        captionsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportScreen(AnalyticsTracker.PLAYER_CAPTIONS);
                // The whole toggle does nothing until trackSelector exists.
                if (trackSelector != null) {
                    if (ccEnabled) {
                        captionManager.disableCaptions();

                        ccEnabled = false;
                        if (playbackController != null) {
                            playbackController.trackEvent(AnalyticsManager.playerPageEvent, AnalyticsManager.subtitlesOffEvent);
                        }
                        captionsIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_player_cc_off));
                    } else if (captionManager.enableCaptions(trackSelector)) {
                        ccEnabled = true;
                        if (playbackController != null) {
                            playbackController.trackEvent(AnalyticsManager.playerPageEvent, AnalyticsManager.subtitlesOnEvent);
                        }
                        captionsIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_player_cc_on));
                    }
                }
            }
        });

        muteIcon = rootView.findViewById(R.id.player_settings_icon);
        muteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog opens only when c() is non-null. maxBitRateLevel stays at its initial
                // 0 unless changed elsewhere.
                if (trackSelector != null && trackSelector.c() != null) {
                    captionManager.showTrackSelectionDialog(
                            getActivity(),
                            "Video",
                            trackSelector.c(),
                            0, true, maxBitRateLevel);
                }
            }
        });

        cardsNavButton = rootView.findViewById(R.id.player_recommendations_icon);
        cardsNavButton.setVisibility(View.GONE);
        cardsNavButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The related list and its arrow are shown and hidden together. Nothing happens if
                // the container was not found.
                LinearLayout adContainer = adContainer2;
                if(adContainer != null) {
                    if (adContainer.getVisibility() == View.VISIBLE) {
                        adContainer2.setVisibility(View.GONE);
                        recommendationsArrow.setVisibility(View.GONE);
                    }else {
                        adContainer2.setVisibility(View.VISIBLE);
                        recommendationsArrow.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        shareIcon = rootView.findViewById(R.id.player_share_icon);
        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareContent();
            }
        });

        resumeButton = rootView.findViewById(R.id.verifyButton);
        resumeButton.setVisibility(View.GONE);
        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.PLAYER_OTP);
                // Request code 9 identifies this OTP screen launch to whoever receives its result.
                FragmentNavigator.startLoadScreen(getActivity(), ScreenType.OTP_VERIFY, BundleKeys.otpVerifyKey, null, 9);
            }
        });

        muteIcon = rootView.findViewById(R.id.player_settings_icon);
        muteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (trackSelector != null && trackSelector.c() != null) {
                    captionManager.showTrackSelectionDialog(
                            getActivity(),
                            "Video",
                            trackSelector.c(),
                            0, true, maxBitRateLevel);
                }
            }
        });


        miniControlsView = rootView.findViewById(R.id.mini_controls_container);
        pauseIcon =   miniControlsView.findViewById(R.id.play_button);

        pauseIcon.setOnClickListener(controlClickListener);

        pauseButton =  miniControlsView.findViewById(R.id.pause_button);
        pauseButton.setOnClickListener(controlClickListener);

        replayButton =  miniControlsView.findViewById(R.id.replay_button);
        replayButton.setOnClickListener(controlClickListener);

        closeButton =  miniControlsView.findViewById(R.id.close_button);
        closeButton.setOnClickListener(controlClickListener);


        backButton = rootView.findViewById(R.id.player_back_button);
        fullscreenIcon = rootView.findViewById(R.id.player_header_content_icon);
        headerTitle = rootView.findViewById(R.id.player_header_title);
        titleText = rootView.findViewById(R.id.player_header_subtitle);
        durationText = rootView.findViewById(R.id.player_header_subtitle2);
        availableUntilMarker = rootView.findViewById(R.id.availableuntil_marker);
        durationView = rootView.findViewById(R.id.player_marker_tag);

        backButton.setOnClickListener(controlClickListener);

        adBackButton = rootView.findViewById(R.id.ad_player_back_button);
        adBackButton.setOnClickListener(controlClickListener);

        recommendationsArrow = rootView.findViewById(R.id.player_recommendations_right_arrow);
        recommendationsArrow.setVisibility(View.GONE);

        recyclerView = rootView.findViewById(R.id.relatedvideosrecyclerview);
        recyclerView.setHasFixedSize(false);
        // The list uses this fragment's own view pool, so recycled rows are not shared with other
        // lists.
        recyclerView.setRecycledViewPool(recycledViewPool);
        recyclerView.setNestedScrollingEnabled(true);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        // OnScrollChangeListener exists only from API 23, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            recyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                }
            });
        }

        recyclerView.setLayoutManager(layoutManager);
        gridController = new GridController(this);
        gridController.setFilterDuplicates(false);

        adContainer2 = rootView.findViewById(R.id.relatedvideos_layout);
        adContainer2.setVisibility(View.GONE);

        // This uses the same id as recommendationsArrow, so both fields point to one view. The
        // cards toggle above therefore also shows and hides this close control.
        recommendationsCloseArrow = rootView.findViewById(R.id.player_recommendations_right_arrow);

        recommendationsCloseArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adContainer2.getVisibility() == View.VISIBLE) {
                    adContainer2.setVisibility(View.GONE);
                }
            }
        });

        TextView nextVideoText = rootView.findViewById(R.id.nextvideotext_id);
        actionButton = rootView.findViewById(R.id.player_replay);
        actionButton.setVisibility(View.GONE);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playbackController != null) {
                    playbackController.trackEvent(AnalyticsManager.playerPageEvent, AnalyticsManager.replayEvent);
                }

                // With no cast context, or with the fragment detached, replay always resets the
                // session locally.
                if(castContext != null && isAdded()) {
                    if (castContext.b() == 4) {
                        castPending = true;
                        displayContent(pendingItem, pendingPosition, ButtonType.NONE);
                    } else if (castContext.b() == 2 &&
                            !((MainActivity) getActivity()).castDialogShown) {
                        ((MainActivity) getActivity()).showCastDialog();
                    } else {
                        setOverlayVisible(false);
                        cancelHideTimer();
                        resetSession();
                    }
                }else {
                    setOverlayVisible(false);
                    cancelHideTimer();
                    resetSession();
                }
            }
        });
        // The controller is built on controllerContainer and starts hidden. Every visibility
        // change refreshes the cast button.
        playbackController = new PlayerControls(getActivity(),controllerContainer, this);
        playbackController.setHostListener((PlayerControls.HostListener) this);
        playbackController.hideControls();
        playbackController.setVisibilityListener(new PlayerControls.VisibilityListener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                updateCastButton();
            }
        });

        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);


        // The music stream volume at creation becomes savedVolume and seeds the volume bar's
        // position.
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumeBar = rootView.findViewById(R.id.volume_bar);

        overlayLayout = rootView.findViewById(R.id.brightness_bar);
        ImageView volumeIcon = rootView.findViewById(R.id.volume_icon);
        brightnessSeekBar = rootView.findViewById(R.id.brightness_seekBar);
        brightnessSeekBar2 = rootView.findViewById(R.id.volume_seekBar);
        brightnessText = rootView.findViewById(R.id.brightness_text);
        overlayLayout.setOnClickListener(controlClickListener);
        // Keyboard steps move the bar by one unit at a time.
        brightnessSeekBar2.setKeyProgressIncrement(1);
        brightnessSeekBar2.setProgress(savedVolume);

        brightnessSeekBar2.setOnSeekBarChangeListener(volumeChangeListener);
        brightnessSeekBar.setKeyProgressIncrement(1);
        // 255 matches the range of Settings.System.SCREEN_BRIGHTNESS, so progress can be written
        // back unscaled.
        brightnessSeekBar.setMax(255);
        contentResolver = getActivity().getContentResolver();
        getActivity().getWindow();
        // Get the current system brightness
        try {
            // If the setting is missing, brightness keeps its default of 0, so the bar starts
            // empty and the label shows "0 %".
            brightness = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            // Log the case it couldn't be retrieved
            Log.e("Error", "Cannot access system brightness");
            e.printStackTrace();
        }
        // Set the progress of the seek bar based on the system's brightness
        brightnessSeekBar.setProgress(brightness);
        // Maps the 0-255 system value to a whole percent, truncating the fraction: 128 gives
        // 50.19, shown as "50 %".
        brightnessText.setText((int) ((brightness / 255.0f) * 100) + " %");
        // Register OnSeekBarChangeListener to indicate when the user moves the Seek bar
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Progress at or below 20 is raised to 20, so the screen is never set darker than
                // 20 of 255. At that floor the label reads "7 %" (20/255*100 = 7.84, truncated).
                if (progress <= 20) {
                    brightness = 20;
                } else {
                    brightness = progress;
                }
                // The system brightness is written only on API 23+ and only once the
                // write-settings grant is held. Otherwise the bar moves but neither the screen nor
                // the label changes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(getActivity())) {
                        Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS,
                                brightness);
                        float curBrightnessValue = brightness;
                        float per = (curBrightnessValue / 255) * 100;
                        brightnessText.setText((int) (per) + " %");
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    // Without the grant, touching the bar pauses playback, hides the overlay and
                    // opens the brightness dialog instead of adjusting anything.
                    if (!Settings.System.canWrite(getActivity())) {
                        player.setPlayWhenReady(false);
                        overlayLayout.setAlpha(0f); // Hide overlay
                        FragmentNavigator.showDialogByType(getActivity(), DialogType.BRIGHTNESS_DIALOG, new HashMap(), new DialogCallback() {
                            @Override
                            public void onDialogResult(boolean cancel, int position) {
                                // The two-argument result always opens this app's system details
                                // page, because cancel is never read.
                                final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                                startActivity(intent);
                            }

                            @Override
                            public void onDialogResult(boolean cancel, int position, int value) {

                            }
                        });
                    } else {
                        showBrightnessOverlay();
                        // Both touch start and touch stop queue a hide without removing earlier
                        // ones. The first queued hide to come due sets the alpha to 0.
                        uiHandler.postDelayed(hideOverlayTask, 3000); // Hide after 3 seconds
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                uiHandler.postDelayed(hideOverlayTask, 3000); // Hide after 3 seconds
            }
        });

        volumeBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                showBottomOverlay();
                // Each touch queues another hide on controlsHandler. Returning true consumes every
                // touch, so the bar's own touch handling never runs.
                controlsHandler.postDelayed(hideControlsTask, 3000); // Hide again after 3 seconds
                return true;
            }
        });

        liTitle =  rootView.findViewById(R.id.li_title);
        episodeTitleText =  rootView.findViewById(R.id.li_subtitle);
        startOverButton =   rootView.findViewById(R.id.btn_last_ch);
        goLiveButton =   rootView.findViewById(R.id.btn_next_startover);
        endButtonText =   rootView.findViewById(R.id.localnowText);
        controlsLayout2 =   rootView.findViewById(R.id.localnowLayout);
        episodesButton =   rootView.findViewById(R.id.btnNextEpisode);

        startOverButton.setOnClickListener(controlClickListener);
        goLiveButton.setOnClickListener(controlClickListener);
        episodesButton.setOnClickListener(controlClickListener);
        // The root view is returned invisible, and nothing in this method makes it visible again.
        rootView.setVisibility(View.INVISIBLE);
        bottomBar = rootView.findViewById(R.id.scrolling_layout);
        episodeCountText = rootView.findViewById(R.id.scrolling_title);
        scrollMessageText = rootView.findViewById(R.id.scrolling_message);
        return rootView;
    }

}
