/*
 * Serializable wrapper around a Notification list that starts empty rather than null.
 */
package com.sylatix.clubpersonal.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NotificationData  implements Serializable{

	public List<Notification> notificationList = new ArrayList<Notification>();

}
