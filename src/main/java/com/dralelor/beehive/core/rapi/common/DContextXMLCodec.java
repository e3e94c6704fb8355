/*
 * Converts a context to and from an XML element. Encoding writes a start tag that names the
 * context class in dbo.type, one child element per field, and the end tag; decoding reads the
 * three children back and builds a new context.
 */
package com.dralelor.beehive.core.rapi.common;

import com.dralelor.beehive.foundation.xmlutil.DecodeException;
import com.dralelor.beehive.foundation.xmlutil.EncodeException;
import com.dralelor.beehive.foundation.xmlutil.XMLCodec;
import com.dralelor.beehive.foundation.xmlutil.XMLReader;
import com.dralelor.beehive.foundation.xmlutil.XMLWriter;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DContextXMLCodec implements XMLCodec
{

	public void encodeAsElement(Object aValue, XMLWriter aWriter, boolean aWriteNull) throws EncodeException
	{
		encodeAsElement("DContext", aValue, aWriter, aWriteNull);
	}

	public void encodeAsElement(String aTagName, Object aValue, XMLWriter aWriter, boolean aWriteNull) throws EncodeException
	{
		if (aValue != null) 
		{
			DContext value = (DContext)aValue;
			aWriter.print('<');
			aWriter.print(aTagName);
			aWriter.print(" dbo.type=\"com.dralelor.beehive.core.rapi.common.DContext\"");
			aWriter.println('>');

			String member = null;
			member = value.getLocale();
			aWriter.printAsElement("locale", member, false);

			member = value.getCurrency();
			aWriter.printAsElement("currency", member, false);

			member = value.getSessionID();
			aWriter.printAsElement("sessionID", member, false);

			aWriter.print('<');
			aWriter.print('/');
			aWriter.print(aTagName);
			aWriter.println('>');
		}
		else if (aWriteNull)
		{
			// A null value becomes a self-closing element flagged dbo.null="1" only when
			// aWriteNull is set; otherwise nothing is written.
			aWriter.print("<" + aTagName + " dbo.null=\"1\"/>");
		}
	}

	public Object decodeAsElement(Element aWrapper, XMLReader aReader) throws DecodeException
	{
		DContext	value	 = null;
		NodeList	list	 = null;
		Element		element  = null;
		String		attrName = null;

		if (aWrapper != null)
		{
			// DOM returns an empty string for a missing attribute, so this comparison needs no
			// null check; the flag makes decoding return null, which matches what the encoder
			// writes for a null value.
			attrName = aWrapper.getAttribute("dbo.null");
			if (attrName.equals("1")) return null;

			String locale = null;
			// getElementsByTagName searches all descendants, and item(0) is null when none exist,
			// so the first matching element at any depth wins and a missing child leaves its field
			// null.
			list = aWrapper.getElementsByTagName("locale");
			if (list != null)
			{
				element = (Element)list.item(0);
				if (element != null) locale = aReader.readStringAsElement(element);
			}

			String currency = null;
			list = aWrapper.getElementsByTagName("currency");
			if (list != null)
			{
				element = (Element)list.item(0);
				if (element != null) currency = aReader.readStringAsElement(element);
			}

			String sessionID = null;
			list = aWrapper.getElementsByTagName("sessionID");
			if (list != null)
			{
				element = (Element)list.item(0);
				if (element != null) sessionID = aReader.readStringAsElement(element);
			}

			value = new DContext(locale, currency, sessionID);
		}
		else throw new DecodeException("DContextXMLCodec");
		return(value);
	}

}
