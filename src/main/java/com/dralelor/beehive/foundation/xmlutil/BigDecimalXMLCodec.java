package com.dralelor.beehive.foundation.xmlutil;

import java.math.BigDecimal;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * BigDecimalXMLCodec serializes to and deserializes xml document element from java.math.BigDecimal
 * 
 */

public class BigDecimalXMLCodec implements XMLCodec
{

	public BigDecimalXMLCodec()
     {
     }


     /**
      * Uses the default tag name "BigDecimal".
      */
     public void encodeAsElement( Object obj,
                                  XMLWriter out,
                                  boolean encodeNulls)
              throws EncodeException
     {
         encodeAsElement("BigDecimal", obj, out, encodeNulls);
     }


     /**
      * Encode a Java object into a XML element.
      * @param tagname a string representing the name of the xml tag node
      * @param obj the java object to encode
      * @param out the XMLWriter to write out to
      * @param encodeNulls flag for the serializer indicating if null values should be encoded
      * @exception EncodeException if object could not be encoded
      */
     public void encodeAsElement( String tagname,
                                  Object obj,
                                  XMLWriter out,
                                  boolean encodeNulls)
              throws EncodeException
     {
         // Null is written only when encodeNulls is set; otherwise nothing is written at all. Any
         // type other than BigDecimal is rejected.
         if(obj == null || obj instanceof BigDecimal)
         {
            if (obj == null && encodeNulls)
            {
               // This is the null marker that decodeAsElement checks for.
               out.println("<" + tagname + " dbo.null=\"1\"/>");
            }
            else if (obj != null)
            {
               out.print("<" + tagname + ">");
               // toString may use exponent form, for example 1E+3. new BigDecimal(String) accepts
               // that form, so it reads back to the same value.
               out.print(obj.toString());
               out.println("</" + tagname + ">");
            }

         }
         else
         {
            throw new EncodeException("BigDecimalXMLCodec: Unable to encode values of type '" + obj.getClass() + "'.");
         }
     }


     /**
      * The attribute and text forms are not supported; both always throw.
      */
     public void encodeAsAttribute( String tagname, BigDecimal obj, XMLWriter out)
     {
         throw new UnsupportedOperationException();
     }

     public void encodeAsText( BigDecimal obj, XMLWriter out)
     {
    	 throw new UnsupportedOperationException();
     }


     /**
      * Decode a XML element into a Java object
      * @param root the xml node to retrieve data from
      * @param reader the XMLReader assigned to manage decoding
      * @exception DecodeException if node data could not be decoded
      */
     public Object decodeAsElement( Element root, XMLReader reader) throws DecodeException
     {
         return this.decodeAsElement(root);
     }
     
     /**
      * Returns null only for dbo.null="1". Otherwise the element must have parsable text, or a
      * DecodeException is thrown.
      */
     public BigDecimal decodeAsElement(Element root) throws DecodeException
     {
        String ERROR_MSG_PREFIX = "Decoding BigDecimal value from XML element failed: ";
        BigDecimal ret = null;
        String result = null;
        NodeList list = null;

        String rootAttribute = root.getAttribute("dbo.null");
        // A missing attribute does not match "1", so decoding carries on.
        if (rootAttribute.equals("1"))
        {
           return null;
        }

        if (root.hasChildNodes())
        {
        	list = root.getChildNodes();
        	result = XMLUtils.getValue(list);
        	// A null from getValue is treated the same as having no text.
        	if (result != null)
        	{
        	   try
        		{
                  // Scale is kept, so "1.50" decodes with scale 2 and is not equals() to the value
                  // decoded from "1.5".
                  ret = new BigDecimal(result);
        		}
        		catch (NumberFormatException nex)
        		{
                  throw new DecodeException( ERROR_MSG_PREFIX + nex);
        		}
        	}
        	else
        	{
              throw new DecodeException( ERROR_MSG_PREFIX + "element has no text child nodes");
        	}
        	
        }
        else
        {
           throw new DecodeException( ERROR_MSG_PREFIX + "element has no text child nodes");
        }
        
        return ret;
     }

     public BigDecimal decodeAsAttribute( Element root, String attributename ) throws DecodeException
     {
    	 throw new UnsupportedOperationException();
     }

     public BigDecimal decodeAsText( Element root ) throws DecodeException
     {
    	 throw new UnsupportedOperationException();
     }

}
