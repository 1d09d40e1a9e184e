package com.kf5sdk.config;

/** Stands in for the help-desk SDK's settings of the attribute screen's title (this app sets none). */
public class OrderAttributeActivityUIConfig {

    public boolean isTvTitleVisible() {
        return true;
    }

    public String getTvTitleContent() {
        return null;
    }
}
