/*
 * A serializable message with text, a read flag and dates, ordered by its date field.
 */
package com.sylatix.clubpersonal.model;

import java.io.Serializable;
import java.util.Date;

public class Notification implements Serializable, Comparable<Notification> {

	public String id = "";
	public String subject = "";
	public String message = "";
	public String sDate = "";
	public String imgUrl = "";
	public Date date;
	public Date expiredDate;

	public boolean readed = false;

	/**
	 * Compares other.date against this.date, so later dates sort first. If either date is null it
	 * returns 0, and the two count as equal in order.
	 */
	@Override
	public int compareTo(Notification other) {
		int comparation = 0;
		if (other.date != null && date != null) {
			comparation = other.date.compareTo(date);
		}
		return comparation;
	}

}
