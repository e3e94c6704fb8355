/*
 * Writes and reads a Quantity as an XML element over a DOM tree. Encoding emits a tag with a
 * dbo.type attribute naming the Quantity class and two child elements, value and unit, written
 * through the XMLWriter. Decoding reads value as a BigDecimal and unit as a String through the
 * XMLReader. A null value becomes an empty element with dbo.null="1" when markNull is set, and
 * decoding maps that marker back to null.
 */
package com.dralelor.beehive.foundation.xmlutil;

import com.dralelor.beehive.foundation.quantity.Quantity;

import java.math.BigDecimal;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class QuantityXMLCodec implements XMLCodec
{
  /* (non-Javadoc)
   * @see com.dralelor.beehive.foundation.xmlutil.XMLCodec#encodeAsElement(java.lang.Object, com.dralelor.beehive.foundation.xmlutil.XMLWriter, boolean)
   */
  public void encodeAsElement(Object value, XMLWriter out, boolean markNull) throws EncodeException
  {
    // "Quantity" is the tag name used when the caller gives none.
    encodeAsElement( "Quantity", value, out, markNull );
  }

  /* (non-Javadoc)
   * @see com.dralelor.beehive.foundation.xmlutil.XMLCodec#encodeAsElement(java.lang.String, java.lang.Object, com.dralelor.beehive.foundation.xmlutil.XMLWriter, boolean)
   */
  public void encodeAsElement(String tagname, Object value, XMLWriter out, boolean markNull) throws EncodeException
  {
    if (value != null)
    {
      Quantity quantity = (Quantity)value;

      out.print('<');
      out.print(tagname);
      // The dbo.type attribute lets the SAX path in TypeCodecMapping route this element to
      // QuantitySAXCodec.
      out.print(" dbo.type=\"com.dralelor.beehive.foundation.quantity.Quantity\"");
      out.println('>');

      out.printAsElement("value", quantity.getValue(), false);
      out.printAsElement("unit", quantity.getUnit(), false);

      out.print('<');out.print('/');out.print(tagname);out.println('>');
    }
    else if (markNull)
    {
      out.print( "<"+tagname+" dbo.null=\"1\"/>" );
    }
  }
  
  /* (non-Javadoc)
   * @see com.dralelor.beehive.foundation.xmlutil.XMLCodec#decodeAsElement(org.w3c.dom.Element, com.dralelor.beehive.foundation.xmlutil.XMLReader)
   */
  public Object decodeAsElement(Element node, XMLReader in) throws DecodeException
  {
    Quantity value = null;
    NodeList kids = null;
    Element child = null;
    String isNull = null;
    
    if (node != null)
    {
      // Under DOM, a missing attribute yields an empty string, so equals is called on a non-null
      // value.
      isNull = node.getAttribute("dbo.null");
      if (isNull.equals("1"))
      {
        return null;
      }            
      
      BigDecimal val = null;
      // getElementsByTagName matches descendants at any depth, and only the first match is read.
      kids = node.getElementsByTagName("value");
      if (kids != null)
      {
        child = (Element)kids.item(0);
        if (child != null)
        {
          val = in.readBigDecimalAsElement( child );
        }
      }
      String unit = null;
      kids = node.getElementsByTagName("unit");
      if (kids != null)
      {
        child = (Element)kids.item(0);
        if (child != null)
        {
          unit = in.readStringAsElement( child );
        }
      }
      
      // Either part may be null here if its child element was absent.
      value = new Quantity(val,unit);
    }
    else
    {
      // A null node is an error; only the null marker yields a null result.
      throw new DecodeException("QuantityXMLCodec");
    }

    return value;
  }

}
