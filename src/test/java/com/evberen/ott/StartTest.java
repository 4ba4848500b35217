package com.evberen.ott;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.frndlytv.R;
import com.evberen.ott.fragments.IntroFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The launch from the launcher (J01-J10, J25) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void freshInstallShowsIntro() {
        Activity screen = launch();
        assertTrue(screen instanceof SplashScreenActivity);
        assertTrue(((SplashScreenActivity) screen).getSupportFragmentManager().findFragmentById(R.id.into_frame) instanceof IntroFragment);
        List<String> texts = texts(screen);
        assertTrue(texts.toString(), texts.contains("Sign In"));
    }

    @Test
    public void storedUserReachesMainScreen() {
        storedUser();
        Activity screen = launch();
        System.out.println("SCREEN " + screen.getClass().getName() + " " + texts(screen));
        assertTrue(screen instanceof MainActivity);
    }
}
