/*
 * Stand-in for the maker's properties reader (com.ai.ipu.basic), which can't be had here.
 */
package com.ai.ipu.basic.file;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesHelper {
    private final Properties properties = new Properties();

    public PropertiesHelper(InputStream in) throws IOException {
        properties.load(in);
    }

    /**
     * @return the value, or null when the key is absent
     */
    public String getProperty(String key) {
        return properties.getProperty(key);
    }
}
