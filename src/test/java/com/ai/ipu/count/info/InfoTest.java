/*
 * Calls the IpuCountReport builders and the info singletons directly to pin field counts and
 * positions. A plugin report has 12 fields both with and without an exception, and a crash report
 * keeps 9 fields even with a null throwable. The log key joins three parts with "$$$", and the
 * operator name is chosen from the leading digits of the subscriber id.
 */
package com.ai.ipu.count.info;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.telephony.TelephonyManager;

import com.ai.ipu.count.CountServerTestBase;

import org.junit.Test;

public class InfoTest extends CountServerTestBase {

	@Test
	public void exceptionFieldsWithAndWithoutException() throws Exception {
		String[] without = IpuCountReport.getPluginInfo(1L, 1F, "url", 1, null).split("###", -1);
		String[] with = IpuCountReport.getPluginInfo(1L, 1F, "url", 0, new IllegalStateException()).split("###", -1);
		assertEquals(12, without.length);
		assertEquals(12, with.length);
		assertEquals("null", without[8]);
		// With an exception, fields 8 to 10 hold its class, the class where it was created and
		// that method; without one, field 8 is the text "null".
		assertEquals(IllegalStateException.class.getName(), with[8]);
		assertEquals(InfoTest.class.getName(), with[9]);
		assertEquals("exceptionFieldsWithAndWithoutException", with[10]);
	}

	@Test
	public void operPlaceholdersFollowExceptionFields() throws Exception {
		String[] fields = IpuCountReport.getOperInfo("type", "fun", 1, new RuntimeException()).split("###", -1);
		assertEquals(RuntimeException.class.getName(), fields[6]);
		assertEquals("无", fields[9]);
		assertEquals("无", fields[10]);
	}

	@Test
	public void crashWithoutThrowableKeepsFieldCount() throws Exception {
		String[] fields = IpuCountReport.getCrashInfo(null, "data").split("###", -1);
		assertEquals(9, fields.length);
		assertEquals("null", fields[4]);
		assertEquals("data", fields[8]);
	}

	@Test
	public void logKeyJoinsInstallIdAppAndPackage() throws Exception {
		String[] key = IpuCountReport.getLogKey().split("\\$\\$\\$");
		// 36 is the length of a UUID string such as the one DeviceInfo.getUUID stores.
		assertEquals(36, key[0].length());
		assertEquals(AppInfo.getInstance().getAppName(), key[1]);
		assertEquals(app.getPackageName(), key[2]);
	}

	@Test
	public void operatorByImsiPrefix() {
		// The permission is granted so that the subscriber id can be read.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		String[][] cases = { { "460001234", "中国移动" }, { "460021234", "中国移动" }, { "460011234", "中国联通" },
				{ "460031234", "中国电信" }, { "310261234", "无法查询运营商信息" }, { null, "无法查询运营商信息" } };
		for (String[] c : cases) {
			shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId(c[0]);
			assertEquals(c[0], c[1], SimAndNetInfo.getInstance().getOpetatorInfo());
		}
	}
}
