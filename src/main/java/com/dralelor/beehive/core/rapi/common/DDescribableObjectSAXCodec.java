/*
 * Builds a describable object from SAX events. The root start tag supplies the id, or marks the
 * whole value null. Each DDescription inside descriptions goes to a delegate codec that receives
 * every event until its element closes; then its result is added and the delegate is dropped.
 */
package com.dralelor.beehive.core.rapi.common;

import com.dralelor.beehive.foundation.xmlutil.SAXCodec;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DDescribableObjectSAXCodec extends SAXCodec
{      
	// Result
	private DDescribableObject _instance = null;

	// Sub Parser
	private SAXCodec _delegate = null;

	private boolean _isNull = false;

	// Element Level
	private int _elementLevel = 0;

	public Object getResult()
	{              
		return (_instance);
	}

	public void startElement(String aUri, String aLocalName, String aQName, Attributes anAttributes) throws SAXException
	{
		if (_delegate != null) 
		{
			_delegate.startElement(aUri, aLocalName, aQName, anAttributes);
			// _elementLevel counts how deep inside the delegate the parser is, so nested elements,
			// even ones named DDescription, are forwarded rather than ending the description.
			_elementLevel++;
			return;
		}
		if (_isNull) return;

		if (!_inRoot)
		{
			_inRoot = true;

			// check for null 
			String nil = anAttributes.getValue("dbo.null");
			if ("1".equals(nil))
			{
				_isNull = true;
				return;
			}

			// generating the instance       
			_instance = new DDescribableObject();

			// attribute id
			String attribute = anAttributes.getValue("id"); 
			_instance.setId(attribute);                       
		}
		else
		if ("descriptions".equals(aLocalName))
		{
			inDescriptions = true;
		}
		else
		if (inDescriptions)
		{
			if ("DDescription".equals(aLocalName))
			{
				String clsName = anAttributes.getValue("dbo.type");
				if (clsName != null && clsName.length() > 0)
				{
					try
					{
						// Example: dbo.type "com.x.DPipeletDesc" loads the class
						// com.x.DPipeletDescSAXCodec, which needs a public no-argument
						// constructor; any failure surfaces as a SAXException.
						Class cls = Class.forName(clsName + "SAXCodec");
						_delegate = (SAXCodec)cls.newInstance();
					}
					catch (Exception cex)
					{
						throw new SAXException(cex);
					}
				}
				else
				{
					_delegate = new DDescriptionSAXCodec();
				}
				_delegate.startElement(aUri, aLocalName, aQName, anAttributes);
				_elementLevel++;
			}
		}
	}

	public void characters(char[] aChars, int aStart, int aLength) throws SAXException
	{
		if (_isNull) return;

		if (_delegate != null)
		{
			_delegate.characters(aChars, aStart, aLength);
		}
	}
	

	public void endElement(String aUri, String aLocalName, String aQName) throws SAXException
	{  
		if (_isNull) return;

		if (_delegate != null)
		{
			_elementLevel--;
		}
		if ("DDescribableObject".equals(aLocalName))
		{
			_inRoot = false;
		}
		else
		if ("descriptions".equals(aLocalName) && _elementLevel == 0)
		{
			inDescriptions = false;
		}
		else
		if (inDescriptions && "DDescription".equals(aLocalName) && _elementLevel == 0)
		{
			_delegate.endElement(aUri, aLocalName, aQName);
			DDescription result = (DDescription)_delegate.getResult();
			_instance.addToDescriptions(result);
			_delegate = null;
		}
		else if (_delegate != null) 
		{
			_delegate.endElement(aUri, aLocalName, aQName);
		}
	}



	// private
	private boolean _inRoot = false;
	private boolean inDescriptions = false;
}
