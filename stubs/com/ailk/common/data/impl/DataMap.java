/*
 * Stand-in for the maker's data map (com.ailk.common.data), which can't be had here.
 * JSON is read and written with the org.json that Android provides.
 */
package com.ailk.common.data.impl;

import com.ailk.common.data.IData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DataMap extends HashMap<String, Object> implements IData {

    private static final long serialVersionUID = 1L;

    public DataMap() {
    }

    /**
     * Reads a JSON object; nested objects become DataMaps, arrays lists.
     *
     * @throws IllegalArgumentException when the text is not a JSON object
     */
    public DataMap(String json) {
        try {
            putAll(new DataMap(new JSONObject(json)));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private DataMap(JSONObject object) throws JSONException {
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            put(key, fromJson(object.get(key)));
        }
    }

    private static Object fromJson(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return new DataMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public int getInt(String name) {
        return getInt(name, 0);
    }

    public int getInt(String name, int defaultValue) {
        Object value = get(name);
        return value == null ? defaultValue : (int) toLong(value);
    }

    public long getLong(String name) {
        Object value = get(name);
        return value == null ? 0L : toLong(value);
    }

    public IData getData(String name) {
        return (IData) get(name);
    }

    private static long toLong(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    /**
     * The map as JSON, which new DataMap(String) reads back.
     */
    @Override
    public String toString() {
        return new JSONObject(this).toString();
    }
}
