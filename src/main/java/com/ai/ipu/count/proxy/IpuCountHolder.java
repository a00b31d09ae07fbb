/*
 * Hands out counting proxies from IpuCountFactroy and can cache one per class so later requests
 * reuse it. The cached path does a double-checked lookup on a ConcurrentHashMap, so concurrent
 * first requests build only one proxy per key. The two-argument and three-argument overloads pass
 * no aspect arguments and never cache.
 */
package com.ai.ipu.count.proxy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IpuCountHolder {
	/**
	 * Holds the cached proxies; the instance overload keys them by the runtime class's binary
	 * name, and the class overload by the canonical name.
	 */
	private static Map<String, Object> countInstances = new ConcurrentHashMap<String, Object>();

	/**
	 * 获取代理对象
	 * @param countInstance 被代理的对象
	 * @param countClass 被代理的类
	 * @param aspectArgs 切面类的构造参数
	 * @param aspectClasses 切面类的构造参数类型
	 * @param isCache 是否需要缓存
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unused")
	public static Object getCountInstance(Object countInstance, Class<?> countClass, Object[] aspectArgs,
			Class<?>[] aspectClasses, boolean isCache) throws Exception {
		Object object = null;
		if (!isCache) {
			object = IpuCountFactroy.createGenerateProxy(countInstance, countClass, aspectArgs, aspectClasses);
		} else {
			// Once a proxy is cached, it is returned for any later instance of the same class, and
			// the new countInstance and aspect arguments are ignored.
			object = countInstances.get(countInstance.getClass().getName());
			if (object == null) {
				synchronized (countInstances) {
					// Checked again under the lock because another thread may have stored a proxy
					// between the first read and taking the lock.
					object = countInstances.get(countInstance.getClass().getName());
					if (object == null) {
						//把原对象传递到代理对象中
						object = IpuCountFactroy.createGenerateProxy(countInstance, countClass, aspectArgs,
								aspectClasses);
						countInstances.put(countInstance.getClass().getName(), object);
					}
				}
			}
		}
		return object;
	}

	public static Object getCountInstance(Object countInstance, Class<?> countClass) throws Exception {
		return getCountInstance(countInstance, countClass, null, null, false);
	}

	public static Object getCountInstance(Class<?> countClass, Object[] countArgs, Class<?>[] countClasses,
			Object[] aspectArgs, Class<?>[] aspectClasses, boolean isCache) throws Exception {
		Object object = null;
		if (!isCache) {
			object = IpuCountFactroy.createGenerateProxy(countClass, countArgs, countClasses, aspectArgs, aspectClasses);
		} else {
			// Keyed on countClass rather than on an instance, so countArgs take effect only on the
			// call that fills the cache.
			object = countInstances.get(countClass.getCanonicalName());
			if (object == null) {
				synchronized (countInstances) {
					object = countInstances.get(countClass.getCanonicalName());
					if (object == null) {
						object = IpuCountFactroy.createGenerateProxy(countClass, countArgs, countClasses, aspectArgs,
								aspectClasses);
						countInstances.put(countClass.getCanonicalName(), object);
					}
				}
			}
		}
		return object;
	}

	public static Object getCountInstance(Class<?> countClass, Object[] countArgs, Class<?>[] countClasses)
			throws Exception {
		return getCountInstance(countClass, countArgs, countClasses, null, null, false);
	}
}
