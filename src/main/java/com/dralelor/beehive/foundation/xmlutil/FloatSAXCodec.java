/*
 * Gathers the text of one SAX element and parses it into a Float at the element's close. A
 * dbo.null="1" marker on the start tag skips both steps, so getFloat and getResult stay null.
 */
package com.dralelor.beehive.foundation.xmlutil;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class FloatSAXCodec extends SAXCodec {
	private Float instance;
	private StringBuilder buffer;
	private boolean isNull = false; // true if <... dbo.null="1"

	public Float getFloat() {
		return instance;
	}

	/**
	 * A null-marked element leaves instance null.
	 */
	public Object getResult() {
		return instance;
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

		String nil = attributes.getValue("dbo.null");

		if ("1".equals(nil)) {
			isNull = true;
		}

	}

	public void characters(char[] ch, int start, int length) throws SAXException {

		if (!isNull) {
			// Text may arrive over several characters calls; the first chunk's length only sizes
			// the initial buffer.
			if (buffer == null)
				buffer = new StringBuilder(length);

			buffer.append(ch, start, length);

		}

	}

	public void endElement(String uri, String localName, String qName) throws SAXException {

		// Null-marked elements yield a null Float; text-less elements are errors.
		if (isNull)
			return;

		if (buffer == null)
			throw new SAXException("Unexpected end.");

		instance = decode(buffer.toString());

	}

	public static Float decode(String s) throws SAXException {

		try {

			// Float's string constructor ignores surrounding whitespace and accepts forms such as
			// "NaN" or "1.5f". Any other text becomes a SAXException wrapping the
			// NumberFormatException.
			return new Float(s);

		} catch (NumberFormatException nex) {
			throw new SAXException(nex);

		}

	}
}
