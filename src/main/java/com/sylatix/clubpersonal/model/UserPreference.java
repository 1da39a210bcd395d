/*
 * One preference entry: an image resource starting at 0, a code and two text resources defaulting
 * to -1, and an answer flag that starts false.
 */
package com.sylatix.clubpersonal.model;

import java.io.Serializable;

public class UserPreference  implements Serializable{

    public int resourceImg;
    public int code = -1;
    public int resourceText1 = -1;
    public int resourceText2 = -1;

    public boolean answer = false;
}
