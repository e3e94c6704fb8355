package com.dralelor.beehive.core.internal.template;

import com.dralelor.beehive.core.internal.objectpath.LookupContext;
import com.dralelor.beehive.core.internal.objectpath.LookupMethod;
import com.dralelor.beehive.core.internal.objectpath.ObjectPath;

public class TemplatePipelineDictionaryLookup extends LookupMethod
{

	/**
	 * Lookup method to lookup full name in the pipeline dictionary. If a result is found, the cursor sets finished
	 */
	public static final int USE_FULL_NAME = 0;

	/**
	 * Lookup method to lookup current name in the pipeline dictionary. The cursor is not set finished
	 */
	public static final int USE_CURRENT_NAME = 1;

	private boolean useFullName;

	public TemplatePipelineDictionaryLookup( int mode )
	{
		setMode( mode );
	}

	public void setMode( int mode )
	{
		useFullName = ( mode == USE_FULL_NAME );
	}

	public int getMode()
	{
		return ( useFullName? USE_FULL_NAME : USE_CURRENT_NAME );
	}

	@Override
	public LookupContext lookupObject( LookupContext context, ObjectPath path )
	{
		if( path == null )
			return context;

		Object current = context.getCurrent();
		Object result = null;
		if( current instanceof Template )
		{
			String name = ( useFullName? path.getFullName() : path.getName() );
			result = ( (Template)current ).getPipelineDictionary().get( name );
		}
		context.setCurrent( result );

		// when looking up using the full name, don't continue with the fallback
		// strategy
		if( result != null && useFullName )
			context.setFinished();

		return context;
	}

}
