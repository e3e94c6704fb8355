/*
 * Builds a DPipelineSetIdentifier from SAX events. The first element seen is taken as the root,
 * and its id child is handed to a StringSAXCodec, which receives every event until that id element
 * closes; its string then becomes the id. _elementLevel counts the elements open inside the active
 * delegate, so only the delegate's own closing tag ends it.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.foundation.xmlutil.SAXCodec;
import com.dralelor.beehive.foundation.xmlutil.StringSAXCodec;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * DPipelineSetIdentifierSAXCodec reads a {@link DPipelineSetIdentifier} from SAX events: the root
 * element (dbo.null="1" gives null) with one id element.
 */
public class DPipelineSetIdentifierSAXCodec extends SAXCodec
{
    /**
     * Null until the root opens, and stays null for a root marked dbo.null.
     */
    private DPipelineSetIdentifier _instance = null;
    private SAXCodec _delegate = null;
    private boolean _isNull = false;
    private int _elementLevel = 0;
    private boolean _inRoot = false;
    private boolean inId = false;

    /**
     * Returns the identifier read, null when the root is marked dbo.null.
     *
     * @return  Object
     */
    @Override
    public Object getResult()
    {
        return _instance;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        // While a delegate is active, every nested start tag belongs to it and raises the level,
        // so the matching end tag is not taken for the id's own.
        if (_delegate != null)
        {
            _delegate.startElement(uri, localName, qName, attributes);
            ++_elementLevel;
            return;
        }
        if (_isNull)
        {
            return;
        }
        // The first element is the root whatever its name; after a dbo.null root, every later
        // start tag is ignored.
        if (!_inRoot)
        {
            _inRoot = true;
            if ("1".equals(attributes.getValue("dbo.null")))
            {
                _isNull = true;
                return;
            }
            _instance = new DPipelineSetIdentifier();
        }
        else if ("id".equals(localName))
        {
            inId = true;
            _delegate = new StringSAXCodec();
            _delegate.startElement(uri, localName, qName, attributes);
            ++_elementLevel;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        // Text outside the id element, such as indentation between tags, is dropped.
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
            // The level drops first, so closing the id element itself takes it from 1 to 0; for
            // <id><x/></id> the </x> leaves it at 1 and goes to the delegate.
            --_elementLevel;
        }
        // Closing the root with no delegate active only leaves the root; the instance is kept for
        // getResult.
        if (_delegate == null && "DPipelineSetIdentifier".equals(localName))
        {
            _inRoot = false;
        }
        else if (inId && "id".equals(localName) && _elementLevel == 0)
        {
            // The delegate must see its own end tag before its result is read.
            _delegate.endElement(uri, localName, qName);
            _instance.setId((String)_delegate.getResult());
            inId = false;
            _delegate = null;
        }
        else if (_delegate != null)
        {
            _delegate.endElement(uri, localName, qName);
        }
    }
}
