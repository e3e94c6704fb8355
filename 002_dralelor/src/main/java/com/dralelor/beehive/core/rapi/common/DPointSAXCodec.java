/*
 * Builds a DPoint from SAX events: the first start tag becomes the root and creates the point. The
 * x and y child elements are each read by an IntegerSAXCodec delegate, which receives every event
 * until the child's own end tag. _elementLevel tracks the depth inside the delegate, so only the
 * end tag at level zero stores the value. A dbo.null="1" on the root leaves the result null.
 */
package com.dralelor.beehive.core.rapi.common;

import com.dralelor.beehive.foundation.xmlutil.IntegerSAXCodec;
import com.dralelor.beehive.foundation.xmlutil.SAXCodec;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DPointSAXCodec extends SAXCodec
{
	private DPoint _instance = null;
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
			_instance = new DPoint();
		}
		else if ("x".equals(localName))
		{
			inX = true;
			// Each coordinate gets a fresh integer codec, which is dropped after its value is
			// stored, so x and y never share parser state.
			_delegate = new IntegerSAXCodec();
			_delegate.startElement(uri, localName, qualifiedName, attrs);
			_elementLevel++;
		}
		else if ("y".equals(localName))
		{
			inY = true;
			_delegate = new IntegerSAXCodec();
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
			// Decremented first: after <x>5</x> the start tag made the level 1, this brings it
			// back to 0, and the branch below takes 5 from the delegate and passes it to setX.
			_elementLevel--;
		}
		if ("DPoint".equals(localName))
		{
			_inRoot = false;
		}
		else if (inX && "x".equals(localName) && _elementLevel == 0) 
		{
			_delegate.endElement(uuri, localName, qualifiedName);
			Integer result = (Integer) _delegate.getResult();
			_instance.setX(result);
			inX = false;
			_delegate = null;
		}
		else if (inY && "y".equals(localName) && _elementLevel == 0) 
		{
			_delegate.endElement(uuri, localName, qualifiedName);
			Integer result = (Integer) _delegate.getResult();
			_instance.setY(result);
			inY = false;
			_delegate = null;
		}
		else if (_delegate != null)
		{
			// End tags nested below x or y go to the delegate without storing anything.
			_delegate.endElement(uuri, localName, qualifiedName);
		}
	}

	private boolean _inRoot = false;
	private boolean inX = false;
	private boolean inY = false;
}
