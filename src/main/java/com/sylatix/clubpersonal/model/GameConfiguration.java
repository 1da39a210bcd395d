/*
 * Unlike most models here it is not Serializable. It holds four flags that start false, plus terms
 * and a server date as strings.
 */
package com.sylatix.clubpersonal.model;

public class GameConfiguration {

	public boolean isGameAvailable = false;
	public boolean haveLocation = false;
	public boolean isCompleteFormOne = false;
	public boolean isCompleteFormTwo = false;
	public String  terms = "";
	public String  serverDate  = "";

}
