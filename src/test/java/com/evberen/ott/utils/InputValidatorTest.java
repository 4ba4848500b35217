/*
 * Exercises the input rules of the sign-in, forgot-password and pay-for-others forms: email shape,
 * whether an identifier counts as a mobile number, length bounds on local numbers, international
 * numbers with a country code, the normalising helpers and an optional configured pattern. Each
 * test pairs accepted inputs with rejected edge cases, null among them.
 */
package com.evberen.ott.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Email, mobile and phone-number rules of the sign-in, forgot-password and pay-for-others forms. */
@RunWith(RobolectricTestRunner.class)
public class InputValidatorTest {

    @Test
    public void emails() {
        assertTrue(InputValidator.isValidEmail("jane.doe+tv@mail.example.com"));
        // Spaces around an address are accepted, but a space inside it fails at 167; a domain
        // without a dot fails too.
        assertTrue(InputValidator.isValidEmail(" jane@example.org "));
        assertFalse(InputValidator.isValidEmail("jane@example"));
        assertFalse(InputValidator.isValidEmail("jane.example.org"));
        assertFalse(InputValidator.isValidEmail("jane @example.org"));
        assertFalse(InputValidator.isValidEmail(""));
        assertFalse(InputValidator.isValidEmail(null));
    }

    @Test
    public void mobileOrEmailAsTheSdkDecides() {
        assertTrue(InputValidator.isMobileNumber("+15551234567"));
        assertTrue(InputValidator.isMobileNumber("5551234567"));
        // isMobileNumber takes the raw text, so spaced digits fail, while isMobileInput at 179
        // accepts the same digits written with brackets, dashes and surrounding spaces.
        assertFalse(InputValidator.isMobileNumber("555 123 4567"));
        assertFalse(InputValidator.isMobileNumber("jane@example.org"));
        assertFalse(InputValidator.isMobileNumber(null));
        assertTrue(InputValidator.isMobileInput(" (555) 123-4567 "));
        assertFalse(InputValidator.isMobileInput("jane@example.org"));
    }

    @Test
    public void localAndInternationalNumbers() {
        assertTrue(InputValidator.isValidMobile("98765 43210"));
        // The bounds lie between seven digits, which pass, and sixteen, which fail; six digits
        // fail, and the spaced ten-digit number passes.
        assertTrue(InputValidator.isValidMobile("5551234"));
        assertFalse(InputValidator.isValidMobile("555123"));
        assertFalse(InputValidator.isValidMobile("1234567890123456"));
        assertTrue(InputValidator.isValidPhoneNumber("+15551234567", true));
        assertTrue(InputValidator.isValidPhoneNumber("919876543210", true));
        // A country code may not start with zero, and +1555 is too short; the flag at 193 set to
        // false lets a bare ten-digit national number through.
        assertFalse(InputValidator.isValidPhoneNumber("+05551234567", true));
        assertFalse(InputValidator.isValidPhoneNumber("+1555", true));
        assertTrue(InputValidator.isValidPhoneNumber("5551234567", false));
        assertFalse(InputValidator.isValidPhoneNumber(null, true));
    }

    @Test
    public void normalising() {
        // normalizeNumber drops the plus sign; the second assertion builds the
        // country-code-dash-number form, 91-9876543210, from two normalised parts.
        assertEquals("91", InputValidator.normalizeNumber("+91"));
        assertEquals("91-9876543210",
                InputValidator.normalizeNumber("+91") + "-" + InputValidator.normalizeNumber("98765 43210"));
        // normalizePhoneNumber keeps a leading plus but drops spaces, brackets, dashes and dots,
        // giving +15551234567 and 5551234567.
        assertEquals("+15551234567", InputValidator.normalizePhoneNumber(" +1 (555) 123-4567"));
        assertEquals("5551234567", InputValidator.normalizePhoneNumber("555.123.4567"));
        assertEquals("+15551234567", InputValidator.extractMobileNumber("+1 555-123-4567"));
        // Input that is an email comes back trimmed and otherwise unchanged.
        assertEquals("jane@example.org", InputValidator.extractMobileNumber(" jane@example.org "));
    }

    @Test
    public void configuredPattern() {
        // The value is trimmed before matching, so the spaced 0712345678 still matches 07 followed
        // by eight digits.
        assertTrue(InputValidator.matchesPattern(" 0712345678 ", "07[0-9]{8}"));
        assertFalse(InputValidator.matchesPattern("0812345678", "07[0-9]{8}"));
        // An empty or null pattern matches any value, so an unset configuration rejects nothing.
        assertTrue(InputValidator.matchesPattern("anything", ""));
        assertTrue(InputValidator.matchesPattern("anything", null));
    }
}
