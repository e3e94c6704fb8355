/*
 * Wraps a File and caches its exists, canRead and lastModified answers for an interval read from
 * dralelor.fileHandleCheckInterval, which defaults to 10000 ms. Each getter calls checkCache,
 * which clears all three values once the interval has passed, and then refills only the value
 * asked for. hasBeenModified compares the cached timestamp with the one it last reported, so one
 * change is reported once.
 */
package com.dralelor.beehive.core.internal.file.cache;

import com.dralelor.beehive.core.internal.environment.ServerEnvironment;

import java.io.File;

/**
 * this class is a cache for File / file objects. 
 * it is intended that the actual File object may be recreated during execution.
 */
public class FileHandle 
{

  private static final int CHECK_INTERVAL = Integer.parseInt(ServerEnvironment.getInstance().getProperty("dralelor.fileHandleCheckInterval", "10000"));

  /**
   * Tri-state markers for the int flags; UNKNOWN also serves as -1 for the long timestamp fields.
   */
  private static final int UNKNOWN = -1;
  private static final int FALSE = 0;
  private static final int TRUE = 1;
  
  private File file = null;
  private int exists = UNKNOWN;
  private int canRead = UNKNOWN;
  private long lastModified = UNKNOWN;
  private long prevLastModified = UNKNOWN;
  private long prevCheck = -1;
  
  protected FileHandle()
  {
    setFile(null);
  }
  
  public FileHandle(File file)
  {
    setFile(file);
  }

  public boolean isSystemFile()
  {
    return false;
  }
  
  public void setFile(File file)
  {
    this.file = file;
    // Setting prevCheck to 0 makes the next getter clear the cache, because 0 plus the interval is
    // already in the past.
    this.prevCheck = 0;
    this.exists = UNKNOWN;
    this.canRead = UNKNOWN;
    this.lastModified = file != null ? file.lastModified() : 0;
    // Aligning the previous timestamp keeps a newly set file from being reported as modified.
    this.prevLastModified = this.lastModified;
  }
  
  public File toFile()
  {
    return this.file;
  }

  public boolean exists()
  {
    checkCache();
    if (this.exists == UNKNOWN)
    {
      this.exists = (this.file != null && this.file.exists()) ? TRUE : FALSE;
      if (this.exists == FALSE)
      {
        this.canRead = FALSE;
        this.lastModified = 0;
      }
    }
    return this.exists == TRUE;
  }

  public boolean canRead()
  {
    checkCache();
    if (this.canRead == UNKNOWN)
    {
      this.canRead = (this.file != null && this.file.canRead()) ? TRUE : FALSE;
    }
    return this.canRead == TRUE;
  }

  public long lastModified()
  {
    checkCache();
    if (this.lastModified == UNKNOWN)
    {
      this.lastModified = this.file != null ? this.file.lastModified() : 0;
      // File.lastModified returns 0 for a missing file, so a zero timestamp is taken to mean the
      // file does not exist.
      this.exists = this.lastModified == 0 ? FALSE : TRUE;
    }
    return this.lastModified;
  }
  
  public synchronized boolean hasBeenModified()
  {
    if (prevLastModified != lastModified())
    {
      prevLastModified = this.lastModified;
      return true;
    }
    return false;
  }

  private void checkCache()
  {
    long now = System.currentTimeMillis();
    if ((this.prevCheck + CHECK_INTERVAL) < now)
    {
      this.exists = UNKNOWN;
      this.canRead = UNKNOWN;
      this.lastModified = UNKNOWN;
      this.prevCheck = now;
    }
  }

}
