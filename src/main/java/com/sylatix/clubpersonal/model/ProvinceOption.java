/*
 * An EntityOption that also carries a country string and an index of -1. Its constructors set the
 * id and name, and optionally the country.
 */
package com.sylatix.clubpersonal.model;

public class ProvinceOption extends EntityOption {

    public String country = "";
    public int index = -1;

    public ProvinceOption () {
        super();
    }

    /**
     * Leaves country as an empty string and index at -1.
     */
    public ProvinceOption(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public ProvinceOption(String id, String name, String country) {
        this.id = id;
        this.name = name;
        this.country = country;
    }

    public String optionName() {
        return this.name;
    }

    /**
     * Equality compares only the id and ignores name, country and index. The argument is cast to
     * ProvinceOption, so it must be one.
     */
    @Override
    public boolean equals(Object that)  {
        ProvinceOption thatOption = (ProvinceOption) that;
        return this.id.equals(thatOption.id);
    }
}
