/*
 * Builds a DPropertyEditorParameterDesc from SAX events. The first element is the root. A
 * dbo.null="1" attribute makes the codec ignore all later events and return null; otherwise it
 * creates the instance and copies the id and localeId attributes. The only child parsed is value,
 * whose text a StringSAXCodec collects. Other elements outside an active delegate are ignored.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.foundation.xmlutil.SAXCodec;
import com.dralelor.beehive.foundation.xmlutil.StringSAXCodec;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DPropertyEditorParameterDescSAXCodec extends SAXCodec
{
    private DPropertyEditorParameterDesc _instance = null;
    private SAXCodec _delegate = null;
    private boolean _isNull = false;
    private int _elementLevel = 0;

    public Object getResult()
    {
        return _instance;
    }

    public void startElement(String ns, String localName, String name, Attributes atts) throws SAXException
    {
        // An active delegate receives every start event first, so elements nested in value never
        // reach the root or value branches.
        if (_delegate != null)
        {
            _delegate.startElement(ns, localName, name, atts);
            _elementLevel++;
        }
        else if (_isNull)
        {
            return;
        }
        else if (!_inRoot)
        {
            // Whatever the first element is called, it is taken as the root.
            _inRoot = true;
            {
                String value = atts.getValue("dbo.null");
                if ("1".equals(value))
                {
                    _isNull = true;
                    return;
                }
            }
            _instance = new DPropertyEditorParameterDesc();
            {
                String id = atts.getValue("id");
                _instance.setId(id);
            }
            {
                // SAX getValue returns null for an absent attribute, so a root without localeId
                // sets a null locale.
                String localeId = atts.getValue("localeId");
                _instance.setLocaleId(localeId);
            }
        }
        else if ("value".equals(localName))
        {
            inValue = true;
            // Starting the delegate on the value element itself puts the level at 1.
            _delegate = new StringSAXCodec();
            _delegate.startElement(ns, localName, name, atts);
            _elementLevel++;
        }
    }

    public void characters(char[] chars, int offset, int length) throws SAXException
    {
        if (_isNull)
        {
            return;
        }
        else if (_delegate != null)
        {
            _delegate.characters(chars, offset, length);
        }
    }

    public void endElement(String ns, String localName, String name) throws SAXException
    {
        if (_isNull)
        {
            return;
        }

        if (_delegate != null)
        {
            // Decrementing before the checks makes the value element's own closing tag arrive at
            // level 0.
            _elementLevel--;
        }

        if ("DPropertyEditorParameterDesc".equals(localName))
        {
            _inRoot = false;
        }
        else if (inValue && "value".equals(localName) && _elementLevel == 0)
        {
            // The closing event completes the string before getResult reads it.
            _delegate.endElement(ns, localName, name);
            {
                String value_value = (String)_delegate.getResult();
                _instance.setValue(value_value);
            }
            inValue = false;
            // Clearing the delegate returns later events to this codec.
            _delegate = null;
        }
        else if (_delegate != null)
        {
            // Closings of elements nested inside value are forwarded to the delegate.
            _delegate.endElement(ns, localName, name);
        }
    }

    private boolean _inRoot = false;
    private boolean inValue = false;

}
