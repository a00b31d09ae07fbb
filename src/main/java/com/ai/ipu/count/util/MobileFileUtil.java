/*
 * Singleton that resolves paths inside the app's private files directory; every getInstance call
 * reloads its Context from IpuCount, so paths follow the context IpuCount holds at that moment.
 */
package com.ai.ipu.count.util;

import android.content.Context;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.count.IpuCount;

public class MobileFileUtil {
    private Context context;

    private MobileFileUtil() {
    }

    private static class InstanceHolder {
        private static MobileFileUtil instance = new MobileFileUtil();
    }

    public static MobileFileUtil getInstance() {
        MobileFileUtil utils = InstanceHolder.instance;
        utils.context = IpuCount.getContext();
        return utils;
    }

    /**
     * 获取沙盒路径
     *
     * @return String
     */
    public String getSandboxPath() {
        // Depends on getInstance having set a non-null context; getFilesDir is the app-internal
        // files directory.
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * 获取沙盒中指定路径的完整路径
     *
     * @param folder 目录名
     * @return String
     */
    public String getDirectionInSandbox(String folder) {
        // Joins the sandbox root and the folder name with FileUtil, so a folder "logs" resolves to
        // a path under the files directory.
        return FileUtil.connectFilePath(new String[]{getSandboxPath(), folder});
    }

}
