package com.dralelor.beehive.foundation.xmlutil;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Helpers of the XML codecs for reading DOM elements and writing XML text.
 */
public final class XMLUtils
{
    /**
     * Not instantiable; every member is static.
     */
    private XMLUtils()
    {
    }

    /**
     * Returns the text held by a list of nodes: the values of its text and CDATA nodes, joined
     * and trimmed; other nodes are ignored.
     *
     * @param list the nodes, for example the children of an element
     * @return the text, or null if the list holds no text node
     */
    public static String getValue( NodeList list )
    {
        // Stays null until a text or CDATA node is seen, so a list without one yields null, while
        // whitespace-only text yields "".
        StringBuilder text = null;
        for( int i = 0; i < list.getLength(); i++ )
        {
            Node node = list.item( i );
            if( node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE )
            {
                if( text == null )
                {
                    text = new StringBuilder();
                }
                text.append( node.getNodeValue() );
            }
        }
        // Trimming happens after joining, so only the ends of the whole text lose whitespace, not
        // the ends of each node.
        return text == null ? null : text.toString().trim();
    }

    /**
     * @param value a text
     * @return the text with the characters that are special in XML ('&amp;', '&lt;', '&gt;',
     *         '"', '\'') written as entities, so that it can stand as element content or attribute
     *         value
     */
    public static String encodeXMLString( String value )
    {
        return StringEscapeUtils.escapeXml10( value );
    }

    /**
     * @param element an element
     * @return its first child that is an element, or null
     */
    public static Element getFirstChildElement( Element element )
    {
        return nextElement( element.getFirstChild() );
    }

    /**
     * @param element an element
     * @return the first sibling after it that is an element, or null
     */
    public static Element getNextSiblingElement( Element element )
    {
        return nextElement( element.getNextSibling() );
    }

    /**
     * Checks the given node itself before its siblings; a null node or a run without an element
     * gives null.
     */
    private static Element nextElement( Node node )
    {
        Node current = node;
        while( current != null && current.getNodeType() != Node.ELEMENT_NODE )
        {
            current = current.getNextSibling();
        }
        return (Element)current;
    }
}
