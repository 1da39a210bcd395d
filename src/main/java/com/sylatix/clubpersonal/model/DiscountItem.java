/*
 * Extends DataItem with partner and image data, a string map that starts empty, two text fields
 * and a favorite flag that starts false.
 */
package com.sylatix.clubpersonal.model;

import java.util.HashMap;
import java.util.Map;

public class DiscountItem extends DataItem {
	public String importantImageUrl = "";
	public String partnerId = "";

	public Map<String, String> typeDiscountMap = new HashMap<String, String>();
	public String classicData = "";
	public String blackData = "";
	public boolean isFavorite = false;

}
