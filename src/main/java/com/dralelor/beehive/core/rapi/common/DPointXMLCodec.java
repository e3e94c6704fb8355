/*
 * Serializes a DPoint as an XML element and rebuilds it from a DOM element, through the
 * framework's XMLWriter and XMLReader. Encoding writes an opening tag with a dbo.type attribute,
 * then x and y child elements, then a closing tag written by hand. Decoding first checks the
 * dbo.null marker, then reads each coordinate only if its element is present. The instance name
 * fields and the static null-marker constants are shared by both directions, so the element names
 * written are the ones looked up again.
 */
package com.dralelor.beehive.core.rapi.common;

import com.dralelor.beehive.foundation.xmlutil.DecodeException;
import com.dralelor.beehive.foundation.xmlutil.EncodeException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DPointXMLCodec implements com.dralelor.beehive.foundation.xmlutil.XMLCodec
{
    public DPointXMLCodec()
    {
        super();
    }

    public void encodeAsElement(Object object, com.dralelor.beehive.foundation.xmlutil.XMLWriter xmlWriter, boolean isRoot)
        throws EncodeException
    {
        // The short form always names the element "DPoint" (PointBORoot); callers embedding a
        // point under another name use the four-argument overload.
        this.encodeAsElement(PointBORoot, object, xmlWriter, isRoot);
    }

    public void encodeAsElement(String elementName, Object object, com.dralelor.beehive.foundation.xmlutil.XMLWriter xmlWriter, boolean isRoot)
        throws EncodeException
    {
        // A null point writes a self-closing dbo.null="1" element only when it is the root; a null
        // non-root point writes nothing at all, so on decode its parent simply finds no element.
        if (object != null)
        {
            // non-null object 
            DPoint objectAsPoint = (DPoint) object;

            xmlWriter.print('<');
            xmlWriter.print(elementName);

            // add attribute
            xmlWriter.print(" dbo.type=\"com.dralelor.beehive.core.rapi.common.DPoint\"");

            // The opening tag is assembled from raw prints, so the matching closing tag has to be
            // printed explicitly after the x and y children.
            xmlWriter.println('>');

            // encode instance variables
            xmlWriter.printAsElement(XCoordinateName, objectAsPoint.getX(), false);        
            xmlWriter.printAsElement(YCoordinateName, objectAsPoint.getY(), false);        

            // need to print end tag explicitly
            xmlWriter.print('<');
            xmlWriter.print('/');
            xmlWriter.print(elementName);
            xmlWriter.println('>');

        }
        else if (isRoot)
        {
            xmlWriter.print("<" + elementName + " dbo.null=\"1\"" + "/>");
        }
    }


    public Object decodeAsElement(Element element, com.dralelor.beehive.foundation.xmlutil.XMLReader xmlReader)
        throws DecodeException
    {
        DPoint obj = null;
        NodeList nl = null;         // node list
        Element el = null;          // element
        String s = null;            // string

        if (element != null)        // non-null element
        {
            // check if object is null
            s = element.getAttribute(NullAttributeName);
            // DOM getAttribute returns an empty string, not null, when the attribute is missing,
            // so this comparison cannot throw and only an explicit "1" yields a null result.
            if(s.equals(NullAttributeValue))
            {
                return null;
            }

            // create new object
            obj = new DPoint();

            // decode instance variables

            // getting x coordinate
            nl = element.getElementsByTagName(XCoordinateName);
            // getElementsByTagName searches all descendants in document order, so item(0) is the
            // first x found at any depth; an empty list gives null from item(0), and the setter is
            // skipped, leaving whatever value a new DPoint starts with.
            if (nl != null && (el = (Element) nl.item(0)) != null) 
            {
                // found the x coordinate; setting coordinate values
                int x = xmlReader.readPrimitiveIntAsElement(el);        
                obj.setX(x);
            }

            // getting y coordinate
            nl = element.getElementsByTagName(YCoordinateName);
            // Same lookup as for x; a missing y leaves the point's initial y in place instead of
            // failing.
            if (nl != null && (el = (Element) nl.item(0)) != null) 
            {
                // found the y coordinate; setting coordinate values
                int y = xmlReader.readPrimitiveIntAsElement(el);        
                obj.setY(y);
            }        

            return obj;
        }
        else
        {
            // error, null element
            throw new DecodeException("DPointXMLCodec");
        }
    }

    /**
     * Instance fields, not constants, but encode and decode both read them, which keeps the
     * written and expected element names in step.
     */
    private String XCoordinateName = "x";
    private String YCoordinateName = "y";
    private String PointBORoot = "DPoint";

    private static final String NullAttributeName = "dbo.null";
    private static final String NullAttributeValue = "1";

}
