/*
 * Builds a DDescription from the SAX events of one element: the first start tag is the root, and
 * its id and localeId attributes are copied onto a new instance. A root with dbo.null="1" leaves
 * the result null and makes later events be ignored. Child elements carry no fields here, and
 * since no delegate is ever assigned they have no effect.
 */
package com.dralelor.beehive.core.rapi.common;

import com.dralelor.beehive.foundation.xmlutil.SAXCodec;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DDescriptionSAXCodec extends SAXCodec
{
	private DDescription _instance = null;
	private SAXCodec _delegate = null;
	private boolean _isNull = false;
	private int _elementLevel = 0;
	
	@Override
	public Object getResult()
	{
		return _instance;
	}

	@Override
	public void startElement(String uri, String localName, String qualifiedName, Attributes attrs) throws SAXException
	{
		if (_delegate != null) 
		{
			_delegate.startElement(uri, localName, qualifiedName, attrs);
			_elementLevel++;
			return;
		}
		if (_isNull) 
		{
			return;
		}
		if (!_inRoot) 
		{
			_inRoot = true;
			String nil = attrs.getValue("dbo.null");
			if ("1".equals(nil)) 
			{
				_isNull = true;
				return;
			}
			// An absent attribute gives null from Attributes.getValue, so that field stays null.
			_instance = new DDescription();
			String id = attrs.getValue("id");
			_instance.setId(id);
			String localeId = attrs.getValue("localeId");
			_instance.setLocaleId(localeId);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException 
	{
		if (_isNull) 
		{
			return;
		}
		if (_delegate != null)
		{
			_delegate.characters(ch, start, length);
		}
	}

	@Override
	public void endElement(String uuri, String localName, String qualifiedName) throws SAXException 
	{
		if (_isNull) 
		{
			return;
		}
		if (_delegate != null) 
		{
			_elementLevel--;
		}
		if ("DDescription".equals(localName))
		{
			_inRoot = false;
		}
		else if (_delegate != null)
		{
			_delegate.endElement(uuri, localName, qualifiedName);
		}
	}

	private boolean _inRoot = false;
}
