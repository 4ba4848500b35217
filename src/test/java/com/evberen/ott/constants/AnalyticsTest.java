package com.evberen.ott.constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.clevertap.android.sdk.CleverTapAPI;
import com.evberen.ott.AppTestBase;
import com.evberen.ott.SplashScreenActivity;
import com.evberen.ott.activity.LoadScreenActivity;
import com.evberen.ott.enums.ScreenType;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.model.User;
import com.evberen.ottsdk.network.callback.UserService;
import com.frndlytv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/** J80: the app's events and the signed-in user's identity reach CleverTap as the splash sets it up. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest extends AppTestBase {

    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            settle(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void signInRecordsEventsAndIdentityInCleverTap() {
        // The splash starts the SDK; the stand-in's config has supportCleverTap, so it sets CleverTap up.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup();
        waitFor(() -> OttSdk.getInstance() != null && OttSdk.getInstance().getInitService().getConfigs() != null);
        settle(300);
        Outcome<User> signUp = new Outcome<>();
        OttSdk.getInstance().getServiceManager().updateUser("ana@example.com", "secret2", null, new UserService.Callback2<User>() {
            @Override
            public void onSuccess(User data) {
                signUp.ok(data);
            }

            @Override
            public void onError(com.evberen.ottsdk.model.Error error) {
                signUp.fail(error);
            }
        });
        signUp.await();

        Intent intent = new Intent(context, LoadScreenActivity.class);
        intent.putExtra(BundleKeys.screenType, ScreenType.SIGNIN);
        intent.putExtra(BundleKeys.navFrom, ScreenType.SIGNIN.getValue());
        intent.putExtra(BundleKeys.navFromPath, AnalyticsTracker.BANNER_SIGNIN);
        Activity signIn = Robolectric.buildActivity(LoadScreenActivity.class, intent).setup().get();
        settle(300);
        ((EditText) signIn.findViewById(R.id.emailEditText)).setText("ana@example.com");
        ((EditText) signIn.findViewById(R.id.passwordEditText)).setText("secret2");
        signIn.findViewById(R.id.sign_in_button).performClick();

        CleverTapAPI cleverTap = CleverTapAPI.getDefaultInstance(context);
        String id = backend.users.find("ana@example.com").id;
        waitFor(() -> id.equals(String.valueOf(cleverTap.getProperty("Identity"))));
        assertEquals("ana@example.com", cleverTap.getProperty("Email"));
        waitFor(() -> cleverTap.getCount(AnalyticsManager.signInSuccessEvent) > 0);
        assertTrue(cleverTap.getCount(AnalyticsManager.signInClicksEvent) > 0);
    }
}
