package com.dralelor.beehive.foundation.xmlutil;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Codec for java.lang.Short written as an element, an attribute or plain text.
 */
public class ShortXMLCodec implements XMLCodec
{

  /* (non-Javadoc)
   * @see com.dralelor.beehive.foundation.xmlutil.XMLCodec#encodeAsElement(java.lang.Object, com.dralelor.beehive.foundation.xmlutil.XMLWriter, boolean)
   */
  public void encodeAsElement(Object value, XMLWriter out, boolean markNull)throws EncodeException 
  {
    // The default element name is "Short", so 5 encodes as <Short>5</Short>.
    encodeAsElement("Short", value, out, markNull);
    
  }

  /* (non-Javadoc)
   * @see com.dralelor.beehive.foundation.xmlutil.XMLCodec#encodeAsElement(java.lang.String, java.lang.Object, com.dralelor.beehive.foundation.xmlutil.XMLWriter, boolean)
   */
  public void encodeAsElement(String tagname, Object value, XMLWriter out, boolean markNull) throws EncodeException
  {
    // With markNull, a null writes a self-closing dbo.null="1" element that decodeAsElement reads
    // back as null; without it, nothing is written.
    if ((value == null) && (markNull == true))
    {
      out.println( "<"+tagname+" dbo.null=\"1\"/>" );
      return;
    }
    
    if (value != null)
    {      
      out.print("<"+tagname+">");      
      out.print(value.toString());
      out.println("</"+tagname+">");
      
    }
    
  }
  
  /**
   * Encode Short attribute.
   * @param attributename Attribute name
   * @param value Short value
   * @param out The XMLWriter to which to write the element.
   */
   public void encodeAsAttribute(String attributename, Short value, XMLWriter out)
  {
    if ( value != null )
    {
      // The spaces on both sides let the attribute sit between others inside a start tag.
      out.print( " " + attributename + "=\"" + value + "\" " );      
    }
  }
  
  /**
   * Encode Short as Text.
   * @param value Short value
   * @param out The XMLWriter to which to write the element.      
   */
  public void encodeAsText(Short value, XMLWriter out)
  {    
    if ( value != null )
    {
      out.println( value );
    }
  }

  /* (non-Javadoc)
   * @see com.dralelor.beehive.foundation.xmlutil.XMLCodec#decodeAsElement(org.w3c.dom.Element, com.dralelor.beehive.foundation.xmlutil.XMLReader)
   */
  public Object decodeAsElement(Element node, XMLReader in) throws DecodeException
  {
    // The reader is not used, since a Short has no nested elements.
    return decodeAsElement(node);
  }
  
  public Short decodeAsElement(Element node) throws DecodeException
  {
    String isNull = null;
    Short ret = null;
    String result = null;
    
    if (node != null)
    {
      // getAttribute gives an empty string for a missing attribute, so equals cannot throw.
      isNull = node.getAttribute("dbo.null");
      if (isNull.equals("1"))
      {
        return null;
      } 
      if ( node.hasChildNodes() ) 
      { 
        // Only the first child is parsed, untrimmed: "12" decodes but " 12" fails, as does
        // anything outside -32768..32767, such as "40000".
        result = node.getFirstChild().getNodeValue();        
        if ( result != null )
        {
          try
          {
            ret = new Short(result);
            return ret;
          }
          catch (NumberFormatException nex)
          {
            throw new DecodeException("ShortXMLCodec");
          }           
        }
      }
    }
    
    // Reached for a null node, a node without children, or a first child without a node value.
    throw new DecodeException("ShortXMLCodec");
  }
  
  /**
   * The decode method parses and decodes the Short element object from the XMLParse DOM tree as an XML attribute.
   * If the attribute specified is missing, then a null object is returned. 
   * @param node The XMLParse element node from which to decode.
   * @param attributename Attribute name
   * @return The Short object.
   * @throws DecodeException if the node is null or there is a problem decoding the attribute.
   */
   public Short decodeAsAttribute(Element node, String attributename) throws DecodeException
  {
    Attr att = null;
    String result = null;
    
    if ( node != null )
    {
      att = node.getAttributeNode( attributename );
      if ( att != null )
      {               
       result = att.getValue();
       if ( result != null )
       {
         try
         {
           return new Short(result);
         }
         catch (NumberFormatException nex)
         {
           throw new DecodeException("ShortXMLCodec");
         }         
       }
       else
       {
    	   // A present attribute whose value is null counts as a decode error, not as absent.
    	   throw new DecodeException("ShortXMLCodec");  
       } 
      }
      else
      {
        return null;
      }
    }
    else
    {
      throw new DecodeException("ShortXMLCodec");
    }
  }
  
  /**
   * The decode method parses and decodes the Short element object from the XMLParse DOM tree as pure text.
   * If the element node has no leading text, then a null object is returned. 
   * @param node The XMLParse element node from which to decode.
   * @return The Short object.
   * @throws DecodeException if the node is null or there is a problem decoding the element.
   */
  public Short decodeAsText(Element node) throws DecodeException
  {
    String result = null;
    Short ret = null;
    
    if ( node != null )
    {                         
      if ( node.hasChildNodes() )
      {  
       // A leading child element means there is no leading text, so null is returned.
       if ( node.getFirstChild().getNodeType() != Node.ELEMENT_NODE )
       {
         result = node.getFirstChild().getNodeValue();
         if ( result != null )
         {
           try
           {
        	 // Trimmed here, unlike decodeAsElement, so " 12 " decodes to 12.
        	 result = result.trim();
             return new Short(result);
           }
           catch (NumberFormatException nex)
           {
             throw new DecodeException("ShortXMLCodec");
           }
         }         
       }
      }
      return null;
    }
    else
    {
      throw new DecodeException("ShortXMLCodec");
    }
  }

  
  
}
