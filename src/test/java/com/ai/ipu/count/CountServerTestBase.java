package com.ai.ipu.count;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ai.ipu.count.server.CountServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the count server stand-in at the app's count_service_url for a test class, and starts
 * IpuCount before each test, leaving the JVM's crash handler as it was after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CountServerTestBase {
	protected static CountServer server;
	protected Application app;
	private Thread.UncaughtExceptionHandler jvmHandler;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new CountServer(18090, 18091, 18092);
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void initCount() {
		// Saved before IpuCount.init, which installs IpuCrashHandler as the default handler, so
		// each test can put the JVM's handler back.
		jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
		app = RuntimeEnvironment.getApplication();
		IpuCount.init(app);
	}

	@After
	public void restoreHandler() {
		Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
	}

	/**
	 * The fields of the next report at the collector that contains the text, running the main
	 * looper while it waits.
	 */
	protected static String[] report(String text) throws InterruptedException {
		// Waits at most 10 s, 100 ms per poll. Reports without the text are skipped.
		long deadline = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < deadline) {
			// Idling the main looper lets work posted there, such as location callbacks, run
			// before the next poll.
			shadowOf(Looper.getMainLooper()).idle();
			String report = server.poll(100);
			if (report != null && report.contains(text)) {
				// A limit of -1 keeps trailing empty fields, so field indexes stay fixed.
				return report.split("###", -1);
			}
		}
		throw new AssertionError("no report with " + text);
	}
}
