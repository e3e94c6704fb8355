/*
 * Checks the DOM helpers that the codecs use to walk elements and read text. It also checks entity
 * escaping and round trips through XMLWriter and back via XMLReader (DOM) or a SAXCodec. Two
 * private helpers turn written XML into a root Element or into the object a SAX codec builds, so
 * each test writes with XMLWriter and reads with one or both paths.
 */
package com.dralelor.beehive.foundation.xmlutil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dralelor.beehive.foundation.quantity.ExchangeRate;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Reading elements and text as the XML codecs do.
 */
public class XMLUtilsTest
{
    @Test
    public void childElementsAndTextAreFoundPastOtherNodes() throws Exception
    {
        // The root mixes whitespace, a comment, loose text " x " and a CDATA section padded with
        // spaces, so the helpers must skip non-element nodes and trim values.
        String xml = "<r> <!-- c --> <a>1</a> x <b> <![CDATA[ 2 ]]> </b></r>";
        Element root = parse(xml);

        // The comment and whitespace before <a> are skipped, and the text " x " between <a> and
        // <b> does not stop the sibling walk.
        Element a = XMLUtils.getFirstChildElement(root);
        assertEquals("a", a.getTagName());
        Element b = XMLUtils.getNextSiblingElement(a);
        assertEquals("b", b.getTagName());
        assertNull(XMLUtils.getNextSiblingElement(b));
        // <a> holds only text, so it has no child element.
        assertNull(XMLUtils.getFirstChildElement(a));

        // The CDATA content " 2 " is returned trimmed.
        assertEquals("2", XMLUtils.getValue(b.getChildNodes()));
        // Only the root's direct text counts: the whitespace-only nodes and the comment are passed
        // over, and the "1" inside <a> is not reached, leaving "x".
        assertEquals("x", XMLUtils.getValue(root.getChildNodes()));
        // An empty node list yields null rather than an empty string.
        assertNull(XMLUtils.getValue(root.getElementsByTagName("none")));
    }

    @Test
    public void specialCharactersAreWrittenAsEntities()
    {
        // All five special characters are covered, including both kinds of quote.
        assertEquals("&lt;a&gt; &amp; &quot;b&quot; &apos;c&apos;", XMLUtils.encodeXMLString("<a> & \"b\" 'c'"));
    }

    @Test
    public void nullArrayEntriesAndListsReadBackInPlace() throws Exception
    {
        StringWriter xml = new StringWriter();
        XMLWriter writer = new XMLWriter(xml);
        // The null in the middle must come back at index 1 on both the DOM and the SAX path, not
        // be dropped or shift 2.5 forward.
        writer.printAsElement(new Float[] {1.5f, null, 2.5f}, false);
        writer.flush();
        Float[] expected = {1.5f, null, 2.5f};
        assertArrayEquals(expected, (Object[]) new XMLReader().readObjectAsElement(parse(xml.toString())));
        assertArrayEquals(expected, (Object[]) readBySAX(xml.toString(), new ArraySAXCodec()));

        xml = new StringWriter();
        writer = new XMLWriter(xml);
        writer.printAsElement(new ArrayList<String>(Arrays.asList("a", "b")), false);
        writer.flush();
        // Vector.equals compares as a List, so only the elements and their order are checked, not
        // the concrete list class read back.
        assertEquals(new Vector<String>(Arrays.asList("a", "b")), new XMLReader().readObjectAsElement(parse(xml.toString())));
    }

    @Test
    public void exchangeRateReadBySAXKeepsSourceAndTarget() throws Exception
    {
        StringWriter xml = new StringWriter();
        XMLWriter writer = new XMLWriter(xml);
        writer.printAsElement(new ExchangeRate("USD", "EUR", 1, new BigDecimal("0.9")), false);
        writer.flush();
        // The SAX codec must restore both currency mnemonics, in the order the rate was built
        // with.
        ExchangeRate rate = (ExchangeRate) readBySAX(xml.toString(), new ExchangeRateSAXCodec());
        assertEquals("USD", rate.getSourceCurrencyMnemonic());
        assertEquals("EUR", rate.getTargetCurrencyMnemonic());
    }

    @Test
    public void aSpaceCharacterReadsBack() throws Exception
    {
        StringWriter xml = new StringWriter();
        XMLWriter writer = new XMLWriter(xml);
        // A value made only of whitespace has to survive writing and DOM reading, even though the
        // helpers above trim text.
        new CharacterXMLCodec().encodeAsElement(Character.valueOf(' '), writer, false);
        writer.flush();
        assertEquals(Character.valueOf(' '), new CharacterXMLCodec().decodeAsElement(parse(xml.toString())));
    }

    private static Element parse(String xml) throws Exception
    {
        // The XML is fed as UTF-8 bytes so the parser reads the encoding itself instead of getting
        // characters.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
    }

    /**
     * Parses the XML with the codec as the SAX handler and returns the object it built; the parser
     * is namespace-aware, so it reports namespace URIs and local names to the codec.
     */
    private static Object readBySAX(String xml, SAXCodec codec) throws Exception
    {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.newSAXParser().parse(new InputSource(new StringReader(xml)), codec);
        return codec.getResult();
    }
}
