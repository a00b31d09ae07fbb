/*
 * Unit checks of the count utilities, run without the collector. They cover parameter cutting by a
 * size limit, a byte-length substring that drops a split multi-byte character, exception wrapping
 * and root-cause lookup, and SerialNumProducer's daily counter kept in the "sp_serialnum"
 * preferences.
 */
package com.ai.ipu.count.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.SystemClock;
import android.text.format.DateUtils;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/** Robolectric's device clock starts at a time of its own; DateUtils.isToday reads it. */
	@Before
	public void setDeviceClockToNow() {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
	}

	@Test
	public void limitParamsCutsOnlyOverTheLimit() throws Exception {
		String under = new String(new char[3072]).replace('\0', 'a');
		// A 3072-character string under the limit is returned as the same object; one more
		// character makes the result 2560 characters long.
		assertSame(under, StringUtil.getLimitParams(under, 3F, 2.5F));
		assertEquals(2560, StringUtil.getLimitParams(under + "a", 3F, 2.5F).length());
	}

	@Test
	public void subStrDropsACutMultiByteCharacter() throws Exception {
		// Each of these characters takes 3 bytes in UTF-8: a 4-byte limit would split the second
		// one, so only one character is kept, while 6 bytes hold two whole ones.
		assertEquals("中", StringUtil.subStr("中文字", 4, "UTF-8"));
		assertEquals("中文", StringUtil.subStr("中文字", 6, "UTF-8"));
	}

	@Test
	public void errorRethrowsItsOwnExceptionAndWrapsOthers() {
		IpuCountException own = new IpuCountException("own");
		try {
			IpuCountUtility.error(own);
			fail();
		} catch (IpuCountException e) {
			assertSame(own, e);
		}
		IOException other = new IOException();
		try {
			IpuCountUtility.error(other);
			fail();
		} catch (IpuCountException e) {
			assertSame(other, e.getCause());
		}
	}

	@Test
	public void bottomExceptionIsTheLastCause() {
		IOException root = new IOException();
		// The lookup follows getCause down to the last link; a null input gives null.
		assertSame(root, IpuCountUtility.getBottomException(new RuntimeException(new IllegalStateException(root))));
		assertNull(IpuCountUtility.getBottomException(null));
	}

	@Test
	public void serialNumberGoesOnAcrossRestart() throws Exception {
		SerialNumProducer producer = new SerialNumProducer(context);
		assertEquals(0, producer.getSerialNum());
		assertEquals(1, producer.getSerialNum());
		// After serials 0 and 1, setDataExitApp stores the state, so a new producer reads the same
		// date and continues at 2.
		producer.setDataExitApp();
		SerialNumProducer restarted = new SerialNumProducer(context);
		assertEquals(producer.getSerialDate(), restarted.getDate());
		assertEquals(2, restarted.getNum());
		assertEquals(2, restarted.getSerialNum());
	}

	@Test
	public void firstRunWithNothingStoredStartsTodayAtZero() throws Exception {
		SerialNumProducer producer = new SerialNumProducer(context);
		// With nothing stored, the producer starts with today's date and a count of 0.
		assertTrue(DateUtils.isToday(producer.getDate()));
		assertEquals(0, producer.getNum());
	}

	@Test
	public void serialNumberOfAnotherDayStartsAgain() throws Exception {
		long yesterday = System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS;
		// Stores a count of 5 dated yesterday, in the JSON form the producer reads; because the
		// day differs, the next serial starts again at 0.
		context.getSharedPreferences("sp_serialnum", 0).edit()
				.putString("dataString", "{\"key_num\":5,\"key_date\":" + yesterday + "}").commit();
		assertEquals(0, new SerialNumProducer(context).getSerialNum());
	}
}
