/*
 * Builds a DNodeDesc from SAX events. The root start tag creates the instance and copies its id
 * and localeId attributes. The text of a description child is gathered by a StringSAXCodec
 * delegate and stored once that element closes. Other child elements are ignored.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.foundation.xmlutil.SAXCodec;
import com.dralelor.beehive.foundation.xmlutil.StringSAXCodec;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DNodeDescSAXCodec
extends SAXCodec
{

    public DNodeDescSAXCodec()
    {
        _instance = null;
        _delegate = null;
        _isNull = false;
        _elementLevel = 0;
        _inRoot = false;
        inDescription = false;
    }

    public Object getResult()
    {
        return _instance;
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes)
        throws SAXException
    {
        if(_delegate != null)
        {
            _delegate.startElement(uri, localName, qName, attributes);
            _elementLevel++;
        } else
        {
            if(_isNull)
            {
                return;
            }
            if(!_inRoot)
            {
                _inRoot = true;
                String data = null;
                data = attributes.getValue("dbo.null");
                // A root with dbo.null="1" leaves the result null, and all later events are
                // ignored.
                if("1".equals(data))
                {
                    _isNull = true;
                    return;
                }
                _instance = new DNodeDesc();
                data = null;
                data = attributes.getValue("id");
                _instance.setId(data);
                data = null;
                // Missing attributes come back from SAX as null and are passed on unchanged.
                data = attributes.getValue("localeId");
                _instance.setLocaleId(data);
            } else
            if("description".equals(localName))
            {
                inDescription = true;
                // The delegate is given the description start tag itself, so the depth is 1 until
                // its closing tag returns it to 0.
                _delegate = new StringSAXCodec();
                _delegate.startElement(uri, localName, qName, attributes);
                _elementLevel++;
            }
        }
    }

    public void characters(char ch[], int start, int length)
        throws SAXException
    {
        if(_isNull)
        {
            return;
        }
        if(_delegate != null)
        {
            _delegate.characters(ch, start, length);
        }
    }

    public void endElement(String uri, String localName, String qName)
        throws SAXException
    {
        if(_isNull)
        {
            return;
        }
        if(_delegate != null)
        {
            // Decrementing before the checks lets the description closing tag arrive at depth 0;
            // closing tags of markup nested inside the description are forwarded instead.
            _elementLevel--;
        }
        if("DNodeDesc".equals(localName))
        {
            _inRoot = false;
        } else
        if(inDescription && "description".equals(localName) && _elementLevel == 0)
        {
            _delegate.endElement(uri, localName, qName);
            String data = null;
            data = (String)_delegate.getResult();
            _instance.setDescription(data);
            inDescription = false;
            // Clearing the delegate hands later events back to this codec, so a second description
            // element would open a new delegate and call setDescription again.
            _delegate = null;
        } else
        if(_delegate != null)
        {
            _delegate.endElement(uri, localName, qName);
        }
    }

    private DNodeDesc _instance;
    private SAXCodec _delegate;
    private boolean _isNull;
    private int _elementLevel;
    private boolean _inRoot;
    private boolean inDescription;
}
