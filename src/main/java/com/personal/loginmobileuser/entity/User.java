/*
 * Wraps an authentication-service JSON object that may hold a tpUser object, a lineUser object or
 * both, and turns each one present into its own typed holder. It also has a static lookup that
 * maps a numeric document-type code string to its short label. Only the constructor sets the two
 * fields, so a getter returns null for any part that was missing or failed to parse. toString
 * joins whichever names exist.
 */
package com.personal.loginmobileuser.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
    private static final String TPUSER ="tpUser";
    private static final String LINEUSER ="lineUser";

    // Document type
    private static final String DOCUMENT_TYPE_DNI = "1";
    /**
     * Each code pairs with the label of the same suffix below, in parseDocumentType. The match is
     * exact string equality, so "05" does not match "5".
     */
    private static final String DOCUMENT_TYPE_CI = "5";
    private static final String DOCUMENT_TYPE_CIU = "7";
    private static final String DOCUMENT_TYPE_CUIT = "2";
    private static final String DOCUMENT_TYPE_LC = "4";
    private static final String DOCUMENT_TYPE_LE = "3";
    private static final String DOCUMENT_TYPE_PASAPORTE = "6";
    private static final String DOCUMENT_TYPE_PAU = "8";

    // Document type parsing
    private static final String DNI = "DNI";
    private static final String CI = "CI";
    private static final String CIU = "CIU";
    private static final String CUIT = "CUIT";
    private static final String LC = "LC";
    private static final String LE = "LE";
    private static final String PASAPORTE = "PASAPORTE";
    private static final String PAU = "PAU";

    /**
     * Stays null when its key is absent or when reading it throws JSONException.
     */
    private TPUser tpUser;
    private LineUser lineUser;

    public User(JSONObject authService) {
        // Can have tpUser or lineUser, or both
        if (authService.has(TPUSER)) {
            // Each key is parsed in its own try, so a failure on tpUser still lets lineUser be
            // read. The exception is only printed and never rethrown.
            try {
                this.tpUser = new TPUser(authService.getJSONObject(TPUSER));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (authService.has(LINEUSER)) {
            try {
                this.lineUser = new LineUser(authService.getJSONObject(LINEUSER));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public TPUser getTpUser() {
        return tpUser;
    }

    public LineUser getLineUser() {
        return lineUser;
    }

    @Override
    public String toString() {
        // Example: if only a tpUser named X is present, the result is "tpUser: X ". If neither
        // name is present, the result is a single space, because the space is appended whatever
        // the branches do.
        String string = "";
        if (this.tpUser != null && this.tpUser.getName() != null) {
            string = string + "tpUser: " + this.tpUser.getName();
        }
        string = string + " ";
        if (this.lineUser != null && this.lineUser.getName() != null) {
            string = string + "lineUser: " + this.lineUser.getName();
        }
        return string;
    }

    /**
     * Example: "2" gives "CUIT", and any code not listed gives an empty string. documentType must
     * be non-null, because equals is called on it.
     */
    public static String parseDocumentType(String documentType) {
        if (documentType.equals(DOCUMENT_TYPE_DNI)) {
            return DNI;
        } else if (documentType.equals(DOCUMENT_TYPE_CI)) {
            return CI;
        } else if (documentType.equals(DOCUMENT_TYPE_CIU)) {
            return CIU;
        } else if (documentType.equals(DOCUMENT_TYPE_CUIT)) {
            return CUIT;
        } else if (documentType.equals(DOCUMENT_TYPE_LC)) {
            return LC;
        } else if (documentType.equals(DOCUMENT_TYPE_LE)) {
            return LE;
        } else if (documentType.equals(DOCUMENT_TYPE_PASAPORTE)) {
            return PASAPORTE;
        } else if (documentType.equals(DOCUMENT_TYPE_PAU)) {
            return PAU;
        }
        return "";
    }
}
