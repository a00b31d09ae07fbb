/*
 * Stand-in for the maker's string utility (com.ai.ipu.basic), which can't be had here.
 */
package com.ai.ipu.basic.string;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
