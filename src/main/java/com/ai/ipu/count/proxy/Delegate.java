/*
 * Holds one proxied class name, the name of its aspect class, and the method names to watch;
 * methods grows in call order, keeps duplicates, and getMethods returns the live list.
 */
package com.ai.ipu.count.proxy;

import java.util.ArrayList;

/**
 * count-config.xml中的一个count配置：被代理的类、切面类和需要统计的方法
 */
public class Delegate {
	private String className;
	private String aspectName;
	private ArrayList<String> methods = new ArrayList<String>();

	public Delegate(String className, String aspectName) {
		this.className = className;
		this.aspectName = aspectName;
	}

	public void addMethod(String methodName) {
		methods.add(methodName);
	}

	public String getClassName() {
		return className;
	}

	public String getAspectName() {
		return aspectName;
	}

	public ArrayList<String> getMethods() {
		return methods;
	}
}
