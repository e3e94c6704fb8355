package com.dralelor.beehive.core.internal.url.mapper;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds a case-sensitive and a case-insensitive map of URL mappings.
 * The exact match version is a HashMap that leads to an O(1) lookup by key.
 * The wildcard version is a sorted TreeMap that leads to an O(log(n)) lookup by key.
 */
public class URLMappingCache
{
    /**
     * Map type depends on the constructor flag. Callers that use floorKey cast these to TreeMap,
     * so wildcard caches must be created with true.
     */
    private final Map< String, URLMapping > caseSensitiveCache;
    private final Map< String, URLMapping > caseInsensitiveCache;

    /**
     * @param useTreeMap true if TreeMap, false if HashMap
     */
    public URLMappingCache( boolean useTreeMap )
    {
        // Exact-match caches use HashMap, and prefix and suffix caches need a sorted TreeMap.
        if ( useTreeMap )
        {
            this.caseSensitiveCache = new TreeMap<String, URLMapping> ();
            this.caseInsensitiveCache = new TreeMap<String, URLMapping> ();
        }
        else
        {
            this.caseSensitiveCache = new HashMap<String, URLMapping> ();
            this.caseInsensitiveCache = new HashMap<String, URLMapping> ();
        }
    }

    public Map< String, URLMapping > getCaseSensitiveMap()
    {
        return this.caseSensitiveCache;
    }

    public Map< String, URLMapping > getCaseInsensitiveMap()
    {
        return this.caseInsensitiveCache;
    }

    /**
     * Clears all maps.
     */
    public void clear()
    {
        this.caseSensitiveCache.clear();
        this.caseInsensitiveCache.clear();
    }
}
