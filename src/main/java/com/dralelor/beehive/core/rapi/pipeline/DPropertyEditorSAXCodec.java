/*
 * Rebuilds a DPropertyEditor from SAX events. The editorClass child is read by a StringSAXCodec.
 * Each DPropertyEditorParameter inside a parameters wrapper is read by its own delegate codec and
 * appended in document order. While a delegate is active, every event is forwarded to it and
 * _elementLevel tracks nesting, so that only the delegate's own end tag, reached at level zero,
 * stores its result. A root marked dbo.null="1" makes the codec ignore all later events, and
 * getResult then returns null.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.foundation.xmlutil.SAXCodec;
import com.dralelor.beehive.foundation.xmlutil.StringSAXCodec;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
	DPropertyEditor SAXCodec class.
*/
public class DPropertyEditorSAXCodec extends SAXCodec
{
	private DPropertyEditor _instance = null;
	private SAXCodec _delegate = null;
	private boolean _isNull = false;
	/**
	 * Count of elements open under the current delegate, including the delegate's own start tag.
	 */
	private int _elementLevel = 0;

	public Object getResult()
	{
		return _instance;
	}

	public void startElement(String namespaceURI, String sName, String qName, Attributes attrs) throws SAXException
	{
		String null_attr;
		if (_delegate != null)
		{
			_delegate.startElement(namespaceURI, sName, qName, attrs);
			_elementLevel++;
			return;
		} else if (_isNull)
		{
			return;
		} else if (!_inRoot)
		{
			_inRoot = true;
			null_attr = attrs.getValue("dbo.null");

			if ("1".equals(null_attr))
			{
				_isNull = true;
				return;
			}

			_instance = new DPropertyEditor();

		} else	if ("editorClass".equals(sName))
		{
			inEditorClass = true;
			_delegate = new StringSAXCodec();
			_delegate.startElement(namespaceURI, sName, qName, attrs);
			_elementLevel++;
		}else	if ("parameters".equals(sName))
		{
			inParameters = true;
		}else	if (inParameters && "DPropertyEditorParameter".equals(sName))
		{
			// The parameter codec class is dbo.type with SAXCodec appended and is loaded
			// reflectively; it needs a public no-argument constructor, and any failure is wrapped
			// in a SAXException.
			String type = attrs.getValue("dbo.type");

			if (type != null && type.length() > 0)
			{
				try
				{
					Class c = Class.forName(type + "SAXCodec");
					_delegate = (SAXCodec) c.newInstance();
				}
				catch (Exception e)
				{
					throw new SAXException(e);
				}
			} else
			{
				// Without a dbo.type attribute, the default parameter codec is used.
				_delegate = new DPropertyEditorParameterSAXCodec();
			}

			_delegate.startElement(namespaceURI, sName, qName, attrs);
			_elementLevel++;
		}
	}

	public void characters(char str[], int start, int length) throws SAXException
	{
		if (_isNull)
		{
			return;
		} else if (_delegate != null)
		{
			_delegate.characters(str, start, length);
		}
	}

	public void endElement(String namespaceURI, String sName, String qName) throws SAXException
	{
		if (_isNull)
		{
			return;
		}

		if (_delegate != null) _elementLevel--;

		// Clearing _inRoot means a later start tag would be taken as a new root and would replace
		// _instance.
		if ("DPropertyEditor".equals(sName))
		{
			_inRoot = false;
		} else	if (inEditorClass && "editorClass".equals(sName) && _elementLevel == 0)
		{
			_delegate.endElement(namespaceURI, sName, qName);
			String value = (String) _delegate.getResult();
			_instance.setEditorClass(value);
			inEditorClass = false;
			_delegate = null;

		} else	if ("parameters".equals(sName) && _elementLevel == 0)
		{
			inParameters = false;
		} else	if (inParameters && "DPropertyEditorParameter".equals(sName) && _elementLevel == 0)
		{
			_delegate.endElement(namespaceURI, sName, qName);
			DPropertyEditorParameter value = (DPropertyEditorParameter) _delegate.getResult();
			_instance.addToParameters(value);
			_delegate = null;
		} else if (_delegate != null)
		{
			_delegate.endElement(namespaceURI, sName, qName);
		}
	}

	private boolean _inRoot = false;
	private boolean inEditorClass = false;
	private boolean inParameters = false;

}
