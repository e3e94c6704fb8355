/*
 * Converts custom connectors to and from XML through a DOM tree. The encoder writes a single name
 * child under a tag that carries the dbo.type class name, and the decoder reads that name back. A
 * null object becomes an element marked dbo.null="1" when writeNull is set, and decoding such an
 * element returns null.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.foundation.xmlutil.DecodeException;
import com.dralelor.beehive.foundation.xmlutil.EncodeException;
import com.dralelor.beehive.foundation.xmlutil.XMLCodec;
import com.dralelor.beehive.foundation.xmlutil.XMLReader;
import com.dralelor.beehive.foundation.xmlutil.XMLWriter;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DCustomConnectorXMLCodec implements XMLCodec
{
     public void encodeAsElement(Object obj, XMLWriter out, boolean writeNull)
             throws EncodeException
     {
         encodeAsElement("DCustomConnector", obj, out, writeNull);
     }
     public void encodeAsElement(String tag, Object obj, XMLWriter out, boolean writeNull)
             throws EncodeException
     {
         if ( obj != null )
         {

             DCustomConnector object = (DCustomConnector) obj;
             out.print('<');
             out.print(tag);
             out.print(" dbo.type=\"com.dralelor.beehive.core.rapi.pipeline.DCustomConnector\"");



             out.println('>');
             String name = object.getName();
             out.printAsElement("name", name, false);
             out.print('<');
             out.print('/');
             out.print(tag);
             out.println('>');
         }
         else
         {
             // With writeNull false, a null object writes no output at all.
             if(writeNull) out.print("<"+tag+" dbo.null=\"1\"/>");
         }
         return;
     }
     public Object decodeAsElement(Element root, XMLReader reader) throws DecodeException
     {
         DCustomConnector instance = null;
         NodeList list = null;
         Element nextRoot = null;
         String decodeAsElementValue = null;
         if( root != null )
         {
             decodeAsElementValue = root.getAttribute("dbo.null");
             // getAttribute gives an empty string for a missing attribute, so only an explicit "1"
             // makes the result null.
             if(decodeAsElementValue.equals("1")) return null;

             instance = new DCustomConnector();


              
             // The search covers all descendants and takes the first name element in document
             // order. With none, item(0) is null and the name stays unset.
             NodeList list0 = root.getElementsByTagName("name");
             if (list0 != null)
             {
                 nextRoot = (Element)list0.item(0);
                 if (nextRoot != null)
                 {
                     String result = reader.readStringAsElement(nextRoot);
                     instance.setName(result);
                 }
             }

         }
         else
         {
             // A null root raises a DecodeException naming this codec instead of returning null.
             throw new DecodeException("DCustomConnectorXMLCodec");
         }
         return instance;
     }
}
