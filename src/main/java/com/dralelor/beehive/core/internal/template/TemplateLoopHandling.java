package com.dralelor.beehive.core.internal.template;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.internal.objectpath.ExtensibleObjectLookup;
import com.dralelor.beehive.core.internal.objectpath.FallbackLookupStrategy;
import com.dralelor.beehive.core.internal.objectpath.LegacyReflectionLookup;
import com.dralelor.beehive.core.internal.objectpath.MapLookup;
import com.dralelor.beehive.core.internal.objectpath.ObjectPath;
import com.dralelor.beehive.core.internal.objectpath.ObjectPathMgrImpl;
import com.dralelor.beehive.core.internal.objectpath.PositionLookupStrategy;
import com.dralelor.beehive.core.internal.objectpath.ReflectionLookup;
import com.dralelor.beehive.core.internal.objectpath.SessionDictionaryLookup;
import com.dralelor.beehive.foundation.util.ExtendedIterator;
import com.dralelor.beehive.foundation.util.Iterators;
import com.dralelor.beehive.foundation.util.ResettableIterator;
import com.dralelor.core.script.capi.EvalScope;
import com.dralelor.kernel.logging.KernelLogger;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.apache.commons.collections.IteratorUtils;

public abstract class TemplateLoopHandling extends TemplateScriptHandling
{
	public static final PositionLookupStrategy loopStrategy;

	// setup lookup strategy
	static
	{
		// create loop cursor strategy chain
		FallbackLookupStrategy base = new FallbackLookupStrategy( 1 );
		base.addFallbackMethod( new TemplateLoopStackLookup() );
		base.addFallbackMethod( new TemplatePipelineDictionaryLookup( TemplatePipelineDictionaryLookup.USE_CURRENT_NAME ) );
		base.addFallbackMethod( new SessionDictionaryLookup() );

		// and now have the fallback strategy chain for all remaining parts of the cursor
		FallbackLookupStrategy middle = new FallbackLookupStrategy( 0 );
		middle.addFallbackMethod( new ReflectionLookup( "get", null ) );
		middle.addFallbackMethod( new LegacyReflectionLookup() );
		middle.addFallbackMethod( new MapLookup() );

		// create loop cursor tail strategy
		FallbackLookupStrategy last = new FallbackLookupStrategy( 0 );
		last.addFallbackMethod( new ReflectionLookup( "create", "Iterator" ) );
		last.addFallbackMethod( new ExtensibleObjectLookup( 1 ) );
		last.addFallbackMethod( new ReflectionLookup( "get", null ) );
		last.addFallbackMethod( new LegacyReflectionLookup() );
		last.addFallbackMethod( new MapLookup() );

		loopStrategy = new PositionLookupStrategy();
		loopStrategy.setHeadStrategy( base );
		loopStrategy.setBodyStrategy( middle );
		loopStrategy.setTailStrategy( last );
	}

	/// <summary>
	/// Sets up an iterator for the specified loop identifier.
	/// </summary>
	/// <param name="aLoopIdentifier">The loop identifier.</param>
	/// <returns><c>true</c> a loop state object has been setup;
	/// <c>false</c> the loop state could not be setup.</returns>
	protected boolean isloop( String aLoopIdentifier,
	                          String anAlias,
	                          String aLoopStateIdentifier,
	                          int begin,
	                          int end,
	                          int step )

	{
		String loopIdentifier = null;

		if( anAlias == null )
		{

			// report the deprecated object expression usage
			if ( ! getTemplateExecutionConfig().isSystemTemplate() ) {
				KernelLogger.getDeprecationLog().reportObjectExprDeprecation( aLoopIdentifier );
			}

			// extract the loop name
			ObjectPath path = ObjectPathMgrImpl.getInstance().parseObjectPath( aLoopIdentifier );
			if( path == null )
				return false;

			while( true )
			{
				ObjectPath next = path.getNext();
				if( next == null )
				{
					loopIdentifier = path.getName();
					break;
				}
				path = next;
			}
		}
		else
			loopIdentifier = anAlias;

		// check if there is already a loop state object
		LoopStack stack = getLoopStack();
		LoopStackEntry currentLoopStackEntry = null;
		int size = stack.size();
		int matchIndex = 0;
		for ( int i = size; i > 0; --i )
		{
			currentLoopStackEntry = stack.getElementAt( i - 1 );
			if ( currentLoopStackEntry.getLoopIdentifier().equals( loopIdentifier ) )
			{
				matchIndex = i;
				break;
			}
		}

		if ( matchIndex > 0 && matchIndex < size )
		{
			// pop all entries above the matching loop state object
			for ( int i = size; i > matchIndex; --i )
			{
				stack.pop();
			}
		}

		ExtendedIterator loopIterator = null;
		if( matchIndex == 0 )
		{
			// no loop state object was found. probably the loop has just been started so get an iterator for the loop source object
			loopIterator = getIterator( aLoopIdentifier, begin, end, step );
			if( loopIterator == null )
			{
				Logger.log( LogScope.ERROR, "core", this, "", getTemplateName(), aLoopIdentifier );
				return false;
			}

			// create a loop state object
			currentLoopStackEntry = new LoopStackEntry();
			currentLoopStackEntry.setIterator( loopIterator );
			currentLoopStackEntry.setLoopIdentifier( loopIdentifier );
			currentLoopStackEntry.setLoopStatusIdentifier ( aLoopStateIdentifier );

			// store the loop state object on the stack
			stack.push( currentLoopStackEntry );
		}
		else // loop state device was found
		{
			// iterator of the loop source object has already been retrieved
			loopIterator = currentLoopStackEntry.getIterator();
		}

		if( loopIterator != null )
		{
			while( loopIterator.hasNext() )
			{
				try
				{
					// put the next loop object
					Object next = loopIterator.next();
					currentLoopStackEntry.setLoopObject( next );
					// continue loop, if object was set
					return true;
				}
				catch ( NoSuchElementException e )
				{
					// the element could not be retrieved; try the next one
					Logger.log( LogScope.DEBUG, "core", this, "core.ISML_ISLOOPObjectRefLost", e );
				}
			}
		}
		// remove the loop state object, when the loop has been finished
		stack.pop();
		return false;
	}

	/// <summary>
	/// Returns <c>true</c> if the loop with the passed identifier has at least one
	/// element, otherwise <c>false</c>.
	/// </summary>
	protected boolean hasLoopElements( String aLoopIdentifier )
	{
		Iterator iter = getIterator( aLoopIdentifier, 0, -1, 1 );
		if( iter != null )
			return iter.hasNext();
		else
			return false;
	}

	/// <summary>
	/// Returns the current loop object for the loop identified by the passed
	/// identifier.
	/// </summary>
	protected Object getLoopObject( String aLoopIdentifier )
	{
		LoopStack stack = getLoopStack();
		int num = stack.size();
		for ( int i = num-1; i >=0; --i )
		{
			LoopStackEntry currentLoopStackEntry = stack.getElementAt( i );
			if ( currentLoopStackEntry.getLoopIdentifier().equals( aLoopIdentifier ) )
			{
				return currentLoopStackEntry.getLoopObject();
			}
		}

		return null;
	}

	/// <summary>
	/// Returns the current loop status object for the loop identified by the passed
	/// identifier.
	/// </summary>
	ExtendedIterator getLoopStatusObject( String aLoopStatusIdentifier )
	{
		LoopStack stack = getLoopStack();
		int num = stack.size();
		ExtendedIterator iter = null;
		for ( int i = num-1; i >=0; --i )
		{
			LoopStackEntry currentLoopStackEntry = stack.getElementAt( i );
			String currentLoopStatusIdentifier = currentLoopStackEntry.getLoopStatusIdentifier();
			if ( currentLoopStatusIdentifier != null && currentLoopStatusIdentifier.equals( aLoopStatusIdentifier ) )
			{
				iter = currentLoopStackEntry.getIterator();
				break;
			}
		}

		return iter;
	}


	/// <summary>
	/// Returns an iterator over the specified loop source object.
	/// </summary>
	/// <param name="anIdentifier">The identifier of the cursor object.</param>
	/// <returns>An iterator over the loop object, or <c>null</c> if no iterator
	/// can be created.</returns>
	private ExtendedIterator getIterator( String anIdentifier, int begin, int end, int step )
	{
		if ( ! getTemplateExecutionConfig().isSystemTemplate() ) {
			KernelLogger.getDeprecationLog().reportObjectExprDeprecation( anIdentifier );
		}

		// look up the loop source object
		Object obj = ObjectPathMgrImpl.getInstance().lookupObject( this, loopStrategy, anIdentifier );
		ExtendedIterator result = null;
		if ( obj != null )
		{
			result = getIterator( obj, begin, end, step );
		}

		return result;
	}

	private ExtendedIterator getIterator( Object obj, int begin, int end, int step )
	{
		ExtendedIterator result = null;

		if ( obj == null )
		{
			result = Iterators.createExtendedIterator(  (Iterator)null, begin, end, step );
		}
		else if (  obj instanceof ResettableIterator ) {
			result = Iterators.createExtendedIterator( ( (ResettableIterator)obj ).cloneIterator(), begin, end, step  );
		}
		else if( obj instanceof com.dralelor.beehive.foundation.util.Iterable ) {
			result = Iterators.createExtendedIterator( ( (com.dralelor.beehive.foundation.util.Iterable)obj ).getIterator(), begin, end, step );
		}
		else if ( obj instanceof Enumeration ) {
			result = Iterators.createExtendedIterator( (Enumeration)obj, begin, end, step );
		}
		else if ( obj instanceof Iterator ) {
			result = Iterators.createExtendedIterator( (Iterator)obj, begin, end, step );
		}
		else if ( obj instanceof Collection ) {
			Collection col = (Collection)obj;
			result = Iterators.createExtendedIterator( col.iterator(), col.size(), begin, end, step );
		}
		else
		{
			if ( obj.getClass().isArray() ) {
				Iterator iter = IteratorUtils.arrayIterator( obj );
				int length = java.lang.reflect.Array.getLength( obj );
				result = Iterators.createExtendedIterator( iter, length, begin, end, step );
			}
		}

		return result;
	}

	/// <summary>
	/// Returns the active loop state stack. Returns a new loop state stack, if none
	/// was set so far.
	/// </summary>
	protected LoopStack getLoopStack()
	{
		TemplateExecutionConfig tec = getTemplateExecutionConfig();
		// try to retrieve a loop state stack
		LoopStack aLoopStack = tec.getLoopStack();
		if ( aLoopStack == null )
		{
			// no loop state stack is set; create a new one
			aLoopStack = new LoopStack();
			tec.setLoopStack( aLoopStack );
		}
		return aLoopStack;
	}

	/// <summary>
	/// Advances the current loop and puts the next element into the script scope.
	/// When the loop is exhausted, its variables are removed and the loop is popped.
	/// </summary>
	/// <returns><c>true</c> if there was a next element,
	/// otherwise <c>false</c>.</returns>
	protected boolean isloop() throws Exception
	{
		TemplateExecutionConfig tec = getTemplateExecutionConfig();
		EvalScope scope = tec.getScriptScope( (AbstractTemplate)this );
		boolean hasNext = getCurrentLoop().getIterator().hasNext();
		if ( ! hasNext )
		{

			String loopStatusIdentifier = getCurrentLoop().getLoopStatusIdentifier();
			if ( loopStatusIdentifier != null )
			{
				scope.remove( loopStatusIdentifier );
			}
			scope.remove( getCurrentLoop().getLoopItemIdentifier() );
			getLoopStack().pop();
		}
		else
			scope.put( getCurrentLoop().getLoopItemIdentifier(),
					getCurrentLoop().getIterator().next() );

		return hasNext;
	}

	/// <summary>
	/// Removes the loop variables of the current loop and pops it.
	/// </summary>
	protected void isbreak() throws Exception
	{

		TemplateExecutionConfig tec = getTemplateExecutionConfig();
		EvalScope scope = tec.getScriptScope( (AbstractTemplate)this );

		String loopStatusIdentifier = getCurrentLoop().getLoopStatusIdentifier();
		if ( loopStatusIdentifier != null )
		{
			scope.remove( loopStatusIdentifier );
		}
		scope.remove( getCurrentLoop().getLoopItemIdentifier() );
		getLoopStack().pop();
	}

	/// <summary>
	/// Basically is a no-op but required for uniformity with isloop/isbreak
	/// </summary>
	protected void iscontinue()
	{
	}

	/// <summary>
	/// Creates an iterator over the passed object and pushes a new loop on the stack.
	/// </summary>
	protected ExtendedIterator pushIterator( String loopIdentifier, String loopStatusIdentifier, String loopItemIdentifier,
			Object iterable, int begin, int end, int step )
	{
		ExtendedIterator iter = getIterator( iterable, begin, end, step );
		if ( iter == null )
		{
			throw new IllegalArgumentException( "cannot create iterator for an object of class " + iterable.getClass() );
		}

		LoopStack stack = getLoopStack();
		LoopStackEntry entry = new LoopStackEntry();
		entry.setIterator( iter );
		entry.setLoopIdentifier( loopIdentifier );
		entry.setLoopStatusIdentifier( loopStatusIdentifier );
		entry.setLoopItemIdentifier( loopItemIdentifier );
		entry.setLoopObject( iterable );
		stack.push( entry );
		return iter;
	}

	/// <summary>
	/// Returns the current loop.
	/// </summary>
	/// <returns>The current loop stack entry.</returns>
	protected LoopStackEntry getCurrentLoop()
	{
		LoopStack stack = getLoopStack();
		return stack.peek();
	}

}
