// Stand-in for play-services-cast-framework's UIMediaController (the framework cannot start without
// the Play services app): keeps bound views in step with the current session's receiver; only the
// bindings the app calls.
package com.google.android.gms.cast.framework.media.uicontroller;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Follows the session (attaching to its RemoteMediaClient when one connects), refreshes every
 * binding on each receiver update and once a second while playing, then passes the update on to
 * the post listener.
 */
public class UIMediaController implements RemoteMediaClient.Listener {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final SessionManager sessions;
    private final List<Runnable> bindings = new ArrayList<>();
    private final Runnable tick = this::tick;
    private RemoteMediaClient client;
    private RemoteMediaClient.Listener postListener;

    private final SessionManagerListener<CastSession> sessionListener = new SessionManagerListener<CastSession>() {
        public void onSessionStarting(CastSession s) { }
        public void onSessionStarted(CastSession s, String id) { attach(s.getRemoteMediaClient()); }
        public void onSessionStartFailed(CastSession s, int error) { }
        public void onSessionEnding(CastSession s) { }
        public void onSessionEnded(CastSession s, int error) { attach(null); }
        public void onSessionResuming(CastSession s, String id) { }
        public void onSessionResumed(CastSession s, boolean wasSuspended) { attach(s.getRemoteMediaClient()); }
        public void onSessionResumeFailed(CastSession s, int error) { }
        public void onSessionSuspended(CastSession s, int reason) { }
    };

    public UIMediaController(Activity activity) {
        sessions = CastContext.getSharedInstance(activity).getSessionManager();
        sessions.addSessionManagerListener(sessionListener);
        CastSession session = sessions.getCurrentCastSession();
        attach(session == null ? null : session.getRemoteMediaClient());
    }

    private void attach(RemoteMediaClient next) {
        if (client != null) client.removeListener(this);
        client = next;
        if (client != null) client.addListener(this);
        refresh();
    }

    public void setPostRemoteMediaClientListener(RemoteMediaClient.Listener listener) {
        postListener = listener;
    }

    public void dispose() {
        sessions.removeSessionManagerListener(sessionListener);
        if (client != null) client.removeListener(this);
        client = null;
        main.removeCallbacks(tick);
        bindings.clear();
    }

    private void bind(Runnable binding) {
        bindings.add(binding);
        binding.run();
    }

    private void refresh() {
        for (Runnable binding : bindings) binding.run();
        main.removeCallbacks(tick);
        if (client != null && client.isPlaying()) main.postDelayed(tick, 1000);
    }

    private void tick() {
        refresh();
    }

    private static String time(long ms) {
        long s = Math.max(0, ms) / 1000;
        return s >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    /** The first image of the current item, the placeholder while there is none. */
    public void bindImageViewToImageOfCurrentItem(final ImageView view, int imageType, final int placeholderResId) {
        // This stub ignores imageType and always shows the metadata's first image; the library
        // lets the app's ImagePicker choose an image by type.
        final String[] shown = {""};
        bind(() -> {
            MediaInfo info = client == null ? null : client.getMediaInfo();
            String url = info == null || info.getMetadata() == null || info.getMetadata().getImages().isEmpty()
                    ? null : info.getMetadata().getImages().get(0).getUrl().toString();
            if (Objects.equals(url, shown[0])) return;
            shown[0] = url;
            if (url == null) view.setImageResource(placeholderResId);
            else Glide.with(view).load(url).placeholder(placeholderResId).into(view);
        });
    }

    public void bindViewToForward(View view, final long skipMs) {
        view.setOnClickListener(v -> {
            if (client != null) client.seek(client.getApproximateStreamPosition() + skipMs);
        });
        bind(() -> view.setEnabled(client != null && client.hasMediaSession()));
    }

    public void bindViewToRewind(View view, final long skipMs) {
        view.setOnClickListener(v -> {
            if (client != null) client.seek(Math.max(0, client.getApproximateStreamPosition() - skipMs));
        });
        bind(() -> view.setEnabled(client != null && client.hasMediaSession()));
    }

    public void bindTextViewToStreamPosition(final TextView view, boolean showZeroWhenNoPosition) {
        bind(() -> {
            if (client != null && client.hasMediaSession()) view.setText(time(client.getApproximateStreamPosition()));
            else if (showZeroWhenNoPosition) view.setText(time(0));
        });
    }

    /** Blank while the receiver knows no duration (live). */
    public void bindTextViewToStreamDuration(final TextView view) {
        bind(() -> {
            long duration = client == null ? -1 : client.getStreamDuration();
            view.setText(duration >= 0 ? time(duration) : "");
        });
    }

    /** Max is the duration and progress the position (ms); letting go of the thumb seeks there. */
    public void bindSeekBar(final SeekBar seekBar) {
        final boolean[] dragging = {false};
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) { }
            public void onStartTrackingTouch(SeekBar bar) { dragging[0] = true; }
            public void onStopTrackingTouch(SeekBar bar) {
                dragging[0] = false;
                if (client != null) client.seek(bar.getProgress());
            }
        });
        bind(() -> {
            long duration = client == null ? -1 : client.getStreamDuration();
            seekBar.setEnabled(duration > 0);
            if (dragging[0]) return;
            seekBar.setMax((int) Math.max(0, duration));
            seekBar.setProgress(client == null ? 0 : (int) client.getApproximateStreamPosition());
        });
    }

    /** The stand-in receiver's media carry no caption tracks, so the view stays disabled. */
    public void bindViewToClosedCaption(final View view) {
        bind(() -> view.setEnabled(false));
    }

    /** Visible while the receiver has media, else in the given visibility (INVISIBLE or GONE). */
    public void bindViewVisibilityToMediaSession(final View view, final int invisibleState) {
        bind(() -> view.setVisibility(client != null && client.hasMediaSession() ? View.VISIBLE : invisibleState));
    }

    /** Shows pause while playing and play otherwise; a tap toggles. The loading view shows while buffering. */
    public void bindImageViewToPlayPauseToggle(final ImageView view, final Drawable playDrawable, final Drawable pauseDrawable,
                                               Drawable stopDrawable, final View loadingView, final boolean hideWhileLoading) {
        view.setOnClickListener(v -> {
            if (client != null) client.togglePlayback();
        });
        bind(() -> {
            boolean buffering = client != null && client.isBuffering();
            // This stub never uses stopDrawable, so a playing live stream also shows
            // pauseDrawable; the library shows stopDrawable for live streams.
            view.setImageDrawable(client != null && client.isPlaying() ? pauseDrawable : playDrawable);
            if (hideWhileLoading) view.setVisibility(buffering ? View.INVISIBLE : View.VISIBLE);
            if (loadingView != null) loadingView.setVisibility(buffering ? View.VISIBLE : View.GONE);
        });
    }

    @Override
    public void onStatusUpdated() {
        refresh();
        if (postListener != null) postListener.onStatusUpdated();
    }

    @Override
    public void onMetadataUpdated() {
        refresh();
        if (postListener != null) postListener.onMetadataUpdated();
    }

    @Override
    public void onQueueStatusUpdated() {
        if (postListener != null) postListener.onQueueStatusUpdated();
    }

    @Override
    public void onPreloadStatusUpdated() {
        if (postListener != null) postListener.onPreloadStatusUpdated();
    }

    @Override
    public void onSendingRemoteMediaRequest() {
        if (postListener != null) postListener.onSendingRemoteMediaRequest();
    }

    @Override
    public void onAdBreakStatusUpdated() {
        if (postListener != null) postListener.onAdBreakStatusUpdated();
    }
}
