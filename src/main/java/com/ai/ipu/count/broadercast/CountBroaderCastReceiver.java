/*
 * Reacts to connectivity broadcasts. When a change handler was supplied, each broadcast is passed
 * to that handler alone. Otherwise, once the active network reports connected, it asks IpuCount to
 * replay all cached log files.
 */
package com.ai.ipu.count.broadercast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.ai.ipu.count.IpuCount;

/**
 * 
 *         网络状态变化监听接收器
 *         包含网络变化事件监听接收和处理类
 */
public class CountBroaderCastReceiver extends BroadcastReceiver {

	private static final String TAG = CountBroaderCastReceiver.class
			.getName();
	private HanderNetConnChange handerNetConnChange;

	/**
	 * 构造函数
	 * @param handerNetConnChange
	 */
	public CountBroaderCastReceiver(HanderNetConnChange handerNetConnChange) {
		this.handerNetConnChange = handerNetConnChange;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The handler path returns before the network is checked, so a receiver built with a
		// handler never triggers the cache replay itself.
		if (null != handerNetConnChange) {
			handerNetConnChange.onNetConnChange();
			return;
		}
		// 获取到连接管理器对象——ConnectivityManager
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// 获取到网络状态信息类对象——NetworkInfo
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null active network means there is no connection, so the replay is skipped.
		if (info != null && info.isConnected()) {
			try {
				// This runs on the main thread; the cache files are read and sent on the executor.
				IpuCount.sendAllCaches();
				Log.i(TAG,"网络开了，连接成功，调用发送日志缓存");
			} catch (Exception e) {
				Log.e(TAG, "缓存日志发送失败"+e.getMessage());
			}
		}
	}

	/**
	 * 
	 *         网络变化事件监听接口
	 */
	interface HanderNetConnChange {

		/**
		 * 网络状态变化时触发
		 */
		void onNetConnChange();

	}
}
