/*
 * Stand-in for the maker's network utility (com.ai.ipu.mobile), which can't be had here.
 */
package com.ai.ipu.mobile.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Sorts Android's active network into NONE (absent or not connected), WIFI, MOBILE, or OTHER for
 * every other ConnectivityManager type.
 */
public class NetInfoUtil {

    public enum Type {
        NONE, WIFI, MOBILE, OTHER
    }

    /**
     * The type of the active network.
     */
    public static class NetType {
        private final Type type;

        NetType(Type type) {
            this.type = type;
        }

        public Type getType() {
            return type;
        }
    }

    public static NetType getNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return new NetType(Type.NONE);
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return new NetType(Type.WIFI);
            case ConnectivityManager.TYPE_MOBILE:
                return new NetType(Type.MOBILE);
            default:
                return new NetType(Type.OTHER);
        }
    }
}
