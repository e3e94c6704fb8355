package com.dralelor.beehive.core.rapi.common;

import com.dralelor.beehive.foundation.xmlutil.SAXCodec;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SAX decoder for a custom attribute; it reads the name from the root start tag and the value
 * from the root's text.
 */
public class DCustomAttributeSAXCodec extends SAXCodec
{      
	// Result
	private DCustomAttribute _instance = null;

	// Sub Parser
	private SAXCodec _delegate = null;

	private boolean _isNull = false;

	// Element Level
	private int _elementLevel = 0;

	public Object getResult()
	{              
		return (_instance);
	}

	public void startElement(String aUri, String aLocalName, String aQName, Attributes anAttributes) throws SAXException
	{
		if (_delegate != null) 
		{
			_delegate.startElement(aUri, aLocalName, aQName, anAttributes);
			_elementLevel++;
			return;
		}
		// Once the root is marked null, every further event is ignored and getResult returns null.
		if (_isNull) return;

		// Only the first start tag creates the instance; inner elements without a delegate are
		// ignored.
		if (!_inRoot)
		{
			_inRoot = true;

			// check for null 
			String nil = anAttributes.getValue("dbo.null");
			if ("1".equals(nil))
			{
				_isNull = true;
				return;
			}

			// generating the instance       
			_instance = new DCustomAttribute();

			// attribute name
			String attribute = anAttributes.getValue("name"); 
			_instance.setName(attribute);                       
		}

	}

	public void characters(char[] aChars, int aStart, int aLength) throws SAXException
	{
		if (_isNull) return;

		if (_delegate != null)
		{
			_delegate.characters(aChars, aStart, aLength);
		}
		else if (_inRoot)
		{
			_text.append(aChars, aStart, aLength);
		}

	}

	public void endElement(String aUri, String aLocalName, String aQName) throws SAXException
	{  
		if (_isNull) return;

		if (_delegate != null)
		{
			_elementLevel--;
		}

		// The root close tag is matched by local name, so it needs a namespace-aware parser that
		// reports local names.
		if ("custom-attribute".equals(aLocalName))
		{
			_inRoot = false;
			// Trimmed as the DOM decoder does, so the line break written after the start tag is
			// not part of the value.
			_instance.setValue(_text.toString().trim());
		}

		else if (_delegate != null) 
		{
			_delegate.endElement(aUri, aLocalName, aQName);
		}

	}



	// private
	private boolean _inRoot = false;

	private final StringBuilder _text = new StringBuilder();

}
