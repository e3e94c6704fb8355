/*
 * A codec that can only write a null marker. The untagged encode and decode both throw. The tagged
 * encode ignores the value and writes an empty element with dbo.null="1" only when markNull is
 * set; otherwise it writes nothing.
 */
package com.dralelor.beehive.foundation.xmlutil;

import org.w3c.dom.Element;

public class NullXMLCodec implements XMLCodec
{
  /* (non-Javadoc)
   * @see com.dralelor.beehive.foundation.xmlutil.XMLCodec#encodeAsElement(java.lang.Object, com.dralelor.beehive.foundation.xmlutil.XMLWriter, boolean)
   */
  public void encodeAsElement(Object value, XMLWriter out, boolean markNull) throws EncodeException
  {
    throw new EncodeException();        
  }

  /* (non-Javadoc)
   * @see com.dralelor.beehive.foundation.xmlutil.XMLCodec#encodeAsElement(java.lang.String, java.lang.Object, com.dralelor.beehive.foundation.xmlutil.XMLWriter, boolean)
   */
  public void encodeAsElement(String tagname, Object value, XMLWriter out, boolean markNull) throws EncodeException
  {
    // Output depends only on markNull, so a non-null value passed here is silently dropped.
    if ( markNull )
    {
      out.println( "<"+tagname+" dbo.null=\"1\"/>" );
    }
  }

  /* (non-Javadoc)
   * @see com.dralelor.beehive.foundation.xmlutil.XMLCodec#decodeAsElement(org.w3c.dom.Element, com.dralelor.beehive.foundation.xmlutil.XMLReader)
   */
  public Object decodeAsElement(Element node, XMLReader in) throws DecodeException
  {
    throw new DecodeException();        
  }
  
}
