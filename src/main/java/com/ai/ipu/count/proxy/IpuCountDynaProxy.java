/*
 * Invocation handler for ProxyBuilder-generated subclasses that wraps selected methods with a
 * monitor's callbacks. invoke first checks the method name against a sorted list, then calls the
 * monitor's beforeAdvice. Next it runs the superclass implementation through
 * ProxyBuilder.callSuper, then afterReturnAdvice, or afterThrowAdvice on failure, and afterAdvice
 * in every case. The monitor is reached by reflection, so any object whose methods have the
 * IIpuCountMonitor names and parameter types will work. Unlisted methods, or a null monitor, go
 * straight to the superclass.
 */
package com.ai.ipu.count.proxy;

import android.util.Log;

import com.ai.ipu.count.IpuCount;
import com.ai.ipu.count.monitor.IIpuCountMonitor;
import com.android.dx.stock.ProxyBuilder;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class IpuCountDynaProxy implements InvocationHandler {
	protected final String TAG = this.getClass().getSimpleName();

	private Object mAdvice;                      //增强处理对象
	private String[] mMethodName;                //需要加强的方法
	private Object mDelegate;                    //代理对象
	/**
	 * Shared by every handler and keyed by class name plus callback name; for example, class
	 * com.example.Mon and beforeAdvice give the key "com.example.MonbeforeAdvice".
	 */
	private static Map<String, Method> cacheMethods = new HashMap<String, Method>(3);

	public IpuCountDynaProxy(Object advice, String[] methodName) {
		this.mAdvice = advice;
		this.mMethodName = methodName;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		// Must be set before filterMethod runs, because its error log reads the proxy's class from
		// this field.
		mDelegate = proxy;
		boolean isExecuteMethod = filterMethod(method);
		Object result = null;
		Class<? extends Object> clazz = null;
		if (mAdvice != null) {
			clazz = mAdvice.getClass();
		}
		try {
			//before advice
			if (clazz != null && isExecuteMethod) {
				Method beforeAdvice = getMethod(clazz, IIpuCountMonitor.BEFORE_ADVICE, Method.class, Object[].class);
				beforeAdvice.invoke(mAdvice, method, args);
			}

			//原有的方法
			result = ProxyBuilder.callSuper(proxy, method, args);

			//after return advice
			if (clazz != null && isExecuteMethod) {
				Method afterReturnAdvice = getMethod(clazz, IIpuCountMonitor.AFTER_RETURN_ADVICE, Method.class,
						Object[].class);
				try {
					afterReturnAdvice.invoke(mAdvice, method, args);
				} catch (Exception e) {
					// 原方法已成功返回，增强处理出错不改变调用结果
					Log.w(TAG, e.getMessage(), e);
				}
			}

		} catch (Exception e) {
			//after throw advice
			Throwable throwable = e;
			// Reflective calls wrap failures in InvocationTargetException, so the cause is what
			// the method or callback actually threw; that cause is what the monitor sees and what
			// gets rethrown. A failure in beforeAdvice also ends up here, so afterThrowAdvice then
			// runs even though the original method never did.
			if (e.getCause() != null) { 
				throwable = e.getCause();
			}
			if (clazz != null && isExecuteMethod) {
				Method afterThrowAdvice = getMethod(clazz, IIpuCountMonitor.AFTER_THROW_ADVICE, Method.class,
						Object[].class, Exception.class);
				afterThrowAdvice.invoke(mAdvice, method, args, throwable);
			}
			throw throwable;
		} finally {
			//after advice
			if (clazz != null && isExecuteMethod) {
				Method afterAdvice = getMethod(clazz, IIpuCountMonitor.AFTER_ADVICE, Method.class, Object[].class);
				// Runs after success and after failure alike, including when afterThrowAdvice
				// itself threw.
				afterAdvice.invoke(mAdvice, method, args);
			}
		}
		return result;
	}

	/**
	 * 二分查找字符串
	 * @param method
	 * @return
	 */
	private boolean filterMethod(Method method) {
		// An empty or missing list turns off every callback for this proxy, and when logging is on
		// it logs this on each call.
		if (mMethodName == null || mMethodName.length == 0) {
			if (IpuCount.isLoggingEnable())
				Log.e(TAG,
						"Can't find the method of \"" + method.getName() + "\" in class >> "
								+ mDelegate.getClass().getCanonicalName() + " ,please check your configuration in count-config.xml.");
			return false;
		}
		// binarySearch needs mMethodName sorted ascending, which IpuCountFactroy does before
		// building the handler; a non-negative index means the name is listed.
		String currMethod = method.getName();
		//运用二分查找
		int exist = Arrays.binarySearch(mMethodName, currMethod);
		return (exist >= 0);
	}

	/**
	 * 获取方法，可以向上查找
	 * @param clazz 
	 * @param methodName
	 * @param parameterTypes
	 * @return
	 */
	private Method getMethod(Class<? extends Object> clazz, String methodName, Class<?>... parameterTypes) {
		// Looks the callback up on clazz and then walks up the superclasses. A method found on a
		// parent is also cached under the child's key, so the next lookup for that class skips the
		// walk. Returns null when no class in the chain declares the method.
		String key = clazz.getCanonicalName() + methodName;
		Method method = cacheMethods.get(key);
		if (method == null) {
			try {
				method = clazz.getDeclaredMethod(methodName, parameterTypes);
			} catch (NoSuchMethodException e) {
				if (clazz.getSuperclass() == null) {
					return null;
				} else {
					method = getMethod(clazz.getSuperclass(), methodName, parameterTypes);
				}
			}
			cacheMethods.put(key, method);
		}
		return method;
	}

}
