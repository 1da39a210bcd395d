/*
 * Holds game award entries from a response; the list starts empty, so a fresh instance is never
 * holding null.
 */
package com.sylatix.clubpersonal.rest;

import com.sylatix.clubpersonal.model.GameAwardInfoItem;
import com.sylatix.clubpersonal.rest.model.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class ResponseGameAwardsItem extends BaseResponse {
    public List<GameAwardInfoItem> awards;

    public ResponseGameAwardsItem() {
        awards = new ArrayList<>();
    }
}
