/*
 * Serializable pair of discount and partner ids, both empty strings by default.
 */
package com.sylatix.clubpersonal.model;

import java.io.Serializable;

public class RedeemData implements Serializable {

	public String discountId = "";
	public String partnerId = "";
}
