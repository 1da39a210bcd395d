/*
 * Carries the criteria of one filter request on top of the paging fields from FilterBaseOption:
 * text and id filters, coordinates, province and locality, discount-type values and seven per-day
 * flags. The boxed Boolean and Double fields and the String criteria start null, so an unset
 * criterion differs from false or zero. The int discount values default to -1 instead. aClone is
 * the only behaviour and yields an independent copy.
 */
package com.sylatix.clubpersonal.model;

public class FilterOption extends FilterBaseOption {

    public String requestCode = "";
	public Boolean important;
	public Boolean news;
	public Boolean orederbyUsed;

	public String text;
	public String categoryId;
	public String subCategoryId;
	public String partnerId;
	public String salePointId;

	public Boolean closest;
	public Double latitude;
	public Double longitude;

	public String province;
	public String locality;
	public String provinceName;
	public String localityName;

	public String discountTypeData;
	public Boolean discountSeekBarRangeType;

	public int minPercentTypeValue = -1;
	public int maxPercentTypeValue = -1;
	public int discountTypeValue = -1;

	public String days;
	/**
	 * allDaysOn starts true while every single-day flag starts false. Nothing in this class keeps
	 * these flags in step with each other or with days.
	 */
	public boolean allDaysOn = true;
	public boolean day1On = false;
	public boolean day2On = false;
	public boolean day3On = false;
	public boolean day4On = false;
	public boolean day5On = false;
	public boolean day6On = false;
	public boolean day7On = false;

	/**
	 * Builds a new FilterOption and copies each field by plain assignment, including the inherited
	 * page, count and group. Every field is a primitive, a String or a boxed wrapper, so the copy
	 * shares no mutable object with the source, and a later change to one leaves the other as it
	 * was. A field added here or in FilterBaseOption is not copied unless a matching line is added
	 * to this method.
	 */
	public FilterOption aClone() {
		FilterOption retOption = new FilterOption();
		retOption.page = this.page;
		retOption.count = this.count;
		retOption.group = this.group;
		retOption.requestCode = this.requestCode;
		retOption.important = this.important;
		retOption.news = this.news;
		retOption.orederbyUsed = this.orederbyUsed;
		retOption.text = this.text;
		retOption.categoryId = this.categoryId;
		retOption.subCategoryId = this.subCategoryId;
		retOption.partnerId = this.partnerId;
		retOption.salePointId = this.salePointId;
		retOption.closest = this.closest;
		retOption.latitude = this.latitude;
		retOption.longitude = this.longitude;
		retOption.province = this.province;
		retOption.locality = this.locality;
		retOption.provinceName = this.provinceName;
		retOption.localityName = this.localityName;
		retOption.discountTypeData = this.discountTypeData;
        retOption.discountSeekBarRangeType = this.discountSeekBarRangeType;
        retOption.discountTypeValue = this.discountTypeValue;
        retOption.minPercentTypeValue = this.minPercentTypeValue;
        retOption.maxPercentTypeValue = this.maxPercentTypeValue;
        retOption.days = this.days;
        retOption.allDaysOn = this.allDaysOn;
        retOption.day1On = this.day1On;
        retOption.day2On = this.day2On;
        retOption.day3On = this.day3On;
        retOption.day4On = this.day4On;
        retOption.day5On = this.day5On;
        retOption.day6On = this.day6On;
        retOption.day7On = this.day7On;

        return retOption;
    }
}
