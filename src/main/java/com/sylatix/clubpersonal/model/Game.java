/*
 * Holds a game's display data: an id, a name, a partner image, three colour strings, validity
 * strings and a banner. Its award items sit in a list that starts empty. Only id defaults to null.
 */
package com.sylatix.clubpersonal.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Game implements Serializable {

	public String id;
	public String name = "";
	public String imagePartnerUrl = "";
	public String firstColor = "";
	public String secondColor = "";
	public String thirdColor = "";
	public String validSince = "";
	public String validTo = "";
	public String bannerAdd = "";
	public List<GameAwardItem> gameAwardList = new ArrayList<>();

}
