/*
 * A serializable code and description pair, where code and index default to -1.
 */
package com.sylatix.clubpersonal.model;

import java.io.Serializable;

public class Option  implements Serializable {

    public int code = -1;
    public String description;
    public int index = -1;

    public Option() {
        super();
    }

    public Option(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public String optionDescription() {
        return this.description;
    }


    /**
     * Equality compares only code and ignores description and index. The argument is cast to
     * Option, so it must be one.
     */
    @Override
    public boolean equals(Object that)  {
        Option thatOption = (Option) that;
        return this.code == thatOption.code;
    }
}
