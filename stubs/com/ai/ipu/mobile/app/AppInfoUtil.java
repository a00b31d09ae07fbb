/*
 * Stand-in for the maker's app utility (com.ai.ipu.mobile), which can't be had here.
 */
package com.ai.ipu.mobile.app;

import android.os.Environment;

public class AppInfoUtil {

    /**
     * @return the path of the device's external storage
     */
    public static String getSdcardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
