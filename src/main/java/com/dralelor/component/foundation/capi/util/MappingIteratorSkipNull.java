package com.dralelor.component.foundation.capi.util;

import java.util.Iterator;

/**
 * Skips null sources and unresolvable elements rather than throwing.
 */
public class MappingIteratorSkipNull extends MappingIterator
{

	/**
	 * Create a new MappingIteratorSkipNull over the given delegate iterator
	 * 
	 * @param delegate Iterator the iterator to delegate actual iterating to
	 * @param mapper ObjectMapper the mapper able to map the source objects to target object, one after the other
	 */
	public MappingIteratorSkipNull(Iterator delegate, ObjectMapper mapper)
	{
		super(delegate, mapper);
	}
	
	/*
	 * Returns the (non-null) next element in underlying iterator.
	 * 
	 * @see java.util.Iterator#next()
	 */
	@Override
	public Object next()
	{
		// Will hold resolved object
		Object target = null;
		
		// Iterate through all the objects in the underlying iterator and return the first
		// non-null value obtained by applying the mapper to the individual
		// objects in the iterator.
		while (this.delegate.hasNext())
		{
			// hasNext is inherited and only asks the delegate, so it can say true while next finds
			// nothing to map.
			Object source = this.delegate.next();
			
			if (source == null)
			{
				continue;
			}
			
			target = this.mapper.resolve(source);

			if (target != null)
			{
				break;
			}
		}
		
		// Returns null, without throwing, when the delegate runs out before any element maps.
		return target;
	}

}
