/*
 * Base selectable option with an id, a name and a selected flag that starts false.
 */
package com.sylatix.clubpersonal.model;

import java.io.Serializable;

public class EntityOption implements Serializable {

    public String id = "";
    public String name = "";
    public boolean selected = false;
}
