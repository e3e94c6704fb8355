/*
 * Builds a DDescriptionContainer from SAX events with a small state machine. The first start tag
 * is taken as the root and creates the instance. Child elements are then handed to delegate
 * codecs, and each delegate's result is stored on the instance when the child's own end tag
 * arrives. While a delegate is set, every start, text and end event is forwarded to it, and
 * _elementLevel counts how deep inside it the parser is, so that only the end tag at level zero
 * completes the field. A root carrying dbo.null="1" yields a null result, and all later events are
 * ignored.
 */
package com.dralelor.beehive.core.rapi.common;

import com.dralelor.beehive.foundation.xmlutil.SAXCodec;
import com.dralelor.beehive.foundation.xmlutil.StringSAXCodec;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DDescriptionContainerSAXCodec extends SAXCodec
{
	private DDescriptionContainer _instance = null;
	/**
	 * Codec that is currently receiving events for the child being read, either the localeId
	 * string or one DDescription; it is null between fields.
	 */
	private SAXCodec _delegate = null;
	private boolean _isNull = false;
	/**
	 * Nesting depth inside the active delegate: it is one after the delegate's opening tag and
	 * grows by one for each nested start tag, so <localeId>en</localeId> goes to 1 and back to 0
	 * at its end tag.
	 */
	private int _elementLevel = 0;
	
	@Override
	public Object getResult()
	{
		return _instance;
	}

	@Override
	public void startElement(String uri, String localName, String qualifiedName, Attributes attrs) throws SAXException
	{
		// Nested elements go to the delegate before any field name is checked, so a child whose
		// name matches a field here is not mistaken for one.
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
			_instance = new DDescriptionContainer();
		}
		else if ("localeId".equals(localName))
		{
			inLocaleId = true;
			_delegate = new StringSAXCodec();
			_delegate.startElement(uri, localName, qualifiedName, attrs);
			_elementLevel++;
		}
		else if ("descriptions".equals(localName))
		{
			inDescriptions = true;
		}
		else if (inDescriptions && "DDescription".equals(localName))
		{
			// dbo.type names the class of the entry, and its codec is found by appending
			// "SAXCodec" and loading from this class's loader; the type written by
			// DDescriptionXMLCodec therefore resolves to DDescriptionSAXCodec in this package.
			String type = attrs.getValue("dbo.type");
			if (type != null && type.length() > 0)
			{
				try
				{
					Class<?> c = Class.forName(type + "SAXCodec", false, DDescriptionContainerSAXCodec.class.getClassLoader());
					if (!SAXCodec.class.isAssignableFrom(c))
					{
						throw new SAXException("Unsupported dbo.type: " + type);
					}
					_delegate = c.asSubclass(SAXCodec.class).newInstance();
				}
				catch (SAXException sex)
				{
					// Rethrown unchanged so that the unsupported-type error is not wrapped a
					// second time by the catch below.
					throw sex;
				}
				catch (Exception cex)
				{
					throw new SAXException(cex);
				}
			}
			else
			{
				// An absent or empty dbo.type falls back to the plain description codec.
				_delegate = new DDescriptionSAXCodec();
			}
			// The delegate also receives the DDescription start tag, which it treats as its root
			// and reads the id and localeId attributes from.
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
		// Decremented before the checks below, so the field's own closing tag brings the count to
		// zero and matches.
		if (_delegate != null) 
		{
			_elementLevel--;
		}
		if ("DDescriptionContainer".equals(localName))
		{
			_inRoot = false;
		}
		else if (inLocaleId && "localeId".equals(localName) && _elementLevel == 0) 
		{
			_delegate.endElement(uuri, localName, qualifiedName);
			String result = (String) _delegate.getResult();
			_instance.setLocaleId(result);
			inLocaleId = false;
			_delegate = null;
		}
		else if ("descriptions".equals(localName) && _elementLevel == 0) 
		{
			inDescriptions = false;
		}
	    else if (inDescriptions && "DDescription".equals(localName) && _elementLevel == 0)
		{
			// Each DDescription closing tag at level zero adds one entry, so the entries keep
			// their document order.
			_delegate.endElement(uuri, localName, qualifiedName);
			DDescription result = (DDescription) _delegate.getResult();
			_instance.addToDescriptions(result);
			_delegate = null;
		}
		else if (_delegate != null)
		{
			_delegate.endElement(uuri, localName, qualifiedName);
		}
	}

	/**
	 * Set by the first start tag, whatever its name, and reset only by an end tag named
	 * DDescriptionContainer.
	 */
	private boolean _inRoot = false;
	private boolean inLocaleId = false;
	private boolean inDescriptions = false;
}
