/*
 * Collects the sign-up form's values through setters only; nothing here reads them back, and any
 * field never set stays null.
 */
package com.melmeza.models;

import java.io.Serializable;

/**
 * Registration request body built from the sign-up form.
 */
public class User implements Serializable {

    private String firstName;

    private String lastName;

    private String email;

    private String displayName;

    /**
     * Held as plain text, so the password goes along whenever this Serializable object is
     * serialized.
     */
    private String password;

    private String countryCode;

    /**
     * Taken as text with no format check here.
     */
    private String postalCode;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }
}
