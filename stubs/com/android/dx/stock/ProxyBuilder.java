/*
 * Stand-in for dexmaker's ProxyBuilder: dexmaker writes dex, which the JVM that hosts Robolectric
 * can't load, so this makes the proxy subclass with ByteBuddy instead. Only the members that
 * IpuCount calls.
 */
package com.android.dx.stock;

import net.bytebuddy.ByteBuddy;
import net.bytebuddy.description.modifier.Visibility;
import net.bytebuddy.dynamic.loading.ClassLoadingStrategy;
import net.bytebuddy.implementation.InvocationHandlerAdapter;
import net.bytebuddy.matcher.ElementMatchers;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ProxyBuilder<T> {

    /** The field of a generated class that holds its handler. */
    private static final String FIELD_HANDLER = "$__handler";

    private final Class<T> baseClass;
    private ClassLoader parentClassLoader;
    private Class<?>[] constructorArgTypes = new Class<?>[0];
    private Object[] constructorArgValues = new Object[0];
    private InvocationHandler handler;

    private ProxyBuilder(Class<T> baseClass) {
        this.baseClass = baseClass;
        this.parentClassLoader = baseClass.getClassLoader();
    }

    public static <T> ProxyBuilder<T> forClass(Class<T> clazz) {
        return new ProxyBuilder<T>(clazz);
    }

    public ProxyBuilder<T> parentClassLoader(ClassLoader parent) {
        this.parentClassLoader = parent;
        return this;
    }

    public ProxyBuilder<T> constructorArgTypes(Class<?>... types) {
        this.constructorArgTypes = types;
        return this;
    }

    public ProxyBuilder<T> constructorArgValues(Object... values) {
        this.constructorArgValues = values;
        return this;
    }

    public ProxyBuilder<T> handler(InvocationHandler handler) {
        this.handler = handler;
        return this;
    }

    /**
     * Makes an instance of a generated subclass with the given constructor; every overridable
     * method of it goes to the handler.
     */
    public T build() throws Exception {
        // A new class is made on every call, whereas dexmaker caches one proxy class per base
        // class and class loader.
        Class<? extends T> proxyClass = new ByteBuddy()
                .subclass(baseClass)
                .defineField(FIELD_HANDLER, InvocationHandler.class, Visibility.PRIVATE)
                .method(ElementMatchers.any())
                .intercept(InvocationHandlerAdapter.toField(FIELD_HANDLER))
                .make()
                .load(parentClassLoader, ClassLoadingStrategy.Default.WRAPPER)
                .getLoaded();
        Constructor<? extends T> constructor = proxyClass.getDeclaredConstructor(constructorArgTypes);
        constructor.setAccessible(true);
        T instance = constructor.newInstance(constructorArgValues);
        setInvocationHandler(instance, handler);
        return instance;
    }

    /**
     * Runs the superclass's own method on the proxy; what it throws comes out wrapped in an
     * InvocationTargetException, as from a reflective call.
     */
    public static Object callSuper(Object proxy, Method method, Object... args) throws Throwable {
        Class<?> proxyClass = proxy.getClass();
        MethodHandle superMethod = MethodHandles.privateLookupIn(proxyClass, MethodHandles.lookup())
                .findSpecial(method.getDeclaringClass(), method.getName(),
                        MethodType.methodType(method.getReturnType(), method.getParameterTypes()), proxyClass)
                .bindTo(proxy);
        try {
            return superMethod.invokeWithArguments(args == null ? new Object[0] : args);
        } catch (Throwable t) {
            throw new InvocationTargetException(t);
        }
    }

    /**
     * Gives a new handler to an instance that this builder made.
     *
     * @throws IllegalArgumentException for any other instance
     */
    public static void setInvocationHandler(Object instance, InvocationHandler handler) {
        try {
            Field field = instance.getClass().getDeclaredField(FIELD_HANDLER);
            field.setAccessible(true);
            field.set(instance, handler);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new IllegalArgumentException("Not a proxy instance: " + instance, e);
        }
    }
}
