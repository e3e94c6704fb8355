package com.dralelor.beehive.foundation.xmlutil;

import java.io.PrintWriter;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * BooleanXMLCodec encodes and decodes to XML representation
 * 
 */
public class BooleanXMLCodec implements XMLCodec
{
    /** tag value. */
    public static String TRUE = "true";
    
    /** tag value. */
    public static String FALSE = "false";

    public BooleanXMLCodec()
    {
    }

    /**
     * Uses the default tag name "Boolean".
     */
    public void encodeAsElement( Object obj,
                                 XMLWriter out,
                                 boolean encodeNulls)
             throws EncodeException
    {
        encodeAsElement("Boolean", obj, out, encodeNulls);
    }

    /**
     * Encode a Java object into a XML element.
     * @param tagname A string representing the name of the xml tag node
     * @param obj The java object to encode
     * @param out The XMLWriter to write out to
     * @param encodeNulls Flag for the serializer indicating if null values should be encoded
    */
    public void encodeAsElement( String tagname,
                                 Object obj,
                                 XMLWriter out,
                                 boolean encodeNulls)
             throws EncodeException
    {
        // Null is written only when encodeNulls is set. Any type other than Boolean is rejected.
        if((obj == null || obj instanceof Boolean))
        {
            if (obj == null && encodeNulls)
            {
               out.println("<" + tagname + " dbo.null=\"1\"/>");
            }
            else if (obj != null)
            {
               out.print("<" + tagname + ">");
               out.print( obj.toString() );
               out.println("</" + tagname + ">");
            }
        }
        else
        {
            throw new EncodeException("BooleanXMLCodec: Unable to encode values of type '" + obj.getClass() + "'.");
        }
    }
    
    /**
     * Writes ` name="true" ` with spaces on both sides, so it can sit between other attributes. A
     * null writes nothing.
     */
    public void encodeAsAttribute(String tagname, Boolean obj, PrintWriter out)
    {
       if (obj != null)
       {
          out.print(" " + tagname + "=\"" + obj + "\" ");
       }
    }
    
    /**
     * A null writes nothing at all, not even a line break.
     */
    public void encodeAsText( Boolean obj, PrintWriter out)
    {
       if (obj != null)
       {
          out.println(obj);
       }
    }

    /**
     * Decode a XML element into a Java object.
     * @param root The XML node to retrieve data from
     * @param reader The XMLReader assigned to manage decoding
     */
    public Object decodeAsElement( Element root, XMLReader reader) throws DecodeException
    {
       return this.decodeAsElement(root);
    }

    /**
     * Returns null only for dbo.null="1". Otherwise the text must be exactly "true" or "false".
     */
    public Boolean decodeAsElement(Element root) throws DecodeException
    {
       String rootAttribute = root.getAttribute("dbo.null");
       if (rootAttribute.equals("1"))
       {
          return null;
       }
       
       if(root.hasChildNodes())
       {
          NodeList list = root.getChildNodes();
          String result = XMLUtils.getValue(list);
          if(result != null)
          {
             return decode(result);
          }
       }
       
       // Reached when the element has no child nodes, or getValue gives null.
       throw new DecodeException("Decoding Boolean value from XML element failed: element has no text child nodes");  	
    }
    
    /**
     * Decode a XML attribute into a Java object.
     * @param root The XML node containing the attribute
     * @param attributeName The name of the attribute
     */
	public Boolean decodeAsAttribute( Element root, String attributeName ) throws DecodeException
	{
		// An absent attribute gives null, not an error. A present value is not trimmed.
		Attr attribute = root.getAttributeNode(attributeName);
			
		if (attribute != null)
		{
			return decode(attribute.getValue());
		}

		return null;
	}
	
    /**
     * Decode XML 
     * @param root The XML node to retrieve data from
     */
	public Boolean decodeAsText( Element root ) throws DecodeException
	{
		// Only the text form trims before decoding, so "\n true \n" is accepted here but not by
		// decodeAsElement. No text gives null.
		if(root.hasChildNodes())
	    {
	       NodeList list = root.getChildNodes();
	       String text = XMLUtils.getValue(list);
	       if(text != null){
	          return decode(text.trim());
	       }
	       else{
	          return null;
	       }
	    
	    }else{
	       return null;
	    }
	}

	   /**
     * Decodes the string representation of a boolean value.
	 * @param value The string representation of a boolean value.
	 * @return A canonical java.lang.Boolean object which represents the XML.
	 * @exception DecodeException if the representation cant be decoded into a boolean
     */
   public static Boolean decode(String value)
   throws DecodeException
   {
      // A null value throws NullPointerException instead of DecodeException.
      if (value.equals(TRUE))
      {
         return Boolean.TRUE;
      }
      else if (value.equals(FALSE))
      {
         return Boolean.FALSE;
      }

      throw new DecodeException(value + "' does not represent a boolean value.");
   }
   
}
