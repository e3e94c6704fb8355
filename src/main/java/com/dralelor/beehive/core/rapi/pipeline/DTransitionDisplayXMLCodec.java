/*
 * Writes a DTransitionDisplay as XML text through an XMLWriter and rebuilds it from a DOM element.
 * The element has the class name in dbo.type and a markerIndex child. It has a displayPoints
 * wrapper only when there are points, with one DPoint element per point in list order. A null
 * object becomes an empty element with dbo.null="1", which decodeAsElement turns back into null.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.rapi.common.DPoint;
import com.dralelor.beehive.foundation.xmlutil.DecodeException;
import com.dralelor.beehive.foundation.xmlutil.EncodeException;
import com.dralelor.beehive.foundation.xmlutil.XMLCodec;
import com.dralelor.beehive.foundation.xmlutil.XMLReader;
import com.dralelor.beehive.foundation.xmlutil.XMLWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * DOM codec for {@link DTransitionDisplay}: a markerIndex element and a displayPoints wrapper of
 * DPoint elements (left out when there are no points), the layout DTransitionDisplaySAXCodec reads.
 */
public class DTransitionDisplayXMLCodec implements XMLCodec
{
    /**
     * @see XMLCodec#encodeAsElement(Object , XMLWriter , boolean )
     */
    @Override
    public void encodeAsElement(Object obj, XMLWriter out, boolean writeNull) throws EncodeException
    {
        // Uses DTransitionDisplay as the tag name when the caller gives none.
        encodeAsElement("DTransitionDisplay", obj, out, writeNull);
    }

    /**
     * @see XMLCodec#encodeAsElement(String, Object , XMLWriter , boolean )
     */
    @Override
    public void encodeAsElement(String tag, Object obj, XMLWriter out, boolean writeNull) throws EncodeException
    {
        if (obj != null)
        {
            DTransitionDisplay object = (DTransitionDisplay)obj;
            out.print('<');
            out.print(tag);
            out.print(" dbo.type=\"com.dralelor.beehive.core.rapi.pipeline.DTransitionDisplay\"");
            out.println('>');
            out.printAsElement("markerIndex", object.getMarkerIndex(), false);
            // No wrapper is written for an empty point list, so decoding then finds no
            // displayPoints child and adds no points.
            if (!object.getDisplayPoints().isEmpty())
            {
                out.println("<displayPoints>");
                for (DPoint point : object.getDisplayPoints())
                {
                    out.printAsElement("DPoint", point, false);
                }
                out.println("</displayPoints>");
            }
            out.print('<');
            out.print('/');
            out.print(tag);
            out.println('>');
        }
        else if (writeNull)
        {
            // A null object with writeNull false writes nothing at all.
            out.print("<" + tag + " dbo.null=\"1\"/>");
        }
    }

    /**
     * @see XMLCodec#decodeAsElement(Element , XMLReader )
     */
    @Override
    public Object decodeAsElement(Element root, XMLReader reader) throws DecodeException
    {
        if (root == null)
        {
            throw new DecodeException("DTransitionDisplayXMLCodec");
        }
        // DOM getAttribute returns an empty string for a missing attribute, so a root without
        // dbo.null is decoded normally.
        if (root.getAttribute("dbo.null").equals("1"))
        {
            return null;
        }
        DTransitionDisplay instance = new DTransitionDisplay();
        // getElementsByTagName searches all descendants, so item(0) is the first markerIndex in
        // document order. When none exists, item(0) is null and the marker index keeps the value
        // the constructor gave it.
        NodeList markerList = root.getElementsByTagName("markerIndex");
        Element markerElement = (Element)markerList.item(0);
        if (markerElement != null)
        {
            instance.setMarkerIndex(reader.readPrimitiveIntAsElement(markerElement));
        }
        // Only a displayPoints element directly under the root counts, and only its direct DPoint
        // children are read; text nodes and other names fail the name checks and are skipped.
        for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling())
        {
            if ("displayPoints".equals(child.getNodeName()))
            {
                for (Node point = child.getFirstChild(); point != null; point = point.getNextSibling())
                {
                    if ("DPoint".equals(point.getNodeName()))
                    {
                        instance.addToDisplayPoints((DPoint)reader.readObjectAsElement((Element)point));
                    }
                }
            }
        }
        return instance;
    }
}
