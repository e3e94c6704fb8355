/*
 * Rebuilds a Java array from SAX events. The outermost element's dbo.arrayType attribute gives the
 * array's type and length, and each child element is handed to a codec chosen by TypeCodecMapping,
 * whose result goes into the next index. While a child is being read, every event is forwarded to
 * that delegate, and elementLevel counts its open elements so the codec knows when the child ends.
 * The finished array is read through getResult or getArray after the root's end event.
 */
package com.dralelor.beehive.foundation.xmlutil;

import java.lang.reflect.Array;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ArraySAXCodec extends SAXCodec
{
	/**
	 * Stays null until the root's start event, and also stays null when the root is marked
	 * dbo.null or has no dbo.arrayType.
	 */
	private Object instance; // Delay construction
	private SAXCodec delegate = null;

	private boolean isNull = false;
	private boolean inRoot = false;
	/**
	 * Depth of open elements inside the current child: 1 while the child itself is open, 0 once it
	 * has closed, and -1 after the root closes.
	 */
	private int elementLevel = 0;

	public Object[] getArray()
	{
		return (Object[])instance;
	}


	@Override
	public Object getResult()
	{
		return instance;
	}

	/**
	 * Next slot to fill; it advances once for each completed child, so children fill the array in
	 * document order.
	 */
	private int arrayIdx = 0;
	
	@Override
	public void startElement(String uri,
			String localName,
			String qName,
			Attributes attributes)
					throws SAXException
	{
		if (delegate != null)
		{
			delegate.startElement(uri, localName, qName, attributes);
			elementLevel++;
		}
		else{
			if (!inRoot)
			{
				String nil = attributes.getValue("dbo.null");

				inRoot = true;
			
				if ("1".equals(nil))
				{
					isNull = true;
				}
				else
				{
					//create the array
					//to get the type, we read the arrayType attribute, not the element name
			         String arrayType = attributes.getValue("dbo.arrayType");

			         if (arrayType != null)
			         {
			            try
			            {
			               //arrayType has the form "componentType[length]"
	                     StringTokenizer tokenizer = new StringTokenizer(arrayType, "[]");
	                     String componentType = tokenizer.nextToken();
	                     // For example "int[3]" splits on the brackets into "int" and "3"; any
	                     // failure in the tokens, the number or the type lookup is rethrown as a
	                     // SAXException.
	                     int length = Integer.parseInt(tokenizer.nextToken());
	                     instance = Array.newInstance(TypeCodecMapping.getType(componentType), length);
			            }
			            catch(Exception e)
			            {
			               throw new SAXException(e);
			            }
			         }
				}
			}
			else
			{
				delegate = TypeCodecMapping.getSAXCodecforType(localName, attributes.getValue("dbo.type"));
				if (delegate != null)
				{
					delegate.startElement(uri, localName, qName, attributes);
					elementLevel++;
				}
				else
				{
					throw new SAXException("No Codec found for element: " + localName + " dbo.type: " + attributes.getValue("dbo.type"));
				}
			}
		}

	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException
	{
		if (delegate != null)
			delegate.characters(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName,
			String qName)
					throws SAXException
	{
		elementLevel--;

		// Only the root's end tag reaches -1, because each child's start raises the level before
		// its end lowers it.
		if (elementLevel == -1)
			delegate = null;

		if (delegate != null)
		{
			if (elementLevel == 0)
			{
				delegate.endElement(uri, localName, qName);
				Object obj = delegate.getResult();
				//set it into the array at the current idx
				Array.set(instance, arrayIdx, obj);
				arrayIdx++;
				delegate = null;
			}
			else
			{
				delegate.endElement(uri, localName, qName);
			}
		}

		// When the root has no dbo.null and no array was built, its end event finishes in this
		// error.
		if (!isNull && instance == null)
			throw new SAXException("Unexpected end.");
	}
}
