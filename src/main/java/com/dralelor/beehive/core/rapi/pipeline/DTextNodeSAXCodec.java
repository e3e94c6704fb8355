/*
 * Rebuilds a DTextNode from SAX events, like the stop node codec but without a name element. The
 * root start tag either marks the value as null through dbo.null or creates the node and copies
 * its id attribute. Each DDescription inside descriptions and the DNodeDisplay inside display goes
 * to a delegate codec, chosen from the element's dbo.type when present. When the delegate's
 * closing tag returns the nesting level to zero, its result is added to the node and the delegate
 * is cleared.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.rapi.common.DDescription;
import com.dralelor.beehive.core.rapi.common.DDescriptionSAXCodec;
import com.dralelor.beehive.foundation.xmlutil.SAXCodec;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DTextNodeSAXCodec extends SAXCodec {


	public Object getResult() {

		return _instance;
	}

	/**
	 * @see org.xml.sax.ContentHandler#startElement( String, String, String,
	 *      Attributes )
	 */
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

		// Checked before the null and root tests, so every tag inside a delegate's element,
		// whatever its name, goes to the delegate.
		if (_delegate != null) {
			_delegate.startElement(uri, localName, qName, attributes);
			_elementLevel++;
		} else if (_isNull) {
			return;
		} else if (!_inRoot)
		{
			_inRoot = true;
			String nil = attributes.getValue("dbo.null");
			if ("1".equals(nil))
			{
				_isNull = true;
				return;
			}
			_instance = new DTextNode();
			String id = attributes.getValue("id");
			_instance.setId(id);
		} else if (("descriptions".equals(localName))) {
		inDescriptions = true;
			} else if ((inDescriptions) && ("DDescription".equals(localName))) {
		String type = attributes.getValue("dbo.type");
		if ((type != null) && (type.length() > 0)) {
			try {
				// The codec class is the dbo.type value with SAXCodec appended and needs a
				// no-argument constructor. A lookup or creation failure becomes a SAXException.
				Class c = Class.forName(type+"SAXCodec");
				_delegate = (SAXCodec)c.newInstance();
			} catch (Exception cex) {
				throw new SAXException(cex);
			}
		} else { 
		_delegate = new DDescriptionSAXCodec();
		}
		// The delegate sees its own start tag, and the depth starts at 1.
		_delegate.startElement(uri, localName, qName, attributes);
		_elementLevel++;
			} else if (("display".equals(localName))) {
		inDisplay = true;
			} else if ((inDisplay) && ("DNodeDisplay".equals(localName))) {
		String type = attributes.getValue("dbo.type");
		if ((type != null) && (type.length() > 0)) {
			try {
				Class c = Class.forName(type+"SAXCodec");
				_delegate = (SAXCodec)c.newInstance();
			} catch (Exception cex) {
				throw new SAXException(cex);
			}
		} else { 
		_delegate = new DNodeDisplaySAXCodec();
		}
		_delegate.startElement(uri, localName, qName, attributes);
		_elementLevel++;
			}

	}

	/**
	 * @see org.xml.sax.ContentHandler#characters( char[], int, int )
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {

		if (_isNull) {
		return;
		}

		if (_delegate != null) {
			_delegate.characters(ch, start, length);
		} 

	}

	/**
	 * @see org.xml.sax.ContentHandler#endElement( String, String, String )
	 */
	public void endElement(String uri, String localName, String qName) throws SAXException {

		if (_isNull) {
		return;
		}

		// Depth is lowered before matching. A DDescription start sets level 1, and a nested tag
		// inside it raises the level to 2. That tag's end brings it back to 1, so it is forwarded;
		// the DDescription end reaches 0 and completes the entry.
		if (_delegate != null) {
			_elementLevel--;
		} 

		if ("DTextNode".equals(localName)) {
			_inRoot = false;
		} else if (("descriptions".equals(localName)) && (_elementLevel == 0)) {
			inDescriptions = false;
		} else if ((inDescriptions) && ("DDescription".equals(localName)) && (_elementLevel == 0)) {
			// The delegate sees its own closing tag before its result is read and added.
			_delegate.endElement(uri, localName, qName);
			DDescription result = (DDescription)_delegate.getResult();
			_instance.addToDescriptions(result);
			_delegate = null;
		} else if (("display".equals(localName)) && (_elementLevel == 0)) {
			inDisplay = false;
		} else if ((inDisplay) && ("DNodeDisplay".equals(localName)) && (_elementLevel == 0)) {
			_delegate.endElement(uri, localName, qName);
			DNodeDisplay result = (DNodeDisplay)_delegate.getResult();
			_instance.setDisplay(result);
			_delegate = null;
		} else if (_delegate != null) { 
			_delegate.endElement(uri, localName, qName);
		}

	}

	private DTextNode _instance = null;
	private SAXCodec _delegate = null;
	private boolean _inRoot = false;
	private boolean _isNull = false;
	/**
	 * Counts the elements opened since the current delegate was created.
	 */
	private int _elementLevel = 0;
	private boolean inDescriptions = false;
	private boolean inDisplay = false;

}
