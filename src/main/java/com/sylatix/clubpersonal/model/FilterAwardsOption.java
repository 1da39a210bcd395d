/*
 * Adds a single valid flag, false by default, to the shared paging filter fields.
 */
package com.sylatix.clubpersonal.model;

public class FilterAwardsOption extends FilterBaseOption {

	public boolean valid = false;

}
