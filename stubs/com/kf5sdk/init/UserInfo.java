package com.kf5sdk.init;

/** Stands in for the help-desk SDK's user to sign in. */
public class UserInfo {
    public String name;
    public String sdkName;
    public String helpAddress;
    public String email;
    public String appId;
    public String deviceToken;
}
