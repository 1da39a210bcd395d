package com.personal.loginmobileuser.entity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The account part ("tpUser") of the user-session reply: the holder, the account's default line
 * and the lines associated with it. A missing field reads as "", a JSON null as "null".
 */
public class TPUser {
    private String defaultLine;
    private String name;
    private String lastName;
    private String documentType;
    private String documentNumber;
    private String email;
    private String associatedLines;

    public TPUser(JSONObject tpUser) {
        this.defaultLine = tpUser.optString("defaultLine");
        this.name = tpUser.optString("name");
        this.lastName = tpUser.optString("lastName");
        // The reply carries the numeric code of the document type, e.g. "1" for DNI.
        this.documentType = User.parseDocumentType(tpUser.optString("documentType"));
        this.documentNumber = tpUser.optString("documentNumber");
        this.email = tpUser.optString("email");
        JSONArray lines = tpUser.optJSONArray("associatedLines");
        this.associatedLines = lines != null ? lines.toString() : "[]";
    }

    public String getDefaultLine() {
        return defaultLine;
    }

    public String getName() {
        return name;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * The document type's name ("DNI", "PASAPORTE", ...), or "" for an unknown code.
     */
    public String getDocumentType() {
        return documentType;
    }

    public String getDocumentNumber() {
        return documentNumber;
    }

    public String getEmail() {
        return email;
    }

    /**
     * The associated lines as JSON array text, e.g. ["1155551234","1155559876"].
     */
    public String getAssociatedLines() {
        return associatedLines;
    }
}
