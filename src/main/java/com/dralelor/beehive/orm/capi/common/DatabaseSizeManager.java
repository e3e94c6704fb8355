package com.dralelor.beehive.orm.capi.common;

import com.dralelor.beehive.orm.internal.common.DatabaseSizeManagerImpl;

/**
 * Reports the size of the database.
 */
public interface DatabaseSizeManager
{
    /**
     * @return the current size, limit and usage of the database
     */
    DatabaseSizeManagerImpl.DatabaseStatus getStatus();
}
