package com.dralelor.beehive.core.internal.pagemarker;

import java.io.IOException;
import java.io.Writer;

/**
 * <p>A marker is used for markers to generate meta-data that is used by
 * different subsystems - like for example Microformats or MicroData.</p> 
 */
public interface PageMarker
{
	/**
	 * <p>Write marker data that has been stored in the context to the writer.</p>
	 * 
	 * @param ctx Context that contains the marker data
	 * @param writer Writer the marker data is written to
	 * @throws IOException in case of any IO errors
	 */
	public void mark(PageMarkerContext ctx, Writer writer) throws IOException;
}
