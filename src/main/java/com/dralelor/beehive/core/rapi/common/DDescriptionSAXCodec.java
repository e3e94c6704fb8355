package com.dralelor.beehive.core.rapi.common;

import com.dralelor.beehive.foundation.xmlutil.SAXCodec;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Decoder for a single description; the id and locale id come from attributes of the root element,
 * and there are no child elements to decode.
 */
public class DDescriptionSAXCodec extends SAXCodec
{
	 ////////////////////////////////////////////////////////////////////////////
	 //			        Instance Variables Section    			         				//
	 ////////////////////////////////////////////////////////////////////////////
	 
	   /**
	    * Entity handle for serialized Instance
	    */
	    private DDescription _instance = null;
	 
	   /**
	    * Entity handle for delegate SAXCodec
	    */
	    private final SAXCodec _delegate = null;
	 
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
	        // The delegate is final and always null, so this branch and the other delegate
	        // branches never run.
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
	 
	        if( !_inRoot )
	        {
	            _inRoot = true;
	 
	           // check if object is null
	            String nil = attributes.getValue("dbo.null");
	            // A null marker leaves the result null and makes later events be ignored.
	            if( "1".equals(nil))
	            {
	                _isNull = true;
	                return;
	            }
	 
	           // instantiate new domain entity
	            _instance = new DDescription();
	 
	           // process attributes of concrete description element
	            String id = attributes.getValue("id");
	            // A missing attribute sets the id to null.
	            _instance.setId(id);
	 
	            String localeId = attributes.getValue("localeId");
	            _instance.setLocaleId(localeId);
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
	            _elementLevel--;
	        }
	 
	        if( "DDescription".equals(localName))
	        {
	            _inRoot = false;
	        }
	       // finally stop ampty element delegate
	        else if( _delegate != null )
	        {
	            _delegate.endElement(uri, localName, qName);
	        }
	    }

}
