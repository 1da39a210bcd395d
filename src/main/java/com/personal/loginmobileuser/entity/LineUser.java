package com.personal.loginmobileuser.entity;

import org.json.JSONObject;

/**
 * The line part ("lineUser") of the user-session reply: the line the session is on and its
 * holder. A missing field reads as "", a JSON null as "null".
 */
public class LineUser {
    private String lineNumber;
    private String name;
    private String lastName;

    public LineUser(JSONObject lineUser) {
        this.lineNumber = lineUser.optString("lineNumber");
        this.name = lineUser.optString("name");
        this.lastName = lineUser.optString("lastName");
    }

    public String getLineNumber() {
        return lineNumber;
    }

    public String getName() {
        return name;
    }

    public String getLastName() {
        return lastName;
    }
}
