package com.dralelor.component.foundation.capi.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Wraps an iterator and passes each element through an ObjectMapper; null sources and unmapped
 * elements are treated as errors.
 */
public class MappingIterator implements Iterator
{
	protected Iterator delegate = null;
	protected ObjectMapper mapper = null;

	/**
	 * Create a new MappingIterator over the given delegate iterator
	 * 
	 * @param delegate Iterator the iterator to delegate actual iterating to
	 * @param mapper ObjectMapper the mapper able to map the source objects to target object, one after the other
	 */
	public MappingIterator(Iterator delegate, ObjectMapper mapper)
	{
		this.delegate = delegate;
		this.mapper = mapper;
	}
	
	/*
	 * Returns true if the underlying iterator has more elements, ie more source objects
	 * 
	 * @see java.util.Iterator#hasNext()
	 */
	@Override
	public boolean hasNext()
	{
		return this.delegate.hasNext();
	}
	
	/*
	 * Returns the next element in the iterator. This is the method responsible for mapping source
	 * objects in the delegate iterator to target objects using the mapper.
	 * 
	 * @see java.util.Iterator#next()
	 */
	@Override
	public Object next()
	{
		Object source = this.delegate.next();
		
		if (source == null)
		{
			// A null element in the delegate ends iteration with NoSuchElementException, even
			// though hasNext said true.
			throw new NoSuchElementException("Couldn't find source object in underlying iterator.");
		}
		
		Object target = this.mapper.resolve(source);

		if (target == null)
		{
			// A source the mapper cannot resolve also throws, so each element must map to a
			// non-null target.
			throw new NoSuchElementException("Couldn't map source in underlying iterator to target object.");
		}
		
		return target;
	}

	/*
	 * Removes the last retrieved item. May only be called once after each call to next.
	 * 
	 * @see java.util.Iterator#remove()
	 */
	@Override
	public void remove() 
	{
		this.delegate.remove();
	}

}
