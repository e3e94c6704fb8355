package com.dralelor.beehive.foundation.xmlutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

/**
 * Reading elements and text as the XML codecs do.
 */
public class XMLUtilsTest
{
    @Test
    public void childElementsAndTextAreFoundPastOtherNodes() throws Exception
    {
        String xml = "<r> <!-- c --> <a>1</a> x <b> <![CDATA[ 2 ]]> </b></r>";
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();

        Element a = XMLUtils.getFirstChildElement(root);
        assertEquals("a", a.getTagName());
        Element b = XMLUtils.getNextSiblingElement(a);
        assertEquals("b", b.getTagName());
        assertNull(XMLUtils.getNextSiblingElement(b));
        assertNull(XMLUtils.getFirstChildElement(a));

        assertEquals("2", XMLUtils.getValue(b.getChildNodes()));
        assertEquals("x", XMLUtils.getValue(root.getChildNodes()));
        assertNull(XMLUtils.getValue(root.getElementsByTagName("none")));
    }

    @Test
    public void specialCharactersAreWrittenAsEntities()
    {
        assertEquals("&lt;a&gt; &amp; &quot;b&quot; &apos;c&apos;", XMLUtils.encodeXMLString("<a> & \"b\" 'c'"));
    }
}
