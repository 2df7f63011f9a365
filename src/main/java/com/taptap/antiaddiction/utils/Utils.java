/*
 * A null check that returns true only when the argument is null.
 */
package com.taptap.antiaddiction.utils;

public class Utils {
    public static boolean checkIsNull(Object o) {
        return o == null;
    }
}
