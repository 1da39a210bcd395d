/*
 * Tests Validations. isLineValid answers a JSON object with isValid and line, and isPasswordValid
 * checks a new key against its line. validLine asserts that the line is valid, using the typed
 * text as the failure message, and returns the normalised form so each case is one assertEquals.
 */
package ar.com.zalvafen.login.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValidationsTest {

    private static String validLine(String typed) throws Exception {
        JSONObject result = Validations.isLineValid(typed);
        assertTrue(typed, result.getBoolean("isValid"));
        return result.getString("line");
    }

    @Test
    public void lineIsNormalisedToTenDigits() throws Exception {
        assertEquals("1123456789", validLine("1123456789"));
        assertEquals("1123456789", validLine("(011) 15 2345-6789"));
        assertEquals("1123456789", validLine("+54 9 11 2345 6789"));
        assertEquals("3511234567", validLine("0351 15 123-4567"));
    }

    @Test
    public void malformedLinesAreRefusedAndKeptAsTyped() throws Exception {
        // Each refused input comes back unchanged in line: short, eleven-digit, zero-led and
        // lettered.
        for (String typed : new String[]{"", "12345", "11234567890", "0123456789", "11-2345-678a"}) {
            JSONObject result = Validations.isLineValid(typed);
            assertFalse(typed, result.getBoolean("isValid"));
            assertEquals(typed, result.getString("line"));
        }
    }

    @Test
    public void newKeyIsFourDigitsNotRepeatedNotARunNotInTheLine() {
        assertTrue(Validations.isPasswordValid("4826", "1123456789"));
        assertTrue(Validations.isPasswordValid("4826", null));
        assertFalse("short", Validations.isPasswordValid("482", "1123456789"));
        assertFalse("letters", Validations.isPasswordValid("48a6", "1123456789"));
        assertFalse("repeated", Validations.isPasswordValid("7777", "1123456789"));
        // The line holds no 3456, so only the ascending-run rule can refuse it; the same holds for
        // 6543 on the next check.
        assertFalse("ascending", Validations.isPasswordValid("3456", "1198765432"));
        assertFalse("descending", Validations.isPasswordValid("6543", "1123456789"));
        // 1123581321 contains 2358, so a key found anywhere inside the line is refused even when
        // it is no run.
        assertFalse("in the line", Validations.isPasswordValid("2358", "1123581321"));
    }
}
