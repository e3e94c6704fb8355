/*
 * Builds a DTransitionDisplay from SAX events: the first element is taken as the root, a
 * markerIndex element is read through an IntegerSAXCodec, and each DPoint inside the displayPoints
 * wrapper is read through the codec DPipelineSAXCodec.codecFor picks. Only one delegate is active
 * at a time; it gets every event until its own element closes, tracked by _elementLevel, and its
 * result is then stored on the instance. The flags inMarkerIndex and inDisplayPoints tell which
 * child the delegate belongs to.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.rapi.common.DPoint;
import com.dralelor.beehive.core.rapi.common.DPointSAXCodec;
import com.dralelor.beehive.foundation.xmlutil.IntegerSAXCodec;
import com.dralelor.beehive.foundation.xmlutil.SAXCodec;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Streaming decoder for a DTransitionDisplay element in the layout DTransitionDisplayXMLCodec
 * writes: a markerIndex element and a displayPoints wrapper of DPoint elements.
 */
public class DTransitionDisplaySAXCodec extends SAXCodec
{
	/**
	 * Returns the display read, null when the root is marked dbo.null.
	 */
	@Override
	public Object getResult()
	{
		return _instance;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		// Nested start tags inside a markerIndex or DPoint go to the delegate and raise the level,
		// so their end tags do not end it.
		if (_delegate != null)
		{
			_delegate.startElement(uri, localName, qName, attributes);
			++_elementLevel;
		}
		else if (_isNull)
		{
			return;
		}
		else if (!_inRoot)
		{
			_inRoot = true;
			if ("1".equals(attributes.getValue("dbo.null")))
			{
				_isNull = true;
			}
			else
			{
				_instance = new DTransitionDisplay();
			}
		}
		else if ("markerIndex".equals(localName))
		{
			inMarkerIndex = true;
			_delegate = new IntegerSAXCodec();
			_delegate.startElement(uri, localName, qName, attributes);
			++_elementLevel;
		}
		else if ("displayPoints".equals(localName))
		{
			inDisplayPoints = true;
		}
		else if (inDisplayPoints && "DPoint".equals(localName))
		{
			// A dbo.type attribute picks the point codec as its class name plus "SAXCodec";
			// without one, DPointSAXCodec is used.
			_delegate = DPipelineSAXCodec.codecFor(attributes, DPointSAXCodec.class);
			_delegate.startElement(uri, localName, qName, attributes);
			++_elementLevel;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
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
			// Traced for <DPoint><x>3</x></DPoint>: the DPoint start sets the level to 1, the x
			// start raises it to 2, </x> drops it to 1 and is passed on, and </DPoint> drops it to
			// 0, so the point is added.
			--_elementLevel;
		}
		// Closing the root with no delegate active only leaves the root; the instance is kept for
		// getResult.
		if (_delegate == null && "DTransitionDisplay".equals(localName))
		{
			_inRoot = false;
		}
		else if (inMarkerIndex && "markerIndex".equals(localName) && _elementLevel == 0)
		{
			_delegate.endElement(uri, localName, qName);
			Integer result = (Integer)_delegate.getResult();
			// A null integer leaves the marker index at its default of 0.
			if (result != null)
			{
				_instance.setMarkerIndex(result);
			}
			inMarkerIndex = false;
			_delegate = null;
		}
		else if ("displayPoints".equals(localName) && _elementLevel == 0)
		{
			// After the wrapper closes, later DPoint elements are not delegated.
			inDisplayPoints = false;
		}
		else if (inDisplayPoints && "DPoint".equals(localName) && _elementLevel == 0)
		{
			// The delegate sees its own end tag before its result is read; points are appended, so
			// the bend point order follows the document.
			_delegate.endElement(uri, localName, qName);
			_instance.addToDisplayPoints((DPoint)_delegate.getResult());
			_delegate = null;
		}
		else if (_delegate != null)
		{
			_delegate.endElement(uri, localName, qName);
		}
	}

	private DTransitionDisplay _instance = null;
	private SAXCodec _delegate = null;
	private boolean _isNull = false;
	private int _elementLevel = 0;
	private boolean _inRoot = false;
	private boolean inMarkerIndex = false;
	private boolean inDisplayPoints = false;
}
