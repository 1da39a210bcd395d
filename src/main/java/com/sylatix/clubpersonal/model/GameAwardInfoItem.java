/*
 * Extends GameAwardItem with four text fields, each an empty string by default.
 */
package com.sylatix.clubpersonal.model;

public class GameAwardInfoItem extends GameAwardItem {

	public String ecommerce = "";
	public String branchOffices  = "";
	public String uses  = "";
	public String legals  = "";

}
