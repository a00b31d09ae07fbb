/*
 * Stand-in for the maker's file utility (com.ai.ipu.basic), which can't be had here:
 * only the members that IpuCount calls, written from those callers.
 */
package com.ai.ipu.basic.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class FileUtil {

    /**
     * Makes the missing parent folders of the path; the file itself is not created.
     */
    public static File getFile(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return file;
    }

    /**
     * Writes the text in UTF-8, creating the file; appends when asked, else replaces the content.
     */
    public static void writeFile(String content, String path, boolean append) throws IOException {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(getFile(path), append),
                StandardCharsets.UTF_8)) {
            writer.write(content);
        }
    }

    public static void writeFile(String content, String path) throws IOException {
        writeFile(content, path, false);
    }

    /**
     * Joins the parts with the file separator.
     */
    public static String connectFilePath(String[] parts) {
        return String.join(File.separator, parts);
    }
}
