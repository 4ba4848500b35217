package com.evberen.ott.playback;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.a0;
import com.google.android.exoplayer2.m0;
import com.google.android.exoplayer2.n0;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.c0;
import com.google.android.exoplayer2.source.d0;
import com.google.android.exoplayer2.source.e0;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.ui.g;
import com.google.android.exoplayer2.upstream.j;
import com.google.android.exoplayer2.util.l;
import com.evberen.ott.OTTApplication;
import com.evberen.ott.events.CardClickCallbacks;
import com.evberen.ott.enums.ButtonType;
import com.evberen.ott.audiofocus.AudioFocusManager;
import com.evberen.ott.player.cast.CollapseListener;
import com.evberen.ott.utils.Logger2;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.model.Content;
import com.evberen.ottsdk.model.ContentPage;
import com.evberen.ottsdk.model.PageData;
import com.evberen.ottsdk.model.PageInfo;
import com.evberen.ottsdk.model.ads.AdUrlType;
import com.evberen.ottsdk.model.user.Configs;
import com.evberen.ottsdk.model.user.VideoQualitySetting;
import exo.player.tracker.ExoPlayerTracker;
import java.util.List;
import java.util.Timer;

/**
 * Hosts playback and receives seek, ad-index, host, collapse and card-click callbacks from the
 * player controls and cards, so each listener method here runs on events raised by those
 * components.
 */
public class PlayerFragment extends Fragment implements PlayerControls.SeekListener,
        CardClickCallbacks, PlayerControls.AdIndexListener,
        n0.b, g.d_2,
        PlayerControls.HostListener, CollapseListener,
        e0, j.a, d0, m0 {

    private SimpleExoPlayerView playerView;
    /**
     * Public and not final, so other classes may read or replace it; it stays null until assigned.
     */
    public SimpleExoPlayer player;
    /**
     * Follows the simple class name, so renaming the class changes the log tag.
     */
    public static final String TAG = PlayerFragment.class.getSimpleName();

    public TextView liTitleUnusedPlaceholder;
}
