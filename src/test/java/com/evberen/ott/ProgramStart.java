package com.evberen.ott;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The program's start (README): the backend stand-in, then OTTApplication and the launcher
 * SplashScreenActivity as Android starts them, under Robolectric. By default the device is one
 * where the stand-in's viewer signed in before (the splash goes on to the main screen); with
 * -Dstart.fresh=true it is a fresh install (the intro). Prints the screen reached, its fragments
 * and visible texts, and saves a screenshot to target/screen.png. Not part of the test suite (its
 * name matches no test pattern); run it with
 * mvn -B test -Dtest=ProgramStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        if (!Boolean.getBoolean("start.fresh")) {
            storedUser();
            System.out.println("USER " + EMAIL + " (signed in before)");
        }
        Activity screen = launch();
        System.out.println("SCREEN " + screen.getClass().getName());
        for (String fragment : fragments(screen)) {
            System.out.println("FRAGMENT " + fragment);
        }
        for (String text : texts(screen)) {
            System.out.println("TEXT " + text.replace("\n", " "));
        }
        View root = screen.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File png = new File("target/screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SCREENSHOT " + png.getAbsolutePath());
    }
}
