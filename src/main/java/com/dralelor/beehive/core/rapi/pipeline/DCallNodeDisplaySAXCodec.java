/*
 * Rebuilds a DCallNodeDisplay from SAX events, one element at a time. The first element seen is
 * the root: either it marks the result null through dbo.null="1", or it creates the instance.
 * Section elements (center, outConnectors, size) only set flags. The value elements inside them,
 * and orientation, are handed to a child codec held in _delegate, which gets every event until its
 * own end tag; its result is then stored and the delegate dropped. getResult returns null until
 * the root's start tag has been handled.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.rapi.common.DPoint;
import com.dralelor.beehive.core.rapi.common.DPointSAXCodec;
import com.dralelor.beehive.foundation.xmlutil.SAXCodec;
import com.dralelor.beehive.foundation.xmlutil.StringSAXCodec;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DCallNodeDisplaySAXCodec extends SAXCodec
{
	private DCallNodeDisplay _instance = null;
	/**
	 * Child codec for the value element in progress; while it is set, start, character and end
	 * events go to it instead of being matched here.
	 */
	private SAXCodec _delegate = null;
	private boolean _isNull = false;
	/**
	 * Depth of elements open inside the delegate, counting its own start tag. It falls back to 0
	 * on the delegate's closing tag, which is how that tag is told apart from a nested element
	 * with the same name.
	 */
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

		// Only the first element reaches this branch, whatever its name; _inRoot stays true until
		// the DCallNodeDisplay end tag.
		if( !_inRoot )
		{
			_inRoot = true;
			String nil = attributes.getValue("dbo.null");
			if( "1".equals(nil) ) {
				_isNull = true;
				return;
			}
			_instance = new DCallNodeDisplay();
		}
		else if( "orientation".equals(localName) )
		{
			inOrientation = true;
			_delegate = new StringSAXCodec();
			_delegate.startElement(uri,localName,qName,attributes);
			_elementLevel++;
		}
		else if( "center".equals(localName) )
		{
			inCenter = true;
		}
		else if( inCenter && "DPoint".equals(localName) )
		{
			String type = attributes.getValue("dbo.type");
			if( type != null && type.length() > 0 ) {
				try {
					// The dbo.type attribute names a concrete class. Its codec is found by
					// appending SAXCodec to that name and built by reflection, and any failure,
					// such as a missing class, is rethrown as SAXException.
					Class c = Class.forName(type+"SAXCodec");
					_delegate = (SAXCodec)c.newInstance();
				} catch( Exception cex ) {
					throw new SAXException(cex);
				}
			} else {
				_delegate = new DPointSAXCodec();
			}
			_delegate.startElement(uri,localName,qName,attributes);
			_elementLevel++;
		}
		else if( "outConnectors".equals(localName) )
		{
			inOutConnectors = true;
		}
		else if( inOutConnectors && "DCustomConnector".equals(localName) )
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
				// Without dbo.type the connector is decoded by the plain DCustomConnector codec.
				_delegate = new DCustomConnectorSAXCodec();
			}
			_delegate.startElement(uri,localName,qName,attributes);
			_elementLevel++;
		}
		else if( "size".equals(localName) )
		{
			inSize = true;
		}
		else if( inSize && "DPoint".equals(localName) )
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
				_delegate = new DPointSAXCodec();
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
			// The level is lowered before matching, so the delegate's own closing tag is seen at
			// level 0: a DPoint start tag sets 1, a nested child goes to 2 and back to 1, and
			// </DPoint> brings it to 0.
			_elementLevel--;
		}

		if( "DCallNodeDisplay".equals(localName) )
		{
			_inRoot = false;
		}
		else if( inOrientation && "orientation".equals(localName) && _elementLevel == 0 )
		{
			_delegate.endElement(uri,localName,qName);
			String result = (String)_delegate.getResult();
			_instance.setOrientation(result);
			inOrientation = false;
			_delegate = null;
		}
		else if( "center".equals(localName) && _elementLevel == 0 )
		{
			inCenter = false;
		}
		else if( inCenter && "DPoint".equals(localName) && _elementLevel == 0 )
		{
			_delegate.endElement(uri,localName,qName);
			DPoint result = (DPoint)_delegate.getResult();
			_instance.setCenter(result);
			_delegate = null;
		}
		else if( "outConnectors".equals(localName) && _elementLevel == 0 )
		{
			inOutConnectors = false;
		}
		else if( inOutConnectors && "DCustomConnector".equals(localName) && _elementLevel == 0 )
		{
			_delegate.endElement(uri,localName,qName);
			DCustomConnector result = (DCustomConnector)_delegate.getResult();
			_instance.addToOutConnectors(result);
			_delegate = null;
		}
		else if( "size".equals(localName) && _elementLevel == 0 )
		{
			inSize = false;
		}
		else if( inSize && "DPoint".equals(localName) && _elementLevel == 0 )
		{
			_delegate.endElement(uri,localName,qName);
			DPoint result = (DPoint)_delegate.getResult();
			_instance.setSize(result);
			_delegate = null;
		}
		else if( _delegate != null )
		{
			_delegate.endElement(uri,localName,qName);
		}
	}

	/**
	 * Position flags, declared after the methods. Each is set on a section's start tag and cleared
	 * on its end tag at level 0, which lets the DPoint branches tell center from size.
	 */
	private boolean _inRoot = false;
	private boolean inOrientation = false;
	private boolean inCenter = false;
	private boolean inOutConnectors = false;
	private boolean inSize = false;
}
