package com.dralelor.beehive.core.capi.util;

import java.util.Iterator;

/**
 *
 * This interface extends {@link java.util.Iterator} to allow for {@link java.util.List} like seek operations.
 * This is useful when an {@link java.util.Iterator} is used in-place of a {@link java.util.List} and a search needs to be done.
 * 
 */
public interface Seekable<E> extends Iterator<E> {

    /**
     * Seek to the provided index
     */
    void seek(int index);

}
