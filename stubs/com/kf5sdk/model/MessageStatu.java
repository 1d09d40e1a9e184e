package com.kf5sdk.model;

/** Stands in for the help-desk SDK's send state of a reply. */
public enum MessageStatu {
    SUCCESS, FAILED, SENDING
}
