/*
 * Paging fields shared by the filters: page and count start at zero, and the boxed group starts
 * false.
 */
package com.sylatix.clubpersonal.model;

import java.io.Serializable;

public class FilterBaseOption implements Serializable{

	public int page = 0;
	public int count = 0;
	public Boolean group = false;

}
