/*
 * An EntityOption that also carries a province string and an index of -1. Its constructors set the
 * id and name, and optionally the province.
 */
package com.sylatix.clubpersonal.model;

public class LocalityOption extends EntityOption {

    public String province = "";
    public int index = -1;

    public LocalityOption () {
        super();
    }

    /**
     * Leaves province as an empty string and index at -1.
     */
    public LocalityOption(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public LocalityOption(String id, String name, String province) {
        this.id = id;
        this.name = name;
        this.province = province;
    }

    public String optionName() {
        return this.name;
    }

    /**
     * Equality compares only the id and ignores name, province and index. The argument is cast to
     * LocalityOption, so it must be one.
     */
    @Override
    public boolean equals(Object that)  {
        LocalityOption thatOption = (LocalityOption) that;
        return this.id.equals(thatOption.id);
    }
}
