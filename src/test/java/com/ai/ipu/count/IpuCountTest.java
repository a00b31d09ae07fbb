/*
 * Drives the public IpuCount send methods against the running collector and checks each report by
 * splitting it on "###". Field 0 gives the kind: 0 oper, 1 plugin, 2 page, 3 data, 4 crash, 5
 * device, 6 custom; the fields after it depend on the kind. Further tests cover service address
 * rotation, crash handler wiring, the cutting of long parameters, and the offline path. On that
 * path, a report sent with no active network is appended to IpuCount/COUNT_LOG with a trailing
 * "~~~", and sendAllCaches or a connectivity broadcast replays it. cacheOffline prepares each
 * cache test and restores the network before it returns.
 */
package com.ai.ipu.count;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ai.ipu.count.crash.IpuCrashHandler;
import com.ai.ipu.count.info.IpuCountReport;
import com.ai.ipu.count.util.CountServiceManager;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.Test;

public class IpuCountTest extends CountServerTestBase {

	@Test
	public void getInstanceStartsAndReportsReachCollector() throws Exception {
		IpuCount count = IpuCount.getInstance(app);
		// Expects one shared instance: the later call passes null and must still get the same
		// object back.
		assertSame(count, IpuCount.getInstance(null));
		assertSame(IpuCrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		IpuCount.sendOper("click", "start-args", 1, null);
		String[] fields = report("start-args");
		assertEquals("0", fields[0]);
		assertEquals(IpuCountReport.getLogKey(), fields[1]);
	}

	@Test
	public void initWithBasicInfoSendsStartAppInfo() throws Exception {
		IpuCount.initWithBasicInfo(app);
		String[] fields = report("startAppInfo");
		assertEquals("5", fields[0]);
		assertEquals("startAppInfo", fields[24]);
	}

	@Test
	public void serviceAddressPollsTheListedCollectors() {
		InetSocketAddress first = CountServiceManager.getServiceAddress();
		InetSocketAddress second = CountServiceManager.getServiceAddress();
		assertEquals("127.0.0.1", first.getHostString());
		// Expects the listed collectors to be used in turn: two calls give different ports and the
		// third is back to the first, which fits a list of two.
		assertNotEquals(first.getPort(), second.getPort());
		assertEquals(first.getPort(), CountServiceManager.getServiceAddress().getPort());
	}

	@Test
	public void sendOper() throws Exception {
		IpuCount.sendOper("click", "oper-args", 0, new IllegalStateException());
		String[] fields = report("oper-args");
		assertEquals("0", fields[0]);
		assertEquals("click", fields[3]);
		assertEquals("0", fields[5]);
		assertEquals(IllegalStateException.class.getName(), fields[6]);
		// "无" is the placeholder that the oper report puts after its exception fields.
		assertEquals("无", fields[9]);
	}

	@Test
	public void sendPlugin() throws Exception {
		IpuCount.sendPlugin(1000L, 1.5F, "plugin/url", 1, null);
		String[] fields = report("plugin/url");
		assertEquals("1", fields[0]);
		assertEquals("1000", fields[3]);
		assertEquals("1.5", fields[4]);
		assertEquals("1", fields[7]);
	}

	@Test
	public void sendPageCutsLongParams() throws Exception {
		// 4000 characters is over the limit, so field 6 must come back cut to 2560, the same
		// length UtilTest gets from getLimitParams.
		String param = new String(new char[4000]).replace('\0', 'p');
		IpuCount.sendPage(1000L, 2F, "page/url", param, "page/from", 1, null);
		String[] fields = report("page/url");
		assertEquals("2", fields[0]);
		assertEquals(2560, fields[6].length());
		assertEquals("page/from", fields[7]);
	}

	@Test
	public void sendData() throws Exception {
		IpuCount.sendData(1000L, 0.5F, "data/url", "{\"id\":1}", 1, null);
		String[] fields = report("data/url");
		assertEquals("3", fields[0]);
		assertEquals("{\"id\":1}", fields[6]);
		assertEquals("1", fields[8]);
	}

	@Test
	public void sendCrash() throws Exception {
		IpuCount.sendCrash(new RuntimeException("crash-message"), "crash-data");
		String[] fields = report("crash-message");
		assertEquals("4", fields[0]);
		// The crash report uses Class.toString(), which adds the "class " prefix, while the oper
		// report compares against getName().
		assertEquals(RuntimeException.class.toString(), fields[4]);
		assertEquals("crash-data", fields[8]);
	}

	@Test
	public void sendDeviceSkipLocation() throws Exception {
		IpuCount.sendDeviceSkipLocation("device-method");
		String[] fields = report("device-method");
		assertEquals("5", fields[0]);
		assertEquals(app.getPackageName(), fields[5]);
		assertEquals("MOBILE", fields[9]);
	}

	@Test
	public void sendDefine() throws Exception {
		IpuCount.sendDefine("define-message");
		String[] fields = report("define-message");
		assertEquals("6", fields[0]);
		// A live custom log has four fields; the replayed one in the offline test has a fifth
		// field that holds only digits.
		assertEquals(4, fields.length);
	}

	/** Sends a custom log while offline, checks that it is cached, and comes back online. */
	private File cacheOffline(String message) throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network, DeviceInfo.isNetworkConnected gives false, and the message is
		// expected in the cache file rather than at the collector.
		shadowOf(cm).setActiveNetworkInfo(null);
		IpuCount.sendDefine(message);
		File cache = new File(app.getFilesDir(), "IpuCount/COUNT_LOG");
		long deadline = System.currentTimeMillis() + 10000;
		// The test does not assume the write is done when sendDefine returns, so it waits up to 10
		// s for the file to gain content.
		while (cache.length() == 0 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
		}
		// Entries end with "~~~", so the newest entry is the message followed by "~~~".
		assertTrue(new String(Files.readAllBytes(cache.toPath()), "UTF-8").endsWith(message + "~~~"));
		shadowOf(cm).setActiveNetworkInfo(online);
		return cache;
	}

	@Test
	public void offlineReportsAreCachedAndReplayedWhenOnline() throws Exception {
		File cache = cacheOffline("offline-message");
		// The connectivity broadcast is the event expected to replay the cache.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		String[] fields = report("offline-message");
		assertEquals("offline-message", fields[3]);
		assertTrue(fields[4].matches("\\d+"));
		long deadline = System.currentTimeMillis() + 10000;
		while (cache.length() > 0 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
		}
		// A length of 0 holds for an emptied file and also for a removed one.
		assertEquals(0, cache.length());
	}

	@Test
	public void cacheReplayedTwiceAtOnceSendsEachEntryOnce() throws Exception {
		cacheOffline("cached-once");
		IpuCount.sendAllCaches();
		// Two replays run back to back; each cached entry must still arrive once, so the loop
		// drains the collector and fails on any second copy.
		IpuCount.sendAllCaches();
		report("cached-once");
		for (String again; (again = server.poll(1000)) != null;) {
			assertFalse(again.contains("cached-once"));
		}
	}

	@Test
	public void entryCachedDuringReplayIsKept() throws Exception {
		File cache = cacheOffline("replayed-0");
		// Appends entries 1 to 49, so the replay lasts long enough for a new entry to be cached
		// while it runs.
		for (int i = 1; i < 50; i++) {
			Files.write(cache.toPath(), ("replayed-" + i + "~~~").getBytes("UTF-8"), StandardOpenOption.APPEND);
		}
		IpuCount.sendAllCaches();
		report("replayed-0");
		// Going offline during the replay sends the next custom log into the same file that the
		// replay is emptying.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		IpuCount.sendDefine("cached-during-replay");
		report("replayed-49");
		long deadline = System.currentTimeMillis() + 5000;
		String cached = "";
		// Waits until the replayed entries are gone and only the new entry is left; clearing the
		// sent entries must not lose the one added meanwhile.
		while ((cached.contains("replayed-") || !cached.endsWith("cached-during-replay~~~"))
				&& System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			cached = new String(Files.readAllBytes(cache.toPath()), "UTF-8");
		}
		assertFalse(cached.contains("replayed-"));
		assertTrue(cached.endsWith("cached-during-replay~~~"));
	}
}
