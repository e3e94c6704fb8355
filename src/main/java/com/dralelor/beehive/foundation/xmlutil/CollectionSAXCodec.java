/*
 * Rebuilds a java.util.Collection from SAX events. The root's dbo.type names the concrete class,
 * which is created by reflection. Each child element is read by a delegate codec: an ArraySAXCodec
 * when the child carries dbo.arrayType, and otherwise one from TypeCodecMapping. The delegate's
 * result is added when the child closes. Events inside a child go to its delegate, and
 * elementLevel tracks nesting depth in the same way as in the array codec.
 */
package com.dralelor.beehive.foundation.xmlutil;

import java.util.Collection;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CollectionSAXCodec extends SAXCodec
{
      private boolean isNull = false;
      private boolean inRoot= false;
      private Collection instance; // Delay construction
      private SAXCodec delegate = null;
      /**
       * Holds 1 while a child is open, higher inside its nested elements, and -1 once the root has
       * closed.
       */
      private int elementLevel = 0;
      
      public Collection getCollection()
      {
         return instance;
      }
      
      @Override
      public Object getResult()
      {
         return instance;
      }
      
      @Override
      public void startElement(String uri,
               String localName,
               String qName,
               Attributes attributes)
               throws SAXException
      {
    	 if (delegate != null)
         {
            delegate.startElement(uri, localName, qName, attributes);
            elementLevel++;
         }else{
	         if (!inRoot)
	         {
	            inRoot = true;
	            String nil = attributes.getValue("dbo.null");
	            
	            if ("1".equals(nil))
	            {
	               isNull = true;
	            }
	            else
	            {
	               instance = getCollectionObject(attributes.getValue("dbo.type")); 
	            }
	         }
	         else
	         {
	        	 //if we find an arrayType, we can delegate to an array codec
	        	 if (attributes.getValue("dbo.arrayType") != null)
	        		 delegate = new ArraySAXCodec();
	        	 else
	        	 {
            		delegate = TypeCodecMapping.getSAXCodecforType(localName, attributes.getValue("dbo.type"));
                }
                // The chosen delegate also receives this start event, so it sees the child's own
                // attributes, such as dbo.null.
                if (delegate != null)
                {
                   delegate.startElement(uri, localName, qName, attributes);
                   elementLevel++;
                }
                else
                {
                   throw new SAXException("No Codec found for element: " + localName + " dbo.type: " + attributes.getValue("dbo.type"));
                }
	         }
         }
      }
      
      @Override
      public void characters(char[] ch, int start, int length)
               throws SAXException
      {
    	 if (delegate != null)
         {
    		delegate.characters(ch, start, length);
         }
      }
 
      @Override
      public void endElement(String uri, String localName,
               String qName)
               throws SAXException
      {
         elementLevel--;
         
         if (elementLevel == -1)
            delegate = null;
         
    	  if (delegate != null)
         {
            // Level 0 means the child element itself just closed, so its result is complete and is
            // added in document order; a null result from a dbo.null child is passed to add as
            // well.
            if (elementLevel == 0)
            {
            	delegate.endElement(uri, localName, qName);
            	instance.add( delegate.getResult() );
            	delegate = null;
            }
            else
            {
            	delegate.endElement(uri, localName, qName);
            }
         }
         
         if (!isNull && instance == null)
         {
            throw new SAXException("Unexpected end.");
         }
      }

      private Collection getCollectionObject(String xmlType) throws SAXException
      {
         try
         {
        	 // The class is loaded without being initialised. asSubclass rejects names that are
        	 // not Collections, and newInstance needs an accessible no-argument constructor. Any
        	 // failure, including a missing dbo.type, becomes a SAXException.
        	 Class<? extends Collection> type = Class.forName(xmlType, false, CollectionSAXCodec.class.getClassLoader()).asSubclass(Collection.class);
        	 return type.newInstance();
         }
         catch (Exception ex)
         {
            throw new SAXException(ex);
         }
      }
   
}
