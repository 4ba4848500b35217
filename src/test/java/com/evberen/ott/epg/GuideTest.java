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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The guide tab (J39-J41) as a signed-in user opens it from the bottom bar, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest extends AppTestBase {

    private MainActivity main;

    /** The app's settings store is a singleton holding this test's application; the next test has another. */
    @org.junit.After
    public void forgetSettingsStore() throws Exception {
        java.lang.reflect.Field f = com.evberen.ott.utils.PreferenceStore.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Signs up and in through the SDK, as the splash and sign-in screens do. */
    private void signIn() {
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
        signIn();
        AppConfig.loadConfigs();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(1500);
        ((android.view.ViewGroup) main.findViewById(com.frndlytv.R.id.home_bottom_bar)).getChildAt(1).performClick();
        until(() -> texts(main).contains("Today"));
        return main;
    }



    private static androidx.fragment.app.Fragment find(androidx.fragment.app.FragmentManager fm, Class<?> type) {
        for (androidx.fragment.app.Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
            androidx.fragment.app.Fragment inner = find(f.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    @Test
    public void guideDisplaySetting() {
        signIn();
        AppConfig.loadConfigs();
        android.content.Intent intent = new android.content.Intent(context, com.evberen.ott.activity.LoadScreenActivity.class);
        intent.putExtra(com.evberen.ott.utils.BundleKeys.screenType, com.evberen.ott.enums.ScreenType.GUIDE_DISPLAY);
        intent.putExtra(com.evberen.ott.utils.BundleKeys.navFrom, com.evberen.ott.utils.BundleKeys.SOURCE_MENU);
        intent.putExtra(com.evberen.ott.utils.BundleKeys.SOURCE_MENU, true);
        android.app.Activity screen = Robolectric.buildActivity(com.evberen.ott.activity.LoadScreenActivity.class, intent).setup().get();
        settle(1500);
        assertTrue(texts(screen).toString(), texts(screen).contains("Channel number "));
        androidx.recyclerview.widget.RecyclerView options = screen.findViewById(R.id.video_quality_recyclerview);
        options.getChildAt(1).performClick();
        settle(300);
        screen.findViewById(R.id.ok_button).performClick();
        settle(1500);
        assertEquals("channel_number", backend.users.find("bea@example.com").attributes.get("tvGuideSortOrder").getAsString());
    }

    /** Taps the guide's first channel row, a little right of the channel column. */
    private void tapFirstRow(float fraction) {
        EPGView view = main.findViewById(R.id.epg);
        // onDraw runs the scroller (to now, as the guide asks when its programmes arrive)
        view.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        int column = main.getResources().getDimensionPixelSize(R.dimen.epg_channel_layout_width);
        float x = column + (view.getWidth() - column) * fraction;
        float y = main.getResources().getDimensionPixelSize(R.dimen.epg_time_bar_height)
                + main.getResources().getDimensionPixelSize(R.dimen.epg_channel_layout_height) / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle(1500);
    }


    private static long field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = EPGView.class.getDeclaredField(name);
        f.setAccessible(true);
        return ((Number) f.get(o)).longValue();
    }

    /** A tap on the last pixel of a programme's cell opens that programme, not the next one. */
    @Test
    public void tapNearAProgrammeEndPicksThatProgramme() throws Exception {
        openGuide();
        EPGView view = main.findViewById(R.id.epg);
        view.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        long start = field(view, "timelineStartMillis");
        long perPixel = field(view, "millisPerPixel");
        long margin = field(view, "channelMargin");
        int column = main.getResources().getDimensionPixelSize(R.dimen.epg_channel_layout_width);
        List<com.evberen.ottsdk.model.EPGProgramsData.Program> row = main.getProgramsData().getData().get(0).getPrograms();
        for (int i = 1; i < row.size(); i++) {
            // a cell ends one margin before the next programme's x (layoutProgramRect)
            long next = margin + (view.getProgramStartMillis(row.get(i)) - start) / perPixel + column + margin;
            float x = next - margin - 1 - view.getScrollX();
            if (x > column + 2 && x < view.getWidth() - 2) {
                float y = main.getResources().getDimensionPixelSize(R.dimen.epg_time_bar_height) + 5;
                long t = SystemClock.uptimeMillis();
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                settle(1500);
                androidx.fragment.app.DialogFragment sheet = (androidx.fragment.app.DialogFragment) find(main.getSupportFragmentManager(),
                        com.evberen.ott.fragments.BottomRenderingDialogFragment.class);
                assertEquals(row.get(i - 1).getDisplay().getTitle(), dialogTexts(sheet.getDialog().getWindow().getDecorView()).get(0));
                return;
            }
        }
        throw new AssertionError("no programme boundary in view");
    }

    static List<String> dialogTexts(android.view.View v) {
        List<String> out = new java.util.ArrayList<>();
        if (v.getVisibility() == android.view.View.VISIBLE) {
            if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().length() > 0) {
                out.add(((android.widget.TextView) v).getText().toString());
            }
            if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                    out.addAll(dialogTexts(((android.view.ViewGroup) v).getChildAt(i)));
                }
            }
        }
        return out;
    }
}
