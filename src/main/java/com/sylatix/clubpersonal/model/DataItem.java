/*
 * Serializable base for the item types here. resourceId defaults to -1 and the strings default to
 * empty.
 */
package com.sylatix.clubpersonal.model;

import java.io.Serializable;

public class DataItem implements Serializable {
	public String id = "";
	public int resourceId = -1;
	public String name= "";
	public String imgUrl = "";
	public String partnerName = "";

}
