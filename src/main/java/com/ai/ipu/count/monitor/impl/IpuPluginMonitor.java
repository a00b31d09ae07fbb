/*
 * Times intercepted methods and reports plugin calls. It sends the start time, the elapsed seconds
 * and the text of the first argument. The flag is 1 after a normal return, or 0 with the exception
 * after a throw. beforeAdvice stores a start time per method name for the after-callbacks;
 * afterAdvice does nothing.
 */
package com.ai.ipu.count.monitor.impl;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.ai.ipu.count.IpuCount;
import com.ai.ipu.count.monitor.AbstractIpuCountMonitor;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 插件监控类
 */
public class IpuPluginMonitor extends AbstractIpuCountMonitor {
	private long endTime;
	private float duration;
	private Map<String, Long> startTimeMap = new HashMap<String, Long>();

	public IpuPluginMonitor(Activity context) {
		super(context);
	}

	@Override
	public void beforeAdvice(Method method, Object[] args) {
		startTimeMap.put(method.getName(), System.currentTimeMillis());
	}

	@Override
	public void afterReturnAdvice(Method method, Object[] args) {
		long startTime = startTimeMap.get(method.getName()).longValue();
		endTime = System.currentTimeMillis();
		duration = (endTime - startTime) / 1000.0F;//总共花的时间,单位秒
		try {
			// Unlike the data and page monitors, nothing checks args here: an empty array throws,
			// and only NameNotFoundException is caught.
			IpuCount.sendPlugin(startTime, duration, args[0].toString(), 1, null);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void afterThrowAdvice(Method method, Object[] args, Exception e) {
		long startTime = startTimeMap.get(method.getName());
		endTime = System.currentTimeMillis();
		duration = (endTime - startTime) / 1000.0F;//总共花的时间,单位秒
		try {
			IpuCount.sendPlugin(startTime, duration, args[0].toString(), 0, e);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void afterAdvice(Method method, Object[] args) {

	}

}
