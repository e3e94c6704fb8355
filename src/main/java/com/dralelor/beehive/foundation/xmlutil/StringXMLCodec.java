package com.dralelor.beehive.foundation.xmlutil;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Codec for String values. It writes a value as an element, an attribute or bare text, and reads
 * each form back from a DOM element.
 */
public class StringXMLCodec implements XMLCodec
{

  /* (non-Javadoc)
   * @see com.dralelor.beehive.foundation.xmlutil.XMLCodec#encodeAsElement(java.lang.Object, com.dralelor.beehive.foundation.xmlutil.XMLWriter, boolean)
   */
  public void encodeAsElement(Object value, XMLWriter out, boolean markNull) throws EncodeException
  {
    encodeAsElement("String", value, out, markNull);
  }

  /* (non-Javadoc)
   * @see com.dralelor.beehive.foundation.xmlutil.XMLCodec#encodeAsElement(java.lang.String, java.lang.Object, com.dralelor.beehive.foundation.xmlutil.XMLWriter, boolean)
   */
  public void encodeAsElement(String tagname, Object value, XMLWriter out, boolean markNull) throws EncodeException
  {
    // A null value with markNull writes a self-closing element carrying dbo.null="1"; a null value
    // without markNull writes nothing at all.
    if ((value == null) && (markNull == true))
    {
      out.print('<');out.print(tagname);out.println(" dbo.null=\"1\"/>");
      return;
    }
    if (value != null)
    {
      out.print('<');out.print(tagname);out.print('>');
      out.print(XMLUtils.encodeXMLString(value.toString()));
      out.print("</");out.print(tagname);out.println('>');
    }
  }
  
  /**
   * Encode String attribute.
   * @param attributename Attribute name
   * @param value String value
   * @param out The XMLWriter to which to write the element.
   */
  public void encodeAsAttribute(String attributename, String value, XMLWriter out)
  {
    if ( value != null )
    {
      // The attribute is padded with a space on each side. A null value leaves the attribute out,
      // which decodeAsAttribute reads back as null.
      out.print(' ');out.print(attributename);out.print("=\"");
      out.print(XMLUtils.encodeXMLString(value.toString()));out.print("\" ");
    }
  }
  
  /**
   * Encode String as Text.
   * @param value String value
   * @param out The XMLWriter to which to write the element.      
   */
  public void encodeAsText(String value, XMLWriter out)
  {    
    if ( value != null )
    {      
      out.print(XMLUtils.encodeXMLString(value.toString()));
    }
  }

  /* (non-Javadoc)
   * @see com.dralelor.beehive.foundation.xmlutil.XMLCodec#decodeAsElement(org.w3c.dom.Element, com.dralelor.beehive.foundation.xmlutil.XMLReader)
   */
  public Object decodeAsElement(Element node, XMLReader in) throws DecodeException
  {
    return decodeAsElement(node);
  }
  
  /**
   * The decode method parses and decodes the String element object from the XMLParse DOM tree as an XML element.
   * If the element is marked as null, then a null object is returned. 
   * @param node The XMLParse element node from which to decode.
   * @return The String object.
   * @throws DecodeException if the node is null.
   */
  public String decodeAsElement(Element node) throws DecodeException
  {
    String isNull = null;
    StringBuilder ret = null;
    Node kid = null;
    
    if (node != null)
    {
      isNull = node.getAttribute("dbo.null");
      // DOM getAttribute gives "" for a missing attribute, so only an explicit "1" means null.
      if (isNull.equals("1"))
      {
        return null;
      }            

      // An element with no children decodes to "", so an empty string and a marked null stay
      // distinct.
      if ( node.hasChildNodes() ) 
      {    
       ret = new StringBuilder();
       kid = node.getFirstChild();         
       while ( kid != null )
       {
         // Every direct child is joined as is, with no trimming, unlike decodeAsText.
         ret.append( kid.getNodeValue() );
         kid = kid.getNextSibling();
       }
       return ret.toString();
      }
      return "";
    }
    
    throw new DecodeException("StringXMLCodec");
  }
  
  /**
   * The decode method parses and decodes the String element object from the XMLParse DOM tree as an XML attribute.
   * If the attribute specified is missing, then a null object is returned. 
   * @param node The XMLParse element node from which to decode.
   * @param attributename Attribute name
   * @return The String object.
   * @throws DecodeException if the node is null.
   */
  public String decodeAsAttribute(Element node, String attributename) throws DecodeException
  {    
    Attr att = null;
    
    if ( node != null )
    {
      att = node.getAttributeNode( attributename );
      // A missing attribute gives null, while a present but empty one gives "".
      if ( att != null )
      {               
       return att.getValue();
      }
      else
      {
        return null;
      }
    }
    else
    {
      throw new DecodeException("StringXMLCodec");
    }
  }
  
  /**
   * The decode method parses and decodes the String element object from the XMLParse DOM tree as pure text.
   * Only the text before the first child element is used. 
   * @param node The XMLParse element node from which to decode.
   * @return The String object.
   * @throws DecodeException if the node is null.
   */
  public String decodeAsText(Element node) throws DecodeException
  {
    StringBuilder ret = null;
    Node kid = null;
    
    if ( node != null )
    {                         
      if ( node.hasChildNodes() ) 
      {    
       ret = new StringBuilder();
       kid = node.getFirstChild();         
       while ( kid != null )
       {
         // Reading stops at the first child element, so text after it is ignored, and the result
         // is trimmed.
         if ( kid.getNodeType() == Node.ELEMENT_NODE )
         {
           break;
         }
         ret.append( kid.getNodeValue() );
         kid = kid.getNextSibling();
       }
       return ret.toString().trim();
      }
      return "";
    }
    else
    {
      throw new DecodeException("StringXMLCodec");
    }
  }

}
