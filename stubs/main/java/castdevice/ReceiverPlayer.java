// Stand-in for the media player inside a cast device (a Chromecast receiver application, the player
// of a Roku, DLNA or webOS TV), which cannot be had here. The Google Cast and Connect SDK stand-ins
// drive one of these per device.
package castdevice;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Loads a stream URL as a device does: an HLS playlist that ends with #EXT-X-ENDLIST lasts the sum
 * of its #EXTINF entries, one without it is live (no duration), a master playlist is read through
 * its first variant, other media play with no known duration, and an unreadable URL is a load
 * error. Then it plays on the clock: the position moves while playing, and a stream with a
 * duration ends there (idle, finished). Listeners hear of every change on the main thread.
 */
public class ReceiverPlayer {

    public enum State { IDLE, BUFFERING, PLAYING, PAUSED }

    public enum IdleReason { NONE, FINISHED, CANCELED, ERROR }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();
    private final Runnable endCheck = this::checkEnd;
    private State state = State.IDLE;
    private IdleReason idleReason = IdleReason.NONE;
    private String url;
    /** Milliseconds; -1 for live or unknown. */
    private long duration = -1;
    /** Position in milliseconds at {@link #since}. */
    private long position;
    private long since;
    private float volume = 0.5f;
    private int loads;

    public void addListener(Runnable listener) {
        listeners.add(listener);
    }

    public void removeListener(Runnable listener) {
        listeners.remove(listener);
    }

    /**
     * Buffers at once; {@code done} runs on the main thread once the stream was read (the state is
     * then playing or paused) or could not be (idle with reason ERROR). A newer load wins.
     */
    public synchronized void load(final String url, long startMs, final boolean autoplay, final Runnable done) {
        final int load = ++loads;
        this.url = url;
        state = State.BUFFERING;
        idleReason = IdleReason.NONE;
        duration = -1;
        position = Math.max(0, startMs);
        since = SystemClock.elapsedRealtime();
        changed();
        new Thread(() -> {
            long length;
            try {
                length = probe(url);
            } catch (IOException | RuntimeException e) {
                length = -2;
            }
            final long result = length;
            MAIN.post(() -> {
                if (loaded(load, result, autoplay) && done != null) done.run();
            });
        }, "receiver-load").start();
    }

    private synchronized boolean loaded(int load, long length, boolean autoplay) {
        if (load != loads || state != State.BUFFERING) return false;
        if (length == -2) {
            state = State.IDLE;
            idleReason = IdleReason.ERROR;
        } else {
            duration = length;
            if (duration >= 0) position = Math.min(position, duration);
            state = autoplay ? State.PLAYING : State.PAUSED;
            since = SystemClock.elapsedRealtime();
        }
        changed();
        return true;
    }

    public synchronized void play() {
        if (state != State.PAUSED) return;
        since = SystemClock.elapsedRealtime();
        state = State.PLAYING;
        changed();
    }

    public synchronized void pause() {
        if (state != State.PLAYING) return;
        position = getPosition();
        state = State.PAUSED;
        changed();
    }

    public synchronized void seek(long ms) {
        if (state == State.IDLE) return;
        position = duration >= 0 ? Math.min(Math.max(0, ms), duration) : Math.max(0, ms);
        since = SystemClock.elapsedRealtime();
        changed();
    }

    public synchronized void stop() {
        if (state == State.IDLE) return;
        loads++;
        position = getPosition();
        state = State.IDLE;
        idleReason = IdleReason.CANCELED;
        url = null;
        changed();
    }

    public synchronized State getState() {
        return state;
    }

    public synchronized IdleReason getIdleReason() {
        return idleReason;
    }

    /** The URL being played; null when idle after a stop or before any load. */
    public synchronized String getUrl() {
        return url;
    }

    public synchronized long getDuration() {
        return duration;
    }

    public synchronized long getPosition() {
        if (state != State.PLAYING) return position;
        long now = position + SystemClock.elapsedRealtime() - since;
        return duration >= 0 ? Math.min(now, duration) : now;
    }

    public synchronized float getVolume() {
        return volume;
    }

    public synchronized void setVolume(float volume) {
        this.volume = Math.min(1f, Math.max(0f, volume));
        changed();
    }

    private synchronized void checkEnd() {
        if (state == State.PLAYING && duration >= 0 && getPosition() >= duration) {
            position = duration;
            state = State.IDLE;
            idleReason = IdleReason.FINISHED;
            changed();
        }
        schedule();
    }

    private void schedule() {
        MAIN.removeCallbacks(endCheck);
        if (state == State.PLAYING && duration >= 0) {
            MAIN.postDelayed(endCheck, Math.max(0, duration - getPosition()));
        }
    }

    private void changed() {
        schedule();
        for (Runnable listener : listeners) MAIN.post(listener);
    }

    /** Stream length in ms, -1 when live or unknown; throws when the URL cannot be read. */
    private static long probe(String url) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
            String line = in.readLine();
            if (line == null || !line.trim().startsWith("#EXTM3U")) return -1;
            double seconds = 0;
            boolean variant = false;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("#EXT-X-STREAM-INF")) {
                    variant = true;
                } else if (variant && !line.isEmpty() && !line.startsWith("#")) {
                    return probe(new URL(new URL(url), line).toString());
                } else if (line.startsWith("#EXTINF:")) {
                    String value = line.substring(8);
                    int comma = value.indexOf(',');
                    seconds += Double.parseDouble(comma < 0 ? value : value.substring(0, comma));
                } else if (line.startsWith("#EXT-X-ENDLIST")) {
                    return Math.round(seconds * 1000);
                }
            }
            return -1;
        }
    }
}
