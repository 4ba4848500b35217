/*
 * Shows remote playback controls for a cast session run by a CastManager: play/pause, a seek bar
 * with elapsed and total time, a backdrop image, a device picker button, a collapse button and a
 * share icon. setSessionManager must run before onCreateView, because the view reads the manager's
 * paused flag. setupPlayback needs the inflated views and a connected device. After
 * attachToSession, the manager pushes play states and positions into onPlayState and onPosition,
 * which update the widgets. Duration and media info arrive through async listeners. The manager's
 * paused, launchPending and suppressProgress fields are shared state that this fragment both reads
 * and writes.
 */
package com.evberen.ott.player.cast;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.connectsdk.core.MediaInfo;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.command.ServiceCommandError;
import com.frndlytv.R;
import com.evberen.ott.cast.CastDevicesDialog;
import com.evberen.ott.cast.CastManager;
import com.evberen.ott.utils.AppUtils;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.model.ContentPage;
import com.evberen.ottsdk.model.ShareInfo;
import com.evberen.ottsdk.model.user.Configs;

import java.util.Locale;

/**
 * Implements CastManager.PlaybackListener so the manager can push play state and position here
 * between attachToSession and detachFromSession.
 */
public class CastControlsFragment extends Fragment implements CastManager.PlaybackListener {


    /**
     * Called when the collapse button is tapped; while null, the tap does nothing.
     */
    CollapseListener collapseListener;

    public TextView currentTimeView;

    public TextView totalTimeView;
    public ProgressBar loadingView;
    public AppCompatSeekBar seekBar;
    /**
     * True from the start to the end of a user drag, so onPosition leaves the bar alone and
     * receiver reports don't fight the thumb.
     */
    public boolean isSeeking;
    /**
     * Last duration in milliseconds reported by durationListener; it is also the seek bar's max.
     */
    public long duration;
    AppCompatImageButton playPauseButton;
    ImageView collapseButton;



    AppCompatImageView shareIcon;
    ImageView backgroundImage;
    /**
     * Set only by updateShareVisibility when sharing is allowed; shareContent does nothing while
     * it is null.
     */
    ShareInfo shareInfo;

    Button mediaRouteButton;
    /**
     * ContentPage is the only type with share handling; any other object, or null, hides the share
     * icon.
     */
    Object content;

    private CastManager sessionManager;
    private MediaControl mediaControl = null;
    private VolumeControl volumeControl;
    /**
     * Recomputed in setupPlayback from device capabilities; onPlayState uses it to decide whether
     * the progress widgets appear once the launch completes.
     */
    private boolean hasSeekControl = true;
    /**
     * Reset by setupPlayback and cleared on the first Playing state, so that state asks for the
     * duration only once per playback.
     */
    private boolean needsDuration = true;
    private boolean shareClickBlocked = false;
    CastPlaybackListener finishListener;
    /**
     * Keeps onPlaybackReady to one call per playback; setupPlayback resets it.
     */
    boolean finished = false;

    public CastControlsFragment() {

    }

    private void releaseSession() {
        sessionManager.stopCasting();
    }

    /**
     * The share text is the description, a space, then the URL. The URL joins the site URL and the
     * page path with exactly one slash: "ab" and "p" give "ab/p", and "ab/" also gives "ab/p". If
     * the site URL has fewer than two characters, the URL stays empty. A NullPointerException from
     * the SDK chain or the page info is caught and logged, so no share sheet opens.
     */
    private void shareContent() {
        if (shareInfo != null) {
            try {
                String url = "";
                String siteURL = "";
                OttSdk ottSdk = OttSdk.getInstance();
                if (ottSdk != null) {
                    Configs configs = OttSdk.getInstance().getInitService().getConfigs();
                    if (configs != null) {
                        if (configs.getSiteURL() != null) {
                            siteURL = configs.getSiteURL();
                        }
                    }
                }

                if (siteURL.length() > 1) {
                    // content is treated as a ContentPage here because shareInfo is only set for
                    // that type.
                    url = siteURL + (siteURL.endsWith("/") ? "" : "/") + ((ContentPage) content).getPageInfo().getPath();
                }
                AppUtils.shareText(getActivity(), null, shareInfo.getDescription() + " " + url);
            }catch(NullPointerException e){
                e.printStackTrace();
            }
        }
    }



    /**
     * setContent may run before onCreateView, so every use of shareIcon is guarded against null.
     */
    private void updateShareVisibility() {
        if (content == null) {
            if (shareIcon != null)
                shareIcon.setVisibility(View.GONE);
            return;
        }

        if (content instanceof ContentPage) {
            if (((ContentPage) content).getShareInfo() == null || !((ContentPage) content).getShareInfo().getIsSharingAllowed()) {
                if (shareIcon != null)
                    shareIcon.setVisibility(View.GONE);
            } else {
                if (shareIcon != null)
                    shareIcon.setVisibility(View.VISIBLE);
                shareInfo = ((ContentPage) content).getShareInfo();
            }
        }else{
            if (shareIcon != null)
                shareIcon.setVisibility(View.GONE);
        }
    }



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e("savedInstanceState", "savedInstanceState");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Dereferences sessionManager at once, so setSessionManager must already have been called. The
     * initial play/pause icon follows the manager's paused flag.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.e("onCreateView", "onCreateView");
        View view = inflater.inflate(R.layout.us_connecct_cast_controls_fragment, container, false);
        currentTimeView = view.findViewById(R.id.current);
        backgroundImage = view.findViewById(R.id.background_imageview);
        playPauseButton = view.findViewById(R.id.play_yupp);
        if (sessionManager.paused)
            playPauseButton.setBackgroundResource(R.drawable.ic_action_play);
        else
            playPauseButton.setBackgroundResource(R.drawable.ic_action_pause);

        mediaRouteButton = view.findViewById(R.id.media_route_button);
        loadingView = view.findViewById(R.id.player_loading);

        // The paused flag flips on every tap, but the play or pause command and the icon change
        // happen only when a MediaControl is present.
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sessionManager.paused) {
                    sessionManager.paused = false;
                    if (sessionManager.getMediaControl() != null) {
                        playPauseButton.setBackgroundResource(R.drawable.ic_action_play);
                        sessionManager.getMediaControl().play(null);
                    }
                } else {
                    sessionManager.paused = true;
                    if (sessionManager.getMediaControl() != null) {
                        playPauseButton.setBackgroundResource(R.drawable.ic_action_pause);
                        sessionManager.getMediaControl().pause(null);
                    }
                }
            }
        });

        // The isAdded and activity checks keep resource and fragment-manager lookups from running
        // on a detached fragment.
        if (isAdded() && getActivity()!=null)
            mediaRouteButton.setBackground(getResources().getDrawable(R.drawable.ic_media_route_on_connect_mono_dark));
        mediaRouteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAdded() && getActivity()!=null) {
                    CastDevicesDialog.showDeviceDialog(getActivity().getSupportFragmentManager());

                }
            }
        });
        totalTimeView = view.findViewById(R.id.total);
        seekBar = view.findViewById(R.id.seekbar);

        collapseButton = view.findViewById(R.id.player_collapse_button);

        collapseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (collapseListener != null)
                    collapseListener.onCollapse();
            }
        });



        shareIcon = view.findViewById(R.id.player_share_icon);
        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignore repeated taps for a short moment
                if (!shareClickBlocked) {
                    shareClickBlocked = true;
                    shareContent();
                    // A Handler created this way posts to the current thread's looper, which is
                    // the UI thread in a click callback, and clears the block after 200 ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            shareClickBlocked = false;
                        }
                    }, 200);
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaching when the view goes keeps the manager from calling into widgets that no longer
        // exist.
        detachFromSession();
    }

    public void attachToSession() {
        this.sessionManager.setPlaybackListener(this);
    }

    public void detachFromSession() {
        this.sessionManager.clearPlaybackListener();
    }

    /**
     * Must run after the views are inflated and with a connected device. It resets the
     * per-playback flags, asks for media info to load the backdrop, and sets progress visibility.
     * Seeking is enabled only if the device has all three of Position, Seek and Duration. Any
     * exception in the capability block shows a toast and finishes the host activity. While a
     * launch is pending, the controls stay hidden until onPlayState clears the flag.
     */
    public void setupPlayback() {
        needsDuration = true;
        finished = false;
        sessionManager.getMediaPlayer().getMediaInfo(mediaInfoListener);
        mediaControl = sessionManager.getMediaControl();

        if (sessionManager.suppressProgress) {
            totalTimeView.setVisibility(View.GONE);
            seekBar.setVisibility(View.GONE);
            currentTimeView.setVisibility(View.INVISIBLE);
        } else {
            seekBar.setVisibility(View.VISIBLE);
        }

        try {
            if (sessionManager.getConnectedDevice().hasCapability(MediaControl.Position)
                    && sessionManager.getConnectedDevice().hasCapability(MediaControl.Seek)
                    && sessionManager.getConnectedDevice().hasCapability(MediaControl.Duration)) {
                hasSeekControl = true;
            } else {
                hasSeekControl = false;
                seekBar.setVisibility(View.INVISIBLE);
            }

            // The volume result is only logged by volumeListener.
            if (sessionManager.hasVolumeControl() && sessionManager.canSubscribeVolume()) {
                volumeControl = sessionManager.getVolumeControl();
                if (volumeControl != null)
                    volumeControl.getVolume(volumeListener);
            }

            Log.e("onCreateView", "mHasSeekControl" + hasSeekControl);
            if (hasSeekControl) {
                // The duration is also requested on the first Playing state and when a pending
                // launch completes, so a failed early request can be filled in later.
                mediaControl.getDuration(durationListener);
                seekBar.setOnSeekBarChangeListener(seekListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.unknown_error, Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }

        if (sessionManager.launchPending) {
            if (sessionManager.hasPositionControls()) {
                // The spinner shows only when the manager reports position controls; the play
                // button and progress widgets are hidden either way.
                loadingView.setVisibility(View.VISIBLE);
            }

            playPauseButton.setVisibility(View.INVISIBLE);
            seekBar.setVisibility(View.GONE);
            totalTimeView.setVisibility(View.INVISIBLE);
            currentTimeView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Turns milliseconds into h:mm:ss when there is at least an hour, else m:ss. For 3,725,000 ms:
     * 3725 s gives 1 hour with 125 s left, then 2 minutes and 5 seconds, so "1:02:05". For 65,000
     * ms the result is "1:05".
     */
    private String formatTime(long millisec) {
        int seconds = (int) (millisec / 1000);
        int hours = seconds / (60 * 60);
        seconds %= (60 * 60);
        int minutes = seconds / 60;
        seconds %= 60;

        if (hours > 0)
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        else
            return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    public void setSessionManager(CastManager manager) {
        this.sessionManager = manager;
    }

    protected void seekTo(long millis) {
        sessionManager.seekTo(millis);
    }

    /**
     * Attached only when hasSeekControl is true. onProgressChanged fires both for user drags and
     * for onPosition's setProgress, so the time text follows either source.
     */
    public SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            currentTimeView.setText(formatTime(progress));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isSeeking = true;
            // The secondary progress marks where the drag began, and it is cleared on release.
            CastControlsFragment.this.seekBar.setSecondaryProgress(seekBar.getProgress());
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isSeeking = false;

            CastControlsFragment.this.seekBar.setSecondaryProgress(0);
            // Only one seek is sent, on release, not on each move of the thumb.
            seekTo(seekBar.getProgress());
        }
    };

    public VolumeControl.VolumeListener volumeListener = new VolumeControl.VolumeListener() {
        @Override
        public void onSuccess(Float volume) {
            Log.e("volume control success", "" + volume);
        }

        @Override
        public void onError(ServiceCommandError error) {
            Log.e("volume control success", "Error getting Volume: " + error);
        }
    };

    /**
     * The first state after a launch reveals or hides the progress widgets by hasSeekControl,
     * shows play/pause, hides the spinner and clears launchPending. The switch then updates the UI
     * per state; states it does not list leave the widgets unchanged.
     */
    @Override
    public void onPlayState(MediaControl.PlayStateStatus playState) {
        if (sessionManager.launchPending) {
            Log.e("CastFragment", "inside isconnecting");
            sessionManager.launchPending = false;

            if (hasSeekControl) {
                mediaControl = sessionManager.getMediaControl();
                if (mediaControl != null) {
                    Log.e("CastFragment", "media control not nll");
                    mediaControl.getDuration(durationListener);
                }
                seekBar.setVisibility(View.VISIBLE);
                currentTimeView.setVisibility(View.VISIBLE);
                totalTimeView.setVisibility(View.VISIBLE);
            } else {
                seekBar.setVisibility(View.GONE);
                currentTimeView.setVisibility(View.GONE);
                totalTimeView.setVisibility(View.GONE);
            }

            playPauseButton.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.INVISIBLE);
        }

        switch (playState) {
            case Playing:
                if (needsDuration) {
                    needsDuration = false;

                    mediaControl.getDuration(durationListener);
                }

                playPauseButton.setBackgroundResource(R.drawable.ic_action_pause);
                loadingView.setVisibility(View.INVISIBLE);
                break;
            case Finished:
                // Stopping the cast comes before the finish callback, so the listener sees the
                // session already released.
                releaseSession();

                loadingView.setVisibility(View.GONE);
                // finished keeps onPlaybackReady to one call per playback, even if Finished
                // arrives again. setupPlayback resets it.
                if (finishListener != null && !finished) {
                    finishListener.onPlaybackReady();
                    finished = true;
                }
                break;
            case Buffering:
                Log.e("LG", "Playstate changed | playState = " + playState);
                loadingView.setVisibility(View.VISIBLE);
                break;
            case Paused:
                playPauseButton.setBackgroundResource(R.drawable.ic_action_play);
                break;
        }
    }

    public void setContent(Object content) {
        this.content = content;

        updateShareVisibility();
    }





    @Override
    public void onPosition(Long position) {
        // Position is in milliseconds. intValue matches the int-based seek bar, which holds about
        // 24.8 days at most. While the user drags the bar, the receiver's position is not shown.
        if (isSeeking) return;
        currentTimeView.setText(formatTime(position.intValue()));
        seekBar.setProgress(position.intValue());
    }

    public void setFinishListener(CastPlaybackListener finishListener) {
        this.finishListener = finishListener;
    }

    /**
     * Max and progress share one unit, milliseconds, so positions from onPosition and seekTo line
     * up. For example, a duration of 5,400,000 gives a max of 5,400,000 and a total of "1:30:00".
     */
    private MediaControl.DurationListener durationListener = new MediaControl.DurationListener() {

        @Override
        public void onSuccess(Long duration) {
            CastControlsFragment.this.duration = duration;

            seekBar.setMax(duration.intValue());
            totalTimeView.setText(formatTime(duration.intValue()));
        }

        @Override
        public void onError(ServiceCommandError error) {
            Log.e("CastFragment ", "erro in duration listener");
        }
    };

    /**
     * The first image of the media info, when it has one, becomes the backdrop. On error, the
     * session's stored media info is used instead, with the launcher icon as placeholder.
     */
    private MediaPlayer.MediaInfoListener mediaInfoListener = new MediaPlayer.MediaInfoListener() {
        @Override
        public void onSuccess(MediaInfo mediaInfo) {
            mediaInfo.getTitle();
            if (mediaInfo.getImages() != null && !mediaInfo.getImages().isEmpty()) {
                String imgUrl = mediaInfo.getImages().get(0).getUrl();
                // The "" + concatenation turns a null URL into the text "null" rather than passing
                // null to Glide.
                Glide.with(backgroundImage.getContext()).load("" + imgUrl).into(backgroundImage);
            }
        }

        @Override
        public void onError(ServiceCommandError error) {
            if (sessionManager.mediaInfo != null) {
                sessionManager.mediaInfo.getTitle();
                String imgUrl = sessionManager.mediaInfo.getImages().get(0).getUrl();
                Glide.with(backgroundImage.getContext()).load("" + imgUrl).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).into(backgroundImage);

            }
        }
    };

    /**
     * Replaces any earlier listener; passing null turns the collapse button into a no-op.
     */
    public void setCollapseListener(CollapseListener collapseListener){
        this.collapseListener = collapseListener;
    }

}
