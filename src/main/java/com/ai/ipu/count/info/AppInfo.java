/*
 * Reads the host app's label, version name and package name from the package manager and joins
 * them into one ###-separated string. A single lazily created instance holds the context, and
 * getInstance reassigns it from IpuCount.getContext() on every call, so that context must be
 * available before any method here is used.
 */
package com.ai.ipu.count.info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.ai.ipu.count.IpuCount;

public class AppInfo {
    protected final String TAG = this.getClass().getSimpleName();
    private Context context;

    private AppInfo() {
    }

    /**
     * The holder class defers creating the instance until the first getInstance call.
     */
    private static class InstanceHolder {
        private static AppInfo instance = new AppInfo();
    }

    public static AppInfo getInstance() {
        AppInfo instance = InstanceHolder.instance;
        instance.context = IpuCount.getContext();
        return instance;
    }

    /**
     * The context set here lasts only until the next getInstance call, which replaces it with
     * IpuCount.getContext().
     */
    public static void setContext(Context context) {
        getInstance().context = context;
    }

    /**
     * 根据包名获取对应应用的名字
     *
     * @return 该应用的名字
     * @throws PackageManager.NameNotFoundException
     */
    public String getAppName() throws PackageManager.NameNotFoundException {
        // Looks the package up by the name taken from the application info; a failed lookup is
        // thrown to the caller rather than handled.
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(getPackageName(), 0);
        return packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
    }

    /**
     * 获取该应用整个包的名称
     */
    public String getPackageName() {
        return context.getApplicationInfo().packageName;
    }

    /**
     * 拼串获取应用名称+应用版本号+包名
     *
     * @return 应用名称+应用版本号+包名
     * @throws PackageManager.NameNotFoundException
     */
    public String getAppInfo() throws PackageManager.NameNotFoundException {
        // The result has three fields, for example "Demo###2.1###com.example.demo", and fails as a
        // whole if getAppName throws.
        StringBuilder builder = new StringBuilder();
        builder.append(getAppName()).append("###");
        builder.append(getAppVersion()).append("###");
        builder.append(this.getPackageName());
        return builder.toString();
    }

    /**
     * 获取应用版本号
     */
    public String getAppVersion() {
        // Returned unchanged when the package lookup fails, so callers always get a version string
        // instead of an exception.
        String result = "1.0";
        try {
            result = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            if (IpuCount.isLoggingEnable()) {
                Log.i(TAG, "No app version found");
            }
        }
        return result;
    }

}
