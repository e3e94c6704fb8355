/*
 * Converts DInteractionNode objects to and from XML over a DOM. Encoding writes the root element
 * with dbo.type and id attributes, the transactionRequired and interactionProcessor fields, then
 * the optional descriptions, display and template sections, each wrapped in an element of that
 * name. Decoding reverses this: it returns null for a root marked dbo.null, reads the two scalar
 * fields by tag name, and finds each section among the root's direct children. The default element
 * name DInteractionNode is also the end tag DInteractionNodeSAXCodec checks for to close its root.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.rapi.common.DDescription;
import com.dralelor.beehive.foundation.xmlutil.DecodeException;
import com.dralelor.beehive.foundation.xmlutil.EncodeException;
import com.dralelor.beehive.foundation.xmlutil.XMLCodec;
import com.dralelor.beehive.foundation.xmlutil.XMLReader;
import com.dralelor.beehive.foundation.xmlutil.XMLWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DInteractionNodeXMLCodec implements XMLCodec
{
   public void encodeAsElement(Object object,
                               XMLWriter out,
                               boolean isAnonymous)
        throws EncodeException
   {
      encodeAsElement("DInteractionNode", object, out, isAnonymous);
   }

   public void encodeAsElement(String elementName,
                               Object object,
                               XMLWriter out,
                               boolean isAnonymous)
        throws EncodeException
   {
      if (object != null)
      {
         DInteractionNode instance = (DInteractionNode) object;
         out.print('<');
         out.print(elementName);
         // dbo.type carries the fully qualified class name; this string plus SAXCodec is the class
         // name DInteractionNodeSAXCodec would load for an element of this type.
         out.print(" dbo.type=\"com.dralelor.beehive.core.rapi.pipeline.DInteractionNode\"");
         java.lang.String _id = instance.getId();
         out.printAsAttribute("id", _id);
         out.println('>');
         // transactionRequired and interactionProcessor come before any section, which decoding
         // relies on when it takes the first match from a whole-subtree tag search.
         out.printAsElement("transactionRequired", instance.isTransactionRequired(), false);
         java.lang.String _interactionProcessor = instance.getInteractionProcessor();
         out.printAsElement("interactionProcessor", _interactionProcessor, false);
         // Sections are emitted only when non-empty or non-null, e.g. a node with no descriptions,
         // display or template encodes as the root element with just the two scalar fields inside.
         java.util.Enumeration _descriptions = java.util.Collections.enumeration(instance.getDescriptions());
         if (_descriptions.hasMoreElements() == true)
         {
            out.println("<descriptions>");
            while (_descriptions.hasMoreElements() == true)
            {
               out.printAsElement("DDescription", _descriptions.nextElement(), false);
            }
            out.println("</descriptions>");
         }
         DNodeDisplay _display = instance.getDisplay();
         if (_display != null)
         {
            out.println("<display>");
            out.printAsElement("DNodeDisplay", _display, false);
            out.println("</display>");
         }
         DTemplate _template = instance.getTemplate();
         if (_template != null)
         {
            out.println("<template>");
            out.printAsElement("DTemplate", _template, false);
            out.println("</template>");
         }
         out.print('<');
         out.print('/');
         out.print(elementName);
         out.println('>');
      }
      else if (isAnonymous == true)
      {
         // With isAnonymous false a null object produces no output, leaving the enclosing element
         // without this field.
         out.print("<" + elementName + " dbo.null=\"1\"/>");
      }
   }

   public Object decodeAsElement(Element root, XMLReader reader)
        throws DecodeException
   {
      DInteractionNode instance = null;
      NodeList list = null;
      Element element = null;
      String nullval = null;
      if (root != null)
      {
         // A missing dbo.null attribute reads as an empty string from DOM, which does not equal 1
         // and lets decoding continue.
         nullval = root.getAttribute("dbo.null");
         if (nullval.equals("1"))
         {
            return null;
         }
         instance = new DInteractionNode();
         java.lang.String _id = reader.readStringAsAttribute(root, "id");
         instance.setId(_id);
         // getElementsByTagName searches all descendants in document order, so item(0) is the
         // node's own element as long as it precedes the nested sections, as the encoder writes
         // it.
         list = root.getElementsByTagName("transactionRequired");
         if (list != null)
         {
            element = (Element) list.item(0); // only one child is allowed
            if (element != null)
            {
               // The reader converts the element's content to a primitive boolean; an absent
               // element leaves the default false.
               boolean __transactionRequired = reader.readPrimitiveBooleanAsElement(element);
               instance.setTransactionRequired(__transactionRequired);
            }
         }
         list = root.getElementsByTagName("interactionProcessor");
         if (list != null)
         {
            element = (Element) list.item(0); // only one child is allowed
            if (element != null)
            {
               java.lang.String __interactionProcessor = reader.readStringAsElement(element);
               instance.setInteractionProcessor(__interactionProcessor);
            }
         }
         // Each section is located by restarting from the first child, so the sections may appear
         // in any order among the root's children.
         Node child = root.getFirstChild();
         if (child != null)
         {
            while (!"descriptions".equals(child.getNodeName()))
            {
               child = child.getNextSibling();
               if (child == null)
               {
                  break;
               }
            }
            if (child != null)
            {
               Node collectionChild = child.getFirstChild();
               while (collectionChild != null)
               {
                  // The name check skips whitespace text nodes before the cast to Element.
                  if (collectionChild.getNodeName().equals("DDescription") == true)
                  {
                     instance.addToDescriptions((DDescription) reader.readObjectAsElement((Element) collectionChild));
                  }
                  collectionChild = collectionChild.getNextSibling();
               }
            }
         }
         child = root.getFirstChild();
         if (child != null)
         {
            while (!"display".equals(child.getNodeName()))
            {
               child = child.getNextSibling();
               if (child == null)
               {
                  break;
               }
            }
            if (child != null)
            {
               child = child.getFirstChild();
               // Only the first DNodeDisplay inside the wrapper is decoded.
               while (child != null && !"DNodeDisplay".equals(child.getNodeName()))
               {
                  child = child.getNextSibling();
               }
               if (child != null)
               {
                  instance.setDisplay((DNodeDisplay) reader.readObjectAsElement((Element) child));
               }
            }
         }
         child = root.getFirstChild();
         if (child != null)
         {
            while (!"template".equals(child.getNodeName()))
            {
               child = child.getNextSibling();
               if (child == null)
               {
                  break;
               }
            }
            if (child != null)
            {
               child = child.getFirstChild();
               // Same shape as display: the wrapper is found, then its first DTemplate child is
               // decoded by the reader and set on the instance.
               while (child != null && !"DTemplate".equals(child.getNodeName()))
               {
                  child = child.getNextSibling();
               }
               if (child != null)
               {
                  instance.setTemplate((DTemplate) reader.readObjectAsElement((Element) child));
               }
            }
         }
      }
      else
      {
         // A null root raises DecodeException with the codec's class name as message.
         throw new DecodeException("DInteractionNodeXMLCodec");
      }
      return instance;
   }

}
