package com.dralelor.component.foundation.xml;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Creates SAX parsers for reading XML files of unknown origin: namespace aware, with document
 * type declarations and external entities refused.
 */
public final class SAXParserUtils
{
    /**
     * The class only holds a static factory method and is never instantiated.
     */
    private SAXParserUtils()
    {
    }

    /**
     * Creates a namespace aware parser that refuses DOCTYPE declarations, external entities and
     * XInclude.
     *
     * @return the parser
     * @throws SAXException if the parser cannot be created with these settings
     */
    public static SAXParser createSAXParser() throws SAXException
    {
        // Every call builds a new factory, so these settings never carry over to other callers.
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setXIncludeAware(false);
        try
        {
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            // Any document carrying a DOCTYPE fails to parse. An unrecognised feature name throws
            // SAXNotRecognizedException, which leaves as a SAXException without passing through
            // the catch below.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            return factory.newSAXParser();
        }
        catch (ParserConfigurationException e)
        {
            throw new SAXException("Cannot create a secure SAX parser: " + e.getMessage(), e);
        }
    }
}
