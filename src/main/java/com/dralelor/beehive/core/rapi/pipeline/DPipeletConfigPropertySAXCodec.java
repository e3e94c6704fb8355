package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.foundation.xmlutil.SAXCodec;
import com.dralelor.beehive.foundation.xmlutil.StringSAXCodec;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SAX-side decoder for DPipeletConfigProperty. Text of the key and value child elements is passed
 * to a StringSAXCodec, and the result is stored when the child ends.
 */
public class DPipeletConfigPropertySAXCodec extends SAXCodec 
{
	private DPipeletConfigProperty _instance = null;
	private SAXCodec _delegate = null;
	private boolean _isNull = false;
	private int _elementLevel = 0;

	/**
	*Default constructor.
	*/
	public DPipeletConfigPropertySAXCodec() 
	{
	}

	/**
	* @return The object decoded by this SAXCodec.
	*/
	public Object getResult() 
	{ 
		return _instance; 
	}

    /**
    *@param namespaceURI URI of the element to decode.
    *@param localName Local name of the element to decode.
    *@param qName Qualified name of the element to decode.
    *@param atts Attributes of the current element for which 
    *startElement() is called.
    *@exception SAXException If any type of conversion failure occurs, throws an exception.
    */
	public void startElement(String namespaceURI, String localName,
		String qName, Attributes atts) throws SAXException 
	{
		// While a child is being decoded, every nested start goes to the delegate. _elementLevel
		// counts the open depth so that the matching end can be recognised.
		if (_delegate != null) 
		{
			_delegate.startElement(namespaceURI, localName, qName, atts);

			_elementLevel++;
		} 
		else if (_isNull) 
		{ 
			// inside a <Tag dbo.null="1"> </Tag> -- skip

			return; 
		} 
		else if (!_inRoot) 
		{
			// The first start event is the root element. Its dbo.null decides whether any instance
			// is created at all.
			_inRoot = true;

			String as_null = atts.getValue("dbo.null");

			if ("1".equals(as_null)) 
			{
				// With the null marker set, every later event is ignored and getResult stays null.
				_isNull = true;

				return;
			}

			_instance = new DPipeletConfigProperty(); 
		} 
		else if ("key".equals(localName)) 
		{
inKey = true;
			_delegate = new StringSAXCodec();
			_delegate.startElement(namespaceURI, localName, qName, atts);

			_elementLevel++;
		}
		else if ("value".equals(localName)) 
		{
inValue = true;
			_delegate = new StringSAXCodec();
			_delegate.startElement(namespaceURI, localName, qName, atts);

			_elementLevel++;
		}
	}

    /**
    *@param data Characters to decode.
    *@param offset Position in the data to start decoding.
    *@param len Length of the data to decode.
    *@exception SAXException If any type of conversion failure occurs, throws an exception.
    */
	public void characters(char[] data, int offset, int len) 
		throws SAXException 
	{
		if (_isNull) 
		{ 
			// inside a <Tag dbo.null="1"> </Tag> -- skip

			return; 
		}

		if (_delegate != null) 
		{
			_delegate.characters(data, offset, len);
		}
	}

    /**
    *@param namespaceURI URI of the element to decode.
    *@param localName Local name of the element to decode.
    *@param qName Qualified name of the element to decode.
    *@exception SAXException If any type of conversion failure occurs, throws an exception.
    */
	public void endElement(String namespaceURI, String localName,
		String qName) throws SAXException 
	{
		if (_isNull) 
		{ 
			// ignore 

			return; 
		}

		// The level is decremented before the name checks, so the closing key or value tag is seen
		// at level 0.
		if (_delegate != null) 
		{
			_elementLevel--;
		}

		// Ends of children that are not key or value and arrive with no delegate fall through
		// every branch and are ignored.
		if ("DPipeletConfigProperty".equals(localName)) 
		{
			_inRoot = false;
		}
		else if (inKey && "key".equals(localName) && _elementLevel == 0) 
		{
			// The end event is still forwarded to the delegate, so it can finish its own result
			// before getResult is read.
			_delegate.endElement(namespaceURI, localName, qName);
    		String result = (String) _delegate.getResult();
    		
    		_instance.setKey(result);
inKey = false;
			_delegate = null;
		}
		else if (inValue && "value".equals(localName) && _elementLevel == 0) 
		{
			_delegate.endElement(namespaceURI, localName, qName);
    		String result = (String) _delegate.getResult();
    		
    		_instance.setValue(result);
inValue = false;
			_delegate = null;
		}
		else if (_delegate != null) 
		{
			_delegate.endElement(namespaceURI, localName, qName);
		}
	}

	private boolean _inRoot = false;
private boolean inKey = false;
private boolean inValue = false;

}
