package com.dralelor.beehive.core.capi.replication;

import com.dralelor.beehive.foundation.xmlutil.DecodeException;
import com.dralelor.beehive.foundation.xmlutil.XMLCodec;
import com.dralelor.beehive.foundation.xmlutil.XMLReader;
import com.dralelor.beehive.foundation.xmlutil.XMLWriter;

import org.w3c.dom.Element;

/**
 * Encoder/Decoder for XML declarations of BusinessUnitType.<br>
 * @see BusinessUnitType
 * 
 */
public  class BusinessUnitTypeXMLCodec implements XMLCodec
{
    /**
     * Default empty constructor.
     */
    public BusinessUnitTypeXMLCodec()
    {
        // Do nothing.
    }

    /**
     * Encodes the given data object to XML in the form <xmptag></xml> using the given XML writer with default tag 'type' 
     * 
     * @param data The data object.
     * @param out  The XML writer.
     * @param nullable <code>true</code> for null encoding, <code>false</code> otherwise.
     */
    public void encodeAsElement(Object data, XMLWriter out, boolean nullable)
    {
        // Delegates using "type", which is also the child tag that ReplicationGroupXMLCodec writes
        // for each business unit type.
        encodeAsElement("type", data, out, nullable);
    }
    
    /**
     * Encodes the given data object to XML in the form <xmptag></xml> using the given XML writer.
     * 
     * @param xmlTag optional tag for the XML
     * @param data optional data object.
     * @param out  The XML writer.
     * @param nullable <code>true</code> for null encoding, <code>false</code> otherwise.
     */
    public void encodeAsElement(String xmlTag, Object data, XMLWriter out, boolean nullable)
    {    	
    	// A null value writes nothing unless nullable is set; then it writes a dbo.null marker
    	// that decodeAsElement turns back into null.
    	if (data != null)
        {
            BusinessUnitType object = (BusinessUnitType) data;

            out.print('<');
            out.print(xmlTag);
            out.print(" dbo.type=\"com.dralelor.component.foundation.capi.replication.BusinessUnitType\"");
            // Only the id is written; decodeAsElement reads back this attribute alone.
            out.printAsAttribute("id", object.getId());
            
            // The element is self-closing because it carries no child content.
            out.print('/');
            out.println('>');
        }
        else if (nullable)
        {
            out.print("<" + xmlTag + " dbo.null=\"1\"/>");
        }
    }

    /**
     * Creates a data object from the given XML element.
     *
     * @param data The XML element.
     * @param reader The XML reader.
     * @return The object or <code>null</code> if the data object contains no information.
     * @exception DecodeException if the decoding fails.
     */
    public Object decodeAsElement(Element data, XMLReader reader)
        throws DecodeException
    {
        BusinessUnitType _object = null;

        String _nullString = null;

        if (data != null)
        {
            // getAttribute returns an empty string, not null, when the attribute is absent, so
            // only an explicit "1" means null.
            _nullString = data.getAttribute("dbo.null");

            if ("1".equals(_nullString))
            {
                return null;
            }

            _object = new BusinessUnitType();           
            // The id is read as a primitive int, matching the int id that was written.
            int _attr_id = reader.readPrimitiveIntAsAttribute(data, "id");
            _object.setId(_attr_id);    
        }
        else
        {
            // A missing element is an error, unlike a dbo.null element, which decodes to null.
            throw new DecodeException("BusinessUnitTypeXMLCodec");
        }

        return _object;
    }

}
