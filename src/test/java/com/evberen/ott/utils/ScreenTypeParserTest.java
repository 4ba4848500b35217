/*
 * Pins how menu keys from the server map onto ScreenType, and the enum positions the navigator
 * switches on, so a reordered enum fails here instead of opening the wrong screen. It also checks
 * the PageType and PosterType lookups from server strings and what each returns when nothing
 * matches.
 */
package com.evberen.ott.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evberen.ott.enums.PageType;
import com.evberen.ott.enums.PosterType;
import com.evberen.ott.enums.ScreenType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Menu keys to screens; the enum positions and values other code relies on. */
@RunWith(RobolectricTestRunner.class)
public class ScreenTypeParserTest {

    @Test
    public void menuKeys() {
        // Lookup ignores case, as my_profile and SIGN_OUT both resolve, and a constant's own
        // getValue maps back to that constant.
        assertEquals(ScreenType.MY_PROFILE, ScreenTypeParser.fromKey("my_profile"));
        assertEquals(ScreenType.ACTIVE_SCREENS, ScreenTypeParser.fromKey(ScreenType.ACTIVE_SCREENS.getValue()));
        assertEquals(ScreenType.SIGN_OUT, ScreenTypeParser.fromKey("SIGN_OUT"));
        // A key with a numbered suffix resolves to nothing, as do unknown keys and null; callers
        // get null and must handle it.
        assertNull(ScreenTypeParser.fromKey("settings__2"));
        assertNull(ScreenTypeParser.fromKey("unknown"));
        assertNull(ScreenTypeParser.fromKey(null));
    }

    /** FragmentNavigator.showScreenFragmentByOrdinal switches on these positions. */
    @Test
    public void positionsOfTheScreensOpenedByOrdinal() {
        // Inserting a constant ahead of any of these shifts every later position: one added after
        // SIGNUP would turn VIEW_LANGUAGES into 15, and this test would fail.
        assertEquals(0, ScreenType.SIGNIN.ordinal());
        assertEquals(1, ScreenType.SIGNUP.ordinal());
        assertEquals(14, ScreenType.VIEW_LANGUAGES.ordinal());
        assertEquals(17, ScreenType.FAVOURITES.ordinal());
        assertEquals(23, ScreenType.VIDEO_QUALITY.ordinal());
        assertEquals(24, ScreenType.GUIDE_DISPLAY.ordinal());
        assertEquals(34, ScreenType.ADD_NEWCARD.ordinal());
        assertEquals(35, ScreenType.SAVED_CARDS.ordinal());
        assertEquals(36, ScreenType.PAYMENT_GATEWAYS.ordinal());
        assertEquals(37, ScreenType.PAYPAL_PAYMENT.ordinal());
        assertEquals(38, ScreenType.SELECTEDPAYMENTS.ordinal());
        assertEquals(39, ScreenType.MOBILEPAYMENT.ordinal());
        assertEquals(40, ScreenType.EMAILPAYMENT.ordinal());
        assertEquals(41, ScreenType.CARDPAYMENT.ordinal());
        assertEquals(46, ScreenType.PAYMENT_SUCCESS_SCREEN.ordinal());
    }

    @Test
    public void pageAndPosterTypesFromServerValues() {
        assertEquals(PageType.Details, PageType.getType("DETAILS"));
        assertEquals(PageType.List, PageType.getType("list"));
        // PageType falls back to Error for unknown text or null, whereas PosterType answers null
        // at 273.
        assertEquals(PageType.Error, PageType.getType("no-such-page"));
        assertEquals(PageType.Error, PageType.getType(null));
        assertEquals("player", PageType.Player.getValue());
        assertEquals(PosterType.NETWORK_POSTER, PosterType.getPosterType("network_poster"));
        // Poster lookup ignores case, so Channel_Poster finds CHANNEL_POSTER.
        assertEquals(PosterType.CHANNEL_POSTER, PosterType.getPosterType("Channel_Poster"));
        assertNull(PosterType.getPosterType("hologram_poster"));
        assertEquals("content_poster", PosterType.CONTENT_POSTER.getValue());
    }
}
