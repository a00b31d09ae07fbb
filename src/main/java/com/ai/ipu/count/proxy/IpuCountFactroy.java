/*
 * Builds counting proxies from IpuCountConfig. A class whose canonical name has a config entry
 * gets an instance of its configured aspect class and a handler limited to the configured method
 * names, sorted for binary search. One overload builds a new ProxyBuilder subclass instance with
 * the given constructor arguments; the other installs the handler on an object passed in. A class
 * with no entry gets a plain instance, or its own object back, so callers can use the result
 * either way.
 */
package com.ai.ipu.count.proxy;

import com.ai.ipu.basic.reflect.ReflectUtil;
import com.ai.ipu.count.config.IpuCountConfig;
import com.android.dx.stock.ProxyBuilder;

import java.lang.reflect.InvocationHandler;
import java.util.ArrayList;
import java.util.Arrays;

public class IpuCountFactroy {
	public static Object createGenerateProxy(Class<?> delegateClass, Object[] delegateArgs,
			Class<?>[] delegateClasses, Object[] aspectArgs, Class<?>[] aspectClasses) throws Exception {
		// Config entries are keyed by canonical name, so nested classes are looked up with dots,
		// not $.
		Delegate delegate = IpuCountConfig.getCountConfigMap().get(delegateClass.getCanonicalName());
		if (delegate == null) {
			return ReflectUtil.newInstance(delegateClass, delegateArgs, delegateClasses);
		}

		//创建Proxy对象 
		Object aspectInstance = getAspectInstance(delegate.getAspectName(), aspectArgs, aspectClasses);
		ArrayList<String> methodList = delegate.getMethods();
		// IpuCountDynaProxy matches names by binary search, so they are passed on sorted.
		String[] methods = methodList.toArray(new String[methodList.size()]);
		Arrays.sort(methods);
		IpuCountDynaProxy proxy = new IpuCountDynaProxy(aspectInstance, methods);
		return getDelegateInstance(delegateClass, delegateArgs, delegateClasses, proxy);
	}

	public static Object createGenerateProxy(Object delegateInstance, Class<?> delegateClass, Object[] aspectArgs,
			Class<?>[] aspectClasses) throws Exception {
		Delegate delegate = IpuCountConfig.getCountConfigMap().get(delegateClass.getCanonicalName());
		if (delegate == null)
			return delegateInstance;

		//创建Proxy对象
		Object aspectInstance = getAspectInstance(delegate.getAspectName(), aspectArgs, aspectClasses);
		//将其设置为该对象的调用处理器
		ArrayList<String> methodsList = delegate.getMethods();
		String[] methods = methodsList.toArray(new String[methodsList.size()]);
		Arrays.sort(methods);
		IpuCountDynaProxy proxy = new IpuCountDynaProxy(aspectInstance, methods);
		// Replaces the handler on delegateInstance in place, so the same object is returned rather
		// than a new one.
		ProxyBuilder.setInvocationHandler(delegateInstance, proxy);
		return delegateInstance;
	}

	/**
	 * 运用Proxy来获取被代理的对象
	 * @param delegateClass 被代理的类
	 * @param params
	 * @param classes
	 * @param handler
	 * @return
	 * @throws Exception
	 */
	private static Object getDelegateInstance(Class<?> delegateClass, Object[] params, Class<?>[] classes,
			InvocationHandler handler) throws Exception {
		// ProxyBuilder generates a subclass of delegateClass in that class's own loader and calls
		// the constructor matching classes with params, so the two arrays must line up with one
		// declared constructor.
		return ProxyBuilder.forClass(delegateClass).parentClassLoader(delegateClass.getClassLoader())
				.constructorArgTypes(classes).constructorArgValues(params).handler(handler).build();
	}

	/**
	 * 
	 * @param className 启动的类名
	 * @param aspectArgs 传到类中的参数
	 * @param aspectClasses 传到类中参数类型
	 * @return 返回该类的一个实例
	 * @throws Exception
	 */
	private static Object getAspectInstance(String className, Object[] aspectArgs, Class<?>[] aspectClasses)
			throws Exception {
		// className comes from the config entry, and aspectArgs with aspectClasses pick its
		// constructor; both are null when reached through the holder's shorter overloads.
		return ReflectUtil.newInstance(className, aspectArgs, aspectClasses);
	}
}
