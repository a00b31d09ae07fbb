/*
 * Checks that sendDevice adds location fields to the device report. With no known fix, the country
 * and longitude fields are empty; with a GPS fix, they hold the geocoded names, the coordinates
 * and the provider. The shadow geocoder answers with a fixed address, so the lookup needs no
 * network.
 */
package com.ai.ipu.count;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Registers the shadow so that every Geocoder in this class's tests returns the fixed address.
 */
@Config(shadows = IpuCountLocationTest.ShadowChinaGeocoder.class)
public class IpuCountLocationTest extends CountServerTestBase {

	/** Every Geocoder answers with one address in Beijing. */
	@Implements(Geocoder.class)
	public static class ShadowChinaGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.CHINA);
			address.setCountryName("中国");
			address.setLocality("北京市");
			address.setAddressLine(0, "东城区");
			return Collections.singletonList(address);
		}
	}

	@Test
	public void sendDeviceLocatesFirst() throws Exception {
		IpuCount.sendDevice("no-fix");
		String[] fields = report("no-fix");
		assertEquals("5", fields[0]);
		assertEquals("", fields[12]);
		assertEquals("", fields[19]);

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		// Sets the last known GPS fix for the locator to read; before this line no fix exists,
		// which gives the empty fields checked above.
		shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		IpuCount.sendDevice("with-fix");
		fields = report("with-fix");
		assertEquals("中国", fields[12]);
		assertEquals("北京市", fields[14]);
		// The fields are indexes into the report split on "###": 12 is the country, 14 the city,
		// 18 the first address line, 19 and 20 the longitude and latitude.
		assertEquals("东城区", fields[18]);
		assertEquals("116.4", fields[19]);
		assertEquals("39.9", fields[20]);
		assertEquals("gps", fields[22]);
		assertEquals("with-fix", fields[24]);
	}
}
