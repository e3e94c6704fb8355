package com.dralelor.beehive.core.internal.file;

import java.io.File;

/**
 * A file or directory of the static file tree of a cartridge.
 */
public abstract class Node
{
    /** the file of this node */
    protected final File file;

    /**
     * @param file the file of this node
     */
    protected Node(File file)
    {
        this.file = file;
    }

    /**
     * @return the name of the file or directory
     */
    public String getName()
    {
        return file.getName();
    }

    /**
     * @return the time of the last modification in milliseconds since the epoch
     */
    public long lastModified()
    {
        // File.lastModified() returns 0 when the file does not exist or an I/O error occurs.
        return file.lastModified();
    }

    @Override
    public String toString()
    {
        // The path is shown exactly as it was given to the constructor, whether relative or
        // absolute.
        return file.getPath();
    }
}
