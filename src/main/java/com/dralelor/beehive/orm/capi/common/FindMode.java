package com.dralelor.beehive.orm.capi.common;

/**
 * Where a lookup by primary key looks for the object.
 */
public enum FindMode
{
    /**
     * The current context, then the shared cache, then the database.
     */
    CACHE_THEN_DATABASE,

    /**
     * The current context, then the database; the shared cache is bypassed.
     */
    DATABASE_ONLY,

    /**
     * The current context and the shared cache only; no database access.
     */
    CACHE_ONLY
}
