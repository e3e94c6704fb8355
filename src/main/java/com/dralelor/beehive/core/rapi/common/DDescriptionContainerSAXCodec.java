package com.dralelor.beehive.core.rapi.common;

import com.dralelor.beehive.foundation.xmlutil.SAXCodec;
import com.dralelor.beehive.foundation.xmlutil.StringSAXCodec;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Streaming decoder for a description container; child values are parsed by delegate codecs while
 * the depth counter tracks elements nested inside the current delegate.
 */
public class DDescriptionContainerSAXCodec extends SAXCodec
{
	 ////////////////////////////////////////////////////////////////////////////
	 //			        Instance Variables Section    			         				//
	 ////////////////////////////////////////////////////////////////////////////
	 
	   /**
	    * Entity handle for serialized Instance
	    */
	    private DDescriptionContainer _instance = null;
	 
	   /**
	    * Entity handle for delegate SAXCodec
	    */
	    private SAXCodec _delegate = null;
	 
	   /**
	    * true if Object is null
	    */
	    private boolean _isNull = false;
	 
	   /**
	    * Nested level within couple start end element to
	    * determine unprocessed elements.
	    */
	    private int _elementLevel = 0;
	 
	   /**
	    * true if currently in root element
	    */
	    private boolean _inRoot = false;
	   
	   /**
	    * true if currently in localeId element
	    */
	    private boolean inLocaleId = false;
	   
	   /**
	    * true if currently in nested descriptions element
	    */
	    private boolean inDescriptions = false;
	 
	 ////////////////////////////////////////////////////////////////////////////
	 //            Interface Methods Section (SAXCodec)                     //
	 ////////////////////////////////////////////////////////////////////////////
	 
	 /* (non-Javadoc)
	  * @see com.dralelor.beehive.foundation.xmlutil.SAXCodec#getResult()
	  */
	   public Object getResult()
	    {
	        return _instance;
	    }
	 
	 /* (non-Javadoc)
	  * @see com.dralelor.beehive.foundation.xmlutil.SAXCodec#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	  */
	 public void startElement( String uri, String localName, String qName, Attributes attributes) throws SAXException
	    {
	        // While a delegate is active every nested start goes to it and raises the depth, so
	        // the end of its own element is recognised at depth zero.
	        if( _delegate != null )
	        {
	            _delegate.startElement(uri, localName, qName, attributes);
	            _elementLevel++;
	            return;
	        }
	 
	        if( _isNull )
	        {
	            return;
	        }
	 
	        // The first element seen is taken as the root, whatever its name.
	        if( !_inRoot )
	        {
	            _inRoot = true;
	 
	           // check if object is null
	            String nil = attributes.getValue("dbo.null");
	            // A root marked with dbo.null leaves the result null and makes every later event
	            // be ignored.
	            if( "1".equals(nil))
	            {
	                _isNull = true;
	                return;
	            }
	 
	            _instance = new DDescriptionContainer();
	        }
	       // check if localeId element
	        else if( "localeId".equals(localName))
	        {
	            inLocaleId = true;
	            _delegate = new StringSAXCodec();
	 
	            _delegate.startElement(uri, localName, qName, attributes);
	            _elementLevel++;
	        }
	       // check if nested descriptions element
	        else if( "descriptions".equals(localName))
	        {
	            inDescriptions = true;
	        }
	       // check if DDescription element
	        else if( inDescriptions && "DDescription".equals(localName))
	        {
	           // first determine specific type
	            String type = attributes.getValue("dbo.type");
	 
	           // now instatiate SAXCodec for attribute class type
	            if ( type != null && type.length() > 0 )
	            {
	                try
	                {
	                    // The codec class is found by appending SAXCodec to the type name, so
	                    // every subtype needs a codec with that exact name.
	                    Class<?> c = Class.forName(type + "SAXCodec");
	                    _delegate = (SAXCodec)c.newInstance();
	                }
	                catch ( Exception cex )
	                {
	                    throw new SAXException(cex);
	                }
	            }
	            else
	            {
	                // Without a type attribute the base description codec is used.
	                _delegate = new DDescriptionSAXCodec();
	            }
	            _delegate.startElement(uri, localName, qName, attributes);
	            _elementLevel++;
	        }
	    }
	 
	 /* (non-Javadoc)
	  * @see com.dralelor.beehive.foundation.xmlutil.SAXCodec#characters(char[], int, int)
	  */
	 public void characters( char[] ch, int start, int length) throws SAXException
	    {
	        if( _isNull )
	        {
	            return;
	        }
	 
	        if( _delegate != null )
	        {
	            _delegate.characters(ch, start, length);
	        }
	    }
	 
	 /* (non-Javadoc)
	  * @see com.dralelor.beehive.foundation.xmlutil.SAXCodec#endElement(java.lang.String, java.lang.String, java.lang.String)
	  */
	 public void endElement( String uri, String localName, String qName) throws SAXException
	    {
	        if( _isNull )
	        {
	            return;
	        }
	 
	        if( _delegate != null )
	        {
	            // The depth falls on every end while a delegate is active, matching the rise on
	            // each start.
	            _elementLevel--;
	        }
	 
	        // The root is recognised by name here, not by depth.
	        if( "DDescriptionContainer".equals(localName))
	        {
	            _inRoot = false;
	        }
	       // check for end of localeId element
	        else if( inLocaleId && "localeId".equals(localName) && _elementLevel == 0 )
	        {
	           // end delegate element
	            _delegate.endElement(uri, localName, qName);
	 
	           // obtain entity result from delegate and forward it to current instance
	            String result = (String)_delegate.getResult();
	            // The instance is non-null here, since a null root ignores all events and so never
	            // reaches this branch.
	            _instance.setLocaleId(result);
	 
	           // prepare for next delegation
	            inLocaleId = false;
	            _delegate = null;
	        }
	       // check for end of nested descriptions element
	        else if( "descriptions".equals(localName) && _elementLevel == 0 )
	        {
	            inDescriptions = false;
	        }
	       // check for end of nested DDescription element
	        else if( inDescriptions && "DDescription".equals(localName) && _elementLevel == 0 )
	        {
	           // end delegate element
	            _delegate.endElement(uri, localName, qName);
	 
	           // obtain list result from delegate and forward it to current instance
	            DDescription result = (DDescription)_delegate.getResult();
	            // Descriptions are appended in document order, so later duplicates by locale stay
	            // hidden from first-match lookups.
	            _instance.addToDescriptions(result);
	 
	           // prepare for next delegation
	            _delegate = null;
	        }
	       // finally close delegate
	        else if( _delegate != null )
	        {
	            _delegate.endElement(uri, localName, qName);
	        }
	    }

}
