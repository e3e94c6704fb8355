/*
 * Builds a DPipelineDesc from SAX events. The first element seen becomes the root, and its id and
 * localeId attributes are copied. Each displayName, group or description child is handed to a
 * fresh StringSAXCodec, whose result is stored when that child closes. While a child codec is
 * active, every start, text and end event is forwarded to it, and _elementLevel counts how deep
 * inside it the parser is, so only the close that returns the count to zero ends the field.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.foundation.xmlutil.SAXCodec;
import com.dralelor.beehive.foundation.xmlutil.StringSAXCodec;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DPipelineDescSAXCodec extends SAXCodec
{
    /**
     * Stays null until the root element arrives, and stays null for good when the root is marked
     * dbo.null="1", which is what getResult then returns.
     */
    private DPipelineDesc _instance = null;

    /**
     * Child codec for the field being read; it is set when a field starts and cleared when that
     * field's matching end arrives.
     */
    private SAXCodec _delegate = null;

    /**
     * Once set by a null root, every start, text and end event is ignored.
     */
    private boolean _isNull = false;

    /**
     * Open elements inside the active field, counting the field element itself; for a displayName
     * holding X it is 1 after the start and 0 after the end.
     */
    private int _elementLevel = 0;

    public Object getResult() { return _instance; }

    public void startElement(String uri,
                             String localName,
                             String qName,
                             Attributes attributes) throws SAXException
    {
        // The active child sees nested starts before the checks below, so a nested element named
        // like a field cannot open a second field.
        if (_delegate != null)
        {
            _delegate.startElement(uri, localName, qName, attributes);
            _elementLevel++;
            return;
        }

        if (_isNull) return;

        // Any first element is taken as the root, whatever its name.
        if (!_inRoot)
        {
            _inRoot = true;
            String nil = attributes.getValue("dbo.null");
            if ("1".equals(nil))
            {
                _isNull = true;
                return;
            }

            _instance = new DPipelineDesc();
            String id = attributes.getValue("id");
            _instance.setId(id);
            String localeId = attributes.getValue("localeId");
            _instance.setLocaleId(localeId);
        }
        else if ("displayName".equals(localName))
        {
            inDisplayName = true;
            _delegate = new StringSAXCodec();
            _delegate.startElement(uri, localName, qName, attributes);
            _elementLevel++;
        }
        else if ("group".equals(localName))
        {
            inGroup = true;
            _delegate = new StringSAXCodec();
            _delegate.startElement(uri, localName, qName, attributes);
            _elementLevel++;
        }
        else if ("description".equals(localName))
        {
            inDescription = true;
            _delegate = new StringSAXCodec();
            _delegate.startElement(uri, localName, qName, attributes);
            _elementLevel++;
        }
    }

    public void characters(final char[] cbuf,
                           final int start,
                           final int len) throws SAXException
    {
        if (_isNull) return;

        // Text outside a field goes nowhere, so text directly inside the root is dropped.
        if (_delegate != null)
        {
            _delegate.characters(cbuf, start, len);
        }
    }
            
    public void endElement(String uri,
                           String localName,
                           String qName) throws SAXException
    {
        if (_isNull) return;

        // Decrementing before the checks makes the close of the field element itself read zero,
        // while a deeper close leaves the count above zero and falls through to plain forwarding.
        if (_delegate != null) _elementLevel--;
        if ("DPipelineDesc".equals(localName))
        {
            _inRoot = false;
        }
        else if (inDisplayName &&
                 "displayName".equals(localName) &&
                 _elementLevel == 0)
        {
            _delegate.endElement(uri, localName, qName);
            // The delegate is asked for its value only after it has seen the closing event.
            String result = (String)_delegate.getResult();
            _instance.setDisplayName(result);
            inDisplayName = false;
            _delegate = null;
        }
        else if (inGroup &&
                 "group".equals(localName) &&
                 _elementLevel == 0)
        {
            _delegate.endElement(uri, localName, qName);
            String result = (String)_delegate.getResult();
            _instance.setGroup(result);
            inGroup = false;
            _delegate = null;
        }
        else if (inDescription &&
                 "description".equals(localName) &&
                 _elementLevel == 0)
        {
            _delegate.endElement(uri, localName, qName);
            String result = (String)_delegate.getResult();
            _instance.setDescription(result);
            inDescription = false;
            _delegate = null;
        }
        else if (_delegate != null)
        {
            _delegate.endElement(uri, localName, qName);
        }
    }
            
    /**
     * Set by the first start event and cleared when the DPipelineDesc element closes.
     */
    private boolean _inRoot = false;
    private boolean inDisplayName = false;
    private boolean inGroup = false;
    private boolean inDescription = false;
}
