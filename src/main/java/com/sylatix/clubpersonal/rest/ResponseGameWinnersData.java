/*
 * Holds game winner records from a response; the constructor starts an empty list, so readers need
 * no null check.
 */
package com.sylatix.clubpersonal.rest;

import com.sylatix.clubpersonal.model.GameWinnersData;
import com.sylatix.clubpersonal.rest.model.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class ResponseGameWinnersData extends BaseResponse {
    public List<GameWinnersData> winnersData;

    public ResponseGameWinnersData() {
        winnersData = new ArrayList<>();
    }
}
