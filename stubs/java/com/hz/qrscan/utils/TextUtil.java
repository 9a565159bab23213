/*
 * A stand-in for the com.hz.qrscan library's TextUtil: only the emptiness check its callers use.
 */
package com.hz.qrscan.utils;

public class TextUtil {

    /**
     * True for null and for a string with no characters.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
