/*
 * Checks the proxies that IpuCountHolder builds from count-config.xml. Calls to configured methods
 * of Pages, Datas and Plugins send page, data or plugin reports, while unlisted methods and
 * classes send nothing. An exception thrown inside a watched method is reported and then rethrown.
 * The nested classes are the proxied targets, and the test config is expected to hold four
 * entries. The last three tests reach IpuCountConfig's private statics by reflection, so they
 * depend on those names and restore them for later tests.
 */
package com.ai.ipu.count.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.ai.ipu.count.CountServerTestBase;
import com.ai.ipu.count.config.IpuCountConfig;
import com.ai.ipu.count.monitor.impl.IpuPageMonitor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.xmlpull.v1.XmlPullParserException;

public class IpuCountMonitorTest extends CountServerTestBase {

	public static class Pages {
		public String openPage(JSONArray page) {
			return "opened";
		}

		public void closePage(JSONArray page) {
			throw new IllegalStateException("close failed");
		}

		public void refresh(JSONArray page) {
		}
	}

	public static class Datas {
		public void request(JSONArray data) {
		}
	}

	public static class Plugins {
		public void call(String url, String params) {
		}
	}

	public static class Scans {
		public void scan(JSONArray code) {
		}
	}

	/**
	 * The aspect's constructor arguments, an Activity, whose types aspectClasses gives in the same
	 * order.
	 */
	private final Object[] aspectArgs = { Robolectric.buildActivity(Activity.class).get() };
	private final Class<?>[] aspectClasses = { Activity.class };

	private <T> T proxy(Class<T> clazz, boolean isCache) throws Exception {
		// Empty arrays make the target come from its no-argument constructor; with isCache true,
		// repeated calls are expected to return the same proxy.
		return clazz.cast(IpuCountHolder.getCountInstance(clazz, new Object[0], new Class<?>[0], aspectArgs,
				aspectClasses, isCache));
	}

	private static JSONArray args(String url, String params) {
		// Watched methods take a JSONArray with the url first and the params second, as the report
		// fields below show.
		return new JSONArray(Arrays.asList(url, params));
	}

	@Test
	public void pageMethodReportsWithPreviousPage() throws Exception {
		Pages pages = proxy(Pages.class, false);
		assertEquals("opened", pages.openPage(args("page/a", "a-params")));
		String[] fields = report("page/a");
		assertEquals("2", fields[0]);
		assertEquals("a-params", fields[6]);
		// The first page opened has no previous page, so field 7 is empty; the next open carries
		// "page/a" there.
		assertEquals("", fields[7]);
		assertEquals("1", fields[8]);
		pages.openPage(args("page/b", ""));
		assertEquals("page/a", report("page/b")[7]);
	}

	@Test
	public void throwingMethodReportsAndRethrows() throws Exception {
		Pages pages = proxy(Pages.class, false);
		try {
			pages.closePage(args("page/close", ""));
			fail();
		} catch (IllegalStateException e) {
			assertEquals("close failed", e.getMessage());
		}
		String[] fields = report("page/close");
		// Field 8 is "0" for a failed call and field 9 holds the exception class, while the caller
		// still gets the original exception.
		assertEquals("0", fields[8]);
		assertEquals(IllegalStateException.class.getName(), fields[9]);
	}

	@Test
	public void dataAndPluginMethodsReport() throws Exception {
		proxy(Datas.class, false).request(args("data/x", "x-params"));
		String[] fields = report("data/x");
		assertEquals("3", fields[0]);
		assertEquals("x-params", fields[6]);
		proxy(Plugins.class, false).call("plugin/x", "{}");
		fields = report("plugin/x");
		assertEquals("1", fields[0]);
		// Plugins.call takes two strings, not a JSONArray, and its url still appears in the plugin
		// report.
		assertEquals("1", fields[7]);
	}

	@Test
	public void unconfiguredMethodOrClassIsNotWatched() throws Exception {
		// refresh is not listed for Pages and Scans is not configured at all, so neither sends
		// anything within the second; ArrayList is not configured either and comes back as a plain
		// instance.
		proxy(Pages.class, false).refresh(args("page/none", ""));
		proxy(Scans.class, false).scan(args("scan/none", ""));
		assertNull(server.poll(1000));
		assertSame(ArrayList.class, proxy(ArrayList.class, false).getClass());
	}

	@Test
	public void cachedProxyAndNewHandler() throws Exception {
		Pages pages = proxy(Pages.class, true);
		assertSame(pages, proxy(Pages.class, true));
		pages.openPage(args("page/c", ""));
		report("page/c");
		// Wrapping the existing object with a new handler starts with no previous page, so page/d
		// reports an empty field 7 even after page/c.
		IpuCountHolder.getCountInstance(pages, Pages.class, aspectArgs, aspectClasses, false);
		pages.openPage(args("page/d", ""));
		assertEquals("", report("page/d")[7]);
	}

	@Test
	public void configReadsAppFileWithDefault() {
		Delegate pages = IpuCountConfig.getCountConfigMap().get(Pages.class.getCanonicalName());
		assertEquals(IpuPageMonitor.class.getName(), pages.getAspectName());
		// The methods are listed in the order they appear in the file.
		assertEquals(Arrays.asList("openPage", "closePage"), pages.getMethods());
		assertEquals(4, IpuCountConfig.getCountConfigMap().size());
	}

	@Test
	public void configLoadsDefaultWhenAppFileIsMissing() throws Exception {
		Field define = IpuCountConfig.class.getDeclaredField("DEFINE_CONFIG_FILE");
		Field defaults = IpuCountConfig.class.getDeclaredField("DEFAULT_CONFIG_FILE");
		Field cache = IpuCountConfig.class.getDeclaredField("countConfigMap");
		define.setAccessible(true);
		defaults.setAccessible(true);
		cache.setAccessible(true);
		// an app without the file; the test's app file stands in for a default with classes
		define.set(null, "assets/missing-count-config.xml");
		defaults.set(null, "assets/count-config.xml");
		// Clearing the cached map makes the next getCountConfigMap load again from the new paths.
		cache.set(null, null);
		try {
			assertEquals(4, IpuCountConfig.getCountConfigMap().size());
		} finally {
			// Puts both paths back and clears the map again, so later tests load the usual config.
			define.set(null, "assets/count-config.xml");
			defaults.set(null, "count-config.xml");
			cache.set(null, null);
		}
	}

	@Test
	public void configRejectsClassDefinedTwiceInOneFile() throws Exception {
		Method loadConfig = IpuCountConfig.class.getDeclaredMethod("loadConfig", InputStream.class);
		loadConfig.setAccessible(true);
		// The same count class appears twice under one monitor, which loading must reject.
		String xml = "<count-config><monitor class=\"m\"><count class=\"c\"></count><count class=\"c\"></count>"
				+ "</monitor></count-config>";
		try {
			// loadConfig is static, so invoke takes null, and any exception it throws arrives
			// wrapped in InvocationTargetException.
			loadConfig.invoke(null, new ByteArrayInputStream(xml.getBytes("UTF-8")));
			fail();
		} catch (InvocationTargetException e) {
			assertTrue(e.getCause() instanceof XmlPullParserException);
		}
	}
}
