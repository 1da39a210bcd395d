/*
 * Static helpers that parse and format dates and read values from org.json objects. Each date
 * parser builds a new SimpleDateFormat and returns null instead of throwing on bad text. The JSON
 * readers treat a missing key and a JSON null alike, because isNull is true for both, and then
 * return the fallback each method defines.
 */
package com.sylatix.clubpersonal.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

public class ParseUtils {

    /**
     * Date only, with day first, and no time of day.
     */
    public final static String DATE_FORMAT      = "dd/MM/yyyy";
    /**
     * The 'Z' is matched as a literal, so the parser's time zone decides how the time is read;
     * parseDateTime reads it as UTC.
     */
    public final static String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    public static final String TAG = "PARSE_UTILS";

    /**
     * optString turns a missing or null field into "", which fails to parse, so the result is null
     * in that case.
     */
    public static Date parseDate(JSONObject container, final String field, String dateFormat) {
        String date = optString(container, field);
        Date dateObject = null;
        if (date != null) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
                sdf.setTimeZone(TimeZone.getDefault());
                dateObject = sdf.parse(date);
            } catch (ParseException e) {
            }
        }
        return dateObject;
    }

    /**
     * The text must carry three millisecond digits and the trailing Z, and it is read as UTC.
     */
    public static Date parseDateTime(String date) {
        Date dateObject = null;
        if (date != null) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_FORMAT);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                dateObject = sdf.parse(date);
            } catch (ParseException e) {
            }
        }
        return dateObject;
    }

    public static Date parseDate(String date) {
        Date dateObject = null;
        if (date != null) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
                sdf.setTimeZone(TimeZone.getDefault());
                dateObject = sdf.parse(date);
            } catch (ParseException e) {
            }
        }
        return dateObject;
    }

    public static Date parseDate(String date, String dateFormat) {
        Date dateObject = null;
        if (date != null) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
                sdf.setTimeZone(TimeZone.getDefault());
                dateObject = sdf.parse(date);
            } catch (ParseException e) {
            }
        }
        return dateObject;
    }

    /**
     * Formats in the device's default time zone, the same zone the format-based parsers use, so a
     * parse followed by a format gives back the same text.
     */
    public static String parseDate(Date date, String dateFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(date);
    }

    /**
     * Missing or null fields give null; otherwise the value is returned as text and is not
     * trimmed.
     */
    public static String optString(JSONObject container, final String field, final String defaultValue) {
        String string;
        if (container.isNull(field)) {
            string = null;
        } else {
            string = container.optString(field, defaultValue);
        }
        return string;
    }

    /**
     * The value is trimmed, so " 12 " and 12 both give "12"; missing or null fields give "".
     */
    public static String optString(JSONObject container, final String field) {
        String string;
        if (!container.isNull(field)) {
            string = container.optString(field, "").trim();
        } else {
            string = "";
        }
        return string;
    }

    /**
     * Numeric text such as "7" becomes 7; a value that is not a number gives the default.
     */
    public static int optInt(JSONObject container, final String field, int defaultValue) {
        int integer;
        if (!container.isNull(field)) {
            integer = container.optInt(field, defaultValue);
        } else {
            integer = defaultValue;
        }
        return integer;
    }

    /**
     * The default applies only to missing or null fields; a value present but not a number gives
     * -1.
     */
    public static Integer optInteger(JSONObject container, final String field, int defaultValue) {
        Integer integer;
        if (!container.isNull(field)) {
            integer = container.optInt(field, -1);
        } else {
            integer = defaultValue;
        }
        return integer;
    }

    /**
     * Missing or null fields give null, and a value that is not a number gives -1.
     */
    public static Integer optInteger(JSONObject container, final String field) {
        Integer integer;
        if (!container.isNull(field)) {
            integer = container.optInt(field, -1);
        } else {
            integer = null;
        }
        return integer;
    }

    /**
     * The text "true" or "false" is accepted as a boolean; any other value gives the default.
     */
    public static boolean optBoolean(JSONObject container, final String field, boolean defaultValue) {
        boolean boolValue = false;
        if (!container.isNull(field)) {
            boolValue = container.optBoolean(field, defaultValue);
        } else {
            boolValue = defaultValue;
        }
        return boolValue;
    }

    /**
     * Missing or null fields give null, and a value that is not a boolean gives false.
     */
    public static Boolean optBoolean(JSONObject container, final String field) {
        Boolean boolValue = false;
        if (!container.isNull(field)) {
            boolValue = container.optBoolean(field, false);
        } else {
            boolValue = null;
        }
        return boolValue;
    }

}
