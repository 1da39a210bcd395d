/*
 * Serializable coordinate pair. Both values are boxed and stay null until assigned.
 */
package com.sylatix.clubpersonal.model;

import java.io.Serializable;

public class LocationData implements Serializable {

    public Double latitude;
    public Double longitude;
}
