package com.evberen.ott.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.evberen.ott.AppTestBase;
import com.evberen.ott.MainActivity;
import com.frndlytv.R;
import com.evberen.ott.utils.AppConfig;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.model.User;
import com.evberen.ottsdk.network.callback.UserService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The guide tab (J39-J41) as a signed-in user opens it from the bottom bar, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest extends AppTestBase {

    private MainActivity main;

    @Before
    public void signIn() {
        UserService users = started().getServiceManager();
        Outcome<User> signUp = new Outcome<>();
        users.updateUser("bea@example.com", "secret2", null, callback(signUp));
        signUp.await();
        Outcome<User> in = new Outcome<>();
        users.login("bea@example.com", "secret2", callback(in));
        in.await();
    }

    private static <T> UserService.Callback2<T> callback(Outcome<T> out) {
        return new UserService.Callback2<T>() {
            @Override
            public void onSuccess(T data) {
                out.ok(data);
            }

            @Override
            public void onError(com.evberen.ottsdk.model.Error error) {
                out.fail(error);
            }
        };
    }

    /** MainActivity as the splash screen opens it after sign-in, then the Guide tab. */
    private MainActivity openGuide() {
        AppConfig.loadConfigs();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(1500);
        main.openMenu("guide");
        settle(1500);
        return main;
    }

    @Test
    public void newGuideShowsDaysChannelsAndProgrammes() {
        List<String> seen = texts(openGuide());
        assertTrue(seen.toString(), seen.contains("Today"));
        assertTrue(seen.toString(), seen.contains("News 24"));
        EPGView view = main.findViewById(R.id.epg);
        System.out.println("EPG " + view.getWidth() + "x" + view.getHeight() + " scroll " + view.getScrollX());
    }
}
