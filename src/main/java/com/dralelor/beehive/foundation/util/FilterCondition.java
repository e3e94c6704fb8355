package com.dralelor.beehive.foundation.util;

import java.io.Serializable;

/**
 * A condition that elements of a sequence must meet to pass a {@link FilterIterator}.
 * Subclasses decide in {@link #isValid(Object)}.
 */
public abstract class FilterCondition implements Serializable
{
    /**
     * Fields that subclasses add must be serializable or transient for the condition to serialize.
     */
    private static final long serialVersionUID = 1946412097L;

    /**
     * @param anObject an element of the filtered sequence
     * @return true if the element passes the filter
     */
    public abstract boolean isValid( Object anObject );
}
