/*
 * Drives the password change screen reached from the account list. The setup opens
 * LoadScreenActivity with the extras the settings menu passes, waits for the Update Password row,
 * taps it and checks that ChangePasswordFragment is shown. Each test fills the three password
 * fields through change, taps save, and then checks the toast, a field error, or the password the
 * backend holds for EMAIL. The tests expect that account to hold PASSWORD before the change, since
 * the refusal tests assert it is still PASSWORD afterwards.
 */
package com.evberen.ott.fragments.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evberen.ott.activity.LoadScreenActivity;
import com.evberen.ott.enums.ListType;
import com.evberen.ott.fragments.menu.AccountMenuTest;
import com.evberen.ott.utils.BundleKeys;
import com.frndlytv.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** Changing the password from the account list (settings, Account, Update Password). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class ChangePasswordTest extends AccountTestBase {

    /** The account list as the settings menu's Account entry opens it (FragmentNavigator.startListScreen), then its password row. */
    @Before
    public void openChangePassword() {
        storedUser();
        Intent i = new Intent(context, LoadScreenActivity.class);
        // The plain "listType" flag puts the activity in list mode, and the BundleKeys.listType
        // extra picks which list to show. The empty package list is passed along as the menu would
        // pass it.
        i.putExtra("listType", true);
        i.putExtra(BundleKeys.listType, ListType.ACCOUNT_MENU);
        i.putExtra(BundleKeys.navFrom, BundleKeys.SOURCE_MENU);
        i.putExtra("streamPollKey", "");
        i.putParcelableArrayListExtra("activePackagesResponse", new ArrayList<>());
        screen = Robolectric.buildActivity(LoadScreenActivity.class, i).setup().get();
        // The rows appear only after activity setup, so this polls until the row exists. find
        // returns the row's nearest clickable ancestor, so the click lands where the list listens.
        assertTrue(until(() -> AccountMenuTest.find(screen.getWindow().getDecorView(), "Update Password") != null));
        AccountMenuTest.find(screen.getWindow().getDecorView(), "Update Password").performClick();
        settle(500);
        assertTrue(fragments(screen).contains("ChangePasswordFragment"));
    }

    /**
     * All three fields are set before the single save tap. click then settles for 800 ms, so the
     * response and its toast are in place before the assertions run.
     */
    private void change(String current, String fresh, String confirm) {
        type(R.id.currentPasswordEditText, current);
        type(R.id.newpasswordEditText, fresh);
        type(R.id.confirmPasswordEditText, confirm);
        click(R.id.saveChangesPassword);
    }

    @Test
    public void changesThePasswordAndCloses() {
        change(PASSWORD, "fresh44", "fresh44");
        assertEquals("Your password has been changed", toast());
        assertEquals("fresh44", backend.users.find(EMAIL).password);
        // A successful change closes the screen as well as storing the new password.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void wrongCurrentPasswordShowsTheServerMessage() {
        change("nope99", "fresh44", "fresh44");
        // The refusal leaves the stored password as it was, which the next assertion checks.
        assertEquals("Your current password is incorrect", toast());
        assertEquals(PASSWORD, backend.users.find(EMAIL).password);
    }

    @Test
    public void mismatchedNewPasswordsAreRefused() {
        change(PASSWORD, "fresh44", "fresh45");
        // New and confirm differ by one character, so the mismatch toast shows and the backend
        // password stays PASSWORD.
        assertEquals(screen.getString(R.string.password_doesnot_match), toast());
        assertEquals(PASSWORD, backend.users.find(EMAIL).password);
    }

    @Test
    public void emptyCurrentPasswordShowsAnError() {
        change("", "fresh44", "fresh44");
        // error reads the TextInputLayout's error text, and it is null when no error is set.
        assertEquals(screen.getString(R.string.error_current_password), error(R.id.currentPasswordLayout));
    }
}
