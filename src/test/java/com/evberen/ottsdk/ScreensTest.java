package com.evberen.ottsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.model.stream.StreamResponse;
import com.evberen.ottsdk.model.user.ActiveStreamSessions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** J45, J52, J53: playing a stream, stream polling against the screen limit, active screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends SignedInTestBase {

    private String pollKey(String path) {
        return stream(path).value.getSessionInfo().getStreamPollKey();
    }

    private Outcome<String> poll(String key) {
        Outcome<String> out = new Outcome<>();
        users.removeStream(key, to(out));
        out.await();
        return out;
    }

    /** Another device (its own box id, a fresh install of the app) signed in as the same user. */
    private void signInOnAnotherDevice(String androidId) throws Exception {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        context.getSharedPreferences(com.evberen.ottsdk.utils.SharedPrefs.preferencesName, 0).edit().clear().commit();
        for (Class<?> c : new Class<?>[]{OttSdk.class, com.evberen.ottsdk.network.ApiClientProvider.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()
                        && f.getType() != String.class) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        OttSdk sdk = started();
        content = sdk.getConfigManager();
        users = sdk.getServiceManager();
        signIn();
    }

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
        assertTrue(get(segment).length > 1000);

        assertEquals("Watching on 1 of 2 screens", poll(stream.getSessionInfo().getStreamPollKey()).value);
    }

    @Test
    public void thirdScreenIsRefusedUntilAnotherIsClosed() throws Exception {
        String first = pollKey("channels/news-24");
        signInOnAnotherDevice("1111111111111111");
        pollKey("movies/big-sky");
        signInOnAnotherDevice("2222222222222222");
        String third = pollKey("channels/westerns");

        Error refused = poll(third).error;
        assertEquals(-4000, (int) refused.getCode());
        assertTrue(refused.getDetails().getDescription().contains("2 screens"));

        // MenuFragment ACTIVE_SCREEN lists them; NavMenuAdapter closes one by its poll key.
        Outcome<List<ActiveStreamSessions>> active = new Outcome<>();
        users.getActiveStreams(third, to(active));
        assertEquals(3, active.await().size());
        assertEquals(first, active.value.get(0).getStreamPollKey());
        assertEquals("Stopped playback of News 24", message(cb -> users.deleteAccount(first, cb)));

        assertEquals("Watching on 2 of 2 screens", poll(third).value);
        assertEquals(-4001, (int) poll(first).error.getCode());
    }
}
