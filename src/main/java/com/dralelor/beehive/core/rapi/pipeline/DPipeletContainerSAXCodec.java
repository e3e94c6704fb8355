package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.foundation.xmlutil.SAXCodec;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SAX decoder for DPipeletContainer. The pipelet wrapper only sets a flag; the nested DPipelet is
 * handed to its own codec.
 */
public class DPipeletContainerSAXCodec extends SAXCodec 
{
	private DPipeletContainer _instance = null;
	private SAXCodec _delegate = null;
	private boolean _isNull = false;
	private int _elementLevel = 0;

	/**
	*Default constructor.
	*/
	public DPipeletContainerSAXCodec() 
	{
	}

	/**
	* @return The object decoded by this SAXCodec.
	*/
	public Object getResult() 
	{ 
		return _instance; 
	}

    /**
    *@param namespaceURI URI of the element to decode.
    *@param localName Local name of the element to decode.
    *@param qName Qualified name of the element to decode.
    *@param atts Attributes of the current element for which 
    *startElement() is called.
    *@exception SAXException If any type of conversion failure occurs, throws an exception.
    */
	public void startElement(String namespaceURI, String localName,
		String qName, Attributes atts) throws SAXException 
	{
		if (_delegate != null) 
		{
			_delegate.startElement(namespaceURI, localName, qName, atts);

			_elementLevel++;
		} 
		else if (_isNull) 
		{ 
			return; 
		} 
		else if (!_inRoot) 
		{
			_inRoot = true;

			String as_null = atts.getValue("dbo.null");

			if ("1".equals(as_null)) 
			{
				_isNull = true;

				return;
			}

			_instance = new DPipeletContainer(); 
		} 
		else if ("pipelet".equals(localName)) 
		{
			// The pipelet wrapper holds no data of its own. It only allows a following DPipelet
			// element to be decoded.
			inPipelet = true;
		}
		else if (inPipelet && "DPipelet".equals(localName)) 
		{
			/*
			 * Determines the specific codec to handle the decode.
			 * If there is a dbo.type attribute, it instantiates the specific 
			 * codec of the type specified.
			 * Otherwise uses the default codec for the field.
			 */
			String as_type = atts.getValue("dbo.type");
			if (as_type != null && as_type.length() > 0) 
			{
				try 
				{
					// The codec class is found by appending "SAXCodec" to the dbo.type value. For
					// example, "...DPipelet" resolves to "...DPipeletSAXCodec", which needs a
					// public no-argument constructor.
					Class c = Class.forName(as_type + "SAXCodec");
					_delegate = (SAXCodec) c.newInstance();
				} 
				catch (Exception cex) 
				{
					// Any lookup or instantiation failure is wrapped so that the parser sees a
					// SAXException.
					throw new SAXException(cex);
				}
			}
			else 
			{
				_delegate = new DPipeletSAXCodec();
			}
			// The delegate receives the DPipelet start itself, so it treats this element as its
			// root.
			_delegate.startElement(namespaceURI, localName, qName, atts);

			_elementLevel++;
		}
	}

    /**
    *@param data Characters to decode.
    *@param offset Position in the data to start decoding.
    *@param len Length of the data to decode.
    *@exception SAXException If any type of conversion failure occurs, throws an exception.
    */
	public void characters(char[] data, int offset, int len) 
		throws SAXException 
	{
		if (_isNull) 
		{ 
			return; 
		}

		if (_delegate != null) 
		{
			_delegate.characters(data, offset, len);
		}
	}

    /**
    *@param namespaceURI URI of the element to decode.
    *@param localName Local name of the element to decode.
    *@param qName Qualified name of the element to decode.
    *@exception SAXException If any type of conversion failure occurs, throws an exception.
    */
	public void endElement(String namespaceURI, String localName,
		String qName) throws SAXException 
	{
		if (_isNull) 
		{ 
			return; 
		}

		if (_delegate != null) 
		{
			_elementLevel--;
		}

		if ("DPipeletContainer".equals(localName)) 
		{
			_inRoot = false;
		}
		else if ("pipelet".equals(localName) && _elementLevel == 0) 
		{
			inPipelet = false;
		}
		else if (inPipelet && "DPipelet".equals(localName) && _elementLevel == 0) 
		{
			_delegate.endElement(namespaceURI, localName, qName);
    		// The cast assumes that a codec chosen through dbo.type produces a DPipelet or a
    		// subclass.
    		DPipelet result = (DPipelet) _delegate.getResult();
    		
    		_instance.setPipelet(result);
			_delegate = null;
		}
		else if (_delegate != null) 
		{
			_delegate.endElement(namespaceURI, localName, qName);
		}
	}

	private boolean _inRoot = false;
private boolean inPipelet = false;

}
