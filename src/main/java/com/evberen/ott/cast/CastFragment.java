/*
 * Shows and drives playback of media on the connected cast device through the shared CastManager.
 * onCreateView finds the views and reads the device's capabilities to decide whether the seek bar
 * and volume bar are wired. It then asks the device for media info, volume and duration through
 * asynchronous listeners that fill the views when they answer. CastManager afterwards pushes play
 * state and position through onPlayState and onPosition, and the first play state after a pending
 * launch reveals the controls hidden at creation. The paused, launchPending and suppressProgress
 * flags live on CastManager and are both read and written here, so this screen and the manager
 * share them.
 */
package com.evberen.ott.cast;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.connectsdk.core.MediaInfo;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.command.ServiceCommandError;
import com.frndlytv.R;
import com.google.android.exoplayer2.util.Util;

import java.util.Locale;

/**
 * Screen with the controls for media playing on the connected device. It receives CastManager
 * playback callbacks only while registered; registration follows one of two lifecycle pairs chosen
 * by Util.SDK_INT.
 */
public class CastFragment extends Fragment implements CastManager.PlaybackListener {

    public TextView durationText;
    public TextView positionText;

    /**
     * Works in milliseconds: its max comes from durationListener and its progress from onPosition,
     * so both pass through formatTime for display.
     */
    public SeekBar seekBar;
    /**
     * Spans 0 to 100 steps (max set in onCreateView), mapped to the device's 0.0 to 1.0 volume.
     */
    public SeekBar volumeSeekBar;
    Button playButton;
    Button stopButton;
    /**
     * True from touch start to touch end on seekBar; onPosition skips its updates while set.
     */
    public boolean isSeeking;
    ImageView mediaImage;
    /**
     * Last duration reported by the device, in milliseconds, stored by durationListener.
     */
    public long durationMs;
    private MediaControl mediaControl = null;
    private VolumeControl volumeControl;
    private CastManager castManager = CastManager.getInstance(getActivity());
    /**
     * Recomputed in onCreateView from the Position, Seek and Duration capabilities; only when it
     * holds is the seek listener attached and the duration requested there.
     */
    private boolean canSeek = true;
    /**
     * Lets the first Playing state request the duration once more; later Playing states skip the
     * request.
     */
    private boolean durationPending = true;
    public ProgressBar bufferingProgress;
    /**
     * Every progress change, from a drag or from onPosition, rewrites positionText, but a seek is
     * sent only once, when the touch ends.
     */
    public SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            positionText.setText(formatTime(progress));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
            isSeeking = true;

            //keep track of where the user was last trying to seek to
            CastFragment.this.seekBar.setSecondaryProgress(seekBar.getProgress());
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            isSeeking = false;
            // Clearing the secondary progress removes the marker set at touch start; the seek then
            // goes to wherever the thumb was released.
            CastFragment.this.seekBar.setSecondaryProgress(0);
            seekTo(seekBar.getProgress());
        }
    };


    /**
     * Only user drags are sent to the device; setProgress from volumeListener also fires
     * onProgressChanged, and the fromUser check stops that value being echoed back. For example, a
     * drag to 40 sends 40 / 100 = 0.4.
     */
    public SeekBar.OnSeekBarChangeListener volumeChangeListener = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            if(fromUser) {
                volumeControl.setVolume((float) volumeSeekBar.getProgress() / (float) 100, null);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {

        }
    };

    /**
     * Converts the device's 0.0 to 1.0 volume to bar steps; the int cast truncates, so 0.557
     * becomes 55.7 and then 55.
     */
    public VolumeControl.VolumeListener volumeListener = new VolumeControl.VolumeListener()
    {

        @Override
        public void onSuccess(Float object)
        {
            Log.e("volume control success", ""+object);
            volumeSeekBar.setProgress((int)((float)object*100));
        }

        @Override
        public void onError(ServiceCommandError error)
        {
            Log.e("volume control success", "Error getting Volume: "+error);
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e("savedInstanceState", "savedInstanceState");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }



    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Log.e("onCreateView", "onCreateView");
        View view = inflater.inflate(R.layout.fragment_mediaplayer, container,false);

        positionText = (TextView) view.findViewById(R.id.stream_position);
        mediaImage = (ImageView) view.findViewById(R.id.mediaInfo_imageView);
        playButton = (Button) view.findViewById(R.id.playButton);
        // The starting icon follows the paused flag kept on CastManager rather than a state held
        // by this fragment.
        if (castManager.paused) {
            playButton.setBackgroundResource(R.drawable.ic_action_play);
        }
        else {
            playButton.setBackgroundResource(R.drawable.ic_action_pause);
        }
        bufferingProgress = (ProgressBar) view.findViewById(R.id.buffering_cast);
        stopButton = (Button) view.findViewById(R.id.stopButton);

        LinearLayout layoutVolumeControl =(LinearLayout) view.findViewById(R.id.layout_volumeControl);


        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Each click flips the shared paused flag and sends play or pause without a
                // response listener; onPlayState also sets the icon when the device reports its
                // state.
                if (castManager.paused) {
                    castManager.paused = false;
                    playButton.setBackgroundResource(R.drawable.ic_action_play);

                    castManager.getMediaControl().play(null);
                } else {
                    castManager.paused = true;
                    playButton.setBackgroundResource(R.drawable.ic_action_pause);
                    castManager.getMediaControl().pause(null);
                }
            }
        });

        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopPlayback();
            }
        });

        durationText = (TextView) view.findViewById(R.id.stream_duration);
        seekBar = (SeekBar) view.findViewById(R.id.stream_seek_bar);
        volumeSeekBar = (SeekBar) view.findViewById(R.id.volume_seek_bar);
        volumeSeekBar.setMax(100);

        // The request returns at once; mediaInfoListener fills the image and title when the device
        // answers.
        castManager.getMediaPlayer().getMediaInfo(mediaInfoListener);
        mediaControl = castManager.getMediaControl();

        // With suppressProgress set, duration, bar and position stay hidden, and onPlayState keeps
        // them hidden after launch as well.
        if (castManager.suppressProgress) {
            durationText.setVisibility(View.GONE);
            seekBar.setVisibility(View.GONE);
            positionText.setVisibility(View.INVISIBLE);
        }

        // Any exception while querying capabilities or controls shows a short error toast and
        // finishes the host activity.
        try
        {
            // All three capabilities are needed: position to move the bar, duration to set its
            // max, and seek to act on a drag. Without any one of them the bar is hidden and no
            // seek listener is set.
            if (castManager.getConnectedDevice().hasCapability(MediaControl.Position) && castManager.getConnectedDevice().hasCapability(MediaControl.Seek) && castManager.getConnectedDevice().hasCapability(MediaControl.Duration)) {
                canSeek = true;
            } else
            {
                canSeek = false;
                seekBar.setVisibility(View.INVISIBLE);
            }

            // volumeControl stays null unless the device both has volume control and can subscribe
            // to it, and the volume bar then gets no listener.
            if (castManager.hasVolumeControl() && castManager.canSubscribeVolume()) {
                volumeControl = castManager.getVolumeControl();
                if(volumeControl != null) {
                    volumeControl.getVolume(volumeListener);
                    volumeSeekBar.setOnSeekBarChangeListener(volumeChangeListener);
                }
            }

            if (canSeek)
            {
                mediaControl.getDuration(durationListener);
                seekBar.setOnSeekBarChangeListener(seekListener);
            }

        } catch (Exception e)
        {
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.unknown_error, Toast.LENGTH_SHORT).show();

            getActivity().finish();
        }

        // While a launch is pending the playback controls are hidden and, where position controls
        // exist, the buffering spinner is shown; the first onPlayState call restores them.
        if (castManager.launchPending) {
            if (castManager.hasPositionControls()) {
                bufferingProgress.setVisibility(View.VISIBLE);
            }

            playButton.setVisibility(View.INVISIBLE);
            seekBar.setVisibility(View.GONE);
            durationText.setVisibility(View.INVISIBLE);
            positionText.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the listener when the view goes, whatever the SDK branch, since every callback
        // writes to views created in onCreateView.
        castManager.clearPlaybackListener();
    }

    @Override
    public void onPause() {
        super.onPause();
        // When Util.SDK_INT is 23 or less, the listener lives from onResume to onPause. Otherwise it lives
        // from onStart to onStop. Each pair must keep the same condition, or the listener is left
        // set or never set.
        if (Util.SDK_INT <= 23) {
            castManager.clearPlaybackListener();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Util.SDK_INT <= 23) {
            castManager.setPlaybackListener(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (Util.SDK_INT > 23) {
            castManager.setPlaybackListener(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            castManager.clearPlaybackListener();
        }
    }

    /**
     * Stores the duration in milliseconds and makes it the seek bar's max; intValue narrows to
     * int, which holds up to 2,147,483,647 ms, about 24.8 days.
     */
    private MediaControl.DurationListener durationListener = new MediaControl.DurationListener() {
        @Override
        public void onSuccess(Long object)
        {
            durationMs = object;
            seekBar.setMax(object.intValue());
            durationText.setText(formatTime(object.intValue()));
        }

        @Override
        public void onError(ServiceCommandError error)
        {
            Log.e("CastFragment ", "erro in duration listener");
        }
    };

    /**
     * On success the title goes to the action bar of the host, cast to CastPlayerActivity, with
     * any failure there caught and logged.
     */
    private MediaPlayer.MediaInfoListener mediaInfoListener = new MediaPlayer.MediaInfoListener() {
        @Override
        public void onSuccess(final MediaInfo object) {
            final String title = object.getTitle();
            // Only the first image is used, when there is one.
            if (object.getImages() != null && !object.getImages().isEmpty()) {
                final String url = object.getImages().get(0).getUrl();
                Glide.with(mediaImage.getContext()).load( ""+url ).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).into(mediaImage);
            }
            try {
                ((CastPlayerActivity)getActivity()).getSupportActionBar().setTitle(title);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(ServiceCommandError error) {
            // When the device cannot report media info, the copy kept on CastManager supplies the
            // title and first image instead.
            if (castManager.mediaInfo!=null) {
                final String title = castManager.mediaInfo.getTitle();
                final String url = castManager.mediaInfo.getImages().get(0).getUrl();
                try {
                    Glide.with(mediaImage.getContext()).load( ""+url ).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).into(mediaImage);
                    ((CastPlayerActivity) getActivity()).getSupportActionBar().setTitle(title);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Formats milliseconds as m:ss, or h:mm:ss from one hour up. For example 3725000 ms is 3725 s:
     * 1 hour, 125 s left, 2 minutes, 5 seconds, printed 1:02:05; 65000 ms prints 1:05.
     */
    private String formatTime(long ms)
    {
        String time = "";
        int sec = (int) (ms / 1000);
        int hours = sec / 3600;
        sec %= 3600;

        int min = sec / 60;
        sec %= 60;

        if (hours > 0)
        {
            time = String.format(Locale.US, "%d:%02d:%02d", hours, min, sec);
        } else
        {
            time = String.format(Locale.US, "%d:%02d", min, sec);
        }

        return time;
    }

    /**
     * Seeks through CastManager rather than the MediaControl field, with the bar's position in
     * milliseconds.
     */
    protected void seekTo(long position)
    {
        castManager.seekTo(position);
    }

    @Override
    public void onPlayState(MediaControl.PlayStateStatus playStauts) {
        // The first state after a launch ends the pending phase: the flag is cleared on
        // CastManager, the duration is requested when progress is shown, and the play button
        // replaces the spinner.
        if (castManager.launchPending) {
            Log.e("CastFragment", "inside isconnecting");

            castManager.launchPending = false;
            if (!castManager.suppressProgress) {
                mediaControl = castManager.getMediaControl();
                if (mediaControl != null) {
                    Log.e("CastFragment", "media control not nll");
                    mediaControl.getDuration(durationListener);
                }
                seekBar.setVisibility(View.VISIBLE);
                positionText.setVisibility(View.VISIBLE);
                durationText.setVisibility(View.VISIBLE);
            } else {
                seekBar.setVisibility(View.GONE);
                positionText.setVisibility(View.GONE);
                durationText.setVisibility(View.GONE);
            }

            playButton.setVisibility(View.VISIBLE);
            bufferingProgress.setVisibility(View.INVISIBLE);
        }

        switch (playStauts) {
            case Playing:
                // mediaControl here is whatever onCreateView or the launch branch above last
                // stored.
                if (durationPending) {
                    durationPending = false;
                    mediaControl.getDuration(durationListener);
                }

                playButton.setBackgroundResource(R.drawable.ic_action_pause);
                bufferingProgress.setVisibility(View.INVISIBLE);

                break;

            // Finished takes the same path as the stop button.
            case Finished:
                stopPlayback();
                break;

            // Buffering only shows the spinner; a following Playing state hides it again.
            case Buffering:
                Log.e("LG", "Playstate changed | playState = " + playStauts);
                bufferingProgress.setVisibility(View.VISIBLE);
                break;

            case Paused:
                playButton.setBackgroundResource(R.drawable.ic_action_play);
                break;

            default:
                break;
        }
    }

    private void stopPlayback()
    {
    }

    @Override
    public void onPosition(final Long position) {
        // Position is in milliseconds, matching the bar max set from the duration. While the user
        // drags the bar, the receiver's position is not shown.
        if (isSeeking) return;
        // Position arrives in milliseconds and is narrowed to int, matching the bar's int max.
        positionText.setText(formatTime(position.intValue()));
        seekBar.setProgress(position.intValue());
    }
}
