package com.kf5sdk.config;

/**
 * Stands in for the help-desk SDK's holder of the screen settings. This app sets the top bar and the
 * attribute list colours; the reply, help-centre and attribute screens keep their own look (null).
 */
public class KF5SDKActivityUIManager {
    private static KF5ActivityUiConfig kf5ActivityUiConfig;
    private static OrderAttributeAdapterUIConfig orderAttributeAdapterUIConfig;

    public static KF5ActivityUiConfig getKf5ActivityUiConfig() {
        return kf5ActivityUiConfig;
    }

    public static void setKf5ActivityUiConfig(KF5ActivityUiConfig config) {
        kf5ActivityUiConfig = config;
    }

    public static OrderAttributeAdapterUIConfig getOrderAttributeAdapterUIConfig() {
        return orderAttributeAdapterUIConfig;
    }

    public static void setOrderAttributeAdapterUIConfig(OrderAttributeAdapterUIConfig config) {
        orderAttributeAdapterUIConfig = config;
    }

    public static FeedBackDetailsActivityUIConfig getFeedBackDetailsActivityUIConfig() {
        return null;
    }

    public static HelpCenterActivityUIConfig getHelpCenterActivityUIConfig() {
        return null;
    }

    public static OrderAttributeActivityUIConfig getOrderAttributeActivityUIConfig() {
        return null;
    }
}
