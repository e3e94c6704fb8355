/*
 * Static file helpers for tests and cleanup: clearing a file, choosing an unused or emptied file
 * in a temp directory taken from local data, and reading a file into a string.
 */
package com.dralelor.beehive.core.internal.crypt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;

public abstract class FileUtils {

    /**
     * Does nothing for a null or missing file. When delete fails, opening a FileOutputStream
     * truncates the file to zero length, and the empty write adds nothing.
     */
    public static void deleteOrTruncateFile(File file) throws IOException {
        if (file != null && file.exists()) {
            boolean deleted = file.delete();
            if (!deleted) {
                //try truncate
                OutputStream os = new FileOutputStream(file);
                os.write(new byte[] {});
                os.close();
            }
        }
    }

    /**
     * With prefix "keys" and suffix "hist" it tries keys.hist, then keys-1.hist, keys-2.hist and
     * so on until one is free. A null suffix adds no dot.
     */
    public static File getNotExistingTestFile(String prefix, String suffix) {
        prefix = prefix==null? "" : prefix.trim();
        suffix = suffix==null? "" : "." + suffix.trim();
        File file = new File(getTmpDirectory(), prefix + suffix);
        int i = 1;
        while (file.exists()) {
            file = new File(getTmpDirectory(), prefix + "-" + i++ + suffix);
        }
        return file;
    }

    /**
     * Always returns the same path for a given name; any file already there is deleted or emptied
     * first.
     */
    public static File getNotExistingOrEmptyTestFile(String name) throws IOException {
        File file = new File(getTmpDirectory(), name);
        deleteOrTruncateFile(file);
        return file;
    }

    /**
     * Reads character by character with the platform default charset, and returns null rather than
     * throwing when the file is null or unreadable.
     */
    public static String getFileAsString(File file) throws IOException {
        if (file != null && file.canRead()) {
            InputStreamReader reader = new InputStreamReader(new FileInputStream(file));
            try {
                StringWriter writer = new StringWriter();
                int c = -1;
                while ((c = reader.read()) != -1) {
                    writer.write(c);
                }
                return writer.toString();
            } finally {
                reader.close();
            }
        }
        return null;
    }


    private static String getTmpDirectory() {
        // Fully qualified because this class has the same simple name.
        return com.dralelor.beehive.core.capi.file.FileUtils.getDirectoryFromLocalDataAsString("TEMP_DIR_ENTITY");
    }
}
