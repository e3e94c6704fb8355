/*
 * Resolves a path segment against the loop stack of the template that is the lookup's current
 * object. A segment with arguments, or a non-template current object, yields null; otherwise it
 * yields the newest loop object with that name, or else the iterator of the loop whose status
 * identifier matches.
 */
package com.dralelor.beehive.core.internal.template;

import com.dralelor.beehive.core.internal.objectpath.LookupContext;
import com.dralelor.beehive.core.internal.objectpath.LookupMethod;
import com.dralelor.beehive.core.internal.objectpath.ObjectPath;

public class TemplateLoopStackLookup extends LookupMethod
{
	@Override
	public LookupContext lookupObject( LookupContext context, ObjectPath path )
	{
		if( path == null )
			return context;

		int num = path.getArgumentCount();
		// loop object has no arguments, no loop
		if( num != 0 )
		{
			context.setCurrent( null );
			return context;
		}

		// reset current and take the current as template
		Object current = context.getCurrent();
		Object result = null;
		if( current instanceof TemplateLoopHandling )
		{
			TemplateLoopHandling tlh = (TemplateLoopHandling)current;
			result = tlh.getLoopObject( path.getName() );
			// A matching loop whose current object is null also falls through to the status
			// lookup.
			if( result == null )
				result = tlh.getLoopStatusObject( path.getName() );
		}
		context.setCurrent( result );

		return context;
	}
}
