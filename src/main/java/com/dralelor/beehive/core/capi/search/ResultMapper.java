package com.dralelor.beehive.core.capi.search;

import java.util.NoSuchElementException;

/**
 * Declares the interface for objects that can be used to map SQL result
 * to any other object.
 *
 */
public interface ResultMapper {

    /**
     * Resolves the given value into another value.
     *
     * @param value The source value to be resolved.
     * @return The result of the resolution.
     * @throws NoSuchElementException if this element is unknown to the mapper.
     */
    public Object resolve(Object value) throws NoSuchElementException;
}
