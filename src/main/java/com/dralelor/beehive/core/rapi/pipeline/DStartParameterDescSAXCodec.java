/*
 * Rebuilds a DStartParameterDesc from SAX events: the first element is taken as the root, its id
 * and localeId attributes go onto a new instance unless dbo.null is "1", and a nested description
 * element is read through a StringSAXCodec delegate. Events arriving while the delegate is active
 * are forwarded to it, and _elementLevel tracks how deep they are so that only the closing
 * description tag at depth 0 stores the text and clears the delegate.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.foundation.xmlutil.SAXCodec;
import com.dralelor.beehive.foundation.xmlutil.StringSAXCodec;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DStartParameterDescSAXCodec extends SAXCodec {

    @Override
    public Object getResult() {
        return _instance;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Once a delegate exists, every start tag inside description goes to it and raises the
        // depth.
        if (_delegate != null) {
            _delegate.startElement(uri, localName, qName, attributes);
            ++_elementLevel;
        } else if (_isNull) {
            return;
        } else if (!_inRoot) {
            _inRoot = true;
            String nil = attributes.getValue("dbo.null");
            // With dbo.null="1" no instance is created and getResult returns null.
            if ("1".equals(nil)) {
                _isNull = true;
            } else {
                _instance = new DStartParameterDesc();
                String id = attributes.getValue("id");
                _instance.setId(id);
                String localeId = attributes.getValue("localeId");
                _instance.setLocaleId(localeId);

            }
        } else if ("description".equals(localName)) {
            inDescription = true;
            // The StringSAXCodec sees the description start tag too, then collects the text until
            // the matching end tag.
            _delegate = new StringSAXCodec();
            _delegate.startElement(uri, localName, qName, attributes);
            ++_elementLevel;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (_isNull) {
            return;
        }
        if (_delegate != null) {
            _delegate.characters(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (_isNull) {
            return;
        }
        if (_delegate != null) {
            // Lowering the depth first makes the description end tag arrive at 0: <description>
            // sets 1 and </description> brings it back to 0.
            --_elementLevel;
        }
        if ("DStartParameterDesc".equals(localName)) {
            _inRoot = false;
        } else if (inDescription && "description".equals(localName) && _elementLevel == 0) {
            _delegate.endElement(uri, localName, qName);
            String result = (String) _delegate.getResult();
            _instance.setDescription(result);
            inDescription = false;
            _delegate = null;
        } else if (_delegate != null) {
            _delegate.endElement(uri, localName, qName);
        }
    }

    //
    // Private Data
    //

    private DStartParameterDesc _instance = null;
    private SAXCodec _delegate = null;
    private boolean _isNull = false;
    private int _elementLevel = 0;
    private boolean _inRoot = false;
    private boolean inDescription = false;

}
