package com.dralelor.beehive.core.internal.pagemarker;

import com.dralelor.beehive.core.capi.common.NullArgumentException;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * This class provides a simple way for serializing objects to microformat. 
 * Note that it supports only a subset of JSON.
 */
public class MicroformatWriter
{
	/**
	 * Every microformat div carries this class plus a type-specific class built from it.
	 */
	private static final String OBJECT_CLASS_NAME = "dw-object";

	private PrintWriter delegate;
	/**
	 * The top of the stack receives writes. The bottom is the root object opened by openObject or
	 * openArbitraryObject, and nested objects and arrays sit above it.
	 */
	private final LinkedList<Object> stack = new LinkedList<Object>();

	/**
	 * Creates a new microformat writer backed by the specified delegate writer.
	 *
	 * @param	delegate	the writer to use for writing microformats.
	 */
	public MicroformatWriter( Writer delegate )
	{
		setDelegate( delegate );
	}

	/**
	 * Sets the delegate writer for this writer.
	 *
	 * @param	delegate	the writer to use for writing microformats.
	 * @throws	NullArgumentException	if the delegate is <code>null</code>.
	 */
	private void setDelegate( Writer delegate )
	{
		NullArgumentException.assertArgs( "MicroformatWriter.setDelegate", delegate );
		// PrintWriter swallows I/O errors instead of throwing them. Its autoflush only acts on
		// println, so the print calls here are not flushed automatically.
		this.delegate = new PrintWriter( delegate, true );
	}

	/**
	 * Opens a new microformat containing the serialization of the specified object.
	 *
	 * @param	obj	the object to serialize.
	 * @throws	NullArgumentException	if <code>obj</code> is <code>null</code>.
	 */
	public void openObject( Object obj )
	{
		NullArgumentException.assertArgs( "MicroformatWriter.openObject", obj );
		Class<?> type = obj.getClass();
		// The start tag is written at once, but the JSON is only written at closeObject.
		// Attributes may be added in any order until then.
		writeObjectStart( typeClassName( type ) );
		// Nothing checks whether an object is already open. A second open pushes another root, and
		// closeObject then fails.
		stack.push( new JSONObject() );
	}

	public void openArbitraryObject( String typeName )
	{
		NullArgumentException.assertArgs( "MicroformatWriter.openArbitraryObject", typeName );
		writeObjectStart( typeClassName( typeName ) );
		stack.push( new JSONObject() );
	}

	/**
	 * Closes the current microformat specification.
	 *
	 * @throws	IllegalStateException	if the specification already closed, or
	 *									if there is another open JSON object.
	 * @throws	IOException				if the microformat cannot be serialized.
	 */
	public void closeObject() throws IOException
	{
		// closeObject needs exactly the root on the stack, so every nested object and array must
		// be closed first.
		if ( stack.size() > 1 )
		{
			throw new IllegalStateException( "There are nested objects yet to be closed" );
		}

		try
		{
			// the top stack element should be the object we are about to close
			currentObject().write( delegate );
			stack.pop();
		}
		catch ( JSONException ex )
		{
			throw new IOException( "Error writing object", ex );
		}

		writeObjectEnd();
	}

	/**
	 * Writes a <code>null</code> attribute value to the microformat object.
	 */
	public void writeNullAttribute( String name, boolean internal ) throws IOException
	{
		try
		{
			// JSONObject.NULL is stored so that the key is serialized with a JSON null value
			// rather than being omitted.
			currentObject().put( attributeName( name, internal ), JSONObject.NULL );
		}
		catch ( JSONException ex )
		{
			throw new IOException( "Error writing attribute", ex );
		}
	}

	/**
	 * Writes a byte attribute value to the microformat object.
	 *
	 * @see #writeAttribute(String,boolean,long)
	 */
	public void writeAttribute( String name, boolean internal, byte value ) throws IOException
	{
		try
		{
			currentObject().put( attributeName( name, internal ), value );
		}
		catch ( JSONException ex )
		{
			throw new IOException( "Error writing attribute", ex );
		}
	}

	/**
	 * Writes a short attribute value to the microformat object.
	 *
	 * @see #writeAttribute(String,boolean,long)
	 */
	public void writeAttribute( String name, boolean internal, short value ) throws IOException
	{
		try
		{
			currentObject().put( attributeName( name, internal ), value );
		}
		catch ( JSONException ex )
		{
			throw new IOException( "Error writing attribute", ex );
		}
	}

	/**
	 * Writes an integer attribute value to the microformat object.
	 *
	 * @see #writeAttribute(String,boolean,long)
	 */
	public void writeAttribute( String name, boolean internal, int value ) throws IOException
	{
		try
		{
			currentObject().put( attributeName( name, internal ), value );
		}
		catch ( JSONException ex )
		{
			throw new IOException( "Error writing attribute", ex );
		}
	}

	/**
	 * Writes a long attribute value to the microformat object.
	 *
	 * @see #writeAttribute(String,boolean,long)
	 */
	public void writeAttribute( String name, boolean internal, long value ) throws IOException
	{
		try
		{
			currentObject().put( attributeName( name, internal ), value );
		}
		catch ( JSONException ex )
		{
			throw new IOException( "Error writing attribute", ex );
		}
	}

	/**
	 * Writes a float attribute value to the microformat object.
	 *
	 * @see #writeAttribute(String,boolean,long)
	 */
	public void writeAttribute( String name, boolean internal, float value ) throws IOException
	{
		try
		{
			currentObject().put( attributeName( name, internal ), value );
		}
		catch ( JSONException ex )
		{
			throw new IOException( "Error writing attribute", ex );
		}
	}

	/**
	 * Writes a double attribute value to the microformat object.
	 *
	 * @see #writeAttribute(String,boolean,long)
	 */
	public void writeAttribute( String name, boolean internal, double value ) throws IOException
	{
		try
		{
			currentObject().put( attributeName( name, internal ), value );
		}
		catch ( JSONException ex )
		{
			throw new IOException( "Error writing attribute", ex );
		}
	}

	/**
	 * Writes a boolean attribute value to the microformat object.
	 *
	 * @see #writeAttribute(String,boolean,long)
	 */
	public void writeAttribute( String name, boolean internal, boolean value ) throws IOException
	{
		try
		{
			currentObject().put( attributeName( name, internal ), value );
		}
		catch ( JSONException ex )
		{
			throw new IOException( "Error writing attribute", ex );
		}
	}

	/**
	 * Writes a byte attribute value to the microformat object.
	 * If <code>null</code> is specified as value, a <code>null</code>
	 * attribute value is serialized.
	 *
	 * @see #writeAttribute(String,boolean,long)
	 */
	public void writeAttribute( String name, boolean internal, Byte value ) throws IOException
	{
		// Each boxed overload maps null to a JSON null and otherwise delegates to the primitive
		// overload of the same name.
		if ( value == null )
		{
			writeNullAttribute( name, internal );
		}
		else
		{
			writeAttribute( name, internal, value.byteValue() );
		}
	}

	/**
	 * Writes a short attribute value to the microformat object.
	 * If <code>null</code> is specified as value, a <code>null</code>
	 * attribute value is serialized.
	 *
	 * @see #writeAttribute(String,boolean,long)
	 */
	public void writeAttribute( String name, boolean internal, Short value ) throws IOException
	{
		if ( value == null )
		{
			writeNullAttribute( name, internal );
		}
		else
		{
			writeAttribute( name, internal, value.shortValue() );
		}
	}

	/**
	 * Writes an integer attribute value to the microformat object.
	 * If <code>null</code> is specified as value, a <code>null</code>
	 * attribute value is serialized.
	 *
	 * @see #writeAttribute(String,boolean,long)
	 */
	public void writeAttribute( String name, boolean internal, Integer value ) throws IOException
	{
		if ( value == null )
		{
			writeNullAttribute( name, internal );
		}
		else
		{
			writeAttribute( name, internal, value.intValue() );
		}
	}

	/**
	 * Writes a long attribute value to the microformat object.
	 * If <code>null</code> is specified as value, a <code>null</code>
	 * attribute value is serialized.
	 *
	 * @see #writeAttribute(String,boolean,long)
	 */
	public void writeAttribute( String name, boolean internal, Long value ) throws IOException
	{
		if ( value == null )
		{
			writeNullAttribute( name, internal );
		}
		else
		{
			writeAttribute( name, internal, value.longValue() );
		}
	}

	/**
	 * Writes a float attribute value to the microformat object.
	 * If <code>null</code> is specified as value, a <code>null</code>
	 * attribute value is serialized.
	 *
	 * @see #writeAttribute(String,boolean,long)
	 */
	public void writeAttribute( String name, boolean internal, Float value ) throws IOException
	{
		if ( value == null )
		{
			writeNullAttribute( name, internal );
		}
		else
		{
			writeAttribute( name, internal, value.floatValue() );
		}
	}

	/**
	 * Writes a double attribute value to the microformat object.
	 * If <code>null</code> is specified as value, a <code>null</code>
	 * attribute value is serialized.
	 *
	 * @see #writeAttribute(String,boolean,long)
	 */
	public void writeAttribute( String name, boolean internal, Double value ) throws IOException
	{
		if ( value == null )
		{
			writeNullAttribute( name, internal );
		}
		else
		{
			writeAttribute( name, internal, value.doubleValue() );
		}
	}

	/**
	 * Writes a boolean attribute value to the microformat object.
	 * If <code>null</code> is specified as value, a <code>null</code>
	 * attribute value is serialized.
	 *
	 * @see #writeAttribute(String,boolean,long)
	 */
	public void writeAttribute( String name, boolean internal, Boolean value ) throws IOException
	{
		if ( value == null )
		{
			writeNullAttribute( name, internal );
		}
		else
		{
			writeAttribute( name, internal, value.booleanValue() );
		}
	}

	/**
	 * Writes a string attribute value to the microformat object.
	 *
	 * @see #writeAttribute(String,boolean,long)
	 */
	public void writeAttribute( String name, boolean internal, String value ) throws IOException
	{
		if ( value == null )
		{
			writeNullAttribute( name, internal );
			return;
		}

		try
		{
			currentObject().put( attributeName( name, internal ), value );
		}
		catch ( JSONException ex )
		{
			throw new IOException( "Error writing attribute", ex );
		}
	}

	/**
	 * Writes a JSON object attribute value to the microformat object.
	 * A <code>null</code> value is written for <code>null</code> value references.
	 *
	 * @throws	IOException	if an error is encountered while writing the attribute.
	 */
	public void writeAttribute( String name, boolean internal, JSONObject value ) throws IOException
	{
		if ( value == null )
		{
			writeNullAttribute( name, internal );
			return;
		}

		try
		{
			currentObject().put( attributeName( name, internal ), value );
		}
		catch ( JSONException ex )
		{
			throw new IOException( "Error writing attribute", ex );
		}
	}

	/**
	 * Writes an array of non-object values (byte/Byte) as a JSON array to the
	 * microformat object.  A <code>null</code>
	 * value is written for <code>null</code> value arrays.
	 *
	 * @see #writeAttribute( String, boolean, JSONObject )
	 */
	public void writeAttribute( String name, boolean internal, byte[] values ) throws IOException
	{
		if ( values == null )
		{
			writeNullAttribute( name, internal );
			return;
		}

		try
		{
			// Each array becomes one JSON array value. An empty array gives [], which differs from
			// the null written for a null array.
			currentObject().put( attributeName( name, internal ), new JSONArray( values ) );
		}
		catch ( JSONException ex )
		{
			throw new IOException( "Error writing attribute", ex );
		}
	}

	/**
	 * Writes an array of non-object values (short/Short) as a JSON array to the
	 * microformat object.  A <code>null</code>
	 * value is written for <code>null</code> value arrays.
	 *
	 * @see #writeAttribute( String, boolean, JSONObject )
	 */
	public void writeAttribute( String name, boolean internal, short[] values ) throws IOException
	{
		if ( values == null )
		{
			writeNullAttribute( name, internal );
			return;
		}

		try
		{
			currentObject().put( attributeName( name, internal ), new JSONArray( values ) );
		}
		catch ( JSONException ex )
		{
			throw new IOException( "Error writing attribute", ex );
		}
	}

	/**
	 * Writes an array of non-object values (int/Integer) as a JSON array to the
	 * microformat object.  A <code>null</code>
	 * value is written for <code>null</code> value arrays.
	 *
	 * @see #writeAttribute( String, boolean, JSONObject )
	 */
	public void writeAttribute( String name, boolean internal, int[] values ) throws IOException
	{
		if ( values == null )
		{
			writeNullAttribute( name, internal );
			return;
		}

		try
		{
			currentObject().put( attributeName( name, internal ), new JSONArray( values ) );
		}
		catch ( JSONException ex )
		{
			throw new IOException( "Error writing attribute", ex );
		}
	}

	/**
	 * Writes an array of non-object values (long/Long) as a JSON array to the
	 * microformat object.  A <code>null</code>
	 * value is written for <code>null</code> value arrays.
	 *
	 * @see #writeAttribute( String, boolean, JSONObject )
	 */
	public void writeAttribute( String name, boolean internal, long[] values ) throws IOException
	{
		if ( values == null )
		{
			writeNullAttribute( name, internal );
			return;
		}

		try
		{
			currentObject().put( attributeName( name, internal ), new JSONArray( values ) );
		}
		catch ( JSONException ex )
		{
			throw new IOException( "Error writing attribute", ex );
		}
	}

	/**
	 * Writes an array of non-object values (float/Float) as a JSON array to the
	 * microformat object.  A <code>null</code>
	 * value is written for <code>null</code> value arrays.
	 *
	 * @see #writeAttribute( String, boolean, JSONObject )
	 */
	public void writeAttribute( String name, boolean internal, float[] values ) throws IOException
	{
		if ( values == null )
		{
			writeNullAttribute( name, internal );
			return;
		}

		try
		{
			currentObject().put( attributeName( name, internal ), new JSONArray( values ) );
		}
		catch ( JSONException ex )
		{
			throw new IOException( "Error writing attribute", ex );
		}
	}

	/**
	 * Writes an array of non-object values (double/Double) as a JSON array to the
	 * microformat object.  A <code>null</code>
	 * value is written for <code>null</code> value arrays.
	 *
	 * @see #writeAttribute( String, boolean, JSONObject )
	 */
	public void writeAttribute( String name, boolean internal, double[] values ) throws IOException
	{
		if ( values == null )
		{
			writeNullAttribute( name, internal );
			return;
		}

		try
		{
			currentObject().put( attributeName( name, internal ), new JSONArray( values ) );
		}
		catch ( JSONException ex )
		{
			throw new IOException( "Error writing attribute", ex );
		}
	}

	/**
	 * Writes an array of non-object values (boolean/Boolean) as a JSON array to the
	 * microformat object.  A <code>null</code>
	 * value is written for <code>null</code> value arrays.
	 *
	 * @see #writeAttribute( String, boolean, JSONObject )
	 */
	public void writeAttribute( String name, boolean internal, boolean[] values ) throws IOException
	{
		if ( values == null )
		{
			writeNullAttribute( name, internal );
			return;
		}

		try
		{
			currentObject().put( attributeName( name, internal ), new JSONArray( values ) );
		}
		catch ( JSONException ex )
		{
			throw new IOException( "Error writing attribute", ex );
		}
	}

	/**
	 * Writes an array of non-object values (String) as a JSON array to the
	 * microformat object.  A <code>null</code>
	 * value is written for <code>null</code> value arrays.
	 *
	 * @see #writeAttribute( String, boolean, JSONObject )
	 */
	public void writeAttribute( String name, boolean internal, String[] values ) throws IOException
	{
		if ( values == null )
		{
			writeNullAttribute( name, internal );
			return;
		}

		try
		{
			currentObject().put( attributeName( name, internal ), new JSONArray( values ) );
		}
		catch ( JSONException ex )
		{
			throw new IOException( "Error writing attribute", ex );
		}
	}

	//
	// nested objects
	//

	/**
	 * Opens a nested JSON object under the specified attribute name.
	 *
	 * @throws	IOException if an error is encountered while writing the attribute.
	 * @see #closeObjectAttribute()
	 */
	public void openObjectAttribute( String name, boolean internal ) throws IOException
	{
		try
		{
			JSONObject nested = new JSONObject();
			// The nested object is attached to its parent before it is pushed. Anything written to
			// it later appears in the parent's output without further copying.
			currentObject().put( attributeName( name, internal ), nested );
			stack.push( nested );
		}
		catch ( JSONException ex )
		{
			throw new IOException( "Error writing attribute", ex );
		}
	}

	/**
	 * Closes the nested JSON object specified by an earlier call to
	 * {@link #openObjectAttribute(String,boolean)}.
	 *
	 * @see #openObjectAttribute(String,boolean)
	 */
	public void closeObjectAttribute()
	{
		// There must be at least the root plus one nested object, so this method can never pop the
		// root.
		if ( stack.size() < 2 )
		{
			throw new IllegalStateException( "No nested object to close" );
		}

		// the top stack element should be the object we are about to close
		Object o = stack.pop();
		// The popped element is not pushed back when the check fails, so the stack stays one
		// shorter after the exception.
		if ( !( o instanceof JSONObject ) )
		{
			throw new IllegalStateException( "Nested object is an array" );
		}
	}

	/**
	 * Opens a nested JSON array under the specified attribute name.
	 *
	 * @throws	IOException if an error is encountered while writing the attribute.
	 * @see #closeObjectArrayAttribute()
	 */
	public void openObjectArrayAttribute( String name, boolean internal ) throws IOException
	{
		try
		{
			JSONArray nested = new JSONArray();
			// The array is attached to the current object and becomes the stack top. After this
			// only openObjectArrayElement or writeNullObjectArrayElement can add to it.
			currentObject().put( attributeName( name, internal ), nested );
			stack.push( nested );
		}
		catch ( JSONException ex )
		{
			throw new IOException( "Error writing attribute", ex );
		}
	}

	/**
	 * Closes the nested JSON array specified by an earlier call to
	 * {@link #openObjectArrayAttribute(String,boolean)}.
	 *
	 * @see #openObjectArrayAttribute(String,boolean)
	 */
	public void closeObjectArrayAttribute()
	{
		if ( stack.isEmpty() )
		{
			throw new IllegalStateException( "No nested object to close" );
		}

		// the top stack element should be the object we are about to close
		Object o = stack.pop();
		if ( !( o instanceof JSONArray ) )
		{
			throw new IllegalStateException( "Nested object is not an array" );
		}
	}

	/**
	 * Opens a nested JSON object array element.
	 *
	 * @see #closeObjectArrayElement()
	 */
	public void openObjectArrayElement()
	{
		JSONObject nested = new JSONObject();
		// The top of the stack must be an array. The new element is pushed so that the following
		// attribute writes go into it.
		currentArray().put( nested );
		stack.push( nested );
	}

	/**
	 * Closes the nested JSON object array element specified by an earlier call to
	 * {@link #openObjectArrayElement()}.
	 *
	 * @see #openObjectArrayElement()
	 */
	public void closeObjectArrayElement()
	{
		if ( stack.isEmpty() )
		{
			throw new IllegalStateException( "No nested object to close" );
		}

		// the top stack element should be the object we are about to close
		Object o = stack.pop();
		if ( !( o instanceof JSONObject ) )
		{
			throw new IllegalStateException( "Nested object is an array" );
		}
	}

	/**
	 * Writes a <code>null</code> element in a JSON array without opening a
	 * child object.
	 */
	public void writeNullObjectArrayElement()
	{
		// This adds a null entry to the current array without changing the stack.
		currentArray().put( JSONObject.NULL );
	}

	//
	// helper methods
	//

	/**
	 * Returns the microformat CSS representation of a class.
	 */
	private String typeClassName( Class<?> c )
	{
		// A class named LinkMarker, for example, gives "dw-object-linkmarker".
		return typeClassName( c.getSimpleName().toLowerCase() );
	}

	/**
	 * Returns the microformat CSS representation of a type name.
	 */
	private String typeClassName( String typeName )
	{
		return OBJECT_CLASS_NAME + "-" + typeName;
	}

	/**
	 * Returns the attribute name to use for the attribute name specified.
	 */
	private String attributeName( String name, boolean internal )
	{
		// A non-internal name gets a prefix, so "id" becomes "custom.id". Internal names are used
		// as given.
		return internal ? name : "custom." + name;
	}

	/**
	 * Writes the microformat object start tag.
	 */
	private void writeObjectStart( String typeClassName )
	{
		// the microformat object is a hidden div element; the JSON data is placed
		// inside a text area so that it keeps its line breaks
		delegate.print( "<div style=\"display:none;\" class=\"" + OBJECT_CLASS_NAME + " " + typeClassName + "\">" + "<textarea cols=\"100\" rows=\"10\" wrap=\"off\">(" );
	}

	/**
	 * Writes the microformat object end tag.
	 */
	private void writeObjectEnd()
	{
		delegate.print( ")</textarea></div>" );
	}

	private JSONObject currentObject()
	{
		if ( stack.isEmpty() )
		{
			throw new IllegalStateException( "Object is not opened for writing" );
		}

		try
		{
			// Peek returns the top of the stack without removing it. The cast fails when the top
			// is an array, and that failure is reported as an illegal state.
			return (JSONObject) stack.peek();
		}
		catch ( ClassCastException ex )
		{
			throw new IllegalStateException( "Current nested object is an array" );
		}
	}

	private JSONArray currentArray()
	{
		if ( stack.isEmpty() )
		{
			throw new IllegalStateException( "Object is not opened for writing" );
		}

		try
		{
			return (JSONArray) stack.peek();
		}
		catch ( ClassCastException ex )
		{
			throw new IllegalStateException( "Current nested object is not an array" );
		}
	}
}
