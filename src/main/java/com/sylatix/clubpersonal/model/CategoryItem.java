/*
 * A DataItem that adds a child item list starting empty, an order number starting at zero, and two
 * codes that are empty strings.
 */
package com.sylatix.clubpersonal.model;

import java.util.ArrayList;
import java.util.List;

public class CategoryItem extends DataItem{

	public List<DataItem> subCategoryList =new ArrayList<DataItem>();

	public int orderNumber = 0;

	public String responsysCode = "";
	public String responsysEventCode = "";

}
