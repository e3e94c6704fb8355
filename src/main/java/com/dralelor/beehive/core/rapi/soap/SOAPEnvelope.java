package com.dralelor.beehive.core.rapi.soap;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Writing and reading of SOAP 1.1 envelopes, shared by the stubs (requests out, responses in) and
 * the SOAP endpoint (requests in, responses and faults out). The envelope declares the prefixes
 * the body blocks of stubs and skeletons use without declaring them: SOAP-ENV, SOAP-ENC and xsi.
 */
public final class SOAPEnvelope
{
    /** Namespace of the SOAP 1.1 envelope. */
    public static final String ENVELOPE_NAMESPACE_URI = "http://schemas.xmlsoap.org/soap/envelope/";

    /** Namespace of the SOAP 1.1 encoding. */
    public static final String ENCODING_NAMESPACE_URI = "http://schemas.xmlsoap.org/soap/encoding/";

    /** Namespace of the XML schema instance attributes. */
    public static final String XSI_NAMESPACE_URI = "http://www.w3.org/2001/XMLSchema-instance";

    /** Content type of SOAP 1.1 messages. */
    public static final String CONTENT_TYPE = "text/xml; charset=UTF-8";

    /**
     * Only static members; no instances are created.
     */
    private SOAPEnvelope()
    {
    }

    /**
     * Wraps body blocks into a SOAP envelope.
     *
     * @param bodyBlock
     *            the content of the SOAP body
     * @return the whole message
     */
    public static String wrap(CharSequence bodyBlock)
    {
        // The body block is inserted verbatim, without escaping, so it must already be well-formed
        // XML; any prefix it uses besides SOAP-ENV, SOAP-ENC and xsi it must declare itself.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
               + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"" + ENVELOPE_NAMESPACE_URI + "\""
               + " xmlns:SOAP-ENC=\"" + ENCODING_NAMESPACE_URI + "\""
               + " xmlns:xsi=\"" + XSI_NAMESPACE_URI + "\""
               + " SOAP-ENV:encodingStyle=\"" + ENCODING_NAMESPACE_URI + "\">"
               + "<SOAP-ENV:Body>" + bodyBlock + "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
    }

    /**
     * Returns the body block of a SOAP fault.
     *
     * @param faultCode
     *            the fault code, e.g. "SOAP-ENV:Client"
     * @param faultString
     *            the explanation of the fault
     * @return the fault element
     */
    public static String fault(String faultCode, String faultString)
    {
        // Both parts are escaped because they may carry exception messages containing markup
        // characters; a null part becomes empty text.
        return "<SOAP-ENV:Fault><faultcode>" + escape(faultCode) + "</faultcode><faultstring>" + escape(faultString)
               + "</faultstring></SOAP-ENV:Fault>";
    }

    /**
     * Tells whether a payload element is a SOAP fault.
     *
     * @param payload
     *            the first element of a SOAP body
     * @return true for a SOAP-ENV:Fault element
     */
    public static boolean isFault(Element payload)
    {
        // Relies on a namespace-aware DOM; without it getLocalName returns null and this is always
        // false.
        return ENVELOPE_NAMESPACE_URI.equals(payload.getNamespaceURI()) && "Fault".equals(payload.getLocalName());
    }

    /**
     * Returns the text of the named child of a fault element, e.g. "faultstring".
     *
     * @param fault
     *            the fault element
     * @param name
     *            the local name of the child
     * @return its text, or null if there is no such child
     */
    public static String getFaultPart(Element fault, String name)
    {
        // Only direct children are searched, and the first match wins.
        for (Node n = fault.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getLocalName()))
            {
                // getTextContent joins the text of all descendants, not just the first text node.
                return n.getTextContent();
            }
        }
        return null;
    }

    /**
     * Parses a SOAP message and returns its payload, the first element inside the SOAP body.
     *
     * @param in
     *            the message
     * @return the payload element
     * @throws SOAPException
     *             with the given fault code if the stream is not a SOAP envelope with a body
     *             element
     */
    public static Element parse(InputStream in, String faultCode) throws SOAPException
    {
        final Document doc;
        try
        {
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Needed so getNamespaceURI and getLocalName return values for the envelope checks
            // below.
            factory.setNamespaceAware(true);
            // a SOAP message must not contain a document type declaration
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            final DocumentBuilder builder = factory.newDocumentBuilder();
            doc = builder.parse(in);
        }
        catch (ParserConfigurationException | SAXException | IOException ex)
        {
            // The caller chooses the fault code, so a stub and the endpoint can each report parse
            // failures in their own terms.
            throw new SOAPException("SOAP message could not be parsed: " + ex.getMessage(), faultCode, ex);
        }
        final Element envelope = doc.getDocumentElement();
        if (!ENVELOPE_NAMESPACE_URI.equals(envelope.getNamespaceURI()) || !"Envelope".equals(envelope.getLocalName()))
        {
            throw new SOAPException("SOAP message has no SOAP envelope", faultCode);
        }
        Element body = null;
        // All children of the envelope are scanned; if there is more than one Body, the last one
        // is kept.
        for (Element e = firstElement(envelope); e != null; e = nextElement(e))
        {
            if (ENVELOPE_NAMESPACE_URI.equals(e.getNamespaceURI()) && "Body".equals(e.getLocalName()))
            {
                body = e;
            }
        }
        // Only the first element of the body is returned; any further body blocks are ignored.
        final Element payload = body == null ? null : firstElement(body);
        if (payload == null)
        {
            throw new SOAPException("SOAP message has no body block", faultCode);
        }
        return payload;
    }

    /**
     * Returns the first child element of an element.
     *
     * @param parent
     *            the element
     * @return the first child element, or null if it has none
     */
    public static Element firstElement(Element parent)
    {
        Node n = parent.getFirstChild();
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE)
        {
            n = n.getNextSibling();
        }
        // The loop stops only on an element or on null, so this cast cannot fail.
        return (Element)n;
    }

    /**
     * Returns the next sibling element of an element.
     *
     * @param element
     *            the element
     * @return the following element, or null if there is none
     */
    public static Element nextElement(Element element)
    {
        Node n = element.getNextSibling();
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE)
        {
            n = n.getNextSibling();
        }
        return (Element)n;
    }

    /**
     * Escapes text for use in XML content.
     */
    private static String escape(String s)
    {
        // Null becomes empty text, so a fault with no message still builds.
        if (s == null)
        {
            return "";
        }
        // The initial capacity is the input length; each entity adds more characters, and the
        // builder grows as needed.
        final StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            final char c = s.charAt(i);
            switch (c)
            {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
