package com.dralelor.beehive.core.capi.jdbc;

import com.dralelor.beehive.core.rapi.util.LRUHashtable;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Container for SQL result records for single table rows.
 * Holds all columns of the result as key in an internal hash map.
 * Wrapper to manage the column key semantics:
 * <li>
 *   <ul>keys have to be <code>String</code></ul>
 *   <ul>keys are internally upper cased</ul>
 * </li>
 *
 * @see JDBCQueryMgr
 *
 */
public class JDBCRow
{
    /**
     * The map is insertion-ordered, so createColumnNameIterator and toString list columns in the
     * order they were put.
     */
    private final LinkedHashMap<String, Object> data = new LinkedHashMap<String, Object>();

    /**
     * columns names of jdbc rows are case insensitive but usually always requested
     * using the same case sensitive name. Hence, we use a LRUHashtable to cache
     * the search for the upper case version of the column name
     */
    private static LRUHashtable upperCaseColumnNameCache = new LRUHashtable( 1000 );

    /**
     * Sets the value for a certain column name.
     *
     * @param aColumnName
     *            the column name to use as key
     * @param aRowObject
     *            the Object to insert into the map
     */
    public void putObject( String aColumnName, Object aRowObject )
    {
        // optimized (static) column name to upper case conversion
        String upperCaseColumnName = (String) upperCaseColumnNameCache.get( aColumnName );
        // Misses go to toUpperCase once and are then cached. The cache is static and shared by all
        // rows, and its size is bounded at 1000 names.
        if ( upperCaseColumnName == null )
        {
            // A null column name throws NullPointerException here, on a cache miss.
            upperCaseColumnName = aColumnName.toUpperCase();
            upperCaseColumnNameCache.put( aColumnName, upperCaseColumnName );
        }

        // Keys are stored upper-cased, so "name" and "NAME" overwrite each other.
        data.put( upperCaseColumnName, aRowObject );
    }

    /**
     * Returns the object value to a certain column name.
     *
     * @param aColumnName
     *            the column name to use as key
     *
     * @return the Object connected to the given column name
     */
    public Object getObject( String aColumnName )
    {
        // Lookups upper-case too, so they match putObject regardless of the caller's case. This
        // path skips the cache and converts on every call.
        return data.get( aColumnName.toUpperCase() );
    }

    /**
     * @return the String representation including all {key,value} pairs.
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        for ( Map.Entry<String, Object> e : data.entrySet() )
        {
            sb.append( "[" ).append( e.getKey() ).append( "=" ).append( e.getValue() ).append( "]" );
        }
        return "{" + sb.toString() + "}";
    }

    /**
     * Returns an iterator, which supports order. The returned <code>Iterator</code> must not support 
     * the <code>remove</code> operation.
     * 
     * @return an iterator, which supports order. 
     */
    public Iterator<String> createColumnNameIterator()
    {
    	// This is the live key set of the map, so it reflects later putObject calls.
    	return data.keySet().iterator();
    }

    /**
     * Implementation of equality on JDBCRow's. The casting of
     * the given object to JDBCRow will be checked before.
     * <li>
     *   <ul>equality is controlled by the internal map</ul>
     *   <ul>same keys with the same values leads to equality</ul>
     * </li>
     *
     * @see Object#equals(Object)
     *
     * @param anObj
     *            the other object to compare with
     *
     * @return <code>true</code> for same keys with same values, otherwise
     *         <code>false</code>
     */
    @Override
    public boolean equals( Object anObj )
    {
        // Compares entry sets, so equality is independent of column order but not of key or value.
        return ( anObj instanceof JDBCRow ) && ( data.entrySet().equals( ( (JDBCRow) anObj ).data.entrySet() ) );
    }

    /**
     * Implementation of the hashcode as "sum up all keys and values, while
     * values will be modified to be somehow unique"
     *
     * @see Object#hashCode()
     *
     * @return the hash value produced over the keys and values in the map
     */
    @Override
    public int hashCode()
    {
        int hash = 0;
        for ( Map.Entry<String, Object> e : data.entrySet() )
        {
            // The per-entry sum is order-independent, which keeps it consistent with equals.
            // Integer overflow simply wraps.
            hash += e.getKey().hashCode();
            // Null values contribute 17, so a column holding null still changes the hash.
            hash += e.getValue() == null ? 17 : e.getValue().hashCode();
        }
        return hash;
    }
}
