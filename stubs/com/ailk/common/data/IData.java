/*
 * Stand-in for the maker's data map interface (com.ailk.common.data), which can't be had here.
 */
package com.ailk.common.data;

import java.util.Map;

public interface IData extends Map<String, Object> {

    String getString(String name);

    int getInt(String name);

    int getInt(String name, int defaultValue);

    long getLong(String name);

    IData getData(String name);
}
