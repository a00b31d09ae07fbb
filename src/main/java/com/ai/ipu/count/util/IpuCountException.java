/*
 * Unchecked exception for the count code; the constructor that takes a config error code puts it
 * before the message with a colon, so code E1 and message bad give "E1:bad".
 */
package com.ai.ipu.count.util;

/**
 * 统计异常，非受检异常
 */
public class IpuCountException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public IpuCountException(Throwable cause) {
        super(cause);
    }

    public IpuCountException(String message, Throwable cause) {
        super(message, cause);
    }

    public IpuCountException(String message) {
        super(message);
    }

    /**
     * @param configErrorCode 配置的错误编码，放在信息之前
     */
    public IpuCountException(String message, String configErrorCode) {
        super(configErrorCode + ":" + message);
    }
}
