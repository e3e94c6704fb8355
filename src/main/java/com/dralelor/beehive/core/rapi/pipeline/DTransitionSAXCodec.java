/*
 * Builds a DTransition from SAX events one element at a time. The root's start tag either creates
 * the instance with its id attribute or marks the result as null, after which every event is
 * ignored. String fields and each DDescription or DTransitionDisplay go to a delegate codec that
 * sees every event from its own start tag to its end tag. _elementLevel counts the open elements
 * inside the delegate, so only the end tag at level 0 collects the delegate's result. The
 * descriptions and display wrappers only switch flags that give their child names meaning.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.rapi.common.DDescription;
import com.dralelor.beehive.core.rapi.common.DDescriptionSAXCodec;
import com.dralelor.beehive.foundation.xmlutil.SAXCodec;
import com.dralelor.beehive.foundation.xmlutil.StringSAXCodec;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Streaming decoder for a DTransition element in the layout DTransitionXMLCodec writes: the id as
 * a root attribute, the fromId, fromConnector, toId, toConnector and transactionControl elements,
 * and the descriptions and display wrappers.
 */
public class DTransitionSAXCodec extends SAXCodec
{
	/**
	 * Returns the transition read, null when the root is marked dbo.null.
	 */
	@Override
	public Object getResult()
	{
		return _instance;
	}

	/**
	 * Each delegate is given the start tag of its own root element, so it parses that whole
	 * subtree itself.
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		if (_delegate != null)
		{
			_delegate.startElement(uri, localName, qName, attributes);
			// A nested element inside the delegate raises the level, for example to 2 for a child
			// of a DDescription, so its end tag is forwarded rather than taken as the delegate's
			// end.
			++_elementLevel;
		}
		else if (_isNull)
		{
			return;
		}
		else if (!_inRoot)
		{
			_inRoot = true;
			String nil = attributes.getValue("dbo.null");
			if ("1".equals(nil))
			{
				_isNull = true;
			}
			else
			{
				_instance = new DTransition();
				// getValue returns null when the id attribute is absent, which leaves the id null.
				String id = attributes.getValue("id");
				_instance.setId(id);
			}
		}
		else if (isStringElement(localName))
		{
			_stringElement = localName;
			_delegate = new StringSAXCodec();
			_delegate.startElement(uri, localName, qName, attributes);
			++_elementLevel;
		}
		else if ("descriptions".equals(localName))
		{
			inDescriptions = true;
		}
		else if (inDescriptions && "DDescription".equals(localName))
		{
			_delegate = DPipelineSAXCodec.codecFor(attributes, DDescriptionSAXCodec.class);
			_delegate.startElement(uri, localName, qName, attributes);
			++_elementLevel;
		}
		else if ("display".equals(localName))
		{
			inDisplay = true;
		}
		else if (inDisplay && "DTransitionDisplay".equals(localName))
		{
			_delegate = DPipelineSAXCodec.codecFor(attributes, DTransitionDisplaySAXCodec.class);
			_delegate.startElement(uri, localName, qName, attributes);
			++_elementLevel;
		}
	}

	/**
	 * Text is only forwarded to an active delegate; text directly under the root or a wrapper is
	 * dropped.
	 */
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
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		if (_isNull)
		{
			return;
		}
		if (_delegate != null)
		{
			// Lowered before the checks below, so the delegate's root end tag, opened at level 1,
			// is seen at level 0.
			--_elementLevel;
		}
		if (_delegate == null && "DTransition".equals(localName))
		{
			_inRoot = false;
		}
		else if (localName.equals(_stringElement) && _elementLevel == 0)
		{
			_delegate.endElement(uri, localName, qName);
			setString(localName, (String)_delegate.getResult());
			_stringElement = null;
			_delegate = null;
		}
		else if ("descriptions".equals(localName) && _elementLevel == 0)
		{
			inDescriptions = false;
		}
		else if (inDescriptions && "DDescription".equals(localName) && _elementLevel == 0)
		{
			_delegate.endElement(uri, localName, qName);
			_instance.addToDescriptions((DDescription)_delegate.getResult());
			_delegate = null;
		}
		else if ("display".equals(localName) && _elementLevel == 0)
		{
			inDisplay = false;
		}
		else if (inDisplay && "DTransitionDisplay".equals(localName) && _elementLevel == 0)
		{
			_delegate.endElement(uri, localName, qName);
			_instance.setDisplay((DTransitionDisplay)_delegate.getResult());
			_delegate = null;
		}
		else if (_delegate != null)
		{
			_delegate.endElement(uri, localName, qName);
		}
	}

	private static boolean isStringElement(String localName)
	{
		return "fromId".equals(localName) || "fromConnector".equals(localName) || "toId".equals(localName)
			|| "toConnector".equals(localName) || "transactionControl".equals(localName);
	}

	/**
	 * Only called with names that isStringElement accepts, so the final branch stands for
	 * transactionControl.
	 */
	private void setString(String localName, String value)
	{
		if ("fromId".equals(localName))
		{
			_instance.setFromId(value);
		}
		else if ("fromConnector".equals(localName))
		{
			_instance.setFromConnector(value);
		}
		else if ("toId".equals(localName))
		{
			_instance.setToId(value);
		}
		else if ("toConnector".equals(localName))
		{
			_instance.setToConnector(value);
		}
		else
		{
			_instance.setTransactionControl(value);
		}
	}

	private DTransition _instance = null;
	private SAXCodec _delegate = null;
	private boolean _isNull = false;
	private int _elementLevel = 0;
	private boolean _inRoot = false;
	/**
	 * Name of the string element being read, null when none.
	 */
	private String _stringElement = null;
	private boolean inDescriptions = false;
	private boolean inDisplay = false;
}
