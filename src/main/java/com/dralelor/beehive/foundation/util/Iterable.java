package com.dralelor.beehive.foundation.util;

import java.util.Iterator;

/**
 * An object that offers its elements for a loop of a pipeline or template.
 */
public interface Iterable
{
    /**
     * @return a new iterator over the elements of the object
     */
    public Iterator getIterator();
}
