/*
 * Wraps notification settings, created as a default object so a fresh response never holds null.
 */
package com.sylatix.clubpersonal.rest;

import com.sylatix.clubpersonal.model.NotificationSettings;
import com.sylatix.clubpersonal.rest.model.BaseResponse;

public class ResponseNotificationSettings extends BaseResponse {
    public NotificationSettings settings;

    public ResponseNotificationSettings() {
        settings = new NotificationSettings();
    }
}
