/*
 * Checks that a report is dropped when there is no service address. Nothing may reach the
 * collector within a second, and no IpuCount folder may appear under the files dir, so the report
 * is neither sent nor cached.
 */
package com.ai.ipu.count;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.ai.ipu.count.server.CountServer;
import com.ai.ipu.count.util.CountServiceManager;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

public class IpuCountNoServerTest extends CountServerTestBase {

	/** The collector runs, but nothing answers at count_service_url. */
	@BeforeClass
	public static void startServer() throws Exception {
		server = new CountServer(0, 18091);
		server.start();
	}

	@Test
	public void reportIsDroppedWithoutServiceAddress() throws Exception {
		assertNull(CountServiceManager.getServiceAddress());
		IpuCount.sendOper("click", "dropped", 1, null);
		IpuCount.sendDefine("dropped");
		// poll waits up to 1000 ms; null means nothing arrived in that time.
		assertNull(server.poll(1000));
		assertFalse(new File(app.getFilesDir(), "IpuCount").exists());
	}
}
