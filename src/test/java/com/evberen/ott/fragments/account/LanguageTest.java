/*
 * Signs in a verified account by mobile, drops the MainActivity start that sign-in queues, then
 * reopens LoadScreenActivity on the language screen. Tests toggle languages and save, then check
 * the backend's selected_lang_codes attribute or the refusal toast.
 */
package com.evberen.ott.fragments.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.evberen.ott.enums.ScreenType;
import com.frndlytv.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Choosing the preferred content languages. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest extends AccountTestBase {

    @Before
    public void signInThenOpenLanguages() {
        user();
        openFromIntro(ScreenType.SIGNIN);
        type(R.id.emailEditText, MOBILE);
        type(R.id.passwordEditText, "secret1");
        click(R.id.sign_in_button);
        // Drains the intent started by sign-in so that it is not mistaken for anything the
        // language screen starts.
        shadowOf(screen).getNextStartedActivity();
        openFromIntro(ScreenType.VIEW_LANGUAGES);
    }

    @Test
    public void savesTheChosenLanguages() {
        assertTrue(texts(screen).containsAll(Arrays.asList("English", "Spanish", "French")));
        // All offered languages start selected; the user takes Spanish off.
        com.evberen.ott.fragments.menu.AccountMenuTest.find(screen.getWindow().getDecorView(), "Spanish").performClick();
        settle(300);
        click(R.id.saveButton);
        // All three start selected, so taking Spanish off leaves English and French, saved as
        // "ENG,FRE".
        assertEquals("ENG,FRE", backend.users.find("ann@example.com").attributes.get("selected_lang_codes").getAsString());
    }

    @Test
    public void savingNoLanguageIsRefused() {
        // Clear deselects every language, so save has none to send and shows select_one_lang
        // instead.
        click(R.id.clearButton);
        click(R.id.saveButton);
        assertEquals(screen.getString(R.string.select_one_lang), toast());
    }
}
