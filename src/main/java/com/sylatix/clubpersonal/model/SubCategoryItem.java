/*
 * A DataItem with one extra code string, empty by default.
 */
package com.sylatix.clubpersonal.model;

public class SubCategoryItem extends DataItem {
	public String responsysEventCode = "";
}
