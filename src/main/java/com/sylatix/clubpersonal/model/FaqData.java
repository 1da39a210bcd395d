/*
 * One question and response pair with an id and an order that defaults to -1.
 */
package com.sylatix.clubpersonal.model;

import java.io.Serializable;

public class FaqData implements Serializable {

	public String id = "";
	public int order = -1;
	public String question = "";
	public String response = "";

}
