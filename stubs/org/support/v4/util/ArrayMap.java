package org.support.v4.util;

/** Stands in for the help-desk SDK's repackaged support ArrayMap: the served support-v4 one. */
public class ArrayMap<K, V> extends android.support.v4.util.ArrayMap<K, V> {
}
