/*
 * Times intercepted methods and reports page visits. When the only argument is a JSONArray, it
 * sends the start time, the elapsed seconds, the array's first two items and the page from the
 * previous report. After each successful report, item 0 becomes the previous page for the next
 * one, so the page chain follows the order in which calls reach this instance. beforeAdvice must
 * run first to store the start time; afterAdvice does nothing.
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

/**
 * 页面流量 
 */
public class IpuPageMonitor extends AbstractIpuCountMonitor {
	private long endTime;
	private float duration;
	/**
	 * Holds item 0 of the last array that was sent. It stays null until the first report, so the
	 * first page goes out with no previous page. Example: reports for ["A", …] and then ["B", …]
	 * send null and then "A".
	 */
	private String lastPage;
	private Map<String, Long> startTimeMap = new HashMap<String, Long>();
	private final static String TAG = "IpuPageMonitor";

	public IpuPageMonitor(Activity context) {
		super(context);
	}

	@Override
	public void beforeAdvice(Method method, Object[] args) {
		startTimeMap.put(method.getName(), System.currentTimeMillis());
	}

	@Override
	public void afterReturnAdvice(Method method, Object[] args) {
		// Throws if beforeAdvice has not stored a start time under this method name.
		long startTime = startTimeMap.get(method.getName()).longValue();
		endTime = System.currentTimeMillis();
		duration = (endTime - startTime) / 1000.0F;//总共花的时间,单位秒
		
		if (args.length == 1 && args[0] instanceof JSONArray) {
			try {
				JSONArray arr = (JSONArray) args[0];
				IpuCount.sendPage(startTime, duration, arr.get(0).toString(), arr.get(1).toString(), lastPage,
						1,null);
				// Updated only after sendPage returns, so a failed send leaves the previous page
				// unchanged.
				lastPage = arr.get(0).toString();
			} catch (Exception e) {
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
				IpuCount.sendPage(startTime, duration, arr.get(0).toString(), arr.get(1).toString(), lastPage,
						0,e);
				lastPage = arr.get(0).toString();
			} catch (Exception e1) {
				Log.w(TAG, e1.getMessage(), e1);
			}
		}
		
	}

	@Override
	public void afterAdvice(Method method, Object[] args) {
	}

}
