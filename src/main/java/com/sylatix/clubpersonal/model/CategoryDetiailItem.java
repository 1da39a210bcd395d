/*
 * A DataItem with a list of child items that starts empty rather than null.
 */
package com.sylatix.clubpersonal.model;

import java.util.ArrayList;
import java.util.List;

public class CategoryDetiailItem extends DataItem {

	public List<DataItem> subCategoryList = new ArrayList<DataItem>();

}
