package com.kf5sdk.config;

/** Stands in for the help-desk SDK's text sizes and colours of the ticket list rows. */
public class LookFeedBackAdapterUIConfig {
    private boolean useUserFieldUIParams;
    private int tvTitleTextSize, tvStatusTextSize, tvDateTextSize;
    private int tvTitleTextColor, tvStatusTextColor, tvDateTextColor;

    /** Whether the rows take these sizes and colours instead of the layout's. */
    public boolean isUseUserFieldUIParams() {
        return useUserFieldUIParams;
    }

    public void setUseUserFieldUIParams(boolean useUserFieldUIParams) {
        this.useUserFieldUIParams = useUserFieldUIParams;
    }

    public int getTvTitleTextSize() {
        return tvTitleTextSize;
    }

    public void setTvTitleTextSize(int tvTitleTextSize) {
        this.tvTitleTextSize = tvTitleTextSize;
    }

    public int getTvStatusTextSize() {
        return tvStatusTextSize;
    }

    public void setTvStatusTextSize(int tvStatusTextSize) {
        this.tvStatusTextSize = tvStatusTextSize;
    }

    public int getTvDateTextSize() {
        return tvDateTextSize;
    }

    public void setTvDateTextSize(int tvDateTextSize) {
        this.tvDateTextSize = tvDateTextSize;
    }

    public int getTvTitleTextColor() {
        return tvTitleTextColor;
    }

    public void setTvTitleTextColor(int tvTitleTextColor) {
        this.tvTitleTextColor = tvTitleTextColor;
    }

    public int getTvStatusTextColor() {
        return tvStatusTextColor;
    }

    public void setTvStatusTextColor(int tvStatusTextColor) {
        this.tvStatusTextColor = tvStatusTextColor;
    }

    public int getTvDateTextColor() {
        return tvDateTextColor;
    }

    public void setTvDateTextColor(int tvDateTextColor) {
        this.tvDateTextColor = tvDateTextColor;
    }
}
