package com.altatro.ting.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class UrlParams {

    /** An empty parameter map that keeps the order the parameters are put in. */
    public static Map<String, String> create() {
        return new LinkedHashMap<String, String>();
    }
}
