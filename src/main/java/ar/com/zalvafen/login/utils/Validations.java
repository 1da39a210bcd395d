package ar.com.zalvafen.login.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Format rules for the line number and for a new key.
 */
public class Validations {

    public static final int LINE_LENGTH = 10;
    public static final int NEW_KEY_LENGTH = 4;

    /**
     * Returns "isValid" and "line". A line is valid when, after dropping spaces, dashes, brackets,
     * the country code (+54 9), the leading 0 and the 15 after the area code, exactly 10 digits
     * remain, area code first. "line" then holds those 10 digits, e.g. "(011) 15 2345-6789" and
     * "+54 9 11 2345 6789" both give "1123456789"; otherwise it holds the input unchanged.
     */
    public static JSONObject isLineValid(String line) {
        JSONObject result = new JSONObject();
        String input = line == null ? "" : line.trim();
        String digits = "";
        boolean valid = input.matches("[\\d\\s()+.-]+");
        if (valid) {
            digits = input.replaceAll("\\D", "");
            if (input.startsWith("+") || digits.length() > LINE_LENGTH + 2) {
                digits = digits.replaceFirst("^549?", "");
            }
            digits = digits.replaceFirst("^0", "");
            if (digits.length() == LINE_LENGTH + 2) {
                digits = removeMobilePrefix(digits);
            }
            // Argentine area codes start with 1, 2 or 3.
            valid = digits.length() == LINE_LENGTH && digits.matches("[1-3]\\d+");
        }
        try {
            result.put("isValid", valid);
            result.put("line", valid ? digits : line);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A new key is 4 digits that are not all the same (1111), not a run up or down (1234, 4321)
     * and not found in the line number. A null line number skips that last rule.
     */
    public static boolean isPasswordValid(String newKey, String lineNumber) {
        if (newKey == null || !newKey.matches("\\d{" + NEW_KEY_LENGTH + "}")) {
            return false;
        }
        boolean repeated = true;
        boolean ascending = true;
        boolean descending = true;
        for (int i = 1; i < newKey.length(); i++) {
            int step = newKey.charAt(i) - newKey.charAt(i - 1);
            repeated &= step == 0;
            ascending &= step == 1;
            descending &= step == -1;
        }
        if (repeated || ascending || descending) {
            return false;
        }
        return lineNumber == null || !lineNumber.replaceAll("\\D", "").contains(newKey);
    }

    /**
     * Drops the "15" that follows an area code of 2, 3 or 4 digits, trying the shortest first:
     * "111523456789" gives "1123456789".
     */
    private static String removeMobilePrefix(String digits) {
        for (int areaLength = 2; areaLength <= 4; areaLength++) {
            if (digits.startsWith("15", areaLength)) {
                return digits.substring(0, areaLength) + digits.substring(areaLength + 2);
            }
        }
        return digits;
    }
}
