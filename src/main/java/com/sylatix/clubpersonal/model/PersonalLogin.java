/*
 * Holds token response fields as strings, expiresIn included, and each one starts empty.
 */
package com.sylatix.clubpersonal.model;

public class PersonalLogin {

	public String idToken = "";
	public String state  = "";
	public String scope = "";
	public String tokenType = "";
	public String expiresIn = "";
	public String accessToken = "";
}
