// Plain stand-in for an Urban Airship action value: a string.
package com.urbanairship.actions;

public class ActionValue {
    private final String value;

    public ActionValue(String value) {
        this.value = value;
    }

    public String getString() {
        return value;
    }
}
