package com.altatro.ting.util;

import java.util.List;

public class ListUtils {

    /** Empties each list in place. */
    public static void clearAll(List[] lists) {
        for (List list : lists) {
            list.clear();
        }
    }
}
