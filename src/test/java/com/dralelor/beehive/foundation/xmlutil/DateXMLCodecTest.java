/*
 * Writes a date as an element with the XML codec and parses it back through DOM. It then checks
 * the text against the default pattern, which uses a 24-hour clock. The SAX codec's static decode
 * is held to the same pattern.
 */
package com.dralelor.beehive.foundation.xmlutil;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

/**
 * Writing and reading dates with the default pattern.
 */
public class DateXMLCodecTest
{
    @Test
    public void afternoonTimeIsReadBackAsWritten() throws Exception
    {
        // The month argument is zero-based, so 4 is May; that is why the expected text starts with
        // "05".
        Date date = new GregorianCalendar(2024, 4, 17, 14, 30).getTime();
        StringWriter out = new StringWriter();
        XMLWriter writer = new XMLWriter(out);
        new DateXMLCodec().encodeAsElement(date, writer, true);
        writer.flush();

        org.w3c.dom.Element element = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new InputSource(new StringReader(out.toString()))).getDocumentElement();
        // The afternoon hour stays 14 rather than becoming 2, which shows the pattern uses a
        // 24-hour field.
        assertEquals("05/17/2024 14:30", element.getTextContent());
        assertEquals(date, new DateXMLCodec().decodeAsElement(element));
        // The SAX decoder reads "12:30" as half past noon, hour 12 of the same day.
        assertEquals(new GregorianCalendar(2024, 4, 17, 12, 30).getTime(), DateSAXCodec.decode("05/17/2024 12:30"));
    }
}
