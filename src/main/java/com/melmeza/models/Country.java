/*
 * Holds a country's name and code with getters, while the display, order and postal-code settings
 * can only be set. Implementing Serializable lets a Country be stored whole, for example as Bundle
 * or Intent extras.
 */
package com.melmeza.models;

import java.io.Serializable;

/**
 * A country the site accepts, with its postal code rule. The name is the text shown in a spinner.
 */
public class Country implements Serializable {

    private String name;

    private String code;

    private boolean display;

    private int order;

    /**
     * Kept as text; nothing in this class compiles the pattern or checks a postal code against it.
     */
    private String postalCodeRegex;

    private boolean postalCodeRequired;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDisplay(boolean display) {
        this.display = display;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setPostalCodeRegex(String postalCodeRegex) {
        this.postalCodeRegex = postalCodeRegex;
    }

    public void setPostalCodeRequired(boolean postalCodeRequired) {
        this.postalCodeRequired = postalCodeRequired;
    }

    /**
     * Returns the name as is, so it is null until setName has been called.
     */
    @Override
    public String toString() {
        return name;
    }
}
