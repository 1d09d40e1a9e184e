package com.kf5sdk.config;

/** Stands in for the help-desk SDK's text colours of the ticket attribute rows. */
public class OrderAttributeAdapterUIConfig {
    private int tvLabelTextColor;
    private int tvValueTextColor;

    public int getTvLabelTextColor() {
        return tvLabelTextColor;
    }

    public void setTvLabelTextColor(int tvLabelTextColor) {
        this.tvLabelTextColor = tvLabelTextColor;
    }

    public int getTvValueTextColor() {
        return tvValueTextColor;
    }

    public void setTvValueTextColor(int tvValueTextColor) {
        this.tvValueTextColor = tvValueTextColor;
    }
}
