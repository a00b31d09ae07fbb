/*
 * Stand-in for AMap's location client (see AMapLocation): it takes the last known fix from
 * Android's LocationManager and the address from Android's Geocoder, and hands the result to the
 * listener on the main thread.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

/**
 * Reads one cached fix per startLocation, GPS then network, adds a Geocoder address if asked, and
 * posts that single result to the listener on the main thread; cityCode is never set.
 */
public class AMapLocationClient {
    /** errorCode when no provider of the mode has a fix */
    static final int ERROR_NO_FIX = 1;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * Runs on the calling thread, Geocoder included; AMap's client locates in the background and
     * repeats at its interval unless set to locate once.
     */
    public void startLocation() {
        final AMapLocation location = locate();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLocationChanged(location);
            }
        });
    }

    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = null;
        if (option.locationMode != AMapLocationClientOption.AMapLocationMode.Battery_Saving) {
            fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        if (fix == null && option.locationMode != AMapLocationClientOption.AMapLocationMode.Device_Sensors) {
            fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (fix == null) {
            AMapLocation location = new AMapLocation("");
            location.errorCode = ERROR_NO_FIX;
            location.errorInfo = "no last known location for mode " + option.locationMode;
            return location;
        }
        AMapLocation location = new AMapLocation(fix);
        if (option.needAddress) {
            fillAddress(location);
        }
        return location;
    }

    /**
     * Geocoder has no AMap region or city code: the postal code stands for the region code.
     */
    private void fillAddress(AMapLocation location) {
        try {
            List<Address> addresses = new Geocoder(context)
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                location.country = address.getCountryName();
                location.province = address.getAdminArea();
                location.city = address.getLocality();
                location.district = address.getSubLocality();
                location.adCode = address.getPostalCode();
                location.description = address.getAddressLine(0);
            }
        } catch (IOException e) {
            location.errorInfo = "no address: " + e.getMessage();
        }
    }
}
