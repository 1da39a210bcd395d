/*
 * A DataItem with an added benefit count that starts at zero.
 */
package com.sylatix.clubpersonal.model;

public class PartnerGroupItem extends DataItem {

	public int benefitQuantity = 0;

}
