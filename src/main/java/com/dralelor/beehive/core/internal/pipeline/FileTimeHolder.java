package com.dralelor.beehive.core.internal.pipeline;

import java.io.File;

/**
 * This class is responsible for detecting changes to files
 */
class FileTimeHolder
{
    File file = null;
    long lastModified = 0;
    long lastCheck = 0;
    /**
     * Shared by all instances. The value is in milliseconds because it is added to
     * currentTimeMillis; 0 checks on every call.
     */
    static int interval = 0;

    public static void setCheckInterval( final int check )
    {
        interval = check;
    }

    FileTimeHolder( File file )
    {
        this.file = file;

        try
        {
            lastModified = file.lastModified();
            lastCheck = System.currentTimeMillis();
        }
        catch ( Exception e )
        {
            // lastModified can throw SecurityException
            lastModified = 0;
        }
    }

    public File getFile()
    {
        return file;
    }

    /**
     * Reports a change at most once per interval. lastModified is never updated, so after a change
     * every later check keeps returning true until a new holder is created.
     */
    public boolean isModified()
    {
        try
        {
            long now = System.currentTimeMillis();
            // For example, with interval 5000 and lastCheck 1000, a call at 4000 returns false
            // without touching the file, while a call at 7000 reads the file.
            if ( interval == 0 || ( lastCheck + interval ) < now )
            {
                lastCheck = now;
                return lastModified != file.lastModified();
            }
            else
            {
                return false;
            }
        }
        catch ( Exception e )
        {
            // for security reason lastModified can throw SecurityException
            // So if we cannot access file we assume it was modified
            return true;
        }
    }
}
