/*
 * Collects the text of one SAX element and turns it into a Double. startElement looks for the
 * dbo.null marker, characters gathers text, and endElement parses it at the close, so getDouble
 * and getResult hold a value only after endElement. The static decode methods also work on their
 * own.
 */
package com.dralelor.beehive.foundation.xmlutil;

import java.text.DecimalFormat;
import java.text.ParseException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DoubleSAXCodec extends SAXCodec {
	private Double instance;
	private StringBuilder buffer;
	private boolean isNull = false; // true if <... dbo.null="1"

	public Double getDouble() {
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

		// A parser may split one text node across several characters calls, so each chunk is
		// appended and none is replaced; the first chunk's length only sizes the buffer.
		if (!isNull) {
			if (buffer == null)
				buffer = new StringBuilder(length);

			buffer.append(ch, start, length);

		}

	}

	/**
	 * A null-marked element yields null; an empty one is rejected.
	 */
	public void endElement(String uri, String localName, String qName) throws SAXException {

		if (isNull)
			return;

		if (buffer == null)
			throw new SAXException("Unexpected end.");

		instance = decode(buffer.toString());

	}

	public static Double decode(String value) throws SAXException {

		try {

			// Double's string constructor ignores surrounding whitespace, so " 2.5 " gives 2.5.
			return new Double(value);

		} catch (NumberFormatException nex) {
			throw new SAXException(nex);

		}

	}

	public static Double decode(String value, String format) throws SAXException {

		try {

			// DecimalFormat parses from the start of the text and may stop early; with "#,##0.00",
			// "1,234.50" gives 1234.5 where the default locale uses comma grouping.
			return new Double(new DecimalFormat(format).parse(value).doubleValue());

		} catch (ParseException pax) {
			throw new SAXException(pax);

		} catch (NumberFormatException nex) {
			throw new SAXException(nex);

		}

	}
}
