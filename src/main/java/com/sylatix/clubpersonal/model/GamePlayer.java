/*
 * Serializable pair of name and dni strings, both empty by default.
 */
package com.sylatix.clubpersonal.model;

import java.io.Serializable;

public class GamePlayer implements Serializable {

	public String name = "";
	public String dni = "";
}
