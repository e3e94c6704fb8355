/*
 * Converts DInteractionContinueNode objects to and from XML over a DOM. Encoding writes an element
 * carrying dbo.type and id attributes, then the scalar fields transactionRequired,
 * interactionProcessor, startName and sessionMode. After those come the optional wrapped sections
 * descriptions, display, startParameters and template, whose inner elements are written by the
 * writer's printAsElement. Decoding reads the same names back, finding scalar fields through
 * getElementsByTagName and sections by walking the root's direct children, so section order does
 * not matter to it. A dbo.null marker stands for a null object in both directions.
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

public class DInteractionContinueNodeXMLCodec implements XMLCodec
{
   public void encodeAsElement(Object object,
                               XMLWriter out,
                               boolean isAnonymous)
        throws EncodeException
   {
      // Defaults the element name to DInteractionContinueNode; decoding never checks the root's
      // name, so an element written under another name still decodes.
      encodeAsElement("DInteractionContinueNode", object, out, isAnonymous);
   }

   public void encodeAsElement(String elementName,
                               Object object,
                               XMLWriter out,
                               boolean isAnonymous)
        throws EncodeException
   {
      if (object != null)
      {
         DInteractionContinueNode instance = (DInteractionContinueNode) object;
         out.print('<');
         out.print(elementName);
         // The fully qualified type name lets a reader pick the codec for this class; the SAX
         // codecs in this package, for example, load the class named by dbo.type plus the suffix
         // SAXCodec.
         out.print(" dbo.type=\"com.dralelor.beehive.core.rapi.pipeline.DInteractionContinueNode\"");
         java.lang.String _id = instance.getId();
         out.printAsAttribute("id", _id);
         out.println('>');
         out.printAsElement("transactionRequired", instance.isTransactionRequired(), false);
         java.lang.String _interactionProcessor = instance.getInteractionProcessor();
         out.printAsElement("interactionProcessor", _interactionProcessor, false);
         java.lang.String _startName = instance.getStartName();
         out.printAsElement("startName", _startName, false);
         java.lang.String _sessionMode = instance.getSessionMode();
         out.printAsElement("sessionMode", _sessionMode, false);
         // An empty descriptions collection leaves out the descriptions wrapper entirely, and
         // decoding then adds nothing to the new instance's collection.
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
         // Single-valued sections are wrapped too, e.g. <display><DNodeDisplay .../></display>,
         // and the wrapper is left out when the value is null.
         DNodeDisplay _display = instance.getDisplay();
         if (_display != null)
         {
            out.println("<display>");
            out.printAsElement("DNodeDisplay", _display, false);
            out.println("</display>");
         }
         java.util.Enumeration _startParameters = java.util.Collections.enumeration(instance.getStartParameters());
         if (_startParameters.hasMoreElements() == true)
         {
            out.println("<startParameters>");
            while (_startParameters.hasMoreElements() == true)
            {
               out.printAsElement("DStartParameter", _startParameters.nextElement(), false);
            }
            out.println("</startParameters>");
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
         // A null object is written as a self-closing element with dbo.null="1" only when
         // isAnonymous is true; with isAnonymous false nothing at all is written.
         out.print("<" + elementName + " dbo.null=\"1\"/>");
      }
   }

   public Object decodeAsElement(Element root, XMLReader reader)
        throws DecodeException
   {
      DInteractionContinueNode instance = null;
      NodeList list = null;
      Element element = null;
      String nullval = null;
      if (root != null)
      {
         // DOM getAttribute returns an empty string rather than null for a missing attribute, so
         // equals can be called on the result directly; only the value 1 marks a null object.
         nullval = root.getAttribute("dbo.null");
         if (nullval.equals("1"))
         {
            return null;
         }
         instance = new DInteractionContinueNode();
         java.lang.String _id = reader.readStringAsAttribute(root, "id");
         instance.setId(_id);
         // getElementsByTagName matches descendants at any depth in document order, so item(0) is
         // the first transactionRequired anywhere under root; the encoder writes the scalar fields
         // before any nested section, which puts the node's own element first.
         list = root.getElementsByTagName("transactionRequired");
         if (list != null)
         {
            element = (Element) list.item(0); // only one child is allowed
            // A missing element leaves the flag at its default, false.
            if (element != null)
            {
               boolean __transactionRequired = reader.readPrimitiveBooleanAsElement(element);
               instance.setTransactionRequired(__transactionRequired);
            }
         }
         list = root.getElementsByTagName("interactionProcessor");
         if (list != null)
         {
            element = (Element) list.item(0); // only one child is allowed
            // When the element is absent the setter is not called, so the field keeps whatever the
            // new instance holds.
            if (element != null)
            {
               java.lang.String __interactionProcessor = reader.readStringAsElement(element);
               instance.setInteractionProcessor(__interactionProcessor);
            }
         }
         list = root.getElementsByTagName("startName");
         if (list != null)
         {
            element = (Element) list.item(0); // only one child is allowed
            if (element != null)
            {
               java.lang.String __startName = reader.readStringAsElement(element);
               instance.setStartName(__startName);
            }
         }
         list = root.getElementsByTagName("sessionMode");
         if (list != null)
         {
            element = (Element) list.item(0); // only one child is allowed
            if (element != null)
            {
               java.lang.String __sessionMode = reader.readStringAsElement(element);
               instance.setSessionMode(__sessionMode);
            }
         }
         // Each section is found by scanning only the root's direct children by node name,
         // starting again from the first child for every section; whitespace text nodes and other
         // names are stepped over.
         Node child = root.getFirstChild();
         if (child != null)
         {
            // The loop tests the current child before advancing, so a descriptions element that is
            // the very first child is found without moving.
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
                  // Only DDescription children are read, so text nodes between them are skipped
                  // before the cast to Element; each one is decoded by the reader and appended in
                  // document order.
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
               // Takes the first DNodeDisplay child inside the display wrapper; any later ones are
               // ignored.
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
            while (!"startParameters".equals(child.getNodeName()))
            {
               child = child.getNextSibling();
               if (child == null)
               {
                  break;
               }
            }
            if (child != null)
            {
               // Start parameters are appended one per DStartParameter child, e.g. a wrapper with
               // two such children yields two entries added in that order.
               Node collectionChild = child.getFirstChild();
               while (collectionChild != null)
               {
                  if (collectionChild.getNodeName().equals("DStartParameter") == true)
                  {
                     instance.addToStartParameters((DStartParameter) reader.readObjectAsElement((Element) collectionChild));
                  }
                  collectionChild = collectionChild.getNextSibling();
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
         // A null root raises DecodeException, unlike a root marked dbo.null, which decodes to
         // null.
         throw new DecodeException("DInteractionContinueNodeXMLCodec");
      }
      return instance;
   }

}
