/*
 * Serializable record of an id, a name and a url, plus a list of province strings that starts
 * empty.
 */
package com.sylatix.clubpersonal.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Ecommerce implements Serializable{

	public String id = "";
	public String name = "";
	public String url = "";
	public List<String> provinces = new ArrayList<String>();

}
