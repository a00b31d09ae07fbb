/*
 * Stand-in for AMap's location result: AMap's location service needs its key, its servers and a
 * device, none of which answer here. Latitude, longitude, accuracy, provider and altitude come
 * from android.location.Location.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    String country;
    String province;
    String city;
    String district;
    String adCode;
    String cityCode;
    String description;
    int errorCode;
    String errorInfo;

    AMapLocation(String provider) {
        super(provider);
    }

    AMapLocation(Location location) {
        super(location);
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getDescription() {
        return description;
    }

    /**
     * @return 0 for a fix, else the reason is in getErrorInfo
     */
    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }
}
