/*
 * Converts call nodes to and from XML through a DOM tree. Encoding writes an opening tag with a
 * dbo.type class name and an id attribute, then startNameRef and startNameKey child elements, and
 * then optional descriptions and display wrappers. Decoding reads the same parts back from an
 * Element with the XMLReader it is given. A null object is written as an element marked
 * dbo.null="1", and decoding that element returns null.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.rapi.common.DDescription;
import com.dralelor.beehive.foundation.xmlutil.DecodeException;
import com.dralelor.beehive.foundation.xmlutil.EncodeException;
import com.dralelor.beehive.foundation.xmlutil.XMLCodec;
import com.dralelor.beehive.foundation.xmlutil.XMLReader;
import com.dralelor.beehive.foundation.xmlutil.XMLWriter;

import java.util.Enumeration;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DCallNodeXMLCodec implements XMLCodec
{
     public void encodeAsElement(Object obj, XMLWriter out, boolean writeNull)
             throws EncodeException
     {
         // Uses "DCallNode" as the element tag when the caller gives none.
         encodeAsElement("DCallNode", obj, out, writeNull);
     }
     public void encodeAsElement(String tag, Object obj, XMLWriter out, boolean writeNull)
             throws EncodeException
     {
         if ( obj != null )
         {

             DCallNode object = (DCallNode) obj;
             out.print('<');
             out.print(tag);
             // The fully qualified class name goes into dbo.type. DDecisionNodeSAXCodec builds a
             // codec class name from this attribute for its nested elements.
             out.print(" dbo.type=\"com.dralelor.beehive.core.rapi.pipeline.DCallNode\"");
             String id = object.getId();

             out.printAsAttribute("id", id);



             out.println('>');
             String startNameRef = object.getStartNameRef();
             out.printAsElement("startNameRef", startNameRef, false);
             String startNameKey = object.getStartNameKey();
             out.printAsElement("startNameKey", startNameKey, false);
             // Descriptions are written in the order the collection's iterator returns them. The
             // wrapper is written only when there is at least one, so an empty collection leaves
             // no descriptions element at all.
             Enumeration descriptions = java.util.Collections.enumeration(object.getDescriptions());
             if(descriptions.hasMoreElements()){ out.println("<descriptions>");
                for(;descriptions.hasMoreElements();){
                out.printAsElement("DDescription", descriptions.nextElement(), false);
                }
                out.println("</descriptions>");
             }

             DNodeDisplay display = object.getDisplay();
             // A null display writes nothing, so a later decode leaves the node's display unset.
             if(display!=null){ out.println("<display>");
                out.printAsElement("DNodeDisplay", (Object)display, false);
                out.println("</display>");
             }
             out.print('<');
             out.print('/');
             out.print(tag);
             out.println('>');
         }
         else
         {
             if(writeNull) out.print("<"+tag+" dbo.null=\"1\"/>");
         }
         return;
     }
     public Object decodeAsElement(Element root, XMLReader reader) throws DecodeException
     {
         DCallNode instance = null;
         NodeList list = null;
         Element nextRoot = null;
         String decodeAsElementValue = null;
         if( root != null )
         {
             // getAttribute returns an empty string when the attribute is missing, so only an
             // explicit "1" means null.
             decodeAsElementValue = root.getAttribute("dbo.null");
             if(decodeAsElementValue.equals("1")) return null;

             instance = new DCallNode();
             String id = reader.readStringAsAttribute(root, "id");
             instance.setId(id);


              
             // getElementsByTagName searches every descendant, not just direct children, and
             // item(0) is the first match in document order. When there is no match, item(0) is
             // null and the field keeps its default.
             NodeList list0 = root.getElementsByTagName("startNameRef");
             if (list0 != null)
             {
                 nextRoot = (Element)list0.item(0);
                 if (nextRoot != null)
                 {
                     String result = reader.readStringAsElement(nextRoot);
                     instance.setStartNameRef(result);
                 }
             }
             list0 = root.getElementsByTagName("startNameKey");
             if (list0 != null)
             {
                 nextRoot = (Element)list0.item(0);
                 if (nextRoot != null)
                 {
                     String result = reader.readStringAsElement(nextRoot);
                     instance.setStartNameKey(result);
                 }
             }

             // Unlike the string fields, the descriptions wrapper is looked up among root's direct
             // children only. The loop stops at the first child named descriptions, or ends with
             // null when there is none.
             Node descriptions = root.getFirstChild();
             if( descriptions != null ) {
                while(!"descriptions".equals(descriptions.getNodeName())) {
                   descriptions = descriptions.getNextSibling();
                   if( descriptions == null) {
                     break;
                   }
                 }
             }
             if( descriptions != null) {
                Node descriptionsNode;
                descriptionsNode = descriptions.getFirstChild();
                for(; descriptionsNode != null; descriptionsNode = descriptionsNode.getNextSibling()){
                // The name check skips other children, such as whitespace text nodes left by the
                // encoder's line breaks. Each DDescription is decoded by the reader and appended
                // in document order.
                if( descriptionsNode.getNodeName().equals("DDescription")){
                 instance.addToDescriptions((DDescription)reader.readObjectAsElement((Element)descriptionsNode));
                 }
             }
             }
             Node display = root.getFirstChild();
             if( display != null ) {
                while(!"display".equals(display.getNodeName())) {
                   display = display.getNextSibling();
                   if( display == null) {
                     break;
                   }
                 }
             }
             // With no display wrapper, the node is returned with the descriptions and string
             // fields already set.
             if(display == null) {
                 return instance;
             }
             Node displayParentNode = display;
             display = displayParentNode.getFirstChild();
             // Inside the wrapper, the first direct child named DNodeDisplay is used. A wrapper
             // without one also returns the node with no display.
             while(display != null && !"DNodeDisplay".equals(display.getNodeName())){
                 display = display.getNextSibling();
             }
             if(display == null) {
                 return instance;
             }

                 instance.setDisplay((DNodeDisplay)reader.readObjectAsElement((Element)display));

         }
         else
         {
             // A null root raises a DecodeException naming this codec. Only the dbo.null marker
             // yields a null result.
             throw new DecodeException("DCallNodeXMLCodec");
         }
         return instance;
     }
}
