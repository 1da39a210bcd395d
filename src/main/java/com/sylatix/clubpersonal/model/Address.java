/*
 * Holds a location as text parts plus optional coordinates. Its strings start empty, and both
 * coordinates stay null until assigned.
 */
package com.sylatix.clubpersonal.model;

import java.io.Serializable;

public class Address implements Serializable {

    public String route = "";
    public String number = "";
    public String province = "";
    public String locality = "";
    public String all = "";
    public Double latitude = null;
    public Double longitude = null;

}
