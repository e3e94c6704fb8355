/*
 * Records locator names in an LRU table, each paired with a sequence number that only ever
 * increases, so the latest name is the one holding the highest number. A name added again gets a
 * fresh, higher number. getLatestPageLocatorName scans every key and returns null when the table
 * is empty.
 */
package com.dralelor.component.foundation.capi.paging;

import com.dralelor.beehive.core.rapi.util.ListNode;

import java.io.Serializable;
import java.util.Iterator;

public class PageLocatorHistory
implements Serializable
{
	// running number given to each added page locator to track its recency
	private long count=0;

    private LRUHashtable delegate;

    /**
     * Overrides the protected getFromDelegate only to call super. This lets the enclosing class
     * call it on its delegate, because members of a nested class are reachable from the outer
     * class.
     */
    class LRUHashtable extends com.dralelor.beehive.core.rapi.util.LRUHashtable
	{
 		public LRUHashtable ()
		{
			super();
 		}

		public LRUHashtable ( int aMaxSize )
		{
			super( aMaxSize );
		}

        protected Object getFromDelegate(Object aKey)
        {
		    return super.getFromDelegate( aKey );
        }
    }


	public PageLocatorHistory () 
	{
		delegate = new LRUHashtable ();
	}

	public PageLocatorHistory (int aMaxSize) 
	{
		delegate = new LRUHashtable (aMaxSize);
	}	
	
	/**
	 * Adds the given page locator.
	 * @param locatorName
	 */
	public void add (String locatorName)
	{
		delegate.put(locatorName, new Long(count++));
	}
	/**
	 * Returns the most recent page locator
	 */
	public String getLatestPageLocatorName()
	{
		String name=null, currentName = null;
		Long count=null, currentCount=null;
		
		Iterator keys = delegate.keys().iterator();
		while ( keys.hasNext() )
		{
			currentName = (String) keys.next();
			// The stored value comes back wrapped in a ListNode, and its element is the Long
			// assigned in add.
			currentCount = (Long) ((ListNode)delegate.getFromDelegate( currentName )).getElement();
			if( count == null || currentCount.compareTo( count ) > 0 )
			{
				name=currentName;
				count=currentCount;
			}
		}
		
		return name;
	}

    public void remove( String locatorName )
    {
		delegate.remove( locatorName );
	}

	public String toString()
	{
		return delegate.toString();
	}
}
