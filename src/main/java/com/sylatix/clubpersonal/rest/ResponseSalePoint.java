/*
 * Holds sale points from a response, created as an empty list so a fresh instance is iterable.
 */
package com.sylatix.clubpersonal.rest;

import com.sylatix.clubpersonal.model.SalePoint;
import com.sylatix.clubpersonal.rest.model.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class ResponseSalePoint extends BaseResponse{
    public List<SalePoint> salePoints;

    public ResponseSalePoint(){
        salePoints= new ArrayList<>();
    }
}
