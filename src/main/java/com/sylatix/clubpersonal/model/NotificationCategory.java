/*
 * One named notification category with checked and enable flags and an EvdeNorPreference reference
 * that starts null.
 */
package com.sylatix.clubpersonal.model;

import com.evdenor.manager.preferences.EvdeNorPreference;

import java.io.Serializable;

public class NotificationCategory implements Serializable {

	public String name = "";
	public boolean checked = false;
	public boolean enable = false;
	public EvdeNorPreference pet = null;

}
