/*
 * Serves device facts to the reporting code from one shared instance: network state from the
 * ConnectivityManager, an install id kept in private SharedPreferences, and two strings built from
 * Build fields and the runtime's memory counts. Callers get the instance only through getInstance,
 * which rebinds the shared context from IpuCount.getContext() before any method reads it.
 */
package com.ai.ipu.count.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.ai.ipu.count.IpuCount;

import java.util.UUID;

/**
 * Singleton reading the device's model, system and network state.
 */
public class DeviceInfo {
    private static final String SP_DEVICE_NAME = "sp_ipucount_device";
    private static final String KEY_UUID = "key_uuid";
    private Context context;

    private DeviceInfo() {
    }

    /**
     * Holder idiom: the JVM creates the instance only when getInstance first touches this class,
     * and class initialization runs that creation once.
     */
    private static class InstanceHolder {
        private static DeviceInfo instance = new DeviceInfo();
    }

    /**
     * Each call refreshes the context from IpuCount.
     */
    public static DeviceInfo getInstance() {
        DeviceInfo instance = InstanceHolder.instance;
        // The context is replaced on every call, and the methods below read it, so it must be
        // non-null when they run.
        instance.context = IpuCount.getContext();
        return instance;
    }

    /**
     * 网络是否连通
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // When there is no active network, getActiveNetworkInfo gives null, which counts as not
        // connected.
        return info != null && info.isConnected();
    }

    /**
     * 获取本次安装的唯一标识，首次生成后保存，重启后不变
     */
    public synchronized String getUUID() {
        SharedPreferences sp = context.getSharedPreferences(SP_DEVICE_NAME, Context.MODE_PRIVATE);
        String uuid = sp.getString(KEY_UUID, null);
        // synchronized stops two first calls from both seeing null and storing different ids.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            // commit writes synchronously, so the id is stored before it is returned and every
            // later call reads the same value.
            sp.edit().putString(KEY_UUID, uuid).commit();
        }
        return uuid;
    }

    /**
     * 拼串获取设备厂商+型号+系统版本
     */
    public String getDeviceInfo() {
        StringBuilder builder = new StringBuilder();
        // The fields are joined with "###", so a manufacturer X, model Y and release 10 give
        // "X###Y###10".
        builder.append(Build.MANUFACTURER).append("###");
        builder.append(Build.MODEL).append("###");
        builder.append(Build.VERSION.RELEASE);
        return builder.toString();
    }

    /**
     * 崩溃时的设备状态，作为一个上报字段，不含"###"
     */
    public String getCrashData() {
        Runtime runtime = Runtime.getRuntime();
        return Build.MODEL + " Android " + Build.VERSION.RELEASE + " memory free/total: "
                + runtime.freeMemory() + "/" + runtime.totalMemory();
    }

}
