/*
 * Stand-in for the push SDK's PIOMCMessage (outside code): one message of the message centre.
 */
package com.evdenor.manager;

import java.util.Date;

public class PIOMCMessage {

    private final String id;
    private final String subject;
    private final String message;
    private final String iconUrl;
    private final Date sentTimestamp;

    public PIOMCMessage(String id, String subject, String message, String iconUrl, Date sentTimestamp) {
        this.id = id;
        this.subject = subject;
        this.message = message;
        this.iconUrl = iconUrl;
        this.sentTimestamp = sentTimestamp;
    }

    public String getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public String getMessage() {
        return message;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public Date getSentTimestamp() {
        return sentTimestamp;
    }
}
