package com.altatro.ting.io.model;

/**
 * A category of listening material on the tag page.
 */
public class TingCategoryModel {
    public int id;
    public String name;
}
