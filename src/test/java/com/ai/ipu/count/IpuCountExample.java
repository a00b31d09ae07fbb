package com.ai.ipu.count;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ai.ipu.count.server.CountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library's example, run by "mvn -q test -Dtest=IpuCountExample": in the host app's place it
 * starts IpuCount against the count server stand-in and sends a report of each kind; the
 * collector prints each report it receives.
 */
@RunWith(RobolectricTestRunner.class)
public class IpuCountExample {

	@Test
	public void sendEachKindOfReport() throws Exception {
		// This example's own server, since it doesn't extend CountServerTestBase.
		CountServer server = new CountServer(18090, 18091);
		server.start();
		// IpuCount.init replaces the default crash handler, so the JVM's handler is saved here and
		// put back in finally.
		Thread.UncaughtExceptionHandler jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
		try {
			IpuCount.init(RuntimeEnvironment.getApplication());
			IpuCount.sendOper("click", "login", 1, null);
			IpuCount.sendPlugin(IpuCount.currentTime(), 0.2F, "plugin/camera", 1, null);
			IpuCount.sendPage(IpuCount.currentTime(), 0.5F, "page/home", "{}", null, 1, null);
			IpuCount.sendData(IpuCount.currentTime(), 0.3F, "data/user", "{\"id\":1}", 1, null);
			IpuCount.sendCrash(new IllegalStateException("example crash"), "crashInfo");
			IpuCount.sendDevice("example");
			IpuCount.sendDefine("custom log");
			int received = 0;
			long deadline = System.currentTimeMillis() + 10000;
			// 7 is one report per send call above. After 10 s the loop stops, so a lost report
			// lowers the printed count instead of failing the test.
			while (received < 7 && System.currentTimeMillis() < deadline) {
				// the location listener of sendDevice runs on the main looper
				shadowOf(Looper.getMainLooper()).idle();
				// Each poll waits up to 100 ms. Null means nothing arrived yet.
				received += server.poll(100) == null ? 0 : 1;
			}
			System.out.println("example: the collector received " + received + " of 7 reports");
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
			server.stop();
		}
	}
}
