package com.dralelor.beehive.core.capi.replication;

import com.dralelor.beehive.foundation.xmlutil.DecodeException;
import com.dralelor.beehive.foundation.xmlutil.EncodeException;
import com.dralelor.beehive.foundation.xmlutil.XMLCodec;
import com.dralelor.beehive.foundation.xmlutil.XMLReader;
import com.dralelor.beehive.foundation.xmlutil.XMLWriter;

import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Encoder/Decoder for XML declarations of ReplicationGroupConfiguration.<br>
 * @see ReplicationGroupConfiguration
 * 
 */
public  class ReplicationGroupConfigurationXMLCodec implements XMLCodec
{
    /**
     * Default empty constructor.
     */
    public ReplicationGroupConfigurationXMLCodec()
    {
        // Do nothing.
    }

    /**
     * Encodes the given data object to XML in the form <xmptag></xml> using the given XML writer
     * with default tag 'replicationgroupconfiguration'.
     * 
     * @param data optional data object.
     * @param out  The XML writer.
     * @param nullable <code>true</code> for null encoding, <code>false</code> otherwise.
     */
    public void encodeAsElement(Object data, XMLWriter out, boolean nullable) throws EncodeException
    {
    	// Default root tag, the same name the decoder scans for its container.
    	encodeAsElement("replicationgroupconfiguration", data, out, nullable);
    }
    
    /**
     * Encodes the given data object to XML in the form <xmptag></xml> using the given XML writer.
     * 
     * @param xmlTag optional tag for the XML
     * @param data optional data object.
     * @param out  The XML writer.
     * @param nullable <code>true</code> for null encoding, <code>false</code> otherwise.
     */
    public void encodeAsElement(String xmlTag, Object data, XMLWriter out, boolean nullable) throws EncodeException
    {    	
    	if (data != null)
        {
            ReplicationGroupConfiguration object = (ReplicationGroupConfiguration) data;

            out.print('<');
            out.print(xmlTag);
            out.print(" dbo.type=\"com.dralelor.component.foundation.capi.replication.ReplicationGroupConfiguration\"");
            out.println('>');
                       
            Iterator replicationGroups = object.getReplicationGroups();
                if (replicationGroups.hasNext())
                {
                    out.println("<replicationgroups>");
                    while(replicationGroups.hasNext())
                    {
                        // Each group is written without a null marker, which is fine because only
                        // non-null entries come from the map.
                        out.printAsElement("replicationgroup", replicationGroups.next(), false);
                    }
                    out.println("</replicationgroups>");
                }
            
            out.print('<');
            out.print('/');
            out.print(xmlTag);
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
        ReplicationGroupConfiguration _object = null;

        String _nullString = null;

        if (data != null)
        {
            _nullString = data.getAttribute("dbo.null");

            if ("1".equals(_nullString))
            {
                return null;
            }

            // Decoding fills the singleton instead of a new object, which is how
            // loadConfiguration's parse takes effect.
            _object = ReplicationGroupConfiguration.getInstance();
               
           Node _tmpReplicationGroups = data.getFirstChild();
           
           // select proper nodes in for the top level containers
           if(_tmpReplicationGroups != null)
           {
                 // Walks the siblings to the first "replicationgroups" child; if there is none,
                 // the node ends up null and nothing is decoded.
                 while (!"replicationgroups".equals(_tmpReplicationGroups.getNodeName()))
                 {
                     _tmpReplicationGroups = _tmpReplicationGroups.getNextSibling();
                     if (_tmpReplicationGroups == null)
                     {
                         break;
                     }
                  }
           }

           // process all the possible different containers for elements
           if (_tmpReplicationGroups != null)
           {
                  
                   Node _val = _tmpReplicationGroups.getFirstChild();
     
                   // iterate through all array elements
                   while (_val != null)
                   {                       
                        // Text and whitespace nodes between elements are skipped by the name
                        // check.
                        if (_val.getNodeName().equals("replicationgroup"))
                        {
                            // call custom type decode method to obtain proper object
                            ReplicationGroup _t = (ReplicationGroup) reader.readObjectAsElement((Element) _val);
                            // Goes through the merge logic, so duplicate group ids within the file
                            // are combined.
                            _object.addToReplicationGroups(_t);
                        }
                       
                       _val = _val.getNextSibling();
                       
                   }
           }
               
        }
        else
        {
            throw new DecodeException("ReplicationGroupConfigurationXMLCodec");
        }

        return _object;
    }

}
