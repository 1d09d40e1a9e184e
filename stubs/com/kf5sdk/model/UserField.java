package com.kf5sdk.model;

/** Stands in for the help-desk SDK's ticket field: a name and its value. */
public class UserField {
    private final String name;
    private final String value;

    public UserField(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
