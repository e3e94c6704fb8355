/*
 * Converts a DPipeletProperty to and from DOM-style XML through XMLWriter and XMLReader. Encoding
 * writes the id as an attribute, the five string fields as child elements, then optional
 * descriptions and propertyEditor wrapper elements; decoding reads the same layout back, the
 * string fields by tag name and the wrapped objects by walking direct children.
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

public class DPipeletPropertyXMLCodec implements XMLCodec { 
    public void encodeAsElement(Object obj, XMLWriter writer, boolean writeNull) throws EncodeException { 
        encodeAsElement("DPipeletProperty", obj, writer, writeNull); 
    } 

    public void encodeAsElement(String name, Object obj, XMLWriter writer, boolean writeNull) throws EncodeException {  
        if (obj != null) { 
            DPipeletProperty property = (DPipeletProperty)obj; 
            writer.print('<');  
            writer.print(name); 
            // dbo.type carries the fully qualified class name, the same form
            // DPipeletPropertySAXCodec reads from DDescription and DPropertyEditor elements to
            // pick a codec.
            writer.print(" dbo.type=\"" + "com.dralelor.beehive.core.rapi.pipeline" + '.' + "DPipeletProperty" +  "\""); 
            String stmp = property.getId();
            writer.printAsAttribute("id",stmp);
            writer.println('>');  
            String tmpString = property.getKey();
            writer.printAsElement("key", tmpString, false);
			tmpString = property.getInput();
            writer.printAsElement("input", tmpString, false);
			tmpString = property.getOutput();
            writer.printAsElement("output", tmpString, false);
			tmpString = property.getPropertyClass();
            writer.printAsElement("propertyClass", tmpString, false);
			tmpString = property.getGroup();
            writer.printAsElement("group", tmpString, false);
            // The descriptions wrapper is written only when at least one description exists, so an
            // empty collection leaves no element at all.
            Enumeration _descriptions = java.util.Collections.enumeration(property.getDescriptions());
            if (_descriptions.hasMoreElements()) {
                writer.println("<descriptions>");
                while(_descriptions.hasMoreElements()) {
                    writer.printAsElement("DDescription", _descriptions.nextElement(), false);
                }
                writer.println("</descriptions>");
            }
			// The editor wrapper is likewise omitted when no editor is set; decoding then leaves
			// the editor null.
			DPropertyEditor editor = property.getPropertyEditor();
			if(editor != null) {
				writer.println("<propertyEditor>");
				writer.printAsElement("DPropertyEditor", editor, false);
				writer.println("</propertyEditor>");
			}
			writer.print('<'); 
            writer.print('/'); 
            writer.print(name); 
            writer.println('>'); 
        } else if ( writeNull ) { 
            writer.print("<" + name + " dbo.null=\"1\"/>"); 
        } 
    } 

    public Object decodeAsElement(Element node, XMLReader reader) throws DecodeException { 
        DPipeletProperty ret = null; 
        NodeList nl = null; 
        Element ele = null; 
        String val = null; 
        if (node != null) { 
            // A missing attribute yields an empty string from DOM getAttribute, so this comparison
            // needs no null guard.
            val = node.getAttribute("dbo.null"); 
            if ( val.equals("1") ) { 
                return null; 
            } 
            ret = new DPipeletProperty();
			val = reader.readStringAsAttribute(node, "id");
            ret.setId(val); 

			// getElementsByTagName searches every depth below node in document order and only the
			// first match is read, so an absent field keeps its default null.
			nl = node.getElementsByTagName("key");
            if (nl != null) { 
                ele = (Element)nl.item(0);
                if (ele != null) { 
                	java.lang.String tmp = reader.readStringAsElement(ele); 
                    ret.setKey(tmp);
                } 
            }

            nl = node.getElementsByTagName("input");
            if (nl != null) { 
                ele = (Element)nl.item(0);
                if (ele != null) { 
                	java.lang.String tmp = reader.readStringAsElement(ele); 
                    ret.setInput(tmp);
                } 
            }

            nl = node.getElementsByTagName("output");
            if (nl != null) { 
                ele = (Element)nl.item(0);
                if (ele != null) { 
                	java.lang.String tmp = reader.readStringAsElement(ele); 
                    ret.setOutput(tmp);
                } 
            }

            nl = node.getElementsByTagName("propertyClass");
            if (nl != null) { 
                ele = (Element)nl.item(0);
                if (ele != null) { 
                	java.lang.String tmp = reader.readStringAsElement(ele); 
                    ret.setPropertyClass(tmp);
                } 
            }

            nl = node.getElementsByTagName("group");
            if (nl != null) { 
                ele = (Element)nl.item(0);
                if (ele != null) { 
                	java.lang.String tmp = reader.readStringAsElement(ele); 
                    ret.setGroup(tmp);
                } 
            }

			// Only direct children are scanned for the first node named descriptions; within it,
			// nodes with other names such as whitespace text are skipped, and each DDescription
			// element is decoded by reader and appended in document order.
			Node childNode = node.getFirstChild();
			if (childNode != null) {
				while (!"descriptions".equals(childNode.getNodeName())) {
					childNode = childNode.getNextSibling();
					if (childNode == null) {
						break;
					}
				}
				if (childNode != null) {
					childNode = childNode.getFirstChild();
					while (childNode != null) {
						if (childNode.getNodeName().equals("DDescription")) {
							ret.addToDescriptions((DDescription)reader.readObjectAsElement((Element)childNode));
						}
						childNode = childNode.getNextSibling();
					}
				}
			}
			// The scan restarts at the first child because the previous loop leaves childNode
			// inside the descriptions wrapper or at null.
			childNode = node.getFirstChild();
			if (childNode != null) {
				while (!"propertyEditor".equals(childNode.getNodeName())) {
					childNode = childNode.getNextSibling();
					if (childNode == null) {
						break;
					}
				}
				if (childNode != null) {
					childNode = childNode.getFirstChild();
					// Only the first DPropertyEditor under the first propertyEditor wrapper is
					// decoded; the name check also ensures the node is an element before the cast.
					while (childNode != null && !"DPropertyEditor".equals(childNode.getNodeName())) {
						childNode = childNode.getNextSibling();
					}
					if (childNode != null) {
						ret.setPropertyEditor((DPropertyEditor)reader.readObjectAsElement((Element)childNode));
					}
				}
			}
			return ret;
            
        } 
        // Reached only for a null node.
        throw new DecodeException("DPipeletPropertyXMLCodec"); 
    } 

}
