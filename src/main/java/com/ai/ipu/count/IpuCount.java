package com.ai.ipu.count;

import android.app.Application;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.util.Log;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.basic.thread.IpuThread;
import com.ai.ipu.count.broadercast.CountBroaderCastReceiver;
import com.ai.ipu.count.crash.IpuCrashHandler;
import com.ai.ipu.count.info.DeviceInfo;
import com.ai.ipu.count.info.IpuCountReport;
import com.ai.ipu.count.udp.UdpUtil;
import com.ai.ipu.count.util.CountServiceManager;
import com.ai.ipu.count.util.IpuCountConstant;
import com.ai.ipu.count.util.LocateInfoUtil;
import com.ai.ipu.count.util.MobileFileUtil;
import com.ai.ipu.count.util.SerialNumProducer;
import com.ai.ipu.count.util.StringUtil;
import com.ai.ipu.mobile.util.IpuMobileLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 
 *         ipu日志采集类，同时提供单次采集和批量采集接口
 */
public class IpuCount {

	/** 当前上下文 */
	private static Application context;

	/** 错误是否报警*/
	private static boolean loggingEnable;

	/** 日志tag*/
	private static String TAG = "IpuCount";

	/** 开启发送到queue中的线程池*/
	private static ExecutorService countThreadExecutor = Executors.newSingleThreadExecutor();
	
	/** 发送缓存日志的线程池*/
	private static ExecutorService countFileThreadExecutor = Executors.newSingleThreadExecutor();

	/** 缓存文件的读写锁*/
	private static final Object countFileLock = new Object();
	
	/** 是否需要定位*/
	private static boolean needLocation = true;

	private static IpuCount instance = null;

	IpuCount(Application context) {
		init(context);
	}

	/**
	 * Returns null if called with a null context before any instance exists; once built, later
	 * calls return the same instance and ignore their argument.
	 */
	public static IpuCount getInstance(Application context) {
		if (null == instance) {
			synchronized (IpuCount.class) {
				if (null == instance) {
					if (context != null) {
						instance = new IpuCount(context);
					}
				}
			}
		}
		return instance;
	}

	/**
	 * 初始化ipuCount
	 * 
	 * @param context
	 */
	public static void init(Application context) {
		// The context must be stored before checkState, which throws IllegalStateException when it
		// is null.
		IpuCount.context = context;
		checkState();
		IpuCrashHandler.getInstance().init(context);
		CountServiceManager.getServiceAddress();

		try {
			// 如果网络是连通状态，启动缓存日志发送
			if (DeviceInfo.getInstance().isNetworkConnected()) {
				// Cached logs are replayed at startup only when the network is up; otherwise the
				// receiver registered below triggers the replay later.
				sendAllCaches();
			}
		} catch (Exception e) {
			Log.w(TAG, e.getMessage(), e);
		}

		// 注册网络状态变化广播，网络连通时，执行缓存日志发送
		CountBroaderCastReceiver receiver = new CountBroaderCastReceiver(null);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Each call to init registers another receiver, so calling init more than once replays
		// caches once per registration.
		context.registerReceiver(receiver, filter);
	}

	/**
	 * 在后台线程中初始化并采集设备基本信息
	 * @param context
	 */
	public static void initWithBasicInfo(final Application context) {

		// Runs init and the startup device report off the calling thread, so the caller is not
		// blocked by cache reading or locating.
		new IpuThread("initWithBasicInfo"){
			@Override
			protected void execute() throws Exception {
				IpuCount.init(context);
				IpuCount.sendDevice("startAppInfo");
			}
		}.start();
	}

	/**
	 * 检查状态
	 */
	private static void checkState() {

		if (context == null) {
			throw new IllegalStateException("context has not been set");
		}

	}

	/**
	 * 用户行为
	 * @param operType
	 * @param operArgs
	 * @param operStatus
	 * @param operException
	 * @throws PackageManager.NameNotFoundException
	 */
	public static void sendOper(String operType, String operArgs,
			int operStatus, Exception operException) throws PackageManager.NameNotFoundException {

		send(IpuCountReport.getOperInfo(operType, operArgs, operStatus, operException),
				IpuCountReport.ReportType.getReportFileName(IpuCountReport.ReportType.OPER));
	}

	/**
	 * 手机移动设备定位
	 * @param method
	 */
	public static void sendDevice(String method){

		//如果需要定位，则调用定位
		if(needLocation){
			// With location on, the device report is expected to be sent by the locate path rather
			// than here.
			LocateInfoUtil.getInstance().locate(method);
		}else{//否则不定位
			sendDeviceSkipLocation(method);
		}
	}
	
	/**
	 * 手机移动设备信息，未定位
	 * @param method
	 */
	public static void sendDeviceSkipLocation(String method){
		try {
			send(IpuCountReport.getGeneralInfo(method),
					IpuCountReport.ReportType.getReportFileName(IpuCountReport.ReportType.DEVICE));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 组件（插件）
	 * @param createtime
	 * @param exectime
	 * @param pluginUrl
	 * @param status
	 * @param e
	 * @throws PackageManager.NameNotFoundException
	 */
	public static void sendPlugin(long createtime, float exectime,
			String pluginUrl, int status, Exception e) throws PackageManager.NameNotFoundException {

		send(IpuCountReport.getPluginInfo(createtime, exectime, pluginUrl,status, e),
				IpuCountReport.ReportType.getReportFileName(IpuCountReport.ReportType.PLUGIN));
	}

	/**
	 * 接口数据请求
	 * @param createtime
	 * @param exectime
	 * @param dataurl
	 * @param arg
	 * @param status
	 * @param e
	 * @throws PackageManager.NameNotFoundException
	 */
	public static void sendData(long createtime, float exectime,
			String dataurl, String arg, int status, Exception e) throws PackageManager.NameNotFoundException {
		try {
			// Payload arguments are trimmed by StringUtil.getLimitParams before reporting; if
			// encoding fails, the untrimmed value is sent.
			arg = StringUtil.getLimitParams(arg, 3.0F, 2.5F);
		} catch (UnsupportedEncodingException e1) {
			IpuMobileLog.e(TAG,e1.toString());
		}
		send(IpuCountReport.gettDataRequestInfo(createtime, exectime, dataurl, arg, status,
							e), IpuCountReport.ReportType.getReportFileName(IpuCountReport.ReportType.DATA));
	}

	/**
	 * 页面数据
	 * @param createtime
	 * @param exectime
	 * @param pageUrl
	 * @param param
	 * @param backfrom
	 * @param status
	 * @param e
	 * @throws PackageManager.NameNotFoundException
	 */
	public static void sendPage(long createtime, float exectime, String pageUrl,
			String param, String backfrom, int status, Exception e) throws PackageManager.NameNotFoundException {

		try {
			param = StringUtil.getLimitParams(param, 3.0F, 2.5F);
		} catch (UnsupportedEncodingException e1) {
			IpuMobileLog.e(TAG,e1.toString());
		}

		send(IpuCountReport.getPageInfo(createtime, exectime, pageUrl,param, backfrom, status, 
							e), IpuCountReport.ReportType.getReportFileName(IpuCountReport.ReportType.PAGE));
	}

	/**
	 * 客户端崩溃
	 * @param throwable
	 * @param msg
	 * @throws PackageManager.NameNotFoundException
	 */
	public static void sendCrash(Throwable throwable, String msg) throws PackageManager.NameNotFoundException {

		try {
			msg = StringUtil.getLimitParams(msg, 3.0F, 2.5F);
		} catch (UnsupportedEncodingException e) {
			IpuMobileLog.e(TAG,e.toString());
		}

		send(IpuCountReport.getCrashInfo(throwable, msg),
				IpuCountReport.ReportType.getReportFileName(IpuCountReport.ReportType.CRASH));
	}

	/**
	 * 自定义日志
	 * @param msg
	 * @throws PackageManager.NameNotFoundException
	 */
	public static void sendDefine(String msg) throws PackageManager.NameNotFoundException {

		// Custom logs are dropped without notice when no service address is available.
		InetSocketAddress defineAddress = CountServiceManager.getServiceAddress();
		if (defineAddress != null) {
			send(defineAddress.getHostString(), defineAddress.getPort(),
					IpuCountReport.getCustomInfo(msg), IpuCountReport.ReportType.getReportFileName(IpuCountReport.ReportType.CUSTOM));
		}
	}

	/**
	 * 发送信息
	 * @param message
	 * @param filename
	 */
	private static void send(String message, String filename) {

		// With no service address, the message is neither sent nor cached.
		InetSocketAddress defaultAddress = CountServiceManager.getServiceAddress();
		if (defaultAddress != null) {
			send(defaultAddress.getHostString(), defaultAddress.getPort(), message, filename);
		}

	}

	/**
	 * 发送信息
	 * @param host
	 * @param port
	 * @param message
	 * @param filename
	 */
	private static void send(final String host, final int port,
			final String message, final String filename) {

		//使用线程池操作发送队列
		countThreadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					// 获取序列号
					SerialNumProducer.getInstance(context).getSerialNum();
					// 如果网络连接不通，保存到缓存文件
					boolean isconnect=DeviceInfo.getInstance().isNetworkConnected();
					if(isconnect){
						// Sending live also flushes every cache file, so earlier offline entries
						// go out on the next successful send.
						UdpUtil.send(host, port, message);
						//获取文件目录发送缓存
						sendAllCaches();
					}else{
						String countFilePath = MobileFileUtil.getInstance().getDirectionInSandbox("IpuCount" + File.separator + filename);
						File countFile=FileUtil.getFile(countFilePath);
						// Entries are appended with the "~~~" delimiter, which sendFromCountFile
						// splits on; a message containing "~~~" would be split into several
						// entries.
						// Appends wait for a replay of the file to finish, so the clear keeps them.
						synchronized (countFileLock) {
							FileUtil.writeFile(message + "~~~", countFile.getCanonicalPath(),true);
						}
					}

					// 记录序列号
					SerialNumProducer.getInstance(context).setData();
				} catch (Exception e) {
					// Failures are only logged; the message is not cached when the UDP send itself
					// fails.
					Log.e(TAG, "send日志发送失败..." + e.getMessage());
				}
			}
		});
	}

	/**
	 * 发送所有缓存日志，在启动时和网络连通时调用
	 */
	public static void sendAllCaches() throws Exception {
		// One cache file per report type; each file is read and sent on its own.
		String[] filenames = IpuCountReport.ReportType.getLogFiles();
		if (filenames != null && filenames.length > 0) {
			for (String fileName : filenames) {
					InetSocketAddress defineAddress = CountServiceManager.getServiceAddress();
					if (defineAddress != null) {
						sendFromCountFile(defineAddress.getHostString(), defineAddress.getPort(), fileName);
					}
			}
		}
	}

	/**
	 * 根据缓存的日志表发送缓存的日志
	 * @param host
	 * @param port
	 * @param filename
	 * @throws Exception
	 */
	private static void sendFromCountFile(final String host, final int port, String filename) throws Exception {

		String countFilePath = MobileFileUtil.getInstance()
				.getDirectionInSandbox("IpuCount" + File.separator + filename);
		final File countFile=FileUtil.getFile(countFilePath);
		//根据缓存文件中的日志条目使用线程池发送日志
		countFileThreadExecutor.execute(new Runnable() {

			@Override
			public void run() {

				// The file is read, sent and emptied in one step, under the lock that appends take,
				// so no entry is appended between the read and the clear, and a later replay reads
				// only what was cached after this one.
				synchronized (countFileLock) {
					BufferedReader buffIn = null;
					try{
						// A cache file that does not exist makes FileReader throw, and nothing is
						// sent from it.
						buffIn = new BufferedReader(new FileReader(countFile));
						final StringBuilder buff = new StringBuilder();
						String tmp;
						while ((tmp = buffIn.readLine()) != null) {
							buff.append(tmp).append(IpuCountConstant.LINE_SEPARATOR);
						}

						if (buff.length() > 0) {
							// Drops the trailing separator added after the last line.
							buff.setLength(buff.length() - 1);
						}

						if (!"".equals(buff.toString())) {
							String[] messages = buff.toString().split("~~~");
							for (String message : messages) {
								// Replayed entries get the send time appended after "###", e.g.
								// "msg###1700000000000".
								String _message = message + "###" + formatTime(currentTime());
								//发送消息
								UdpUtil.send(host, port, _message);
								// 防止接收端数据丢失，这里延时20毫秒
								Thread.sleep(20);
							}

							//发送完毕后，清空缓存
							FileUtil.writeFile("",countFile.getCanonicalPath());
						}
					}catch (Exception e){
						Log.w(TAG, e.getMessage(), e);
					} finally {
						if (buffIn != null) {
							try {
								buffIn.close();
							} catch (IOException e) {
								Log.w(TAG, e.getMessage(), e);
							}
						}
					}
				}

			}
		});
	}

	/**
	 * 获取当前context
	 * @return
	 */
	public static Application getContext() {
		return context;
	}

	/**
	 * 设置是否报警
	 * @param enable
	 */
	public static void setLoggingEnable(boolean enable) {
		loggingEnable = enable;
	}

	/**
	 * 获取是否报警
	 * @return
	 */
	public static boolean isLoggingEnable() {
		return loggingEnable;
	}

	/**
	 * 当前时间戳
	 * @return
	 */
	public static int currentTimestamp() {
		// Seconds since the epoch cast to int.
		return (int) (System.currentTimeMillis() / 1000);
	}

	/**
	 * 当前时间
	 * @return
	 */
	public static long currentTime() {
		return System.currentTimeMillis();
	}
	
	/**
	 * 时间格式化
	 * @param time
	 * @return
	 */
	public static String formatTime(long time) {
		// Returns the milliseconds as a decimal string with no date formatting.
		return time + "";
	}

}
