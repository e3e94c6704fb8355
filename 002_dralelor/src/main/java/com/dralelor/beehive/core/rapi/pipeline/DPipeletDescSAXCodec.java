package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.foundation.xmlutil.SAXCodec;
import com.dralelor.beehive.foundation.xmlutil.StringSAXCodec;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SAX decoder for DPipeletDesc. The id and localeId come from root attributes, and group,
 * description and displayName are read from text child elements.
 */
public class DPipeletDescSAXCodec extends SAXCodec 
{
	private DPipeletDesc _instance = null;
	private SAXCodec _delegate = null;
	private boolean _isNull = false;
	private int _elementLevel = 0;

	/**
	*Default constructor.
	*/
	public DPipeletDescSAXCodec() 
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
			_inRoot = true;

			String as_null = atts.getValue("dbo.null");

			if ("1".equals(as_null)) 
			{
				_isNull = true;

				return;
			}

			_instance = new DPipeletDesc(); 
			// The attributes are read only after the null check, so a null-marked element never
			// gets an instance. A missing attribute gives null.
			String id = atts.getValue("id");
			_instance.setId(id);
			
			String localeId = atts.getValue("localeId");
			_instance.setLocaleId(localeId);
		} 
		else if ("group".equals(localName)) 
		{
inGroup = true;
			// Each text child gets a new StringSAXCodec, and only one delegate is active at a
			// time. The in* flag records which field the delegate is filling.
			_delegate = new StringSAXCodec();
			_delegate.startElement(namespaceURI, localName, qName, atts);

			_elementLevel++;
		}
		else if ("description".equals(localName)) 
		{
inDescription = true;
			_delegate = new StringSAXCodec();
			_delegate.startElement(namespaceURI, localName, qName, atts);

			_elementLevel++;
		}
		else if ("displayName".equals(localName)) 
		{
inDisplayName = true;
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

		// The level is lowered first, so the closing tag of the active field compares at 0.
		if (_delegate != null) 
		{
			_elementLevel--;
		}

		// The end of the root only resets _inRoot. _instance is kept for getResult.
		if ("DPipeletDesc".equals(localName)) 
		{
			_inRoot = false;
		}
		else if (inGroup && "group".equals(localName) && _elementLevel == 0) 
		{
			// The delegate is finished before its result is read. It is then cleared so the next
			// field can start a fresh one.
			_delegate.endElement(namespaceURI, localName, qName);
    		String result = (String) _delegate.getResult();
    		
    		_instance.setGroup(result);
inGroup = false;
			_delegate = null;
		}
		else if (inDescription && "description".equals(localName) && _elementLevel == 0) 
		{
			_delegate.endElement(namespaceURI, localName, qName);
    		String result = (String) _delegate.getResult();
    		
    		_instance.setDescription(result);
inDescription = false;
			_delegate = null;
		}
		else if (inDisplayName && "displayName".equals(localName) && _elementLevel == 0) 
		{
			_delegate.endElement(namespaceURI, localName, qName);
    		String result = (String) _delegate.getResult();
    		
    		_instance.setDisplayName(result);
inDisplayName = false;
			_delegate = null;
		}
		else if (_delegate != null) 
		{
			_delegate.endElement(namespaceURI, localName, qName);
		}
	}

	private boolean _inRoot = false;
private boolean inGroup = false;
private boolean inDescription = false;
private boolean inDisplayName = false;

}
