/*
 * Builds a DTemplateSetInfo from SAX events. The first start tag creates the instance, or marks
 * the result null when dbo.null is "1". The name and readOnly elements are each parsed by a fresh
 * string or boolean codec held in _delegate, which receives every nested event. _elementLevel
 * counts elements open inside it, so a field is stored only when its own end tag brings the count
 * back to zero. The templateSetIdentifier wrapper only sets a flag; the DTemplateSetIdentifier
 * element inside it gets a codec chosen from its dbo.type attribute.
 */
package com.dralelor.beehive.core.rapi.template;

import com.dralelor.beehive.foundation.xmlutil.BooleanSAXCodec;
import com.dralelor.beehive.foundation.xmlutil.SAXCodec;
import com.dralelor.beehive.foundation.xmlutil.StringSAXCodec;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DTemplateSetInfoSAXCodec extends SAXCodec
{
    private DTemplateSetInfo _instance = null;
    private SAXCodec _delegate = null;
    private boolean _isNull = false;
    /**
     * Open elements inside the delegate, including the field element: 1 after a field starts, 0 at
     * its end tag.
     */
    private int _elementLevel = 0;

    public Object getResult()
    {
        return _instance;
    }

    public void startElement(String uri, String localName,
            String qName, Attributes attributes) throws SAXException
    {
        // An open field owns every start tag until it closes, so nested tags never reach the name
        // checks below.
        if (_delegate != null)
        {
            _delegate.startElement(uri, localName, qName, attributes);
            _elementLevel += 1;
            return;
        }

        if (_isNull)
            return;

        if (! _inRoot)
        {
            _inRoot = true;
            String attr = attributes.getValue("dbo.null");
            if ("1".equals(attr))
            {
                _isNull = true;
                return;
            }
            _instance = new DTemplateSetInfo();
        }
        else if ("name".equals(localName))
        {
            inName = true;
            _delegate = new StringSAXCodec();
            _delegate.startElement(uri, localName, qName, attributes);
            _elementLevel += 1;
        }
        else if ("readOnly".equals(localName))
        {
            inReadOnly = true;
            _delegate = new BooleanSAXCodec();
            _delegate.startElement(uri, localName, qName, attributes);
            _elementLevel += 1;
        }
        else if ("templateSetIdentifier".equals(localName))
        {
			// No delegate is created for the wrapper, so its end tag is matched with _elementLevel
			// still 0.
			inTemplateSetIdentifier = true;

        }
		else if (inTemplateSetIdentifier && "DTemplateSetIdentifier".equals(localName))
        {
			// Example: "com.dralelor.beehive.core.rapi.template.DTemplateSetIdentifier", as
			// DTemplateSetIdentifierXMLCodec writes it, loads DTemplateSetIdentifierSAXCodec; with
			// no attribute the same class is created directly.
			String type = attributes.getValue("dbo.type");
			if (type != null && type.length() > 0) {
				try {
					Class klass = Class.forName(type + "SAXCodec", false,
							DTemplateSetInfoSAXCodec.class.getClassLoader());
					if (!SAXCodec.class.isAssignableFrom(klass))
						throw new SAXException("Not a SAX codec: " + klass.getName());
					_delegate = (SAXCodec) klass.newInstance();
				}
				catch(Exception cex) {
					// Load, type-check and construction failures, including the SAXException just
					// above, all surface wrapped in a SAXException.
					throw new SAXException(cex);
				}
			}
			else
				_delegate = new DTemplateSetIdentifierSAXCodec();
            _delegate.startElement(uri, localName, qName, attributes);
            _elementLevel += 1;
        }
    }

    public void characters(char ary[], int start, int length) throws SAXException
    {
        if (_isNull)
            return;

        if (_delegate != null)
            _delegate.characters(ary, start, length);
    }

    public void endElement(String uri, String localName, String qName)
                throws SAXException
    {
        if (_isNull)
            return;

        // Trace for <readOnly>true</readOnly>: start sets level 1 and this end drops it to 0, so
        // the readOnly branch stores the boolean and clears the delegate.
        if (_delegate != null)
            _elementLevel -= 1;

        if ("DTemplateSetInfo".equals(localName))
        {
            _inRoot = false;
        }
        else if (inName && "name".equals(localName) && _elementLevel == 0)
        {
            _delegate.endElement(uri, localName, qName);
            String instance = (String)_delegate.getResult();
            _instance.setName(instance);
            inName = false;
            _delegate = null;
        }
        else if (inReadOnly && "readOnly".equals(localName) && _elementLevel == 0)
        {
            _delegate.endElement(uri, localName, qName);
            Boolean instance = (Boolean)_delegate.getResult();
            _instance.setReadOnly(instance);
            inReadOnly = false;
            _delegate = null;
        }
        else if ("templateSetIdentifier".equals(localName) && _elementLevel == 0)
        {
            inTemplateSetIdentifier = false;
        }
		else if (inTemplateSetIdentifier && "DTemplateSetIdentifier".equals(localName) && _elementLevel == 0)
        {
            _delegate.endElement(uri, localName, qName);
            DTemplateSetIdentifier instance = (DTemplateSetIdentifier)_delegate.getResult();
            _instance.setTemplateSetIdentifier(instance);
            _delegate = null;
        }
        else if (_delegate != null)
        {
            _delegate.endElement(uri, localName, qName);
        }
    }

    private boolean _inRoot = false;
    private boolean inName = false;
    private boolean inReadOnly = false;
    private boolean inTemplateSetIdentifier = false;
}
