/*
 * Sends data messages the way Google Play services delivers them, then starts PushMessageService
 * and RichPushService by hand, since Robolectric only records service starts. deliver builds the
 * FCM envelope, run takes each requested service start off the application's queue, and the first
 * notification that has a content intent is returned. The tests check the title, text and picture
 * for payload/message/imageurl keys and for nt/nm/wzrk_ttl keys. They also check that a missing
 * picture still leaves the text, and that a tap opens the linked title through
 * SplashScreenActivity.
 */
package com.evberen.ott.cloudmessaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.evberen.ott.AppTestBase;
import com.evberen.ott.MainActivity;
import com.evberen.ott.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A push message reaches the app's messaging service, shows the rich notification, and its tap opens the link. */
@RunWith(RobolectricTestRunner.class)
public class RichPushTest extends AppTestBase {

    /** Delivers an FCM data message as Google Play services does, and runs the services it starts. */
    private Notification deliver(Intent push) {
        // These are the action, package and extras an FCM data message carries. The message id
        // uses nanoTime, so it differs on each call.
        push.setAction("com.google.android.c2dm.intent.RECEIVE");
        push.setPackage(context.getPackageName());
        push.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        push.putExtra("from", "000000000000");
        push.putExtra("google.message_id", "0:" + System.nanoTime());
        context.sendBroadcast(push);
        // The services run in the order their starts are requested, and run drops any other start
        // that comes first.
        run(PushMessageService.class);
        run(RichPushService.class);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls up to 200 times with a 50 ms settle in between, and returns the first posted
        // notification that has a tap intent, skipping any without one.
        for (int i = 0; i < 200; i++) {
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                if (n.contentIntent != null) {
                    return n;
                }
            }
            settle(50);
        }
        throw new AssertionError("no notification");
    }

    /** Waits until a start of service c is asked for, then starts it as Android would. */
    private void run(Class<? extends Service> c) {
        for (int i = 0; i < 200; i++) {
            Intent next = shadowOf((Application) context).getNextStartedService();
            // When nothing is queued, it settles and tries again; a start for another class is
            // consumed and skipped without a settle.
            if (next == null) {
                settle(50);
            } else if (next.getComponent() != null && next.getComponent().getClassName().equals(c.getName())) {
                // Builds the service with the recorded intent and delivers one start command with
                // flags 0 and startId 1.
                Robolectric.buildService(c, next).create().startCommand(0, 1);
                return;
            }
        }
        throw new AssertionError(c.getSimpleName() + " was not started");
    }

    @Test
    public void richPushShowsPictureAndTapOpensTheLink() {
        Intent push = new Intent();
        push.putExtra("payload", "Tonight on TV");
        push.putExtra("message", "Big Sky starts at 8");
        // The picture is fetched from the backend, which is why the notification below carries a
        // picture extra.
        push.putExtra("imageurl", backend.url() + "media/push.png");
        push.putExtra("launchurl", "movies/big-sky");
        Notification n = deliver(push);

        assertEquals("Tonight on TV", n.extras.getString(Notification.EXTRA_TITLE));
        // When a picture is shown, the message is the summary text; the tests without a picture
        // find it as big text instead.
        assertEquals("Big Sky starts at 8", n.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        assertNotNull("the picture from the stand-in", n.extras.get(Notification.EXTRA_PICTURE));

        // A signed-in user's tap starts the app through the splash, which opens the linked title.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // The tap intent targets the splash screen, not MainActivity, so startup runs before the
        // link is opened.
        assertEquals(SplashScreenActivity.class.getName(), tap.getComponent().getClassName());
        // A stored user is needed before launch, so that the splash screen goes on to
        // MainActivity.
        storedUser();
        Activity screen = launch(tap);
        assertTrue(screen instanceof MainActivity);
        // The title and its Watch now button must both appear, showing the link was resolved to
        // that title's details.
        assertTrue(until(() -> texts(screen).containsAll(java.util.Arrays.asList("Big Sky Country", "Watch now"))));
        assertTrue(fragments(screen).contains("DetailsFragment"));
        assertTrue(until(() -> textsOf(screen.getWindow().getDecorView()).contains("Live Now")));
        // Checks that the Live Now text above came without a request timing out.
        assertFalse(textsOf(screen.getWindow().getDecorView()).contains("The request timed out."));
    }

    @Test
    public void cleverTapKeysGiveTitleTextAndId() {
        Intent push = new Intent();
        push.putExtra("nt", "New episodes");
        push.putExtra("nm", "Garden Life season 2");
        push.putExtra("wzrk_ttl", "42");
        Notification n = deliver(push);

        assertEquals("New episodes", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Garden Life season 2", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification posted for these keys must be found under id 42, the value given in
        // wzrk_ttl.
        assertNotNull(shadowOf(nm).getNotification(42));
    }

    /** A push whose picture cannot be fetched still shows its title and text. */
    @Test
    public void pushWhosePictureIsGoneStillShowsItsText() {
        Intent push = new Intent();
        push.putExtra("payload", "Tonight on TV");
        push.putExtra("message", "Big Sky starts at 8");
        // This picture cannot be fetched, and the test checks the text is still shown without it.
        push.putExtra("imageurl", backend.url() + "media/gone.png");
        Notification n = deliver(push);

        assertEquals("Tonight on TV", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Big Sky starts at 8", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }
}
