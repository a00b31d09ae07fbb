/*
 * Base class for the count monitors; it keeps the Activity each monitor is built with.
 */
package com.ai.ipu.count.monitor;

import android.app.Activity;

public abstract class AbstractIpuCountMonitor implements IIpuCountMonitor {
	protected Activity context;
	
	public AbstractIpuCountMonitor(Activity context) {
		this.context = context;
	}
}
