package com.dralelor.beehive.foundation.xmlutil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SAX handler that collects the text of one date element and parses it with the default pattern
 * when the element ends.
 */
public class DateSAXCodec extends SAXCodec {
	/**
	 * Twenty-four-hour "HH", the pattern DateXMLCodec writes, so afternoon times are read back as
	 * written.
	 */
	public static final String DEFAULT_FORMAT_PATTERN = "MM/dd/yyyy HH:mm";
	private Date instance;
	private StringBuilder buffer;
	private boolean isNull = false; // true if <... dbo.null="1"

	public Date getDate() {
		return instance;
	}

	/**
	 * Returns null for an element marked dbo.null="1"; getDate returns the raw field, which stays
	 * null in that case too.
	 */
	public Object getResult() {
		if (isNull)
			return null;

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
			if (buffer == null)
				buffer = new StringBuilder();

			buffer.append(ch, start, length);

		}

	}

	/**
	 * A null-marked element leaves the date null; one with no text at all is rejected rather than
	 * turned into a null date.
	 */
	public void endElement(String uri, String localName, String qName) throws SAXException {

		if (isNull)
			return;

		if (buffer == null)
			throw new SAXException("Unexpected end.");

		instance = decode(buffer.toString());
	}

	public static Date decode(String value) throws SAXException {
		return decode(value, DEFAULT_FORMAT_PATTERN);
	}

	/**
	 * A new SimpleDateFormat per call, since instances are not thread-safe and this method is
	 * static.
	 */
	public static Date decode(String value, String format) throws SAXException {

		try {

			return new SimpleDateFormat(format).parse(value);

		} catch (ParseException pax) {
			throw new SAXException(pax);

		}

	}

}
