package com.dralelor.beehive.core.capi.staging;

/**
 * Staging entity for a file system directory, identified by its path.
 */
public interface StagingDirectory extends StagingEntity
{
    /**
     * Gets the value of the path.
     * @return The path
     */
    String getPath();

    /**
     * Sets the value of the path.
     * @param path The new path
     */
    void setPath(String path);
}
