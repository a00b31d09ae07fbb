/*
 * Installs a process-wide handler for uncaught exceptions that shows a long toast with the error,
 * reports the crash through IpuCount.sendCrash and then ends the process. init must run once with
 * a context before any crash, because it saves the previous default handler and the context the
 * toast uses. On a crash, uncaughtException calls handleException, which logs the error and starts
 * a helper thread for the toast and the report, then waits three seconds and kills the process.
 */
package com.ai.ipu.count.crash;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.ai.ipu.count.IpuCount;

import java.io.PrintWriter;
import java.io.StringWriter;

public class IpuCrashHandler implements Thread.UncaughtExceptionHandler {
    protected final String TAG = this.getClass().getSimpleName();
    /**
     * Created eagerly when the class loads, so getInstance always returns the same handler.
     */
    private static IpuCrashHandler mInstance = new IpuCrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    private IpuCrashHandler() {
    }

    public static IpuCrashHandler getInstance() {
        return mInstance;
    }

    public void init(Context context) {
        mContext = context;
        // The previous handler is kept so a crash that handleException declines can still be
        // passed on to it.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        if (IpuCount.isLoggingEnable()) {
            Log.d(TAG, "CrashHandler had benn initialized");
        }
    }

    @SuppressWarnings("static-access")
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException returns false only for a null throwable, so delegation happens only then
        // and only if a previous handler existed; every other case takes the else branch.
        if (!handleException(ex) && mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            // Sleep to give Toast a chance to display
            try {
                // Gives the helper thread started by handleException about 3000 ms to show the
                // toast and send the report before the process is killed.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                // Ignore
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
        // Reached only when the previous handler returns, because the else branch ends the
        // process.
        try {
            // 退出前，处理异常，将异常信息传送到服务器，记录到log
            IpuCount.sendCrash(ex, "crashInfo");
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, e.getMessage(), e);
        }
    }

    private boolean handleException(final Throwable ex) {
        if (ex == null) {
            return false;
        }
        Log.w(TAG, ex.getMessage(), ex);
        new Thread() {
            @Override
            public void run() {
                // Toast needs a Looper on the calling thread; Looper.loop below then keeps this
                // thread handling messages so the toast can appear.
                Looper.prepare();
                Toast.makeText(mContext, "应用发生错误:" + ex.toString(), Toast.LENGTH_LONG).show();
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                ex.printStackTrace(pw);
                try {
                    IpuCount.sendCrash(ex, sw.toString());
                } catch (PackageManager.NameNotFoundException e) {
                    Log.w(TAG, e.getMessage(), e);
                }
                Looper.loop();
            }
        }.start();
        return true;
    }

}
