/*
 * Times intercepted methods and reports data calls. When the call's only argument is a JSONArray,
 * it sends the start time, the elapsed seconds and the array's first two items. The flag is 1
 * after a normal return, or 0 with the exception after a throw. beforeAdvice stores the start time
 * that both after-callbacks read back; afterAdvice does nothing.
 */
package com.ai.ipu.count.monitor.impl;

import android.app.Activity;
import android.util.Log;

import com.ai.ipu.count.IpuCount;
import com.ai.ipu.count.monitor.AbstractIpuCountMonitor;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class IpuDataMonitor extends AbstractIpuCountMonitor {
	private long endTime;
	private float duration;
	/**
	 * Start times are keyed only by method name, so a second call to a method of the same name,
	 * made before the first one ends, overwrites the first start time.
	 */
	private Map<String, Long> startTimeMap = new HashMap<String, Long>();
	private final static String TAG = "IpuDataMonitor";

	public IpuDataMonitor(Activity context) {
		super(context);
	}

	@Override
	public void beforeAdvice(Method method, Object[] args) {
		startTimeMap.put(method.getName(), System.currentTimeMillis());
	}

	@Override
	public void afterReturnAdvice(Method method, Object[] args) {
		// Requires beforeAdvice to have run for this method name; otherwise get returns null and
		// unboxing throws.
		long startTime = startTimeMap.get(method.getName()).longValue();
		endTime = System.currentTimeMillis();
		// Example: a start of 1000 ms and an end of 3500 ms gives 2.5 s.
		duration = (endTime - startTime) / 1000.0F;//总共花的时间,单位秒
		if (args.length == 1 && args[0] instanceof JSONArray) {
			try {
				JSONArray arr = (JSONArray) args[0];
				IpuCount.sendData(startTime, duration, arr.get(0).toString(), arr.get(1).toString(),
						1, null);
			} catch (Exception e) {
				// An array with fewer than two items, or a failing send, lands here and is only
				// logged, so the intercepted call is unaffected.
				Log.w(TAG, e.getMessage(), e);
			}
		}

	}

	@Override
	public void afterThrowAdvice(Method method, Object[] args, Exception e) {
		long startTime = startTimeMap.get(method.getName());
		endTime = System.currentTimeMillis();
		duration = (endTime - startTime) / 1000.0F;//总共花的时间,单位秒
		if (args.length == 1 && args[0] instanceof JSONArray) {
			try {
				JSONArray arr = (JSONArray) args[0];
				IpuCount.sendData(startTime, duration, arr.get(0).toString(), arr.get(1).toString(),
						0, e);
			} catch (Exception e1) {
				Log.w(TAG, e1.getMessage(), e1);
			}
		}
	}

	@Override
	public void afterAdvice(Method method, Object[] args) {
	}

}
