/*
 * Builds a DErrorState from SAX events in the layout that DErrorStateXMLCodec writes. The first
 * start tag is the root: its xmlns, area and code attributes fill version, area and code. Its
 * value and description children are each read by a StringSAXCodec delegate, which receives all
 * events until its own end tag. _elementLevel counts the depth inside the delegate, so only the
 * end tag at level zero stores the text. A dbo.null="1" on the root leaves the result null and
 * makes the rest be ignored.
 */
package com.dralelor.beehive.core.rapi.common;

import com.dralelor.beehive.foundation.xmlutil.SAXCodec;
import com.dralelor.beehive.foundation.xmlutil.StringSAXCodec;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DErrorStateSAXCodec extends SAXCodec
{
	private DErrorState _instance = null;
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
			_instance = new DErrorState();
			// The version travels in the xmlns attribute, which is where the XML codec writes it.
			String version = attrs.getValue("xmlns");
			_instance.setVersion(version);
			String area = attrs.getValue("area");
			_instance.setArea(area);
			String code = attrs.getValue("code");
			_instance.setCode(code);
		}
		else if ("value".equals(localName))
		{
			inValue = true;
			_delegate = new StringSAXCodec();
			_delegate.startElement(uri, localName, qualifiedName, attrs);
			_elementLevel++;
		}
		else if ("description".equals(localName))
		{
			inDescription = true;
			_delegate = new StringSAXCodec();
			_delegate.startElement(uri, localName, qualifiedName, attrs);
			_elementLevel++;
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
			// Decremented first, so <value>x</value> takes the level from 1 back to 0 and the
			// branch below stores "x".
			_elementLevel--;
		}
		// The root's end tag is recognised only by the name state, which is the XML codec's
		// default tag.
		if ("state".equals(localName))
		{
			_inRoot = false;
		}
		else if (inValue && "value".equals(localName) && _elementLevel == 0) 
		{
			_delegate.endElement(uuri, localName, qualifiedName);
			String result = (String) _delegate.getResult();
			_instance.setValue(result);
			inValue = false;
			_delegate = null;
		}
		else if (inDescription && "description".equals(localName) && _elementLevel == 0) 
		{
			_delegate.endElement(uuri, localName, qualifiedName);
			String result = (String) _delegate.getResult();
			_instance.setDescription(result);
			inDescription = false;
			_delegate = null;
		}
		else if (_delegate != null)
		{
			_delegate.endElement(uuri, localName, qualifiedName);
		}
	}

	private boolean _inRoot = false;
	private boolean inValue = false;
	private boolean inDescription = false;
}
