/*
 * Notification switches that all start false, hour bounds that both start at -1, and a
 * NotificationCategory list that starts empty.
 */
package com.sylatix.clubpersonal.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NotificationSettings implements Serializable {

	public boolean enableNotifications = false;
	public boolean enableHourNotification = false;
	public boolean enableGeoNotification = false;
	public boolean enableCategoryNotification = false;
	public long fromHour = -1;
	public long toHour = -1;
	public List<NotificationCategory> notificationCategoryList = new ArrayList<>();

}
