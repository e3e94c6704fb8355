/*
 * Rebuilds a DPropertyEditorParameter from SAX events. The root element's id attribute is set
 * first, then key, value and DDescription children are collected. While a child is being parsed,
 * events go to a delegate codec, and _elementLevel counts the elements open inside it. When the
 * matching end tag brings that count back to zero, the delegate's result is stored and the
 * delegate is dropped. A root marked dbo.null="1" switches off every later event, so getResult
 * stays null.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.rapi.common.DDescription;
import com.dralelor.beehive.core.rapi.common.DDescriptionSAXCodec;
import com.dralelor.beehive.foundation.xmlutil.SAXCodec;
import com.dralelor.beehive.foundation.xmlutil.StringSAXCodec;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
	DPropertyEditorParameter SAXCodec class.
*/
public class DPropertyEditorParameterSAXCodec extends SAXCodec
{
	private DPropertyEditorParameter _instance = null;
	private SAXCodec _delegate = null;
	private boolean _isNull = false;
	/**
	 * Depth of elements open under the current delegate, counting the delegate's own start tag;
	 * zero means no delegate element is open.
	 */
	private int _elementLevel = 0;

	public Object getResult()
	{
		// Null until the root start tag is seen, and it stays null for a dbo.null root.
		return _instance;
	}

	public void startElement(String namespaceURI, String sName, String qName, Attributes attrs) throws SAXException
	{
		String null_attr;
		// Example: inside a DDescription, a nested start tag raises the level from 1 to 2 and its
		// end tag lowers it back to 1, so that end tag is forwarded instead of completing the
		// description.
		if (_delegate != null)
		{
			_delegate.startElement(namespaceURI, sName, qName, attrs);
			_elementLevel++;
			return;
		} else if (_isNull)
		{
			return;
		} else if (!_inRoot)
		{
			_inRoot = true;
			null_attr = attrs.getValue("dbo.null");

			if ("1".equals(null_attr))
			{
				_isNull = true;
				return;
			}

			_instance = new DPropertyEditorParameter();

			//attribute
			String id = attrs.getValue("id");
			_instance.setId(id);

		} else	if ("key".equals(sName))
		{
			inKey = true;
			_delegate = new StringSAXCodec();
			_delegate.startElement(namespaceURI, sName, qName, attrs);
			_elementLevel++;
		}else	if ("value".equals(sName))
		{
			inValue = true;
			_delegate = new StringSAXCodec();
			_delegate.startElement(namespaceURI, sName, qName, attrs);
			_elementLevel++;
		}else	if ("descriptions".equals(sName))
		{
			inDescriptions = true;
		}else	if (inDescriptions && "DDescription".equals(sName))
		{
			// The parsing class is named by appending SAXCodec to dbo.type; for example, type
			// com.x.Foo loads com.x.FooSAXCodec. That class needs a public no-argument
			// constructor, and any failure to load or create it is rethrown wrapped in a
			// SAXException.
			String type = attrs.getValue("dbo.type");

			if (type != null && type.length() > 0)
			{
				try
				{
					Class c = Class.forName(type + "SAXCodec");
					_delegate = (SAXCodec) c.newInstance();
				}
				catch (Exception e)
				{
					throw new SAXException(e);
				}
			} else
			{
				_delegate = new DDescriptionSAXCodec();
			}

			_delegate.startElement(namespaceURI, sName, qName, attrs);
			_elementLevel++;
		}
	}

	public void characters(char str[], int start, int length) throws SAXException
	{
		// Text goes only to an active delegate; character data directly under the root is ignored.
		if (_isNull)
		{
			return;
		} else if (_delegate != null)
		{
			_delegate.characters(str, start, length);
		}
	}

	public void endElement(String namespaceURI, String sName, String qName) throws SAXException
	{
		if (_isNull)
		{
			return;
		}

		// Decrementing before the name checks is what lets the delegate's own end tag be
		// recognised at level zero.
		if (_delegate != null) _elementLevel--;

		if ("DPropertyEditorParameter".equals(sName))
		{
			_inRoot = false;
		} else	if (inKey && "key".equals(sName) && _elementLevel == 0)
		{
			_delegate.endElement(namespaceURI, sName, qName);
			String value = (String) _delegate.getResult();
			_instance.setKey(value);
			inKey = false;
			_delegate = null;
		} else	if (inValue && "value".equals(sName) && _elementLevel == 0)
		{
			_delegate.endElement(namespaceURI, sName, qName);
			String value = (String) _delegate.getResult();
			_instance.setValue(value);
			inValue = false;
			_delegate = null;

		} else	if ("descriptions".equals(sName) && _elementLevel == 0)
		{
			inDescriptions = false;
		} else	if (inDescriptions && "DDescription".equals(sName) && _elementLevel == 0)
		{
			_delegate.endElement(namespaceURI, sName, qName);
			DDescription value = (DDescription) _delegate.getResult();
			_instance.addToDescriptions(value);
			_delegate = null;
		} else if (_delegate != null)
		{
			_delegate.endElement(namespaceURI, sName, qName);
		}
	}

	/**
	 * Set when the first start tag is taken as the root, so that later start tags are matched as
	 * children instead.
	 */
	private boolean _inRoot = false;
	private boolean inKey = false;
	private boolean inValue = false;
	private boolean inDescriptions = false;

}
