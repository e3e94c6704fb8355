/*
 * Rebuilds a DLoopNode from SAX events, the streaming counterpart of a DOM-based codec. The first
 * start event creates the node and reads its id, or marks the result null when dbo.null is 1. A
 * StringSAXCodec delegate parses iteratorKey and elementKey, and each DDescription and
 * DNodeDisplay gets a codec picked from its dbo.type. While a delegate is active, start tags are
 * forwarded to it and _elementLevel counts nesting, so a child's result is taken only when its own
 * closing tag brings the level back to zero.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.rapi.common.DDescription;
import com.dralelor.beehive.core.rapi.common.DDescriptionSAXCodec;
import com.dralelor.beehive.foundation.xmlutil.SAXCodec;
import com.dralelor.beehive.foundation.xmlutil.StringSAXCodec;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SAX codec for <code>DLoopNode</code> objects.
 */
public class DLoopNodeSAXCodec extends SAXCodec
{
	private DLoopNode _instance = null;
	/**
	 * Codec that currently receives the events; it is set when a child value element starts and
	 * cleared when that element ends.
	 */
	private SAXCodec _delegate = null;
	/**
	 * Set when the root carries dbo.null=1; every later event is then ignored.
	 */
	private boolean _isNull = false;
	/**
	 * Nesting depth inside the current delegate: 1 after the child's start tag, 0 again at its
	 * matching end.
	 */
	private int _elementLevel = 0;

	/**
	 * Returns the result object of this deserializer.
	 */
	public Object getResult()
	{
		// Null before the root start tag and for a dbo.null root.
		return _instance;
	}

	/**
	 * This method is called when an opening tag is encountered.
	 */
	public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException
	{
		// Checked first so that tags nested inside a child never reach this codec's own name
		// checks.
		if (this._delegate != null)
		{
			this._delegate.startElement(uri, localName, qName, attrs);
			_elementLevel++;
			return;
		}
		if (this._isNull)
			return;
		// The first start event is treated as the root, whatever its name.
		if (!_inRoot)
		{
			_inRoot = true;
			String tmpString = attrs.getValue("dbo.null");
			if ("1".equals(tmpString))
			{
				_isNull = true;
				return;
			}
			_instance = new DLoopNode();
			tmpString = attrs.getValue("id");
			_instance.setId(tmpString);
		}
		else if ("iteratorKey".equals(localName))
		{
			inIteratorKey = true;
			_delegate = new StringSAXCodec();
			_delegate.startElement(uri, localName, qName, attrs);
			_elementLevel++;
		}
		else if ("elementKey".equals(localName))
		{
			inElementKey = true;
			_delegate = new StringSAXCodec();
			_delegate.startElement(uri, localName, qName, attrs);
			_elementLevel++;
		}
		else if ("descriptions".equals(localName))
			inDescriptions = true;
		else if (inDescriptions && "DDescription".equals(localName))
		{
			// A non-empty dbo.type selects a codec named by appending SAXCodec to it; otherwise
			// DDescriptionSAXCodec is used. Failures to load or create the codec are rethrown as a
			// SAXException.
			String className = attrs.getValue("dbo.type");
			if (className != null && className.length() > 0)
			{
				try
				{
					Class<?> codecClass = Class.forName(className + "SAXCodec");
					_delegate = (SAXCodec) codecClass.newInstance();
				}
				catch (Exception cex)
				{
					throw new SAXException(cex);
				}
			}
			else
				_delegate = new DDescriptionSAXCodec();
			_delegate.startElement(uri, localName, qName, attrs);
			_elementLevel++;
		}
		else if ("display".equals(localName))
			inDisplay = true;
		else if (inDisplay && "DNodeDisplay".equals(localName))
		{
			String className = attrs.getValue("dbo.type");
			if (className != null && className.length() > 0)
			{
				try
				{
					Class<?> codecClass = Class.forName(className + "SAXCodec");
					_delegate = (SAXCodec) codecClass.newInstance();
				}
				catch (Exception cex)
				{
					throw new SAXException(cex);
				}
			}
			else
				_delegate = new DNodeDisplaySAXCodec();
			_delegate.startElement(uri, localName, qName, attrs);
			_elementLevel++;
		}
	}

	/**
	 * This method is called when characters are encountered.
	 */
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		if (this._isNull)
			return;
		if (_delegate != null)
			_delegate.characters(ch, start, length);
	}

	/**
	 * This method is called when the end of an element - matching the opening
	 * tag - is encountered.
	 */
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		if (this._isNull)
			return;
		// The level drops before the checks, so when iteratorKey, opened at level 1, closes, the
		// level is 0 and the matching branch below runs.
		if (_delegate != null)
			_elementLevel--;
		// The root end tag only clears _inRoot; the built node stays available from getResult.
		if ("DLoopNode".equals(localName))
			_inRoot = false;
		else if (inIteratorKey && "iteratorKey".equals(localName) && _elementLevel == 0)
		{
			// The delegate sees the end tag before its result is read.
			_delegate.endElement(uri, localName, qName);
			String tmpString = (String) _delegate.getResult();
			_instance.setIteratorKey(tmpString);
			inIteratorKey = false;
			_delegate = null;
		}
		else if (inElementKey && "elementKey".equals(localName) && _elementLevel == 0)
		{
			_delegate.endElement(uri, localName, qName);
			String tmpString = (String) _delegate.getResult();
			_instance.setElementKey(tmpString);
			inElementKey = false;
			_delegate = null;
		}
		else if ("descriptions".equals(localName) && _elementLevel == 0)
			inDescriptions = false;
		else if (inDescriptions && "DDescription".equals(localName) && _elementLevel == 0)
		{
			_delegate.endElement(uri, localName, qName);
			DDescription tmpObject = (DDescription) _delegate.getResult();
			// Descriptions are appended in the order their end tags arrive, which is document
			// order.
			_instance.addToDescriptions(tmpObject);
			_delegate = null;
		}
		else if ("display".equals(localName) && _elementLevel == 0)
			inDisplay = false;
		else if (inDisplay && "DNodeDisplay".equals(localName) && _elementLevel == 0)
		{
			_delegate.endElement(uri, localName, qName);
			DNodeDisplay tmpObject = (DNodeDisplay) _delegate.getResult();
			_instance.setDisplay(tmpObject);
			_delegate = null;
		}
		else if (_delegate != null)
			_delegate.endElement(uri, localName, qName);
	}

	/**
	 * Section flags: each is true between its section's start and end tags and gates which child
	 * names are matched.
	 */
	private boolean _inRoot = false;
	private boolean inIteratorKey = false;
	private boolean inElementKey = false;
	private boolean inDescriptions = false;
	private boolean inDisplay = false;
}
