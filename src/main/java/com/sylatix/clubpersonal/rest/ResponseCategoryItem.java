/*
 * Carries category items from a response; the constructor starts an empty list, so a fresh
 * instance holds no null.
 */
package com.sylatix.clubpersonal.rest;

import com.sylatix.clubpersonal.model.CategoryItem;
import com.sylatix.clubpersonal.rest.model.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class ResponseCategoryItem extends BaseResponse {
    public List<CategoryItem> categoryItems;

    public ResponseCategoryItem() {
        this.categoryItems = new ArrayList<>();
    }
}
