/*
 * Streaming SAX decoder that builds a DNodeDisplay from one XML element and its children. The
 * first element seen is taken as the root, and a "dbo.null" value of "1" on it makes the whole
 * result null. Child values go to a nested codec: a StringSAXCodec for orientation and a DPoint
 * codec for the DPoint inside center or size. While a nested codec is active every event goes to
 * it, and _elementLevel counts its open elements so this codec knows which end tag closes it and
 * can copy its result into the instance.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.rapi.common.DPoint;
import com.dralelor.beehive.core.rapi.common.DPointSAXCodec;
import com.dralelor.beehive.foundation.xmlutil.SAXCodec;
import com.dralelor.beehive.foundation.xmlutil.StringSAXCodec;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DNodeDisplaySAXCodec extends SAXCodec
{
	private DNodeDisplay _instance = null;

	/**
	 * Non-null only while a child value is being decoded; every event is forwarded to it until its
	 * own element closes.
	 */
	private SAXCodec _delegate = null;

	private boolean _isNull = false;

	/**
	 * Depth of open elements inside the delegate; it returns to 0 exactly when the delegate's own
	 * start element closes.
	 */
	private int _elementLevel = 0;

	private boolean _inRoot = false;

	private boolean inOrientation = false;

	private boolean inCenter = false;

	private boolean inSize = false;

	public Object getResult()
	{
		return _instance;
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		if (_delegate != null)
		{
			_delegate.startElement(uri, localName, qName, attributes);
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

			// No instance is made for a null root, so getResult returns null and every later event
			// is ignored.
			String nil = attributes.getValue("dbo.null");
			if ("1".equals(nil))
			{
				_isNull = true;
				return;
			}

			_instance = new DNodeDisplay();
		}
		else if ("orientation".equals(localName))
		{
			inOrientation = true;

			_delegate = new StringSAXCodec();
			_delegate.startElement(uri, localName, qName, attributes);
			_elementLevel++;
		}
		else if ("center".equals(localName))
		{
			inCenter = true;
		}
		else if (inCenter && "DPoint".equals(localName))
		{
			String type = attributes.getValue("dbo.type");

			if (type != null && type.length() > 0)
			{
				try
				{
					// The attribute names a type whose codec class is that name plus "SAXCodec",
					// loaded reflectively; any load, instantiation or cast failure surfaces as a
					// SAXException.
					Class<?> c = Class.forName(type + "SAXCodec");
					_delegate = (SAXCodec) c.newInstance();
				}
				catch (Exception cex)
				{
					throw new SAXException(cex);
				}
			}
			else
			{
				_delegate = new DPointSAXCodec();
			}

			_delegate.startElement(uri, localName, qName, attributes);
			_elementLevel++;
		}
		else if ("size".equals(localName))
		{
			inSize = true;
		}
		else if (inSize && "DPoint".equals(localName))
		{
			String type = attributes.getValue("dbo.type");

			if (type != null && type.length() > 0)
			{
				try
				{
					Class<?> c = Class.forName(type + "SAXCodec");
					_delegate = (SAXCodec) c.newInstance();
				}
				catch (Exception cex)
				{
					throw new SAXException(cex);
				}
			}
			else
			{
				_delegate = new DPointSAXCodec();
			}

			_delegate.startElement(uri, localName, qName, attributes);
			_elementLevel++;
		}
	}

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

	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		if (_isNull)
		{
			return;
		}

		if (_delegate != null)
		{
			// Decrementing first lets the delegate's closing tag be seen at level 0; for example,
			// orientation opens at level 1 and its end tag brings it back to 0, where it is
			// finished below.
			_elementLevel--;
		}

		if ("DNodeDisplay".equals(localName))
		{
			_inRoot = false;
		}
		else if (inOrientation && "orientation".equals(localName) && _elementLevel == 0)
		{
			_delegate.endElement(uri, localName, qName);

			String result = (String) _delegate.getResult();
			_instance.setOrientation(result);

			inOrientation = false;
			_delegate = null;
		}
		else if ("center".equals(localName) && _elementLevel == 0)
		{
			inCenter = false;
		}
		else if (inCenter && "DPoint".equals(localName) && _elementLevel == 0)
		{
			_delegate.endElement(uri, localName, qName);

			DPoint result = (DPoint) _delegate.getResult();
			_instance.setCenter(result);

			_delegate = null;
		}
		else if ("size".equals(localName) && _elementLevel == 0)
		{
			inSize = false;
		}
		else if (inSize && "DPoint".equals(localName) && _elementLevel == 0)
		{
			_delegate.endElement(uri, localName, qName);

			DPoint result = (DPoint) _delegate.getResult();
			_instance.setSize(result);

			_delegate = null;
		}
		else if (_delegate != null)
		{
			_delegate.endElement(uri, localName, qName);
		}
	}
}
