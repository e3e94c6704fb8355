package com.dralelor.beehive.foundation.xmlutil;

import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Converts between XML representation of a vector 
 * and an in-memory <code>Vector</code>.
 */
public class VectorXMLCodec implements XMLCodec
   {
   public static final String TYPE_NAME = "java.util.Vector";

   public VectorXMLCodec()
      {
      // Empty
      }


   /**
    * Convert a <code>Vector</code> as object to
    * an XML representation with the default 
    * tag name for <code>Vector</code> objects. 
    * @param obj A <code>Vector</code> that holds objects.
    * @param out Write the generated XML to this writer.
    */
   public void encodeAsElement(Object obj, XMLWriter out, boolean writeNulls)
               throws EncodeException
      {
      encodeAsElement(TYPE_NAME, obj, out, writeNulls);
      }
    
    
   /**
    * Convert a <code>Vector</code> as object to
    * an XML representation with the given tag.
    * @param tag The name the root element should get.
    * @param obj A <code>Vector</code> that holds objects.
    * @param out Write the generated XML to this writer.
    */ 
   public void encodeAsElement(String tag, Object obj, XMLWriter out, boolean writeNulls)
               throws EncodeException
      {
      // When writeNulls is false, a null vector produces no output at all.
      if ((obj == null) && writeNulls)
         {
         out.println("<" + tag + " dbo.null=\"1\"/>");    
         return;
         }
      if (obj != null)
         {
         Vector vector = (Vector)obj;
         Enumeration iter = vector.elements();
         // dbo.type is always TYPE_NAME whatever the tag, so readObjectAsElement routes the
         // element back to this codec even under a custom tag.
         out.print("<" + tag + " dbo.type=\"" + TYPE_NAME + "\">"); 
         while (iter.hasMoreElements()) 
            {
            out.printAsElement(iter.nextElement(), false);
            }
         out.println("</" + tag + ">");
         } 
      }
    

   /**
    * Converts the string representation of a Vector into 
    * a Java Vector object. 
    * @param root The element representing the Vector.
    * @param in The reader used to decode the child elements.
    * @return A Vector object representing the XML snippet.
    */
   public Object decodeAsElement(Element root, XMLReader in) throws DecodeException
      {
      // Only element children are decoded, in document order; indentation text and comments are
      // skipped. No children gives an empty Vector, dbo.null="1" gives null, and a null root
      // throws.
      String rootAttribute = null;
      Object temp = null;      
      Node n = null;
      String elementNullTest = "dbo.null";
      Vector vector = new Vector();
      if (root != null)
         {
         rootAttribute = root.getAttribute(elementNullTest);
         if (rootAttribute.equals("1"))
            {
            return null;
            }
         else
            {
            if (root.hasChildNodes())
               {
               n = root.getFirstChild();
               while(n != null)
                  {
                  if (n.getNodeType() == Node.ELEMENT_NODE)
                     {
                     // Each child goes through the full dispatch, so it may be an array, a complex
                     // type or a simple type. A dbo.null child adds a null entry.
                     temp = in.readObjectAsElement((Element)n);
                     vector.addElement(temp);
                     n = n.getNextSibling();
                     }
                  else
                     {
                     n = n.getNextSibling();   
                     }
                  }
               return vector;
               }
            return vector;
            }
         }
      else
         {
         throw new DecodeException("VectorXMLCodec"); 
         }
      }      
   }
