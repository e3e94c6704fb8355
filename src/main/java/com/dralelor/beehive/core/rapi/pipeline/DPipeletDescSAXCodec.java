/*
 * Streaming SAX decoder that builds a DPipeletDesc from its element: "id" and "localeId" come from
 * attributes of the first element seen, and the group, description and displayName children are
 * each read as text by a StringSAXCodec. A "dbo.null" of "1" on the root leaves the result null,
 * and the rest of the input is ignored.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.foundation.xmlutil.SAXCodec;
import com.dralelor.beehive.foundation.xmlutil.StringSAXCodec;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DPipeletDescSAXCodec extends SAXCodec
{
	private DPipeletDesc _instance = null;

	private SAXCodec _delegate = null;

	private boolean _isNull = false;

	private int _elementLevel = 0;

	private boolean _inRoot = false;

	private boolean inGroup = false;

	private boolean inDescription = false;

	private boolean inDisplayName = false;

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

			_instance = new DPipeletDesc();

			// A missing attribute is stored as null, since Attributes.getValue returns null for an
			// absent name.
			String id = attributes.getValue("id");
			_instance.setId(id);
			String localeId = attributes.getValue("localeId");
			_instance.setLocaleId(localeId);
		}
		else if ("group".equals(localName))
		{
			inGroup = true;

			// Each text child gets a fresh StringSAXCodec that sees its own start tag, so the
			// level becomes 1.
			_delegate = new StringSAXCodec();
			_delegate.startElement(uri, localName, qName, attributes);
			_elementLevel++;
		}
		else if ("description".equals(localName))
		{
			inDescription = true;

			_delegate = new StringSAXCodec();
			_delegate.startElement(uri, localName, qName, attributes);
			_elementLevel++;
		}
		else if ("displayName".equals(localName))
		{
			inDisplayName = true;

			_delegate = new StringSAXCodec();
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
			// Lowering the level before matching lets the delegate's closing tag be recognized at
			// level 0; a tag nested inside, as in <group><b/></group>, closes at level 1 and is
			// forwarded instead.
			_elementLevel--;
		}

		if ("DPipeletDesc".equals(localName))
		{
			_inRoot = false;
		}
		else if (inGroup && "group".equals(localName) && _elementLevel == 0)
		{
			// The delegate sees its end tag before its result is read, and is then cleared so that
			// later siblings are handled by this codec again.
			_delegate.endElement(uri, localName, qName);

			String result = (String) _delegate.getResult();
			_instance.setGroup(result);

			inGroup = false;
			_delegate = null;
		}
		else if (inDescription && "description".equals(localName) && _elementLevel == 0)
		{
			_delegate.endElement(uri, localName, qName);

			String result = (String) _delegate.getResult();
			_instance.setDescription(result);

			inDescription = false;
			_delegate = null;
		}
		else if (inDisplayName && "displayName".equals(localName) && _elementLevel == 0)
		{
			_delegate.endElement(uri, localName, qName);

			String result = (String) _delegate.getResult();
			_instance.setDisplayName(result);

			inDisplayName = false;
			_delegate = null;
		}
		else if (_delegate != null)
		{
			_delegate.endElement(uri, localName, qName);
		}
	}
}
