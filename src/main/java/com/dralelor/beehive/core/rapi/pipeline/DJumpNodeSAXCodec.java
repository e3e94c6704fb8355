/*
 * Rebuilds a DJumpNode from SAX events, the streaming counterpart of the DOM-based XML codec. The
 * first start event creates the node and reads its id, or marks the result null when dbo.null is
 * 1. Each child value is parsed by a delegate codec: a StringSAXCodec for startNameRef and
 * startNameKey, or a codec picked from dbo.type for each DDescription and DNodeDisplay. While a
 * delegate is set, start tags are forwarded to it and _elementLevel tracks nesting, so the
 * delegate's result is collected only when its own element closes at level zero.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.rapi.common.DDescription;
import com.dralelor.beehive.core.rapi.common.DDescriptionSAXCodec;
import com.dralelor.beehive.foundation.xmlutil.SAXCodec;
import com.dralelor.beehive.foundation.xmlutil.StringSAXCodec;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SAX codec for <code>DJumpNode</code> objects.
 */
public class DJumpNodeSAXCodec extends SAXCodec
{
	private DJumpNode _instance = null;
	/**
	 * Codec that currently receives the events; it is set when a child value element starts and
	 * cleared when that element ends.
	 */
	private SAXCodec _delegate = null;
	/**
	 * Set when the root carries dbo.null=1; all later events are then ignored and getResult
	 * returns null.
	 */
	private boolean _isNull = false;
	/**
	 * Depth of open elements handled by the current delegate: 1 right after the child's start tag,
	 * back to 0 when that same tag ends.
	 */
	private int _elementLevel = 0;

	/**
	 * Returns the result object of this deserializer.
	 */
	public Object getResult()
	{
		// Null until the root start tag arrives, and stays null for a dbo.null root.
		return _instance;
	}

	/**
	 * This method is called when an opening tag is encountered.
	 */
	public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException
	{
		// Forwarding comes before every other check, so nested tags inside a child go to the
		// delegate even when they share a name with one of this node's fields.
		if (this._delegate != null)
		{
			this._delegate.startElement(uri, localName, qName, attrs);
			_elementLevel++;
			return;
		}
		if (this._isNull)
			return;
		// The first start event is taken as the root, whatever its name.
		if (!_inRoot)
		{
			_inRoot = true;
			String tmpString = attrs.getValue("dbo.null");
			if ("1".equals(tmpString))
			{
				_isNull = true;
				return;
			}
			_instance = new DJumpNode();
			tmpString = attrs.getValue("id");
			_instance.setId(tmpString);
		}
		else if ("startNameRef".equals(localName))
		{
			inStartNameRef = true;
			_delegate = new StringSAXCodec();
			_delegate.startElement(uri, localName, qName, attrs);
			_elementLevel++;
		}
		else if ("startNameKey".equals(localName))
		{
			inStartNameKey = true;
			_delegate = new StringSAXCodec();
			_delegate.startElement(uri, localName, qName, attrs);
			_elementLevel++;
		}
		else if ("descriptions".equals(localName))
			inDescriptions = true;
		else if (inDescriptions && "DDescription".equals(localName))
		{
			// A non-empty dbo.type names the concrete class, and its codec is loaded by appending
			// SAXCodec; for example, a type of com.dralelor.beehive.core.rapi.pipeline.DJumpNode
			// would load DJumpNodeSAXCodec. A failure to load or create it is rethrown as a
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
		// Decrementing before the checks is what lets a child see level 0 when its own tag closes:
		// startNameRef opens at level 1, its end drops the level to 0, and the branch below
		// collects the string.
		if (_delegate != null)
			_elementLevel--;
		if ("DJumpNode".equals(localName))
			_inRoot = false;
		else if (inStartNameRef && "startNameRef".equals(localName) && _elementLevel == 0)
		{
			// The delegate gets the end tag before getResult is read, so it can complete its value
			// first.
			_delegate.endElement(uri, localName, qName);
			String tmpString = (String) _delegate.getResult();
			_instance.setStartNameRef(tmpString);
			inStartNameRef = false;
			_delegate = null;
		}
		else if (inStartNameKey && "startNameKey".equals(localName) && _elementLevel == 0)
		{
			_delegate.endElement(uri, localName, qName);
			String tmpString = (String) _delegate.getResult();
			_instance.setStartNameKey(tmpString);
			inStartNameKey = false;
			_delegate = null;
		}
		else if ("descriptions".equals(localName) && _elementLevel == 0)
			inDescriptions = false;
		else if (inDescriptions && "DDescription".equals(localName) && _elementLevel == 0)
		{
			_delegate.endElement(uri, localName, qName);
			DDescription tmpObject = (DDescription) _delegate.getResult();
			// Each completed description is appended, so descriptions keep their document order.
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
	 * Section flags: each stays true from its section's start tag to its end tag and decides which
	 * child names are matched.
	 */
	private boolean _inRoot = false;
	private boolean inStartNameRef = false;
	private boolean inStartNameKey = false;
	private boolean inDescriptions = false;
	private boolean inDisplay = false;
}
