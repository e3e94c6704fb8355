package com.dralelor.beehive.orm.capi.annotation;

import java.util.Properties;

/**
 * The SQL dialects a storage group can be in.
 */
public enum DatabaseName
{
    /**
     * The production dialect, Oracle (or a database in its Oracle compatibility mode).
     */
    ORACLE,

    /**
     * The H2 dialect.
     */
    H2;

    /**
     * The default storage group.
     */
    public static final String DEFAULT_STORAGE_GROUP = "default";

    /**
     * Returns the dialect of a storage group, from the engine property
     * "dralelor.jdbc.[storageGroup.]database" (ORACLE or H2); ORACLE when it is not set.
     *
     * @param storageGroup the storage group name
     * @param engineProps the engine properties
     * @return the dialect of the storage group
     */
    public static DatabaseName getDatabaseNameForStorageGroup(String storageGroup, Properties engineProps)
    {
        // The default group, and a null group, skip the group-specific key and read only the
        // global one. A group-specific value takes precedence over the global one.
        String value = null;
        if (storageGroup != null && !DEFAULT_STORAGE_GROUP.equals(storageGroup))
        {
            value = engineProps.getProperty("dralelor.jdbc." + storageGroup + ".database");
        }
        if (value == null)
        {
            value = engineProps.getProperty("dralelor.jdbc.database");
        }
        // The value is trimmed and upper-cased, so " h2 " gives H2. Any name other than ORACLE or
        // H2 makes valueOf throw IllegalArgumentException.
        return value == null ? ORACLE : valueOf(value.trim().toUpperCase());
    }
}
