package com.ai.ipu.count.util;

/**
 * 统计常量
 */
public class IpuCountConstant {

    /** 读取缓存日志时的换行符，只有一个字符 */
    public static final String LINE_SEPARATOR = "\n";

}
