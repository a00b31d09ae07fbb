/*
 * Builds a lazily loaded map from class names to Delegate entries read from XML count
 * configuration. getCountConfigMap triggers init on its first call. init parses the optional
 * extension file and then the default file through loadConfig. Entries from the default file
 * overwrite extension entries that have the same class name. A failure anywhere in init leaves an
 * empty map in place, so later calls do not retry loading.
 */
package com.ai.ipu.count.config;

import android.util.Log;
import android.util.Xml;

import com.ai.ipu.count.proxy.Delegate;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 统计配置读取
 *         
 */
public class IpuCountConfig {

	/**日志TAG*/
	private static final String TAG = "IpuCountConfig";

	/** 默认配置文件名称*/
	private static String DEFAULT_CONFIG_FILE = "count-config.xml";

	/** 扩展配置文件路径*/
	private static String DEFINE_CONFIG_FILE = "assets/count-config.xml";

	private static String TAG_MONITOR = "monitor";

	private static String TAG_COUNT = "count";

	private static String TAG_METHOD = "method";

	private static String ATTR_CLASS = "class";

	/**配置数据的缓存*/
	private static Map<String, Delegate> countConfigMap = null;

	/**
	 * 加载配置文件，先加载扩展配置文件，再加载默认配置文件，同名类以后加载的默认配置为准
	 * @throws Exception
	 */
	private static void init() throws Exception {

		countConfigMap = new HashMap<String, Delegate>();

		InputStream inputStream = null;
		Map<String, Delegate> defineCountConfigMap = null;
		try {
			//加载扩展配置文件
			inputStream = IpuCountConfig.class.getClassLoader().getResourceAsStream(DEFINE_CONFIG_FILE);
			// Falls back to a file path relative to the working directory; the extension file is
			// optional, so when neither is there only the default configuration is loaded.
			File defineFile = new File(DEFINE_CONFIG_FILE);
			// Checking the classpath resource first means a local file is used only when no
			// resource of that name exists.
			if (inputStream == null && defineFile.exists()) {
				inputStream = new FileInputStream(defineFile);
			}
			if (inputStream != null) {
				defineCountConfigMap = loadConfig(inputStream);
			}
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}

		//合并扩展配置
		if (defineCountConfigMap != null) {
			// Extension entries go in first, so the putAll of the default map below replaces any
			// same-named class with the default definition.
			countConfigMap.putAll(defineCountConfigMap);
		}

		Map<String, Delegate> defaultCountConfigMap = null;
		try {
			inputStream = IpuCountConfig.class.getClassLoader().getResourceAsStream(DEFAULT_CONFIG_FILE);
			// Unlike the extension file, the default file is required. If neither the classpath
			// resource nor the relative file exists, FileInputStream throws, and getCountConfigMap
			// falls back to an empty map.
			inputStream = inputStream != null ? inputStream : new FileInputStream(new File(DEFAULT_CONFIG_FILE));
			defaultCountConfigMap = loadConfig(inputStream);
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}

		// 加载默认配置
		if (defaultCountConfigMap != null) {
			countConfigMap.putAll(defaultCountConfigMap);
		}
	}

	/**
	 * 读取配置，解析XML
	 * @param inputStream
	 * @return
	 * @throws Exception
	 */
	private static Map<String, Delegate> loadConfig(InputStream inputStream) throws Exception {

		XmlPullParser xmlPullParser = Xml.newPullParser();
		Map<String, Delegate> countConfigMap = null;
		xmlPullParser.setInput(inputStream, "UTF-8");
		int eventType = xmlPullParser.getEventType();
		Delegate currentDelegateProxy = null;
		String currentMonitor = null;

		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				// The map is created on START_DOCUMENT, which is the event the parser reports
				// right after setInput.
				countConfigMap = new HashMap<String, Delegate>();
				break;
			case XmlPullParser.START_TAG:
				String tagName = xmlPullParser.getName();
				if (TAG_MONITOR.equals(tagName)) {

					currentMonitor = xmlPullParser.getAttributeValue(null, ATTR_CLASS);

				} else if (TAG_COUNT.equals(tagName)) {

					String className = xmlPullParser.getAttributeValue(null, ATTR_CLASS);
					// Duplicates are found only among entries already stored from this same file,
					// so a class that appears in both the extension and default files is not an
					// error here.
					if (countConfigMap.get(className) == null) {//如果不存在添加

						currentDelegateProxy = new Delegate(className, currentMonitor);

					} else {//如果已经存在扔出异常给用户提示

						throw new XmlPullParserException("Can't define multiple class : \"" + className + "\" in " + DEFAULT_CONFIG_FILE);
					}

				} else if (TAG_METHOD.equals(tagName)) {
					// 设置method配置
					if (currentDelegateProxy != null) {
						// Moves to the event after the method start tag and uses its text as the
						// method name. Method tags outside a count element are ignored because no
						// delegate is current.
						xmlPullParser.next();
						String methodName = xmlPullParser.getText();
						currentDelegateProxy.addMethod(methodName);
					}
				}
				break;
			case XmlPullParser.END_TAG:
				String endTag = xmlPullParser.getName();
				if (TAG_MONITOR.equals(endTag) && currentMonitor != null) {
					currentMonitor = null;
				} else if (TAG_COUNT.equals(endTag) && currentDelegateProxy != null) {
					// A Delegate is stored only when its count element closes, after all of its
					// method names have been added.
					countConfigMap.put(currentDelegateProxy.getClassName(), currentDelegateProxy);
					currentDelegateProxy = null;
				}
				break;
			}
			eventType = xmlPullParser.next();
		}
		return countConfigMap;
	}

	/**
	 * 获取定义或者读取的覆盖map
	 * @return
	 */
	public static Map<String, Delegate> getCountConfigMap() {

		// Loading happens only on the first call; every later call returns the same map.
		if (countConfigMap == null) {
			try {
				init();
			} catch (Exception e) {
				Log.w(TAG,e.getMessage(),e);
				countConfigMap = new HashMap<String, Delegate>();
			}
		}
		return countConfigMap;
	}

}
