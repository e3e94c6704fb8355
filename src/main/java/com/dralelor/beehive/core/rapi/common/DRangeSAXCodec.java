package com.dralelor.beehive.core.rapi.common;

import com.dralelor.beehive.foundation.xmlutil.DateSAXCodec;
import com.dralelor.beehive.foundation.xmlutil.SAXCodec;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SAX decoder for the range element: string and date bounds come from root attributes, money
 * bounds from child elements parsed by a MoneySAXCodec delegate.
 */
public class DRangeSAXCodec extends com.dralelor.beehive.foundation.xmlutil.SAXCodec
{
	private DRange _instance = null;

	private SAXCodec _delegate = null;
	private boolean _isNull = false;
	/**
	 * Counts elements opened while a delegate is active, so the delegate is finished only when its
	 * own money element closes.
	 */
	private int _elementLevel = 0;

	public DRangeSAXCodec()
	{
		super();
	}
	
	/**
	 * Return the result of the parse. Should be called after the parse is done.
	 *
	 * @return The result object created after parsing of SAX binding.
	 */
	public Object getResult()
	{
		return _instance;
	}

	/**
	 *  Receive notification of the start of an element.
	 *
	 *	@param uri The Namespace URI, or the empty string if the
	 *		element has no Namespace URI or if Namespace
	 *		processing is not being performed.
	 *	@param namespaceName The local name (without prefix) or the empty
	 *		string if Namespace processing is not being
	 *		performed.
	 *	@param qualifiedName The qualified name (with prefix), or the empty
	 *		string if qualified names are not available.
	 *	@param attributes The attributes attached to the element.  If
	 *		there are no attributes, it shall be an empty
	 *		Attributes object.
	 *
	 *	@exception org.xml.sax.SAXException
	 */
	public void startElement(String uri, String namespaceName, String qualifiedName, Attributes attributes) throws SAXException
	{
		// delegate the parsing, if the delegate is active
		if (_delegate != null)
		{
			_delegate.startElement(uri, namespaceName, qualifiedName, attributes);
			_elementLevel++;
		}
		// if we are parsing a null instance, no need for parsing within the class
		else if (_isNull)
		{
			return;
		}
		// the class is not null execute normal parsing operations
		else if (!_inRoot)
		{	
			// The first element seen is taken as the range root; its attributes carry every bound
			// except the money ones.
			_inRoot = true;
			
			// check if we have a null class instance
			String isNullAttribute = attributes.getValue("dbo.null");
			// Once null, every later event is ignored, so getResult stays null.
			if ((isNullAttribute != null) && isNullAttribute.equals("1"))
			{
				_isNull = true;
				return;
			}
			
			// If no object yet created create one
			_instance = new com.dralelor.beehive.core.rapi.common.DRange();
			String fromString = attributes.getValue("from");
			_instance.setFromString(fromString);

			String toString = attributes.getValue("to");
			_instance.setToString(toString);

			// A date attribute uses the same pattern the XML encoder writes, for example
			// 2001-02-03 04:05:06.
			java.util.Date fromDate = DateSAXCodec.decode(attributes.getValue("from-date"), "yyyy-MM-dd HH:mm:ss");
			_instance.setFromDate(fromDate);

			java.util.Date toDate = DateSAXCodec.decode(attributes.getValue("to-date"), "yyyy-MM-dd HH:mm:ss");
			_instance.setToDate(toDate);

		}
		else if ("from-money".equals(namespaceName))
		{
			inFromMoney = true;
			_delegate =  new com.dralelor.beehive.foundation.xmlutil.MoneySAXCodec();
			// The delegate also receives the opening money element itself, and the level starts
			// counting from it.
			_delegate.startElement(uri, namespaceName, qualifiedName, attributes);
			_elementLevel++;
		}
		else if ("to-money".equals(namespaceName))
		{
			inToMoney = true;
			_delegate =  new com.dralelor.beehive.foundation.xmlutil.MoneySAXCodec();
			_delegate.startElement(uri, namespaceName, qualifiedName, attributes);
			_elementLevel++;
		}
	}

	/**
	 *  Receive notification of character data inside an element.
	 *
	 *	@param ch The characters.
	 *	@param start The start position in the character array.
	 *	@param length The number of characters to use from the
	 *		character array.
	 *	@exception org.xml.sax.SAXException
	 */
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		// no parsing necessary if this is a null node
		if (_isNull)
		{
			return;
		}
		
		// delegate the parsing, if the delegate is active
		if (_delegate != null)
		{
			_delegate.characters(ch, start, length);
		}
		// no characters inside other elements, at least no significant characters
	}

	/*
	 *  Receive notification of the end of an element.
	 *
	 *	@param uri The Namespace URI, or the empty string if the
	 *		element has no Namespace URI or if Namespace
	 *		processing is not being performed.
	 *	@param namespaceName The local name (without prefix) or the empty
	 *		string if Namespace processing is not being
	 *		performed.
	 *	@param qualifiedName The qualified name (with prefix), or the empty
	 *		string if qualified names are not available.
	 *
	 *	@exception org.xml.sax.SAXException
	 */
	public void endElement(String uri, String namespaceName, String qualifiedName) throws SAXException
	{
		// no parsing necessary if this is a null node
		if (_isNull)
		{
			return;
		}
		
		// delegate the parsing, if the delegate is active
		if (_delegate != null)
		{
			// Decremented before the name checks, so closing the money element itself brings the
			// level back to zero.
			_elementLevel--;
		}

		if ("range".equals(namespaceName))
		{
			// reset root 
			_inRoot = false;
		}
		else if (inFromMoney && "from-money".equals(namespaceName))
		{
			// if we are inside the reference of the delegate, only continue populating this element if we
			// are at the current level, otherwise let this logic be ignored
			if (_elementLevel == 0)
			{
		        _delegate.endElement(uri, namespaceName, qualifiedName);
		        Object delegateObject = _delegate.getResult();
		      	_instance.setFromMoney((com.dralelor.beehive.foundation.quantity.Money) delegateObject);
		      	inFromMoney = false;
		      	_delegate = null;
			}
			else if (_delegate != null)
	        {
	        	_delegate.endElement(uri, namespaceName, qualifiedName);
	        }
		}
		else if (inToMoney && "to-money".equals(namespaceName))
		{
			// if we are inside the reference of the delegate, only continue populating this element if we
			// are at the current level, otherwise let this logic be ignored
			if (_elementLevel == 0)
			{
		        _delegate.endElement(uri, namespaceName, qualifiedName);
		        Object delegateObject = _delegate.getResult();
		      	_instance.setToMoney((com.dralelor.beehive.foundation.quantity.Money) delegateObject);
		      	inToMoney = false;
		      	_delegate = null;
			}
			else if (_delegate != null)
	        {
	        	_delegate.endElement(uri, namespaceName, qualifiedName);
	        }
		}
		else if (_delegate != null)
		{
	        _delegate.endElement(uri, namespaceName, qualifiedName);
		}
	}
	
	private boolean _inRoot = false;
	private boolean inFromMoney = false;
	private boolean inToMoney = false;

}
