/*
 * Groups a game's id, name and validity strings with a list of GamePlayer entries that starts
 * empty.
 */
package com.sylatix.clubpersonal.model;

import java.util.ArrayList;
import java.util.List;

public class GameWinnersData {

	public String id = "";
	public String name = "";
	public String validSince = "";
	public String validTo = "";
	public List<GamePlayer> players = new ArrayList<>();

}
