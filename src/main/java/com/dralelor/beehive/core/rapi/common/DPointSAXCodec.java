package com.dralelor.beehive.core.rapi.common;

import com.dralelor.beehive.foundation.xmlutil.IntegerSAXCodec;
import com.dralelor.beehive.foundation.xmlutil.SAXCodec;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Decoder for a point; x and y child elements are each parsed by their own integer codec.
 */
public class DPointSAXCodec extends SAXCodec
{
	 ////////////////////////////////////////////////////////////////////////////
	 //			        Instance Variables Section    			         				//
	 ////////////////////////////////////////////////////////////////////////////
	 
	   /**
	    * Entity handle for serialized Instance
	    */
	    private DPoint _instance = null;
	 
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
	    * true if currently in x element
	    */
	    private boolean inX = false;
	   
	   /**
	    * true if currently in y element
	    */
	    private boolean inY = false;
	   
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
	            // A null marker leaves the result null and makes every later event be ignored.
	            if( "1".equals(nil))
	            {
	                _isNull = true;
	                return;
	            }
	 
	            _instance = new DPoint();
	        }
	       // check if x element
	        else if( "x".equals(localName))
	        {
	            inX = true;
	            // Each coordinate gets a new codec, so an earlier value does not carry over into
	            // the next one.
	            _delegate = new IntegerSAXCodec();
	 
	            _delegate.startElement(uri, localName, qName, attributes);
	            _elementLevel++;
	        }
	       // check if y element
	        else if( "y".equals(localName))
	        {
	            inY = true;
	            _delegate = new IntegerSAXCodec();
	 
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
	            _elementLevel--;
	        }
	 
	        if( "DPoint".equals(localName))
	        {
	            _inRoot = false;
	        }
	       // check for end of x element
	        else if( inX && "x".equals(localName) && _elementLevel == 0 )
	        {
	           // end delegate element
	            _delegate.endElement(uri, localName, qName);
	 
	           // obtain entity result from delegate and forward it to current instance
	            Integer result = (Integer)_delegate.getResult();
	            // The parsed value is set as is; if the codec yields no value the coordinate is
	            // set to null.
	            _instance.setX(result);
	 
	           // prepare for next delegation
	            inX = false;
	            _delegate = null;
	        }
	       // check for end of y element
	        else if( inY && "y".equals(localName) && _elementLevel == 0 )
	        {
	           // end delegate element
	            _delegate.endElement(uri, localName, qName);
	 
	           // obtain entity result from delegate and forward it to current instance
	            Integer result = (Integer)_delegate.getResult();
	            _instance.setY(result);
	 
	           // prepare for next delegation
	            inY = false;
	            // Clearing the delegate returns control to this codec, so the next x or y child
	            // starts a fresh delegate.
	            _delegate = null;
	        }
	       // finally close delegate
	        else if( _delegate != null )
	        {
	            _delegate.endElement(uri, localName, qName);
	        }
	    }

}
