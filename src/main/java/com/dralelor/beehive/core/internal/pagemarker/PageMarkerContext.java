package com.dralelor.beehive.core.internal.pagemarker;

/**
 * <p>The context holds data that is written when marking content. This might be
 * an include, a template, content asset or something else.</p>
 */
public abstract class PageMarkerContext
{
	/**
	 * Returns whether this context matches the given context.
	 */
	public abstract boolean matches(PageMarkerContext other);

}
