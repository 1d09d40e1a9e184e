package com.altatro.ting.io.model;

/**
 * A tag in one of the tag page's groups.
 */
public class TingTagModel {
    public int id;
    public String name;
}
