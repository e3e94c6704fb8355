/*
 * Builds a DTemplateSetIdentifier from SAX events. The first start tag creates the instance, or
 * marks the result null when dbo.null is "1". The id and type children are each parsed by a fresh
 * string or integer codec held in _delegate. _elementLevel counts elements open inside that codec,
 * so a field is stored only when its own end tag closes.
 */
package com.dralelor.beehive.core.rapi.template;

import com.dralelor.beehive.foundation.xmlutil.IntegerSAXCodec;
import com.dralelor.beehive.foundation.xmlutil.SAXCodec;
import com.dralelor.beehive.foundation.xmlutil.StringSAXCodec;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DTemplateSetIdentifierSAXCodec extends SAXCodec
{
    private DTemplateSetIdentifier _instance = null;
    private SAXCodec _delegate = null;
    private boolean _isNull = false;
    private int _elementLevel = 0;

    public Object getResult()
    {
        return _instance;
    }

    public void startElement(String uri, String localName,
            String qName, Attributes attributes) throws SAXException
    {
        // A delegate exists only after a non-null root, so forwarding before the null check never
        // feeds a null result.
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
                // Every later event is ignored and getResult stays null.
                _isNull = true;
                return;
            }
            _instance = new DTemplateSetIdentifier();
        }
        else if ("id".equals(localName))
        {
            inId = true;
            _delegate = new StringSAXCodec();
            _delegate.startElement(uri, localName, qName, attributes);
            _elementLevel += 1;
        }
        else if ("type".equals(localName))
        {
            inType = true;
            _delegate = new IntegerSAXCodec();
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

        if (_delegate != null)
            _elementLevel -= 1;

        // Reset so a later start tag would begin a new instance.
        if ("DTemplateSetIdentifier".equals(localName))
        {
            _inRoot = false;
        }
        else if (inId && "id".equals(localName) && _elementLevel == 0)
        {
            _delegate.endElement(uri, localName, qName);
            String instance = (String)_delegate.getResult();
            _instance.setId(instance);
            inId = false;
            _delegate = null;
        }
        else if (inType && "type".equals(localName) && _elementLevel == 0)
        {
            _delegate.endElement(uri, localName, qName);
            Integer instance = (Integer)_delegate.getResult();
            _instance.setType(instance);
            inType = false;
            _delegate = null;
        }
        else if (_delegate != null)
        {
            _delegate.endElement(uri, localName, qName);
        }
    }

    private boolean _inRoot = false;
    private boolean inId = false;
    private boolean inType = false;
}
