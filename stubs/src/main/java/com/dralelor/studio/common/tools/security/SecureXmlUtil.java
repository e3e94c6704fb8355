// Stand-in for the studio tool library's XML hardening helper: switches off DOCTYPE-driven
// external entity and DTD loading on a SAX parser.
package com.dralelor.studio.common.tools.security;

import javax.xml.XMLConstants;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Hardens XML readers against external entities (XXE) and entity expansion.
 */
public final class SecureXmlUtil
{
    private SecureXmlUtil()
    {
    }

    /**
     * Turns on secure processing and turns off external general and parameter entities and the
     * loading of external DTDs.
     *
     * @throws SAXException if the reader does not support one of these features
     */
    public static void setSecurityFeatures(XMLReader reader) throws SAXException
    {
        reader.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    }
}
