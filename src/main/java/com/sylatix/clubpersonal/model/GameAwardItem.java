/*
 * A DataItem for one award: text lines, partner and code data, a stock that starts at zero and a
 * position that defaults to -1.
 */
package com.sylatix.clubpersonal.model;

public class GameAwardItem extends DataItem {

	public String type = "";
	public String title = "";
	public String lineOne = "";
	public String lineTwo = "";
	public String partnerId = "";
	public String partnerImage = "";
	public String code = "";
	public String validTo = "";
	public int	   stock = 0;

	public int position = -1;
}
