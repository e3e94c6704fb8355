package com.dralelor.beehive.core.internal.cache;

import java.io.Serializable;

/**
 * Cache Event.
 */
public class CacheEvent implements Serializable
{
    private static final long serialVersionUID = -6715970187716593142L;

    public static final String INIT_CACHE = "initCache";

    public static final String INIT_CACHE_CLASSIC = "initCacheClassic";

    /**
     * Name of the event kind, such as INIT_CACHE; compared by receivers to choose the action.
     */
    private String type;

    /**
     * Stays null unless a bean list constructor is used; the array is stored as given, so later
     * changes by the caller show through.
     */
    private String[] affectedEntityBeans = null;

    private boolean triggeredByStaging = false;

    /**
     * Event with no bean list and not triggered by staging.
     */
    public CacheEvent(String aType)
    {
        type = aType;
    }

    public CacheEvent(String aType, boolean staging)
    {
        type = aType;
        triggeredByStaging = staging;
    }

    public CacheEvent(String aType, String[] aBeanList)
    {
        type = aType;
        affectedEntityBeans = aBeanList;
    }

    /**
     * Bean list and staging flag together; a null list behaves like the single argument
     * constructor.
     */
    public CacheEvent(String aType, String[] aBeanList, boolean staging)
    {
        type = aType;
        affectedEntityBeans = aBeanList;
        triggeredByStaging = staging;
    }

    public String getType()
    {
        return type;
    }

    /**
     * Returns the persistent bean names affected by this event, or null if no
     * beans are listed.
     * @return names of affected persistent beans, if any, or null.
     */
    public String[] getAffectedEntityBeans()
    {
        return affectedEntityBeans;
    }

    /**
     * Returns if this event was triggered by staging.
     * @return if triggered by staging
     */
    public boolean isTriggeredByStaging()
    {
        return triggeredByStaging;
    }
}
