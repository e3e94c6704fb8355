/*
 * Streaming SAX decoder that builds a plain DNode from its XML element, taking the "id" attribute
 * from the first element seen. Each DDescription under descriptions is decoded by its own codec
 * and appended to the node. A DNodeDisplay under display is decoded by DNodeDisplaySAXCodec unless
 * "dbo.type" names another codec. Nested codecs receive every event while they are active, and
 * _elementLevel tracks their depth.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.rapi.common.DDescription;
import com.dralelor.beehive.core.rapi.common.DDescriptionSAXCodec;
import com.dralelor.beehive.foundation.xmlutil.SAXCodec;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DNodeSAXCodec extends SAXCodec
{
	private DNode _instance = null;

	private SAXCodec _delegate = null;

	private boolean _isNull = false;

	private int _elementLevel = 0;

	private boolean _inRoot = false;

	private boolean inDescriptions = false;

	private boolean inDisplay = false;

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

			String nil = attributes.getValue("dbo.null");
			if ("1".equals(nil))
			{
				_isNull = true;
				return;
			}

			// Always the base DNode type; no subclass fields are read here.
			_instance = new DNode();

			String id = attributes.getValue("id");
			_instance.setId(id);
		}
		else if ("descriptions".equals(localName))
		{
			inDescriptions = true;
		}
		else if (inDescriptions && "DDescription".equals(localName))
		{
			// A non-empty type selects the codec class named type + "SAXCodec"; otherwise the
			// default DDescriptionSAXCodec is used.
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
				_delegate = new DDescriptionSAXCodec();
			}

			// The delegate must see its own start tag, and a level of 1 marks that element as
			// open.
			_delegate.startElement(uri, localName, qName, attributes);
			_elementLevel++;
		}
		else if ("display".equals(localName))
		{
			inDisplay = true;
		}
		else if (inDisplay && "DNodeDisplay".equals(localName))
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
				_delegate = new DNodeDisplaySAXCodec();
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

		// Text outside a delegate, such as whitespace between elements, is dropped.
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
			_elementLevel--;
		}

		// The root close only clears _inRoot; the built instance stays available from getResult.
		if ("DNode".equals(localName))
		{
			_inRoot = false;
		}
		else if ("descriptions".equals(localName) && _elementLevel == 0)
		{
			inDescriptions = false;
		}
		else if (inDescriptions && "DDescription".equals(localName) && _elementLevel == 0)
		{
			// At level 0 this tag closes the delegate's own element, so it is forwarded last and
			// its result appended; several DDescription elements add several entries in document
			// order.
			_delegate.endElement(uri, localName, qName);

			DDescription result = (DDescription) _delegate.getResult();
			_instance.addToDescriptions(result);

			_delegate = null;
		}
		else if ("display".equals(localName) && _elementLevel == 0)
		{
			inDisplay = false;
		}
		else if (inDisplay && "DNodeDisplay".equals(localName) && _elementLevel == 0)
		{
			_delegate.endElement(uri, localName, qName);

			DNodeDisplay result = (DNodeDisplay) _delegate.getResult();
			_instance.setDisplay(result);

			_delegate = null;
		}
		else if (_delegate != null)
		{
			// Any other end tag belongs to an element nested inside the active delegate.
			_delegate.endElement(uri, localName, qName);
		}
	}
}
