/*
 * Writes and reads a Money value as an XML element over a DOM tree. Encoding emits a tag with a
 * dbo.type attribute naming the Money class and two child elements, currencyMnemonic and value,
 * written through the XMLWriter. Decoding reads the same children back through the XMLReader and
 * builds a new Money. A null value becomes an empty element with dbo.null="1" when markNull is
 * set, and decoding turns that marker back into null.
 */
package com.dralelor.beehive.foundation.xmlutil;

import com.dralelor.beehive.foundation.quantity.Money;

import java.math.BigDecimal;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MoneyXMLCodec implements XMLCodec
{
  /* (non-Javadoc)
   * @see com.dralelor.beehive.foundation.xmlutil.XMLCodec#encodeAsElement(java.lang.Object, com.dralelor.beehive.foundation.xmlutil.XMLWriter, boolean)
   */
  public void encodeAsElement(Object value, XMLWriter out, boolean markNull) throws EncodeException
  {
    // "Money" is the tag name used when the caller gives none.
    encodeAsElement( "Money", value, out, markNull );
  }

  /* (non-Javadoc)
   * @see com.dralelor.beehive.foundation.xmlutil.XMLCodec#encodeAsElement(java.lang.String, java.lang.Object, com.dralelor.beehive.foundation.xmlutil.XMLWriter, boolean)
   */
  public void encodeAsElement(String tagname, Object value, XMLWriter out, boolean markNull) throws EncodeException
  {
    if (value != null)
    {
      Money money = (Money)value;

      out.print('<');
      out.print(tagname);
      // The dbo.type attribute lets the SAX path in TypeCodecMapping pick a codec for this element
      // from its complex-type table.
      out.print(" dbo.type=\"com.dralelor.beehive.foundation.quantity.Money\"");
      out.println('>');

      out.printAsElement("currencyMnemonic", money.getCurrencyMnemonic(), false);
      out.printAsElement("value", money.getValue(), false);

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
    Money value = null;
    NodeList kids = null;
    Element child = null;
    String isNull = null;
    
    if (node != null)
    {
      // Under DOM, a missing attribute yields an empty string rather than null, so equals can be
      // called without a null check.
      isNull = node.getAttribute("dbo.null");
      if (isNull.equals("1"))
      {
        return null;
      }            
      
      String currencyMnemonic = null;
      // getElementsByTagName searches all descendants, not only direct children, and the first
      // match in document order is used.
      kids = node.getElementsByTagName("currencyMnemonic");
      if (kids != null)
      {
        child = (Element)kids.item(0);
        if (child != null)
        {
          currencyMnemonic = in.readStringAsElement( child );
        }
      }
      
      BigDecimal val = null;
      kids = node.getElementsByTagName("value");
      if (kids != null)
      {
        child = (Element)kids.item(0);
        if (child != null)
        {
          val = in.readBigDecimalAsElement( child );
        }
      }
      
      // A missing child leaves its part null, and Money is still built from it.
      value = new Money( currencyMnemonic, val );
    }
    else
    {
      // A null node is an error, unlike a null-marked node, which decodes to null.
      throw new DecodeException("MoneyXMLCodec");
    }

    return value;
  }

}
