package com.dralelor.beehive.foundation.xmlutil;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * ByteXMLCodec serializes to and deserializes xml document element from java.lang.Byte
 * 
 */

public class ByteXMLCodec implements XMLCodec
{

    public ByteXMLCodec()
    {
    }

    /**
     * Uses the default tag name "Byte".
     */
    public void encodeAsElement( Object obj,
                                 XMLWriter out,
                                 boolean encodeNulls)
       throws EncodeException
    {
        encodeAsElement("Byte", obj, out, encodeNulls);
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
        // Null is written only when encodeNulls is set. Any type other than Byte is rejected.
        if((obj == null || obj instanceof Byte))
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
            throw new EncodeException("ByteXMLCodec: Unable to encode values of type '" + obj.getClass() + "'.");
        }
    }

    /**
     * Writes ` name="5" ` with spaces on both sides. A null writes nothing.
     */
    public void encodeAsAttribute(String tagname, Byte obj, XMLWriter out)
    {
       if (obj != null)
       {
          out.print(" " + tagname + "=\"" + obj + "\" ");
       }
    }

    public void encodeAsText( Byte obj, XMLWriter out)
    {
       if (obj != null)
       {
          out.println(obj);
       }
    }


    /**
     * Decode a XML element into a Java object.
     * @param root the xml node to retrieve data from
     * @param reader the XMLReader assigned to manage decoding
     * @exception DecodeException if node data could not be decoded
     */
    public Object decodeAsElement( Element root, XMLReader reader) throws DecodeException
    {
        return this.decodeAsElement(root);
    }

    public Byte decodeAsElement(Element root) throws DecodeException
    {
    	// Returns null only for dbo.null="1". Otherwise decimal text within the byte range is
    	// required.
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
    			try
    			{
    				// Byte(String) parses base 10 within -128..127. "128", "0x10" or " 5" throws
    				// NumberFormatException, which is rethrown as DecodeException.
    				return new Byte(result);
    			}
    			catch (NumberFormatException nex)
    			{
    				throw new DecodeException("Decoding Byte value from XML element failed: " + nex);
    			}
    		}
    	}

    	// Reached when the element has no child nodes, or getValue gives null.
    	throw new DecodeException( "Decoding Byte value from XML element failed: element has no text child nodes");
    }

    public Byte decodeAsAttribute( Element root, String attributeName ) throws DecodeException
    {
    	Attr attribute = root.getAttributeNode(attributeName);

    	if (attribute != null)
    	{
    		String value = attribute.getValue();

    		try
    		{
    			// Attribute values are not trimmed, unlike the text form.
    			return new Byte(value);
    		}
    		catch (NumberFormatException nex)
    		{
    			throw new DecodeException("Decoding Byte value from XML element failed: " + nex);
    		}
    	}

    	// An absent attribute gives null, not an error.
    	return null;
    }
	
    public Byte decodeAsText( Element root ) throws DecodeException
    {
    	if(root.hasChildNodes())
    	{
    		NodeList list = root.getChildNodes();
    		String text = XMLUtils.getValue(list);

    		if(text != null)
    		{
    			try
    			{
    				// Trimmed first, so "  42\n" decodes to 42.
    				return new Byte(text.trim());
    			}
    			catch (NumberFormatException nex)
    			{
    				throw new DecodeException("Decoding Byte value from XML element failed: " + nex);
    			}
    		}
    	}

    	// No text gives null here, while decodeAsElement throws in that case.
    	return null;
    }
	
}
