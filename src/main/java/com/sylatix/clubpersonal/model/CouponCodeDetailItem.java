/*
 * Extends CouponCodeItem with a link, legal text, an Ecommerce entry, a day map and sale points.
 * The map and the list stay null until assigned.
 */
package com.sylatix.clubpersonal.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponCodeDetailItem extends CouponCodeItem {
	public String discountUrl = "";
	public String discountLegals = "";
    public Ecommerce discountEcommerce;

    public Map<Integer, Boolean> discountDayMap = null;

    public List<SalePoint> disCountSalePoints = null;

    /**
     * Replaces discountDayMap with a new map holding keys 1 through 7, each set to false, so any
     * earlier entries are lost.
     */
    public void fillDayMap() {
    	discountDayMap = new HashMap<>();
    	discountDayMap.put(1, false);
    	discountDayMap.put(2, false);
    	discountDayMap.put(3, false);
    	discountDayMap.put(4, false);
    	discountDayMap.put(5, false);
    	discountDayMap.put(6, false);
    	discountDayMap.put(7, false);
    }

}
