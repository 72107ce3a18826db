/*
 * One helper: a linear, case-sensitive search for a String in an array.
 */
package com.zallazo.sdk.utils;

public class Arrays {

    /**
     * True when value equals one of the entries; a null array contains nothing.
     */
    public static boolean contain(String[] array, String value) {
        if (array == null) {
            return false;
        }
        for (String item : array) {
            // The compare is null-aware: contain({"a", null}, null) is true, and contain({"a"},
            // "A") is false.
            if (item == null ? value == null : item.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
