/*
 * Adds only the RandomAccess marker to the list wrapper, so callers that test for indexed access
 * still see it.
 */
package com.dralelor.beehive.core.internal.session;

import java.util.List;
import java.util.RandomAccess;

public class SessionAccessRandomAccessListWrapper<E> extends SessionAccessListWrapper<E> implements RandomAccess, ISessionAccessWrapper
{

    public SessionAccessRandomAccessListWrapper(List<E> innards)
    {
        super(innards);
    }

}
