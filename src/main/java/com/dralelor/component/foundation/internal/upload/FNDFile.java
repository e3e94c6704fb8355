package com.dralelor.component.foundation.internal.upload;

import java.io.File;

/**
 * This class represents a file object which provides meta information about the file.
 */
public class FNDFile extends File {

    private static final long serialVersionUID = 1946412097L;

    /**
     * Returns a new instance of FNDFile which provides meta information about the specified file.
     * 
     * @param path
     *            the path of the file for which meta information will be provided.
     */
    public FNDFile(String path) {
        // No existence check is made here, so the path may not exist yet.
        super(path);
    }

    /**
     * Returns the length of the file this object has been instantiated with (meta information).
     * 
     * @return the file length.
     */
    public long getLength() {
        return length();
    }
}
