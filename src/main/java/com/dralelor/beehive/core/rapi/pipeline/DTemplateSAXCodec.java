/*
 * Rebuilds a DTemplate from SAX events. The first start element is the root: a dbo.null value of 1
 * makes the result null, otherwise an empty DTemplate is created. The templateName, dynamic and
 * buffered child elements are each read by a fresh string or boolean delegate codec. When the
 * matching end tag returns the nesting level to zero, the delegate's result is copied into the
 * template and the delegate is dropped.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.foundation.xmlutil.BooleanSAXCodec;
import com.dralelor.beehive.foundation.xmlutil.SAXCodec;
import com.dralelor.beehive.foundation.xmlutil.StringSAXCodec;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DTemplateSAXCodec extends SAXCodec {


	public Object getResult() {

		return _instance;
	}

	/**
	 * @see org.xml.sax.ContentHandler#startElement( String, String, String,
	 *      Attributes )
	 */
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

		// Events inside a delegate's element are forwarded to it. The depth counter lets
		// endElement tell the delegate's own closing tag from nested ones.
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
			_instance = new DTemplate();
		} else if (("templateName".equals(localName))) {
		inTemplateName = true;
		_delegate = new StringSAXCodec();
		_delegate.startElement(uri, localName, qName, attributes);
		_elementLevel++;
			} else if (("dynamic".equals(localName))) {
		inDynamic = true;
		_delegate = new BooleanSAXCodec();
		_delegate.startElement(uri, localName, qName, attributes);
		_elementLevel++;
			} else if (("buffered".equals(localName))) {
		inBuffered = true;
		_delegate = new BooleanSAXCodec();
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

		// Decrementing first means the closing tag of the element that created the delegate is
		// checked at level zero. For example, a dynamic start sets the level to 1 and its end
		// brings it back to 0.
		if (_delegate != null) {
			_elementLevel--;
		} 

		if ("DTemplate".equals(localName)) {
			_inRoot = false;
		} else if ((inTemplateName) && ("templateName".equals(localName)) && (_elementLevel == 0)) {
			_delegate.endElement(uri, localName, qName);
			String result = (String)_delegate.getResult();
			_instance.setTemplateName(result);
			inTemplateName = false;
			_delegate = null;
		} else if ((inDynamic) && ("dynamic".equals(localName)) && (_elementLevel == 0)) {
			_delegate.endElement(uri, localName, qName);
			Boolean result = (Boolean)_delegate.getResult();
			// The delegate returns a Boolean, which is unboxed for the primitive setter.
			_instance.setDynamic(result);
			inDynamic = false;
			_delegate = null;
		} else if ((inBuffered) && ("buffered".equals(localName)) && (_elementLevel == 0)) {
			_delegate.endElement(uri, localName, qName);
			Boolean result = (Boolean)_delegate.getResult();
			_instance.setBuffered(result);
			inBuffered = false;
			_delegate = null;
		} else if (_delegate != null) { 
			_delegate.endElement(uri, localName, qName);
		}

	}

	/**
	 * Set by the root start tag; stays null when the root was marked with dbo.null.
	 */
	private DTemplate _instance = null;
	private SAXCodec _delegate = null;
	private boolean _inRoot = false;
	private boolean _isNull = false;
	/**
	 * Counts the elements opened since the current delegate was created.
	 */
	private int _elementLevel = 0;
	private boolean inTemplateName = false;
	private boolean inDynamic = false;
	private boolean inBuffered = false;

}
