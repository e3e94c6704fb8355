/*
 * Converts a java.util.Collection to and from DOM XML. Encoding writes a root element that carries
 * the collection's runtime class name in dbo.type, then hands each member to
 * XMLWriter.printAsElement. Decoding re-creates that class by reflection and decodes each child
 * element through the XMLReader, adding the results in document order.
 */
package com.dralelor.beehive.foundation.xmlutil;

import java.util.Collection;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CollectionXMLCodec implements XMLCodec
{


   private static final String ELEMENT_NAME = "Collection";
   
	public CollectionXMLCodec()
   {
   }

    public void encodeAsElement( Object obj, XMLWriter out, boolean encodeNulls) throws EncodeException
    {
        encodeAsElement("Collection", obj, out, encodeNulls);
    }

	public void encodeAsElement(String tag, Object obj, XMLWriter out, boolean encodeNulls) throws EncodeException
	{
	   if (obj == null && encodeNulls)
	   {
	      out.print("<" + tag + " dbo.null=\"1\"/>");
	   }
	   else if (obj != null)
	   {
		  // A non-Collection argument fails at this cast with a ClassCastException rather than an
		  // EncodeException.
		  Collection collection = (Collection) obj;
		  Iterator iter = collection.iterator();

	      // dbo.type holds the runtime class name, for example java.util.ArrayList, which
	      // decodeAsElement later loads to rebuild the same kind of collection.
	      out.print("<" + tag + " dbo.type=\"" + getXMLType(obj) + "\">");
	      
	      // Members are written in iteration order, so decoding adds them back in the same order.
	      while( iter.hasNext() )
	      {
		  	 out.printAsElement(iter.next(), false);
	      }
	      out.print( "</" + tag + ">" );
	   }
	}

	
	
    public Object decodeAsElement(Element root, XMLReader reader) throws DecodeException
	{
	   String rootAttribute = null;
	   Collection collection = null;
       Node node = null;
	   
		if ( root != null )
	   {
	      rootAttribute = root.getAttribute("dbo.null");
	      if (rootAttribute.equals("1"))
	      {
	         return null;
	      }

	      String typeName = null;
	      
		   if ((typeName = root.getAttribute("dbo.type")) != null){
		   	collection = getCollectionObject(typeName);
            //get the children nodes and decode
            if (root.hasChildNodes())
            {
                node = root.getFirstChild();
                while( node != null )
                {
                    // Only element children become members; text such as indentation between them
                    // is skipped.
                    if (node.getNodeType() == Node.ELEMENT_NODE)
                    {
	                    //add to the collection
	                    collection.add(reader.readObjectAsElement((Element) node));
	                    node = node.getNextSibling();
                    }
                    else
                    {
                        node = node.getNextSibling();
                    }
                }

		   		return collection;
             }

		   }
		   else
		   {
		   	throw new DecodeException( "Attribute 'dbo.type' required" );
		   }
		   
	      // Reached when the root has no child nodes, and returns the new empty collection.
	      return collection;
	   }
	   else
	   {
	   	throw new DecodeException( "CollectionXMLCodec" );
	   }
	}
	
    private String getXMLType(Object obj)
    {
    	return obj.getClass().getName();
    }
    
    private Collection getCollectionObject(String xmlType) throws DecodeException
    {
       try
       {
    		// Uses the same reflective creation as the SAX codec, but only the failure's message
    		// is kept in the DecodeException.
    		Class<? extends Collection> type = Class.forName(xmlType, false, CollectionXMLCodec.class.getClassLoader()).asSubclass(Collection.class);
    		return type.newInstance();
       }
       catch (Exception ex)
       {
          throw new DecodeException(ex.getMessage());
       }
    }

}
