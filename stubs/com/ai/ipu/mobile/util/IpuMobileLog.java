/*
 * Stand-in for the maker's log utility (com.ai.ipu.mobile), which can't be had here.
 */
package com.ai.ipu.mobile.util;

import android.util.Log;

public class IpuMobileLog {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }
}
