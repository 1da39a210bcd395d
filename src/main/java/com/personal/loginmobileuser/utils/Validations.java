/*
 * Validates a phone line string and reports the outcome as a JSON object with line, isValid and
 * errorCode. isLineValid strips non-digits, rejects empty, short or all-zero input, then passes
 * the digits through formatLine to strip prefixes and reduce them to ten characters. The error
 * codes are the constants declared here, and 0 means valid.
 */
package com.personal.loginmobileuser.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class Validations {

    /**
     * Each code is returned in errorCode; callers compare against these values.
     */
    public static final int INVALID_LINE_EMPTY = 1000;
    public static final int INVALID_LENGHT = 1001;
    public static final int INVALID_NUMBER_ZERO = 1002;
    public static final int INVALID_AREA_CODE = 1003;

    public static JSONObject isLineValid(String number){
        JSONObject response = new JSONObject();
        try {
            // A null number throws here, because equals is called on it.
            if(!number.equals("")){
                String digits = filtrarNumero(number);
                // Double.valueOf treats the digit string as a number, so a value such as
                // 0000000000 counts as zero. It then reaches the final else and gets
                // INVALID_NUMBER_ZERO.
                if((digits.length() >= 10) && (Double.valueOf(digits)!=0)) {
                    String stripExtraCharacters = formatLine(digits);
                    // After prefix stripping, only exactly ten characters are accepted. Any other
                    // length reports INVALID_LENGHT with the original input.
                    if(stripExtraCharacters.length() != 10){
                        response.put("line", number);
                        response.put("isValid", false);
                        response.put("errorCode",INVALID_LENGHT);
                    }else if(!validAreaCode(stripExtraCharacters)){
                        response.put("line", number);
                        response.put("isValid", false);
                        response.put("errorCode",INVALID_AREA_CODE);
                    }else{
                        // Only the valid case returns the normalized ten-character line instead of
                        // the caller's text.
                        response.put("line", stripExtraCharacters);
                        response.put("isValid", true);
                        response.put("errorCode",0);
                    }
                }else if(digits.length() < 10){
                    response.put("line", number);
                    response.put("isValid", false);
                    response.put("errorCode",INVALID_LENGHT);
                }else{
                    response.put("line", number);
                    response.put("isValid", false);
                    response.put("errorCode",INVALID_NUMBER_ZERO);
                }
            }else{
                response.put("line", number);
                response.put("isValid", false);
                response.put("errorCode",INVALID_LINE_EMPTY);
            }
        } catch (JSONException e) {
            // A JSON error returns the object with whatever fields were already set.
            e.printStackTrace();
        }
        return response;
    }

    private static String filtrarNumero(String cadena) {
        // Keeps only digits, so spaces, dashes, parentheses and a plus sign are dropped.
        return cadena.replaceAll("[^\\d]", "");
    }

    private static String formatLine(String cadena) {
        // Two anchored regex replacements remove prefixes from the start of the digit string
        // before the length checks below.
        String stripExtraCharacters = cadena.trim().replaceAll("^\\x30", "").replaceAll("^\\x30?\\x2B?((\\x35\\x34\\x39)|(\\x35\\x34))", "");
        int length = stripExtraCharacters.length();
        String lineNumber = stripExtraCharacters;
        // A 13-character value starting with 0 loses that first 0, leaving 12 characters for the
        // next check.
        if (length == 13 && stripExtraCharacters.substring(0, 1).equals("0")) {
            lineNumber = stripExtraCharacters.replaceFirst("0", "").trim();
            length = lineNumber.length();
        }
        // For 12 characters, a 15 at positions 1-2 is removed, or otherwise a 15 at positions 2-3.
        // For example, 115123456789 becomes 1 plus 123456789, which is 1123456789.
        if (length == 12) {
            int i = length - 11;
            int j = length - 9;
            if (lineNumber.substring(i, j).equals("15")) {
                lineNumber = lineNumber.substring(0, i) + lineNumber.substring(j, length);
            } else {
                i = length - 10;
                j = length - 8;
                if (lineNumber.substring(i, j).equals("15")) {
                    lineNumber = lineNumber.substring(0, i) + lineNumber.substring(j, length);
                }
            }
        }
        return lineNumber;
    }

    private static boolean validAreaCode(String lineNumber) {
        boolean valid = true;

        //TODO
        // Add logic to validation area code

        return valid;
    }
}
