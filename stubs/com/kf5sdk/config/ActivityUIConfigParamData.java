package com.kf5sdk.config;

/** Stands in for the help-desk SDK's "not customised" marks of the screen settings. */
public class ActivityUIConfigParamData {
    /** Fully transparent near-black: no colour anyone would set. */
    public static final int TITLEBAR_BG = 0x00000001;
    public static final int ET_CONTENT_TEXT_COLOR = 0x00000001;
    public static final int ET_HINT_TEXT_COLOR = 0x00000001;
}
