package com.altatro.ting.io.model;

/**
 * The check-in state: whether the user is checked in today and for how many days in a row.
 */
public class CheckInResponse {
    public boolean ischeckin;
    public int continuous;
}
