/*
 * Empty abstract base for PageableIterator implementations; concrete subclasses supply the paging
 * and iteration methods.
 */
package com.dralelor.beehive.core.capi.paging;

public abstract class AbstractPageableIteratorImpl implements PageableIterator
{

}
