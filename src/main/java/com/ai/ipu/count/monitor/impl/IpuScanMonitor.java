/*
 * Prints a trace line at each callback and records nothing. beforeAdvice prints only when the sole
 * argument is a JSONArray; the other three callbacks print on every call.
 */
package com.ai.ipu.count.monitor.impl;

import android.app.Activity;

import com.ai.ipu.count.monitor.AbstractIpuCountMonitor;

import java.lang.reflect.Method;

import org.json.JSONArray;

public class IpuScanMonitor extends AbstractIpuCountMonitor {

	public IpuScanMonitor(Activity context) {
		super(context);
	}

	@Override
	public void beforeAdvice(Method method, Object[] args) {
		// The other callbacks lack this check, so they also print for calls that beforeAdvice
		// skipped.
		if (args.length == 1 && args[0] instanceof JSONArray) {
			System.out.println("IpuScanMonitor beforeAdvice()");
		}
	}

	@Override
	public void afterReturnAdvice(Method method, Object[] args) {
		System.out.println("IpuScanMonitor afterReturnAdvice()");
	}

	@Override
	public void afterThrowAdvice(Method method, Object[] args, Exception e) {
		System.out.println("IpuScanMonitor afterThrowAdvice()");
	}

	@Override
	public void afterAdvice(Method method, Object[] args) {
		System.out.println("IpuScanMonitor afterAdvice()");
	}

}
