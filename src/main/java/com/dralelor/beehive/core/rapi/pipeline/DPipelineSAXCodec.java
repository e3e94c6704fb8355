package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.rapi.common.DDescription;
import com.dralelor.beehive.core.rapi.common.DDescriptionSAXCodec;
import com.dralelor.beehive.foundation.xmlutil.SAXCodec;
import com.dralelor.beehive.foundation.xmlutil.StringSAXCodec;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Streaming decoder for a pipeline file in the legacy (1.0) format, the element layout that
 * DPipelineXMLCodec writes: the id as a root attribute, name and type elements, and descriptions,
 * nodes and transitions wrappers. Each description, node and transition is handed to the codec
 * its dbo.type names (the class name plus "SAXCodec") until its element closes. The codec is
 * reset at the start of each document, so one instance can parse several files in turn.
 */
public class DPipelineSAXCodec extends SAXCodec
{
	/**
	 * Returns the pipeline read, null before parsing or when the root is marked dbo.null.
	 */
	@Override
	public Object getResult()
	{
		return _instance;
	}

	/**
	 * Clears the state of a previous parse.
	 */
	@Override
	public void startDocument() throws SAXException
	{
		// Without this reset, a second parse would start with _inRoot true and treat its new root
		// as a child.
		_instance = null;
		_delegate = null;
		_isNull = false;
		_elementLevel = 0;
		_inRoot = false;
		inName = false;
		inType = false;
		inDescriptions = false;
		inNodes = false;
		inTransitions = false;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		// While a delegate is active it gets every start tag, including the names matched below.
		if (_delegate != null)
		{
			_delegate.startElement(uri, localName, qName, attributes);
			// The level is 1 while only the delegate's own element is open.
			++_elementLevel;
		}
		else if (_isNull)
		{
			return;
		}
		else if (!_inRoot)
		{
			// The first element seen is taken as the root, whatever its name.
			_inRoot = true;
			String nil = attributes.getValue("dbo.null");
			if ("1".equals(nil))
			{
				_isNull = true;
			}
			else
			{
				_instance = new DPipeline();
				// Null when the root has no id attribute.
				String id = attributes.getValue("id");
				_instance.setId(id);
			}
		}
		else if ("name".equals(localName))
		{
			inName = true;
			startDelegate(new StringSAXCodec(), uri, localName, qName, attributes);
		}
		else if ("type".equals(localName))
		{
			inType = true;
			startDelegate(new StringSAXCodec(), uri, localName, qName, attributes);
		}
		else if ("descriptions".equals(localName))
		{
			inDescriptions = true;
		}
		else if (inDescriptions && "DDescription".equals(localName))
		{
			startDelegate(codecFor(attributes, DDescriptionSAXCodec.class), uri, localName, qName, attributes);
		}
		else if ("nodes".equals(localName))
		{
			inNodes = true;
		}
		else if (inNodes && "DNode".equals(localName))
		{
			startDelegate(codecFor(attributes, DNodeSAXCodec.class), uri, localName, qName, attributes);
		}
		else if ("transitions".equals(localName))
		{
			inTransitions = true;
		}
		else if (inTransitions && "DTransition".equals(localName))
		{
			startDelegate(codecFor(attributes, DTransitionSAXCodec.class), uri, localName, qName, attributes);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		// Text after a dbo.null root is ignored, as is text outside a delegate.
		if (_isNull)
		{
			return;
		}
		if (_delegate != null)
		{
			_delegate.characters(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		if (_isNull)
		{
			return;
		}
		if (_delegate != null)
		{
			// The decrement happens before the tests, so the end tag of the delegate's own element
			// reads level 0.
			--_elementLevel;
		}
		// The delegate check sends a nested DPipeline end tag inside a delegate on to that
		// delegate instead of ending the root.
		if (_delegate == null && "DPipeline".equals(localName))
		{
			_inRoot = false;
		}
		else if (inName && "name".equals(localName) && _elementLevel == 0)
		{
			// StringSAXCodec's result is cast to String.
			_instance.setName((String)endDelegate(uri, localName, qName));
			inName = false;
		}
		else if (inType && "type".equals(localName) && _elementLevel == 0)
		{
			_instance.setType((String)endDelegate(uri, localName, qName));
			inType = false;
		}
		else if ("descriptions".equals(localName) && _elementLevel == 0)
		{
			// Wrappers close only at level 0, so same-named elements inside a delegate reach it.
			inDescriptions = false;
		}
		else if (inDescriptions && "DDescription".equals(localName) && _elementLevel == 0)
		{
			// Descriptions, nodes and transitions are appended in document order.
			_instance.addToDescriptions((DDescription)endDelegate(uri, localName, qName));
		}
		else if ("nodes".equals(localName) && _elementLevel == 0)
		{
			inNodes = false;
		}
		else if (inNodes && "DNode".equals(localName) && _elementLevel == 0)
		{
			_instance.addToNodes((DNode)endDelegate(uri, localName, qName));
		}
		else if ("transitions".equals(localName) && _elementLevel == 0)
		{
			inTransitions = false;
		}
		else if (inTransitions && "DTransition".equals(localName) && _elementLevel == 0)
		{
			_instance.addToTransitions((DTransition)endDelegate(uri, localName, qName));
		}
		else if (_delegate != null)
		{
			_delegate.endElement(uri, localName, qName);
		}
	}

	/**
	 * Returns a new codec for the element: the class its dbo.type names plus "SAXCodec", or the
	 * given default codec when there is no dbo.type.
	 */
	static SAXCodec codecFor(Attributes attributes, Class<? extends SAXCodec> defaultCodec) throws SAXException
	{
		String type = attributes.getValue("dbo.type");
		try
		{
			if (type != null && type.length() > 0)
			{
				// The named class must extend SAXCodec and have a no-argument constructor. A
				// missing class, a failed creation or a failed cast is rethrown as a SAXException.
				return (SAXCodec)Class.forName(type + "SAXCodec").getDeclaredConstructor().newInstance();
			}
			// Used when dbo.type is absent or empty.
			return defaultCodec.getDeclaredConstructor().newInstance();
		}
		catch (Exception cex)
		{
			throw new SAXException(cex);
		}
	}

	private void startDelegate(SAXCodec codec, String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		_delegate = codec;
		_delegate.startElement(uri, localName, qName, attributes);
		++_elementLevel;
	}

	private Object endDelegate(String uri, String localName, String qName) throws SAXException
	{
		_delegate.endElement(uri, localName, qName);
		Object result = _delegate.getResult();
		// Clearing the delegate returns later events to this codec's own dispatch.
		_delegate = null;
		return result;
	}

	private DPipeline _instance = null;
	private SAXCodec _delegate = null;
	private boolean _isNull = false;
	private int _elementLevel = 0;
	private boolean _inRoot = false;
	private boolean inName = false;
	private boolean inType = false;
	private boolean inDescriptions = false;
	private boolean inNodes = false;
	private boolean inTransitions = false;
}
