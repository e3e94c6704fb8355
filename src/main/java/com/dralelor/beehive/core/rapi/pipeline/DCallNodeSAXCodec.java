/*
 * Rebuilds a DCallNode from SAX events with the same delegate scheme as the display codec. The
 * first element either creates the node, taking its id attribute, or marks the result null.
 * startNameRef and startNameKey are read as strings, each DDescription inside descriptions is
 * appended, and the DNodeDisplay inside display becomes the node's display. Nested values go to a
 * child codec chosen from dbo.type, and _elementLevel tracks depth inside it, so only the child's
 * own closing tag completes it.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.rapi.common.DDescription;
import com.dralelor.beehive.core.rapi.common.DDescriptionSAXCodec;
import com.dralelor.beehive.foundation.xmlutil.SAXCodec;
import com.dralelor.beehive.foundation.xmlutil.StringSAXCodec;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DCallNodeSAXCodec extends SAXCodec
{
	private DCallNode _instance = null;
	private SAXCodec _delegate = null;
	private boolean _isNull = false;
	private int _elementLevel = 0;

	public Object getResult()
	{
		return _instance;
	}

	public void startElement (String uri, String localName, String qName, Attributes attributes)
		throws SAXException
	{
		if( _delegate != null )
		{
			_delegate.startElement(uri, localName, qName, attributes);
			_elementLevel++;
			return;
		}

		if( _isNull )
		{
			return;
		}

		if( !_inRoot )
		{
			_inRoot = true;
			String nil = attributes.getValue("dbo.null");
			if( "1".equals(nil) ) {
				_isNull = true;
				return;
			}
			_instance = new DCallNode();
			// A missing id attribute gives null from Attributes.getValue, and that null is passed
			// on as is.
			String id = attributes.getValue("id");
			_instance.setId(id);
		}
		else if( "startNameRef".equals(localName) )
		{
			inStartNameRef = true;
			_delegate = new StringSAXCodec();
			_delegate.startElement(uri,localName,qName,attributes);
			_elementLevel++;
		}
		else if( "startNameKey".equals(localName) )
		{
			inStartNameKey = true;
			_delegate = new StringSAXCodec();
			_delegate.startElement(uri,localName,qName,attributes);
			_elementLevel++;
		}
		else if( "descriptions".equals(localName) )
		{
			inDescriptions = true;
		}
		else if( inDescriptions && "DDescription".equals(localName) )
		{
			String type = attributes.getValue("dbo.type");
			if( type != null && type.length() > 0 ) {
				try {
					// For example, dbo.type="a.b.X" loads a.b.XSAXCodec, and Class.newInstance
					// needs that class to have an accessible no-argument constructor.
					Class c = Class.forName(type+"SAXCodec");
					_delegate = (SAXCodec)c.newInstance();
				} catch( Exception cex ) {
					throw new SAXException(cex);
				}
			} else {
				_delegate = new DDescriptionSAXCodec();
			}
			_delegate.startElement(uri,localName,qName,attributes);
			_elementLevel++;
		}
		else if( "display".equals(localName) )
		{
			inDisplay = true;
		}
		else if( inDisplay && "DNodeDisplay".equals(localName) )
		{
			String type = attributes.getValue("dbo.type");
			if( type != null && type.length() > 0 ) {
				try {
					Class c = Class.forName(type+"SAXCodec");
					_delegate = (SAXCodec)c.newInstance();
				} catch( Exception cex ) {
					throw new SAXException(cex);
				}
			} else {
				// Without dbo.type the display is decoded as a base DNodeDisplay; a subclass such
				// as DCallNodeDisplay is reached only through dbo.type.
				_delegate = new DNodeDisplaySAXCodec();
			}
			_delegate.startElement(uri,localName,qName,attributes);
			_elementLevel++;
		}
	}

	public void characters(char[] ch, int start, int length)
		throws SAXException
	{
		if( _isNull ) {
			return;
		}
		if( _delegate != null ) {
			_delegate.characters(ch,start,length);
		}
	}

	public void endElement(String uri, String localName, String qName)
		throws SAXException
	{
		if( _isNull ) {
			return;
		}

		if( _delegate != null )
		{
			// The level is lowered first, so the delegate's closing tag is matched at level 0:
			// <startNameRef> raised it to 1, and its end tag brings it back to 0.
			_elementLevel--;
		}

		if( "DCallNode".equals(localName) )
		{
			_inRoot = false;
		}
		else if( inStartNameRef && "startNameRef".equals(localName) && _elementLevel == 0 )
		{
			// The delegate must see its own end tag before getResult is read, and clearing it
			// afterwards sends later events back to this codec.
			_delegate.endElement(uri,localName,qName);
			String result = (String)_delegate.getResult();
			_instance.setStartNameRef(result);
			inStartNameRef = false;
			_delegate = null;
		}
		else if( inStartNameKey && "startNameKey".equals(localName) && _elementLevel == 0 )
		{
			_delegate.endElement(uri,localName,qName);
			String result = (String)_delegate.getResult();
			_instance.setStartNameKey(result);
			inStartNameKey = false;
			_delegate = null;
		}
		else if( "descriptions".equals(localName) && _elementLevel == 0 )
		{
			inDescriptions = false;
		}
		else if( inDescriptions && "DDescription".equals(localName) && _elementLevel == 0 )
		{
			_delegate.endElement(uri,localName,qName);
			DDescription result = (DDescription)_delegate.getResult();
			// Descriptions are added in document order, one per DDescription element.
			_instance.addToDescriptions(result);
			_delegate = null;
		}
		else if( "display".equals(localName) && _elementLevel == 0 )
		{
			inDisplay = false;
		}
		else if( inDisplay && "DNodeDisplay".equals(localName) && _elementLevel == 0 )
		{
			_delegate.endElement(uri,localName,qName);
			DNodeDisplay result = (DNodeDisplay)_delegate.getResult();
			_instance.setDisplay(result);
			_delegate = null;
		}
		else if( _delegate != null )
		{
			// End tags of elements nested inside a delegate are forwarded without completing it.
			_delegate.endElement(uri,localName,qName);
		}
	}

	/**
	 * Section flags; inDescriptions and inDisplay make DDescription and DNodeDisplay count only
	 * inside their own sections, so such elements elsewhere are ignored.
	 */
	private boolean _inRoot = false;
	private boolean inStartNameRef = false;
	private boolean inStartNameKey = false;
	private boolean inDescriptions = false;
	private boolean inDisplay = false;
}
