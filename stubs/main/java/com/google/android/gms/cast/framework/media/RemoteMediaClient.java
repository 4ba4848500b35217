// Stand-in for play-services-cast-framework's RemoteMediaClient (the framework cannot start without
// the Play services app): the sender's handle on a receiver's player; only the members called.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import castdevice.ReceiverPlayer;

/**
 * One per receiver (SessionManager keeps it across sessions). Commands go to the receiver's
 * player; its changes come back to the listeners on the main thread. A queue plays on: when an
 * item finishes, the next one loads.
 */
public class RemoteMediaClient {

    public interface Listener {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();

        void onAdBreakStatusUpdated();
    }

    private final ReceiverPlayer player;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private MediaInfo media;
    private MediaQueueItem[] queue;
    private int queueIndex;
    private boolean loadingNext;

    public RemoteMediaClient(ReceiverPlayer player) {
        this.player = player;
        player.addListener(this::playerChanged);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * This stub's load returns nothing, so callers cannot wait on or check the request; the
     * library's load returns a PendingResult with the request's outcome.
     */
    public void load(MediaInfo mediaInfo, boolean autoplay, long playPosition) {
        queue = null;
        start(mediaInfo, autoplay, playPosition);
    }

    /**
     * This stub ignores repeatMode and customData: each item plays once from startIndex, and
     * playback stops after the last item or at a null entry. The library applies the repeat mode.
     */
    public void queueLoad(MediaQueueItem[] items, int startIndex, int repeatMode, long playPosition, JSONObject customData) {
        queue = items;
        queueIndex = startIndex;
        start(items[startIndex].getMedia(), true, playPosition);
        for (Listener listener : listeners) listener.onQueueStatusUpdated();
    }

    private void start(MediaInfo mediaInfo, boolean autoplay, long playPosition) {
        media = mediaInfo;
        sending();
        player.load(mediaInfo.getContentId(), playPosition, autoplay, () -> {
            loadingNext = false;
            for (Listener listener : listeners) listener.onMetadataUpdated();
        });
    }

    private void playerChanged() {
        if (queue != null && player.getState() == ReceiverPlayer.State.IDLE
                && player.getIdleReason() == ReceiverPlayer.IdleReason.FINISHED
                && queueIndex + 1 < queue.length && queue[queueIndex + 1] != null) {
            queueIndex++;
            loadingNext = true;
            start(queue[queueIndex].getMedia(), true, 0);
        }
        for (Listener listener : listeners) listener.onStatusUpdated();
    }

    /**
     * In this stub, play, pause, seek and stop return nothing, while the library returns a
     * PendingResult for each.
     */
    public void play() {
        sending();
        player.play();
    }

    public void pause() {
        sending();
        player.pause();
    }

    public void togglePlayback() {
        if (isPlaying() || isBuffering()) pause();
        else play();
    }

    public void seek(long position) {
        sending();
        player.seek(position);
    }

    public void stop() {
        sending();
        queue = null;
        media = null;
        player.stop();
    }

    private void sending() {
        for (Listener listener : listeners) listener.onSendingRemoteMediaRequest();
    }

    /** What the receiver plays, with the stream duration it found (-1 live or unknown). */
    public MediaInfo getMediaInfo() {
        if (media == null) return null;
        return new MediaInfo.Builder(media.getContentId())
                .setContentType(media.getContentType())
                .setStreamType(media.getStreamType())
                .setCustomData(media.getCustomData())
                .setMetadata(media.getMetadata())
                .setStreamDuration(player.getDuration())
                .build();
    }

    public MediaStatus getMediaStatus() {
        return media == null ? null : new MediaStatus(getPlayerState(), getIdleReason());
    }

    public boolean hasMediaSession() {
        return media != null;
    }

    public int getPlayerState() {
        switch (player.getState()) {
            case PLAYING:
                return MediaStatus.PLAYER_STATE_PLAYING;
            case PAUSED:
                return MediaStatus.PLAYER_STATE_PAUSED;
            case BUFFERING:
                return MediaStatus.PLAYER_STATE_BUFFERING;
            default:
                return MediaStatus.PLAYER_STATE_IDLE;
        }
    }

    public int getIdleReason() {
        switch (player.getIdleReason()) {
            case FINISHED:
                return MediaStatus.IDLE_REASON_FINISHED;
            case CANCELED:
                return MediaStatus.IDLE_REASON_CANCELED;
            case ERROR:
                return MediaStatus.IDLE_REASON_ERROR;
            default:
                return MediaStatus.IDLE_REASON_NONE;
        }
    }

    public boolean isPlaying() {
        return player.getState() == ReceiverPlayer.State.PLAYING;
    }

    public boolean isBuffering() {
        return player.getState() == ReceiverPlayer.State.BUFFERING;
    }

    public boolean isLoadingNextItem() {
        return loadingNext && isBuffering();
    }

    public long getApproximateStreamPosition() {
        return player.getPosition();
    }

    public long getStreamDuration() {
        return player.getDuration();
    }
}
