/*
 * Converts decision nodes to and from XML through a DOM tree. Encoding writes an opening tag with
 * the dbo.type class name and an id attribute, then the four condition strings as child elements,
 * a descriptions wrapper when the collection is not empty, and a display wrapper when a display is
 * set. Decoding reads the condition strings by tag search, and reads the wrappers only as direct
 * children of the root. A null object is written as dbo.null="1" when writeNull is set, and
 * decoding that element returns null.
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

public class DDecisionNodeXMLCodec implements XMLCodec
{
     public void encodeAsElement(Object obj, XMLWriter out, boolean writeNull)
             throws EncodeException
     {
         // Uses "DDecisionNode" as the tag when the caller gives none.
         encodeAsElement("DDecisionNode", obj, out, writeNull);
     }
     public void encodeAsElement(String tag, Object obj, XMLWriter out, boolean writeNull)
             throws EncodeException
     {
         if ( obj != null )
         {

             DDecisionNode object = (DDecisionNode) obj;
             out.print('<');
             out.print(tag);
             out.print(" dbo.type=\"com.dralelor.beehive.core.rapi.pipeline.DDecisionNode\"");
             String id = object.getId();

             // The id must be printed before the opening tag is closed on the next line, because
             // it is an attribute.
             out.printAsAttribute("id", id);



             out.println('>');
             String conditionKey = object.getConditionKey();
             out.printAsElement("conditionKey", conditionKey, false);
             String conditionValue = object.getConditionValue();
             out.printAsElement("conditionValue", conditionValue, false);
             String conditionOperator = object.getConditionOperator();
             out.printAsElement("conditionOperator", conditionOperator, false);
             String conditionItem = object.getConditionItem();
             out.printAsElement("conditionItem", conditionItem, false);
             // Descriptions follow the collection's iteration order. An empty collection writes no
             // wrapper, and decoding then adds no descriptions.
             Enumeration descriptions = java.util.Collections.enumeration(object.getDescriptions());
             if(descriptions.hasMoreElements()){ out.println("<descriptions>");
                for(;descriptions.hasMoreElements();){
                out.printAsElement("DDescription", descriptions.nextElement(), false);
                }
                out.println("</descriptions>");
             }

             DNodeDisplay display = object.getDisplay();
             // A null display writes nothing, so decoding leaves the display unset.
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
             // With writeNull false, a null object leaves no element in the output.
             if(writeNull) out.print("<"+tag+" dbo.null=\"1\"/>");
         }
         return;
     }
     public Object decodeAsElement(Element root, XMLReader reader) throws DecodeException
     {
         DDecisionNode instance = null;
         NodeList list = null;
         Element nextRoot = null;
         String decodeAsElementValue = null;
         if( root != null )
         {
             decodeAsElementValue = root.getAttribute("dbo.null");
             // A missing dbo.null attribute reads as an empty string, so only an explicit "1"
             // returns null.
             if(decodeAsElementValue.equals("1")) return null;

             instance = new DDecisionNode();
             String id = reader.readStringAsAttribute(root, "id");
             instance.setId(id);


              
             // getElementsByTagName matches descendants at any depth, and item(0) takes the first
             // in document order. If there is no match, item(0) is null and the condition field
             // stays unset. The same holds for the three searches below.
             NodeList list0 = root.getElementsByTagName("conditionKey");
             if (list0 != null)
             {
                 nextRoot = (Element)list0.item(0);
                 if (nextRoot != null)
                 {
                     String result = reader.readStringAsElement(nextRoot);
                     instance.setConditionKey(result);
                 }
             }
             list0 = root.getElementsByTagName("conditionValue");
             if (list0 != null)
             {
                 nextRoot = (Element)list0.item(0);
                 if (nextRoot != null)
                 {
                     String result = reader.readStringAsElement(nextRoot);
                     instance.setConditionValue(result);
                 }
             }
             list0 = root.getElementsByTagName("conditionOperator");
             if (list0 != null)
             {
                 nextRoot = (Element)list0.item(0);
                 if (nextRoot != null)
                 {
                     String result = reader.readStringAsElement(nextRoot);
                     instance.setConditionOperator(result);
                 }
             }
             list0 = root.getElementsByTagName("conditionItem");
             if (list0 != null)
             {
                 nextRoot = (Element)list0.item(0);
                 if (nextRoot != null)
                 {
                     String result = reader.readStringAsElement(nextRoot);
                     instance.setConditionItem(result);
                 }
             }

             // Only root's direct children are scanned for the descriptions wrapper. The loop ends
             // at the first match, or ends with null when none exists.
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
                // Non-matching children, such as whitespace text nodes between elements, are
                // skipped. Each DDescription is decoded by the reader and appended in document
                // order.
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
             // Without a display wrapper, the node is returned with its condition strings and
             // descriptions already set.
             if(display == null) {
                 return instance;
             }
             Node displayParentNode = display;
             display = displayParentNode.getFirstChild();
             // The first direct child named DNodeDisplay inside the wrapper is decoded. An empty
             // wrapper returns the node without a display.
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
             // A null root raises a DecodeException naming this codec.
             throw new DecodeException("DDecisionNodeXMLCodec");
         }
         return instance;
     }
}
