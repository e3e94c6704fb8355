/*
 * Extends Spring's ResourceUtils with a helper that reads a whole Resource into a String.
 */
package com.dralelor.migration.common;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.springframework.core.io.Resource;

public class ResourceUtils extends org.springframework.util.ResourceUtils {
    public static String toString(Resource r) throws IOException {
        // A missing resource yields null instead of an exception, so callers must check for null.
        if(! r.exists()) {
            return null;
        }
        InputStream is = r.getInputStream();

        try {
            return IOUtils.toString(is);
        } finally {
            // Closes the stream even when reading fails, and any error from closing is swallowed.
            IOUtils.closeQuietly(is);
        }
    }
}
