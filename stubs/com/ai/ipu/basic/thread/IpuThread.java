/*
 * Stand-in for the maker's thread base class (com.ai.ipu.basic), which can't be had here.
 */
package com.ai.ipu.basic.thread;

import android.util.Log;

public abstract class IpuThread extends Thread {

    public IpuThread(String name) {
        super(name);
    }

    @Override
    public void run() {
        try {
            execute();
        } catch (Exception e) {
            Log.e(getName(), "thread failed", e);
        }
    }

    protected abstract void execute() throws Exception;
}
