package com.dralelor.component.foundation.capi.util;

import java.util.Iterator;

/**
 * Skips null sources and unresolvable elements rather than throwing.
 */
public class MappingIteratorSkipNull extends MappingIterator
{
	// The mapped element hasNext found ahead, until next returns it
	private Object found = null;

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
	 * Returns true if a source remains that maps to a non-null element, which it holds for next.
	 * 
	 * @see java.util.Iterator#hasNext()
	 */
	@Override
	public boolean hasNext()
	{
		if (this.found == null)
		{
			this.found = next();
		}
		return this.found != null;
	}
	
	/*
	 * Returns the (non-null) next element in underlying iterator.
	 * 
	 * @see java.util.Iterator#next()
	 */
	@Override
	public Object next()
	{
		// Will hold resolved object, starting with the one hasNext found ahead
		Object target = this.found;
		this.found = null;
		
		// Iterate through all the objects in the underlying iterator and return the first
		// non-null value obtained by applying the mapper to the individual
		// objects in the iterator.
		while (target == null && this.delegate.hasNext())
		{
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
		
		// Returns null, without throwing, when the delegate runs out before any element maps; hasNext then says false.
		return target;
	}

	/*
	 * Removes the last retrieved item, unless hasNext has since moved the delegate past it.
	 * 
	 * @see java.util.Iterator#remove()
	 */
	@Override
	public void remove()
	{
		if (this.found != null)
		{
			throw new IllegalStateException("hasNext has moved past the element next returned.");
		}
		super.remove();
	}

}
