/*
 * Plays a live channel end to end: it loads the stream, fetches the HLS playlist from the stream
 * URL, then one media segment, and finally polls the session with the stream's poll key, expecting
 * the screen-count message.
 */
package com.evberen.ottsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evberen.ottsdk.model.stream.StreamResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Playing a stream and polling it. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends SignedInTestBase {

    /**
     * Polling goes through removeStream with the session's poll key; the returned Outcome holds
     * the server's message string.
     */
    private Outcome<String> poll(String key) {
        Outcome<String> out = new Outcome<>();
        users.removeStream(key, to(out));
        out.await();
        return out;
    }

    /**
     * A plain HTTP GET of the whole body; the URLs come from the stream response, so they point at
     * the test backend.
     */
    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void liveStreamPlaysServedMediaAndPolls() throws Exception {
        StreamResponse stream = stream("channels/news-24").value;
        assertTrue(stream.getStreamStatus().getHasAccess());
        String playlist = new String(get(stream.getStreams().get(0).getUrl()), StandardCharsets.UTF_8);
        assertTrue(playlist.startsWith("#EXTM3U"));
        String segment = stream.getStreams().get(0).getUrl().replace("index.m3u8", playlist.split("\n")[6].trim());
        // More than 1000 bytes rules out an empty or short error reply.
        assertTrue(get(segment).length > 1000);

        // One running stream out of the two screens allowed.
        assertEquals("Watching on 1 of 2 screens", poll(stream.getSessionInfo().getStreamPollKey()).value);
    }
}
