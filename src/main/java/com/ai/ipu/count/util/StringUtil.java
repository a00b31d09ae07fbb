/*
 * Caps a string's UTF-8 size: a string longer than a limit given in kilobytes is cut to a smaller
 * byte budget, dropping a character that the cut would split.
 */
package com.ai.ipu.count.util;

import java.io.UnsupportedEncodingException;

/**
 * 设置长度工具类
 */
public class StringUtil {

    /**
     * Both sizes are in units of 1024 bytes: with limit 2 and sub 1.5, a 2,000-byte string stays
     * as it is, while a 3,000-byte string is cut to at most 1,536 bytes.
     */
    public static String getLimitParams(String params, float limitCount, float subCount)
            throws UnsupportedEncodingException {
        int byteLength = params.getBytes("UTF-8").length;
        if (byteLength > limitCount * 1024) {
            params = subStr(params, (int) (subCount * 1024), "UTF-8");
        }

        return params;
    }

    /**
     * @param str      截取的字符串
     * @param len      要截取的位数-字节
     * @param charType 字符集
     * @return
     * @throws UnsupportedEncodingException
     * @function:根据字节长度截取字符串
     */
    public static String subStr(String str, int len, String charType) throws UnsupportedEncodingException {
        String newStr = null;
        // 定义一个新字节数组
        byte[] newBytes = new byte[len];
        byte[] ttlBytes = str.getBytes(charType);
        System.arraycopy(ttlBytes, 0, newBytes, 0, len);
        newStr = new String(newBytes, charType);

        // 截断位置可能落在多字节字符中间，所以需要判断
        int newStrLen = newStr.length();
        // A cut inside a multibyte character decodes to a replacement character, making the
        // decoded text one character too long: "aé" (3 bytes) cut at 2 decodes to "a" plus a
        // replacement, the prefix "aé" needs 3 bytes, which is more than 2, so "a" is returned.
        if (str.substring(0, newStrLen).getBytes(charType).length > len) {
            newStr = str.substring(0, newStrLen - 1);
        }
        return newStr;
    }

}
