/*
 * Stand-in for AMap's location options (see AMapLocation). The stand-in client reads the last
 * known fix once, so only the mode and the address option change what it does.
 */
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        /** GPS, then the network */
        Hight_Accuracy,
        /** GPS only */
        Device_Sensors,
        /** the network only */
        Battery_Saving
    }

    AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    boolean needAddress = true;

    public void setLocationMode(AMapLocationMode locationMode) {
        this.locationMode = locationMode;
    }

    public void setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setOnceLocation(boolean onceLocation) {
    }

    public void setWifiScan(boolean wifiScan) {
    }

    public void setInterval(long interval) {
    }

    public void setMockEnable(boolean mockEnable) {
    }
}
