/*
 * Static helpers that always throw an IpuCountException built from a cause, a message or a config
 * error code, plus a walk to the deepest cause of an exception chain.
 */
package com.ai.ipu.count.util;

public class IpuCountUtility {

    public static void error(Throwable t) {
        // An IpuCountException is rethrown as it is, so it is never wrapped twice.
        if (t instanceof IpuCountException) {
            throw ((IpuCountException) t);
        }
        throw new IpuCountException(t);
    }

    public static void error(String message, Throwable t) {
        throw new IpuCountException(message, t);
    }

    public static void error(String message) {
        throw new IpuCountException(message);
    }

    public static void error(String message, String configErrorCode) {
        throw new IpuCountException(message, configErrorCode);
    }

    /**
     * 找到最底层的exception
     *
     * @param t
     * @return
     */
    public static Throwable getBottomException(Throwable t) {
        if (t == null) {
            return null;
        }
        // Follows getCause until it returns null; for A caused by B caused by C, the result is C.
        while (true) {
            if (t.getCause() != null) {
                t = t.getCause();
            } else {
                break;
            }
        }
        return t;
    }
}
