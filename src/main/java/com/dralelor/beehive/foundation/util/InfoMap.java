package com.dralelor.beehive.foundation.util;

import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * A map of diagnostic information, from names to {@link InfoEntry}s, in one of two orders: with
 * order 0 the entries are sorted by name, with order 1 they keep the order they were put in.
 */
public class InfoMap extends AbstractMap<String, InfoEntry>
{
    /**
     * The entry set of this backing map is returned directly. AbstractMap answers get and
     * containsKey by scanning that set, so lookups take linear time.
     */
    private final Map<String, InfoEntry> entries;

    /**
     * Create an empty map.
     *
     * @param order 0 to sort the entries by name, 1 to keep the order they are put in
     * @throws IllegalArgumentException for any other order
     */
    public InfoMap( int order )
    {
        switch( order )
        {
            case 0:
                // A TreeMap with natural ordering rejects null keys with a NullPointerException.
                entries = new TreeMap<String, InfoEntry>();
                break;
            case 1:
                entries = new LinkedHashMap<String, InfoEntry>();
                break;
            default:
                throw new IllegalArgumentException( "Unknown order of an InfoMap: " + order );
        }
    }

    /**
     * @see java.util.AbstractMap#put(java.lang.Object, java.lang.Object)
     */
    @Override
    public InfoEntry put( String key, InfoEntry value )
    {
        return entries.put( key, value );
    }

    /**
     * @see java.util.AbstractMap#entrySet()
     */
    @Override
    public Set<Map.Entry<String, InfoEntry>> entrySet()
    {
        return entries.entrySet();
    }
}
