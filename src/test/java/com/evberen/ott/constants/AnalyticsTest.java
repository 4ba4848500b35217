package com.evberen.ott.constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.clevertap.android.sdk.CleverTapAPI;
import com.evberen.ott.AppTestBase;
import com.evberen.ott.MainActivity;
import com.evberen.ott.SplashScreenActivity;
import com.evberen.ott.activity.LoadScreenActivity;
import com.evberen.ott.enums.ScreenType;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ottsdk.OttSdk;
import com.frndlytv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/** The app's events and the signed-in user's identity reach CleverTap as the splash sets it up. */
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
        // An account made on the stand-in; the config's validMobileRegex asks for a 10-digit mobile number.
        backend.users.create(null, "5551234567", "secret2");

        Intent intent = new Intent(context, LoadScreenActivity.class);
        intent.putExtra(BundleKeys.screenType, ScreenType.SIGNIN);
        intent.putExtra(BundleKeys.navFrom, ScreenType.SIGNIN.getValue());
        intent.putExtra(BundleKeys.navFromPath, AnalyticsTracker.BANNER_SIGNIN);
        Activity signIn = Robolectric.buildActivity(LoadScreenActivity.class, intent).setup().get();
        settle(300);
        ((EditText) signIn.findViewById(R.id.emailEditText)).setText("5551234567");
        ((EditText) signIn.findViewById(R.id.passwordEditText)).setText("secret2");
        signIn.findViewById(R.id.sign_in_button).performClick();
        // The number is not verified yet: the code the stand-in sent is entered on the OTP screen.
        waitFor(() -> backend.users.lastOtp("5551234567") != null && signIn.findViewById(R.id.otpEditText) != null);
        settle(300);
        ((EditText) signIn.findViewById(R.id.otpEditText)).setText(backend.users.lastOtp("5551234567"));
        signIn.findViewById(R.id.verifyButton).performClick();

        CleverTapAPI cleverTap = CleverTapAPI.getDefaultInstance(context);
        String id = backend.users.find("5551234567").id;
        waitFor(() -> id.equals(String.valueOf(cleverTap.getProperty("Identity"))));
        assertEquals(backend.users.find("5551234567").name, cleverTap.getProperty("Name"));
        waitFor(() -> cleverTap.getCount(AnalyticsManager.signInSuccessEvent) > 0);
        assertTrue(cleverTap.getCount(AnalyticsManager.signInClicksEvent) > 0);
    }

    @Test
    public void openingATitleRecordsItsDetailsPageInCleverTap() {
        storedUser();
        MainActivity main = (MainActivity) launch();
        CleverTapAPI cleverTap = CleverTapAPI.getDefaultInstance(context);
        int before = Math.max(0, cleverTap.getCount(AnalyticsManager.detailsPageEvent));
        // As a card or a link to the title opens it.
        com.evberen.ott.utils.FragmentNavigator.navigateToPath(main, "movies/big-sky");
        waitFor(() -> texts(main).contains("Big Sky Country"));
        waitFor(() -> cleverTap.getCount(AnalyticsManager.detailsPageEvent) > before);
    }
}
