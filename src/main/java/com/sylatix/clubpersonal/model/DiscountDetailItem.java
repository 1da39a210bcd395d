/*
 * Extends DiscountItem with detail text, a day map, sale points and an Ecommerce entry. The map,
 * the list and the entry stay null until assigned.
 */
package com.sylatix.clubpersonal.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiscountDetailItem extends DiscountItem {

	public String description = "";
	public String code = "";
	public String validFrom = "";
	public String validTo = "";
	public String url = "";
	public String legals = "";

	public Map<Integer, Boolean> dayMap = null;
	public List<SalePoint> salePoints = null;
	public Ecommerce ecommerce = null;

	/**
	 * Swaps in a new map with keys 1 through 7, all false, and drops any prior entries. Call it
	 * before setting single keys, because dayMap starts null.
	 */
	public void fillDayMap() {
		dayMap = new HashMap<>();
		dayMap.put(1, false);
		dayMap.put(2, false);
		dayMap.put(3, false);
		dayMap.put(4, false);
		dayMap.put(5, false);
		dayMap.put(6, false);
		dayMap.put(7, false);
	}
}
