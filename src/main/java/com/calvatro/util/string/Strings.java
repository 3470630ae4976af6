/*
 * String checks; isEmpty treats null like a zero-length string, and whitespace counts as content.
 */
package com.calvatro.util.string;

public abstract class Strings {

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }
}
