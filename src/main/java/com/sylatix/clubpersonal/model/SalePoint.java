/*
 * A sale point with partner fields and a discount count that starts at zero. Its Address is
 * created up front, so it starts non-null.
 */
package com.sylatix.clubpersonal.model;

import java.io.Serializable;

public class SalePoint  implements Serializable {

	public String id = "";
	public String name = "";
	public String notes = "";
	public String partnerId = "";
	public String partnerName = "";
	public Address address = new Address();
	public int discountQuantity = 0;

}
