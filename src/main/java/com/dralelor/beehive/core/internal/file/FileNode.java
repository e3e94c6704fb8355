package com.dralelor.beehive.core.internal.file;

import java.io.File;

/**
 * A regular file of the static file tree of a cartridge.
 */
public class FileNode extends Node
{
    /**
     * @param file the file
     */
    public FileNode(File file)
    {
        // Takes the file as given; existence is not checked here.
        super(file);
    }

    /**
     * @return the size of the file in bytes
     */
    public long getSize()
    {
        // File.length() returns 0 when the file does not exist or cannot be read.
        return file.length();
    }
}
