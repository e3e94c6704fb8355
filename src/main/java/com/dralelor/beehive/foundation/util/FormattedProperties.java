/*
 * Keeps a Properties map in step with an ordered list of the file's lines, so that a load followed
 * by a store writes comments, blank lines and key order back where they were. load reads
 * ISO-8859-1 text one physical line at a time and records each line as empty, comment or property,
 * sending properties through put. put and remove change both the inherited map and the matching
 * line entry, and store walks the list in order to write the text back. Keys that were not loaded
 * from the file are added at the end.
 */
package com.dralelor.beehive.foundation.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

/**
 * A subclass of java.util.Properties which preserved the properties files original
 * formatting as much as possible.
 *
 */

public class FormattedProperties extends Properties
{
	private static final long serialVersionUID = 1946412097L;
	/**
	 * Ordered model of the file. load and put append to it, put and remove edit it, and store
	 * reads it in order. Its index order is the output order.
	 */
	private final List<Line> lines;

	/**
	 * Common base type so that one list can hold every kind of line. store picks the output for
	 * each entry with instanceof.
	 */
	class Line
	{
	}

	/**
	 * A blank or whitespace-only line. It is written back as an empty line, so any whitespace it
	 * held is dropped.
	 */
	class EmptyLine extends Line
	{
	}

	/**
	 * Holds the raw text, including any leading whitespace, and store writes it back unchanged.
	 */
	class CommentLine extends Line
	{
		public String comment;

		public CommentLine( String aComment )
		{
			super();
			comment = aComment;
		}
	}

	/**
	 * value is replaced in place by put, so the line keeps its position when a key is updated.
	 */
	class PropertyLine extends Line
	{
		public String key;
		public String value;

		public PropertyLine( String aKey, String aValue )
		{
			super();
			key = aKey;
			value = aValue;
		}
	}

	public FormattedProperties()
	{
		lines = new ArrayList<>();
	}

	/**
	 * Entries are appended to lines and the list is not cleared first, so a second load adds to
	 * what is already held. The stream is not closed here.
	 */
	public synchronized void load( InputStream anInputStream ) throws IOException
	{
	    BufferedReader aReader = new BufferedReader( new InputStreamReader( anInputStream, "8859_1" ) );

	    while( true )
	    {
	    	String aLine = aReader.readLine();

	        // End of file
	        if( aLine == null )
	          break;

	        // Empty line
	        if( aLine.trim().length() <= 0 )
	        {
	        	lines.add( new EmptyLine() );

	        	continue;
	        }

	        // Comment line
	        char aFirstChar = aLine.trim().charAt( 0 );
	        // A line is treated as a property only if it contains '='. For example, "a: b" and "a
	        // b" are kept as comment text and never enter the map.
	        if( aFirstChar == '#' || aFirstChar == '!' || aLine.indexOf( '=' ) == -1 )
	        {
	        	lines.add( new CommentLine( aLine ) );

	        	continue;
	        }

			int len = aLine.length();
	        int aPropertyStartIndex = 0;

	        // Skip over whitespace if any
	        while( aPropertyStartIndex < len && " \t\r\n\f".indexOf( aLine.charAt( aPropertyStartIndex ) ) != -1 )
	        	aPropertyStartIndex++;

	        // Get property key
		    int aPropertyKeyEndIndex = aPropertyStartIndex;
		    while( aPropertyKeyEndIndex < len )
		    {
		    	char c = aLine.charAt( aPropertyKeyEndIndex );
		        // The key ends at the first '=', ':' or whitespace character. Backslash escapes
		        // are not interpreted.
		        if( "=: \t\r\n\f".indexOf( c ) != -1 )
		          	break;
		        else
		          	aPropertyKeyEndIndex++;
		    }

	        // Skip over whitespace if any
	        int aPropertyValueStartIndex = aPropertyKeyEndIndex;
	        // Worked trace for "  name = Bob": the key runs from index 2 to 6, giving "name". The
	        // value start moves past the space at 6 and the '=' at 7, then past the space at 8,
	        // and lands on 9, giving "Bob".
	        while( aPropertyValueStartIndex < len && " \t\r\n\f".indexOf( aLine.charAt( aPropertyValueStartIndex ) ) != -1 )
	        	aPropertyValueStartIndex++;

	        // Check if we have an '=' or ':'
		    if( aPropertyValueStartIndex < len && "=:".indexOf( aLine.charAt( aPropertyValueStartIndex ) ) != -1 )
		    	aPropertyValueStartIndex++;

		    // Skip over whitespace if any
	        while( aPropertyValueStartIndex < len && " \t\r\n\f".indexOf( aLine.charAt( aPropertyValueStartIndex ) ) != -1 )
	        	aPropertyValueStartIndex++;

	    	// A line such as "=x" yields an empty key, and "k=" yields an empty value.
	    	String key = aLine.substring( aPropertyStartIndex, aPropertyKeyEndIndex );
	    	String value = ( aPropertyKeyEndIndex >= len ? "" : aLine.substring( aPropertyValueStartIndex, len ) );

	    	// Going through put keeps map and lines in step. If a file repeats a key, the first
	    	// line is updated with the later value and no second line is recorded.
	    	put( key, value );
	    }
	}

	/**
	 * Returns the previous map value, or null if there was none. The lookup is a linear scan and
	 * stops at the first line whose key matches.
	 */
	public synchronized Object put( String aKey, String aValue )
	{
		Object aResult = super.put( aKey, aValue );
	    int len = lines.size();

	    // Find the key in the lines and replace the value
	    for( int i = 0; i < len; i++ )
	    {
	     	Line aLine = lines.get( i );

	     	if( ( aLine instanceof PropertyLine ) )
	    	{
	     		PropertyLine aPropertyLine = (PropertyLine)aLine;

	     		if( aPropertyLine.key.equals( aKey ) )
	     		{
	     	        aPropertyLine.value = aValue;

	     	        return aResult;
	     		}
			}
	    }

	    // If we didn't find the key, add it
	    lines.add( new PropertyLine( aKey, aValue ) );

	    return aResult;
	}

	public synchronized Object setProperty( String aKey, String aValue )
	{
		return put( aKey, aValue );
	}

	/**
	 * A non-null header adds three lines before the content: the header, the current date and a
	 * blank line. Properties are always written as key=value, whatever separator the input used.
	 */
	public synchronized void store( OutputStream anOutputStream, String aHeader ) throws IOException
	{
		BufferedWriter aWriter = new BufferedWriter( new OutputStreamWriter( anOutputStream, "8859_1" ) );

		// Write the header
	    if( aHeader != null )
	    {
	    	writeln( aWriter, "# " + aHeader );
	    	writeln( aWriter, "# " + new Date().toString() );
	    	writeln( aWriter, "" );
	    }

	    int len = lines.size();

	    // Write the properties and comments
	    for( int i = 0; i < len; i++ )
	    {
	     	Line aLine = lines.get( i );

	     	if( aLine instanceof PropertyLine )
	     	{
	     		PropertyLine aPropertyLine = (PropertyLine)aLine;

	    		writeln( aWriter, aPropertyLine.key + "=" + aPropertyLine.value );
	     	}
	     	else if( aLine instanceof CommentLine )
	     	{
	     		CommentLine aCommentLine = (CommentLine)aLine;

	    		writeln( aWriter, aCommentLine.comment );
	     	}
	     	else if( aLine instanceof EmptyLine )
	     	{
	    		writeln( aWriter, "" );
	     	}
	    }

	    // The writer buffers its output, so this flush is needed for the text to reach the stream,
	    // which is left open.
	    aWriter.flush();
	}

	/**
	 * The line list changes only when the map actually held the key. Only the first matching line
	 * is removed.
	 */
	public synchronized Object remove( Object aKey )
	{
		Object aObj = super.remove( aKey );
		if( aObj != null )
		{
		    int len = lines.size();

		    // Find the key in the lines and remove it
		    for( int i = 0; i < len; i++ )
		    {
		     	Line aLine = lines.get( i );

		     	if( ( aLine instanceof PropertyLine ) )
		    	{
		     		PropertyLine aPropertyLine = (PropertyLine)aLine;

		     		if( aPropertyLine.key.equals( aKey ) )
		     		{
		     			lines.remove( i );
		     			// break is needed because the removal shifts the later indices while len
		     			// still holds the old size.
		     			break;
		     		}
				}
		    }
		}

	    return aObj;
	}

	/**
	 * newLine writes the platform line separator, so stored files use the line endings of the
	 * host.
	 */
	private static void writeln( BufferedWriter aWriter, String aString ) throws IOException
	{
		aWriter.write( aString );
		aWriter.newLine();
	}
}
