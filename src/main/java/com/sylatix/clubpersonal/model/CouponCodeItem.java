/*
 * Extends DataItem with coupon and discount text fields. All of them are empty strings by default
 * except the two validity fields, which stay null until set.
 */
package com.sylatix.clubpersonal.model;

public class CouponCodeItem extends DataItem {

	public String partnerId = "";
	public String code = "";
	public String discountId = "";
	public String discountName = "";
	public String discountImgUrl = "";
	public String discountDescription = "";
	public String typeUser = "";
	public String clientType = "";
	public String description = "";
	public String discountTxtCoupon = "";
	public String discountValidFrom;
	public String discountValidTo;

}
