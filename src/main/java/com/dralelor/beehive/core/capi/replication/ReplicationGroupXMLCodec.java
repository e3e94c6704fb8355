package com.dralelor.beehive.core.capi.replication;

import com.dralelor.beehive.foundation.xmlutil.DecodeException;
import com.dralelor.beehive.foundation.xmlutil.EncodeException;
import com.dralelor.beehive.foundation.xmlutil.XMLCodec;
import com.dralelor.beehive.foundation.xmlutil.XMLReader;
import com.dralelor.beehive.foundation.xmlutil.XMLWriter;

import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Encoder/Decoder for XML declarations of ReplicationGroup.<br>
 * @see ReplicationGroup
 * 
 */
public  class ReplicationGroupXMLCodec implements XMLCodec
{
    /**
     * Default empty constructor.
     */
    public ReplicationGroupXMLCodec()
    {
        // Do nothing.
    }

    /**
     * Encodes the given data object to XML in the form <xmptag></xml> using the given XML writer
     * with default tag 'replicationgroup'.
     * 
     * @param data optional data object.
     * @param out  The XML writer.
     * @param nullable <code>true</code> for null encoding, <code>false</code> otherwise.
     */
    public void encodeAsElement(Object data, XMLWriter out, boolean nullable) throws EncodeException
    {
    	encodeAsElement("replicationgroup", data, out, nullable);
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
            ReplicationGroup object = (ReplicationGroup) data;

            out.print('<');
            out.print(xmlTag);
            out.print(" dbo.type=\"com.dralelor.component.foundation.capi.replication.ReplicationGroup\"");
            
            String id = object.getId();
            out.printAsAttribute("id", id);
            
            out.println('>');
                       
            // Types are written before descriptions; the decoder scans by name, so order does not
            // matter when reading.
            Iterator businessTypes = object.getBusinessTypes();
                if (businessTypes.hasNext())
                {
                    out.println("<business-unit-types>");
                    while(businessTypes.hasNext())
                    {
                        out.printAsElement("type", businessTypes.next(), false);
                    }
                    out.println("</business-unit-types>");
                }
            
                Iterator replicationGroupDescs = object.getReplicationGroupDescs();
                if (replicationGroupDescs.hasNext())
                {
                    out.println("<replicationgroupdescs>");
                    while(replicationGroupDescs.hasNext())
                    {
                        out.printAsElement("desc", replicationGroupDescs.next(), false);
                    }
                    out.println("</replicationgroupdescs>");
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
        ReplicationGroup _object = null;

        String _nullString = null;

        if (data != null)
        {
            _nullString = data.getAttribute("dbo.null");

            if ("1".equals(_nullString))
            {
                return null;
            }

            _object = new ReplicationGroup();

           // process all the attributes
           String _attr_id = reader.readStringAsAttribute(data, "id");
           _object.setId(_attr_id);
               
              Node _tmpBusinessTypes = data.getFirstChild();
              
              // select proper nodes in for the top level containers
              if(_tmpBusinessTypes != null)
              {
                    // Only the first "business-unit-types" container among direct children is
                    // decoded.
                    while (!"business-unit-types".equals(_tmpBusinessTypes.getNodeName()))
                    {
                    	_tmpBusinessTypes = _tmpBusinessTypes.getNextSibling();
                        if (_tmpBusinessTypes == null)
                        {
                            break;
                        }
                     }
              }
   
              // process all the possible different containers for elements
              if (_tmpBusinessTypes != null)
              {
 
                      Node _val = _tmpBusinessTypes.getFirstChild();
        
                      // iterate through all array elements
                      while (_val != null)
                      {
                           // The cast to Element is safe because only nodes named "type" reach it;
                           // text nodes are skipped by name.
                           if (_val.getNodeName().equals("type"))
                           {
                               // call custom type decode method to obtain proper object
                        	   BusinessUnitType but = (BusinessUnitType) reader.readObjectAsElement((Element) _val);
                        	   _object.addToBusinessTypes(but);
                           }
                                             
                          _val = _val.getNextSibling();
                         
                      }
              }
              
              // Exactly one description is always added, even when no name or description element
              // exists, so its locale id may be null.
              ReplicationGroupDesc rgd = new ReplicationGroupDesc();
              // getElementsByTagName searches all descendants and only the first match is used, so
              // at most one locale's name is read per group element.
              NodeList nameList = data.getElementsByTagName("name");
              if(nameList != null)
              {
            	  Element nameElement = (Element) nameList.item(0);
        		  if(nameElement != null)
        		  {
            		  String localeId = reader.readStringAsAttribute(nameElement, "localeId");
            		  rgd.setLocaleId(localeId);
            		  String result = reader.readStringAsElement(nameElement);
            		  rgd.setName(result);
        		  }
              }
              
              NodeList descriptionList = data.getElementsByTagName("description");
              if(descriptionList != null)
              {
            	  Element descriptionElement = (Element) descriptionList.item(0);
        		  if(descriptionElement != null)
        		  {
            		  String result = reader.readStringAsElement(descriptionElement);
            		  rgd.setDescription(result);
        		  }
              }
              
              // A description with a null locale id is stored under the null key in the HashMap.
              _object.addToReplicationGroupDescs(rgd);
        }
        else
        {
            throw new DecodeException("ReplicationGroupXMLCodec");
        }

        return _object;
    }

}
