/*
 * Presents a collection of source objects as target objects. Iteration resolves each delegate
 * element through the mapper as it is reached, while lookups and removals reverse-map the target
 * to a source and query the delegate. Added elements cannot be reverse-mapped, so they live in a
 * separate list that contains and remove check first. Changes such as clear, remove and retainAll
 * write through to the delegate.
 */
package com.dralelor.beehive.core.internal.search;

import com.dralelor.beehive.core.capi.search.ResultMapper;
import com.dralelor.beehive.foundation.util.ConcatenationIterator;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * This implementation allows to convert from the source objects to the
 * returned/transferred objects on the fly. This class does NOT cache the objects!
 * Added objects are kept separately, since they can't be reverse-mapped.
 */
public class MappingCollection<S, T>
    extends AbstractCollection<T>
{
    // ----- interfaces ------------------------------------------------------

    public interface TwoWayMapper<S, T> extends ResultMapper
    {
        /**
         * Maps a target back to its source; contains, remove and retainAll rely on it, so it must
         * give a source equal to the stored one.
         */
        S reverse(T obj);
    }

    // ----- fields ------------------------------------------------------

    private Collection<S> delegate;
    private Collection<T> added;
    private TwoWayMapper<S, T> mapper;

    // ----- constructors ------------------------------------------------------

    public MappingCollection()
    {
    	// Only the two-argument constructor gives a usable instance; this one and the copy
    	// constructor always throw.
    	throw new UnsupportedOperationException("Constructor MappingCollection() not allowed!");
    }
    
    public MappingCollection(Collection<? extends T> c)
    {
    	throw new UnsupportedOperationException("Constructor MappingCollection() not allowed!");
    }
        
    public MappingCollection(Collection<S> delegate, TwoWayMapper<S, T> mapper)
    {
        super();
        this.delegate = delegate;
        this.mapper = mapper;
        this.added = new ArrayList<T>(1000);
    }

    // ----- Collection methods ------------------------------------------------------

    public boolean add(T e)
    {
        // Added instances can't be mapped back to source objects,
        // so they are kept in a separate collection
    	return added.add(e);
    }

    public Iterator<T> iterator()
    {
    	ConcatenationIterator result = new ConcatenationIterator();
    	result.addIterator(new MappingIterator((Iterator)delegate.iterator(), mapper));
    	// The added list is handed over after the mapped delegate iterator.
    	result.addIterator(added.iterator());
    	
		return result;			
    }

    
    public int size()
    {
        return delegate.size() + added.size();
    }

    
    public void clear()
    {
        delegate.clear();
        added.clear();
    }

    
    public boolean contains(Object o)
    {
    	if(added.contains(o))
        {
            return true;
        }
        // Not found among the added elements, so the object is reverse-mapped and looked up among
        // the sources.
        S source = mapper.reverse((T)o);
        return delegate.contains(source);
    }
    
    
    public boolean remove(Object o)
    {
    	if(added.remove(o))
    	{
    		return true;
    	}
        S source = mapper.reverse((T)o);
        return delegate.remove(source);
    }

    
    public boolean removeAll(Collection<?> c)
    {
        boolean modified = false;
        for (Iterator<?> e = c.iterator(); e.hasNext();) {
            // Each element of c goes through remove, so it is matched in the added list first and
            // only otherwise reverse-mapped.
            if (remove(e.next()))
                modified = true;
        }
        return modified;
    }

    
    public boolean retainAll(Collection<?> c)
    {
        boolean modified = false;
        if(!c.isEmpty())
        {
            Iterator<T> itT = (Iterator<T>)c.iterator();
            Collection<S> toPreserve = new ArrayList<S>(c.size());
            while(itT.hasNext())
            {
                toPreserve.add(mapper.reverse(itT.next()));
            }
            // The non-short-circuit | runs both retainAll calls even when the first already
            // reports a change; with || the delegate would keep entries it should drop.
            modified = added.retainAll(c) | delegate.retainAll(toPreserve);
        }
        else
        {
            // An empty c retains nothing, so everything is cleared; the result is true only if
            // something was there.
            modified = !isEmpty();
            clear();
        }
        return modified;
    }


}
