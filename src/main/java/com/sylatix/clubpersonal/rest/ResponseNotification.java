/*
 * Holds notifications from a response; the constructor starts an empty list, so a fresh instance
 * needs no null check.
 */
package com.sylatix.clubpersonal.rest;

import com.sylatix.clubpersonal.model.Notification;
import com.sylatix.clubpersonal.rest.model.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class ResponseNotification  extends BaseResponse{
    public List<Notification> notifications;

    public ResponseNotification(){
        notifications=new ArrayList<>();
    }
}
