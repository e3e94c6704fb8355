/*
 * Unchecked exception raised only through assertArgs, since its constructor is private; assertArgs
 * fails on a null argument array or on any null element.
 */
package com.dralelor.beehive.core.capi.common;

/**
 * Indicates that one of the given arguments is null.
 */
public class NullArgumentException extends RuntimeException
{
	private static final long serialVersionUID = 1585340266526810809L;

	private 
	NullArgumentException( final String message )
	{
		super( message );
	}

	public static void
	assertArgs( final String methodContextMessage, final Object... args )
	{
		// A null array carries the bare context text, unlike a null element, which gets a prefix.
		if( args == null ) throw new NullArgumentException( methodContextMessage );
		for( int i=0; i<args.length; i++ )
		{
			if ( args[ i ]  == null ) throw new NullArgumentException( "Null Arguments in " + methodContextMessage );
		}
	}
}
