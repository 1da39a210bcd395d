/*
 * Shared network settings: an environment name, two base endpoints, two host names and two
 * timeouts in milliseconds.
 */
package com.sylatix.clubpersonal.rest;

public class RestConstants {

    public static final String DRAFT_ENVIRONMENT = "live";
    public static final String END_POINT_DEMO = "https://demo.mobile-api.example/api/v1.0/mobile/";
    public static final String END_POINT_PRODUCTION = "https://proddemo.mobile-api.example/api/v1.0/mobile/";
    public static final String HOST_DEMO = "demo.mobile-api.example";
    public static final String HOST_PROD = "prod.mobile-api.example";
    /**
     * 5000 ms gives a 5 second connect limit; the read limit of 300000 ms is 5 minutes.
     */
    public static final long CNX_TIME_OUT = 5000L;
    public static final long READ_TIME_OUT = 300000L;
}
