/*
 * Serializable user profile holding ids, tokens and expiry as strings, identity and contact text,
 * social-network flags and a coin balance. The strings start empty and the primitive flags start
 * false, so reading them needs no null check.
 */
package com.sylatix.clubpersonal.model;

import java.io.Serializable;

public class User implements Serializable {
	public String id = "";
	public String expireAt = "";
	public String token_internal = "";
	public String token_external = "";
	public String refresh_token_external = "";
	public String subscriberId = "";
	public String dniType = "";
	public String dniNumber = "";
	public String type = "";
	public String clientOf = "";
	public boolean isRegister = false;
	public boolean isPartnerClub = false;
	public String email = "";
	public String firstName = "";
	public String lastName = "";
	public String nick = "";
	public String dni = "";
	public String birthday = "";
	public String gender = "";
	public String civilStatus = "";
	public String province = "";
	public String locality = "";
	public String numberLine = "";
	public String pet = "";

	public boolean instagram = false;
	public boolean facebook = false;
	public boolean twitter = false;
	public boolean snapchat = false;
	public int coins = 0;
	/**
	 * gotCoins and the boxed fields below start null, so an unset value stays distinct from false
	 * or zero. Unboxing one of them while it is null throws NullPointerException.
	 */
	public Boolean gotCoins = null;
	public String contractNumber = "";

	public Integer stepQuestion ;

	public Boolean haveKids;
	public Boolean havePet;
	public Integer creditCard;
	public Integer lender;
	public Integer serviceOfTv;
	public Integer serviceOfInternet;
}
