/*
 * Builds a DTemplateInfo from SAX events. The first start tag creates the instance, or marks the
 * result null when its dbo.null is "1". Each simple field element gets a fresh string, long or
 * boolean codec as _delegate, and every nested event is forwarded to it. _elementLevel counts
 * elements open inside the delegate, so a field is stored only when its own end tag brings the
 * count back to zero. The templateIdentifier wrapper just sets a flag; the DTemplateIdentifier
 * element inside it gets a codec chosen from its dbo.type attribute.
 */
package com.dralelor.beehive.core.rapi.template;

import com.dralelor.beehive.foundation.xmlutil.BooleanSAXCodec;
import com.dralelor.beehive.foundation.xmlutil.LongSAXCodec;
import com.dralelor.beehive.foundation.xmlutil.SAXCodec;
import com.dralelor.beehive.foundation.xmlutil.StringSAXCodec;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DTemplateInfoSAXCodec extends SAXCodec
{
    private DTemplateInfo _instance = null;
    private SAXCodec _delegate = null;
    private boolean _isNull = false;
    /**
     * Elements open inside the current delegate, counting the field element itself: 1 once a field
     * starts, 0 again at its end tag.
     */
    private int _elementLevel = 0;

    public Object getResult()
    {
        return _instance;
    }

    public void startElement(String uri, String localName,
            String qName, Attributes attributes) throws SAXException
    {
        // While a field is open every start tag is its own, such as name inside
        // DTemplateIdentifier, so it is forwarded before the name checks below can match it.
        if (_delegate != null)
        {
            _delegate.startElement(uri, localName, qName, attributes);
            _elementLevel += 1;
            return;
        }

        if (_isNull)
            return;

        // The first start tag is taken as the root whatever its name.
        if (! _inRoot)
        {
            _inRoot = true;
            String attr = attributes.getValue("dbo.null");
            if ("1".equals(attr))
            {
                _isNull = true;
                return;
            }
            _instance = new DTemplateInfo();
        }
        else if ("name".equals(localName))
        {
            inName = true;
            _delegate = new StringSAXCodec();
            _delegate.startElement(uri, localName, qName, attributes);
            _elementLevel += 1;
        }
        else if ("size".equals(localName))
        {
            inSize = true;
            _delegate = new LongSAXCodec();
            _delegate.startElement(uri, localName, qName, attributes);
            _elementLevel += 1;
        }
        else if ("lastModified".equals(localName))
        {
            inLastModified = true;
            _delegate = new LongSAXCodec();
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
        else if ("templateIdentifier".equals(localName))
        {
			// The wrapper gets no delegate, so _elementLevel stays 0 and its end tag reaches the
			// templateIdentifier branch of endElement.
			inTemplateIdentifier = true;

        }
		else if (inTemplateIdentifier && "DTemplateIdentifier".equals(localName))
        {
			// Example: the value "com.dralelor.beehive.core.rapi.template.DTemplateIdentifier"
			// written by DTemplateIdentifierXMLCodec loads DTemplateIdentifierSAXCodec without
			// initialising the class, then creates it with its no-argument constructor.
			String type = attributes.getValue("dbo.type");
			if (type != null && type.length() > 0) {
				try {
					Class klass = Class.forName(type + "SAXCodec", false,
							DTemplateInfoSAXCodec.class.getClassLoader());
					// This exception is caught by the handler below and wrapped again, like any
					// load or construction failure.
					if (!SAXCodec.class.isAssignableFrom(klass))
						throw new SAXException("Not a SAX codec: " + klass.getName());
					_delegate = (SAXCodec) klass.newInstance();
				}
				catch(Exception cex) {
					throw new SAXException(cex);
				}
			}
			else
				_delegate = new DTemplateIdentifierSAXCodec();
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

        // Decrementing first lets a field's own end tag see level 0. A name end tag inside
        // DTemplateIdentifier goes from 2 to 1 and is forwarded by the last branch instead.
        if (_delegate != null)
            _elementLevel -= 1;

        if ("DTemplateInfo".equals(localName))
        {
            // A later start tag would then be taken as a new root and create a fresh instance.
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
        else if (inSize && "size".equals(localName) && _elementLevel == 0)
        {
            _delegate.endElement(uri, localName, qName);
            Long instance = (Long)_delegate.getResult();
            _instance.setSize(instance);
            inSize = false;
            _delegate = null;
        }
        else if (inLastModified && "lastModified".equals(localName) && _elementLevel == 0)
        {
            _delegate.endElement(uri, localName, qName);
            Long instance = (Long)_delegate.getResult();
            _instance.setLastModified(instance);
            inLastModified = false;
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
        else if ("templateIdentifier".equals(localName) && _elementLevel == 0)
        {
            // Only the flag is cleared; the identifier was stored when its own element closed.
            inTemplateIdentifier = false;
        }
		else if (inTemplateIdentifier && "DTemplateIdentifier".equals(localName) && _elementLevel == 0)
        {
            _delegate.endElement(uri, localName, qName);
            DTemplateIdentifier instance = (DTemplateIdentifier)_delegate.getResult();
            _instance.setTemplateIdentifier(instance);
            _delegate = null;
        }
        else if (_delegate != null)
        {
            _delegate.endElement(uri, localName, qName);
        }
    }

    private boolean _inRoot = false;
    private boolean inName = false;
    private boolean inSize = false;
    private boolean inLastModified = false;
    private boolean inReadOnly = false;
    private boolean inTemplateIdentifier = false;
}
