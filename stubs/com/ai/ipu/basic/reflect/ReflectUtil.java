/*
 * Stand-in for the maker's reflection utility (com.ai.ipu.basic), which can't be had here.
 */
package com.ai.ipu.basic.reflect;

import java.lang.reflect.Constructor;

public class ReflectUtil {

    /**
     * Makes an object with the constructor of those parameter types; null arguments mean the
     * constructor without parameters.
     */
    public static <T> T newInstance(Class<T> clazz, Object[] args, Class<?>[] types) throws Exception {
        if (args == null || types == null) {
            return clazz.getConstructor().newInstance();
        }
        Constructor<T> constructor = clazz.getConstructor(types);
        return constructor.newInstance(args);
    }

    public static Object newInstance(String className, Object[] args, Class<?>[] types) throws Exception {
        return newInstance(Class.forName(className), args, types);
    }
}
