/*
 * Defines the callbacks a counting proxy makes around each intercepted method: before the call,
 * after a normal return, after an exception, and at the end in every case. The proxy finds these
 * callbacks by reflection using the name constants below, so each constant must match its method
 * name exactly.
 */
package com.ai.ipu.count.monitor;

import java.lang.reflect.Method;

public interface IIpuCountMonitor {
	final String BEFORE_ADVICE = "beforeAdvice";
	final String AFTER_RETURN_ADVICE = "afterReturnAdvice";
	final String AFTER_THROW_ADVICE = "afterThrowAdvice";
	final String AFTER_ADVICE = "afterAdvice";
	
	void beforeAdvice(Method method, Object[] args);  //调用之前
	
	void afterReturnAdvice(Method method, Object[] args);//完成后
	
	void afterThrowAdvice(Method method, Object[] args, Exception e);//异常后
	
	void afterAdvice(Method method, Object[] args);    //无论成功或者失败都被调用
}
