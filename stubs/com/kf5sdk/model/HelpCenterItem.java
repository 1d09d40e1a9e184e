package com.kf5sdk.model;

/** Stands in for the help-desk SDK's help-centre entry (forum or document): its id and title. */
public class HelpCenterItem {
    private final String key;
    private final String value;

    public HelpCenterItem(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
