/*
 * Invokes public methods by name and parameter types through reflection: static ones by class
 * name, instance ones on an object's runtime class. Every failure is passed up unchecked.
 */
package com.peldera.stgm.utils;

import java.lang.reflect.Method;

class Reflection {

    static Object invokeStatic(String className, String methodName, Class[] argsTypes, Object... args) {
        try {
            // A null target is what Method.invoke expects for a static method.
            return invokeMethod(Class.forName(className), methodName, null, argsTypes, args);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    static Object invokeInstance(Object instance, String methodName, Class[] argsTypes, Object... args) {
        return invokeMethod(instance.getClass(), methodName, instance, argsTypes, args);
    }

    private static Object invokeMethod(Class clazz, String methodName, Object object, Class[] argsTypes, Object... args) {
        try {
            // getMethod finds only public methods, inherited ones included; an exception thrown by
            // the invoked method arrives wrapped in InvocationTargetException and is rethrown in
            // that wrapper.
            Method method = clazz.getMethod(methodName, argsTypes);
            return method.invoke(object, args);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Throws any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        // The erased cast lets checked exceptions leave without a throws clause, and the
        // RuntimeException return type lets callers write throw rethrow(e).
        throw (T) e;
    }
}
