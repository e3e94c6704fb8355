/*
 * Rebuilds a DPipeletPropertyDesc from SAX events. The first element seen is taken as the root: a
 * dbo.null value of "1" makes every later event a no-op and leaves the result null; otherwise its
 * id and localeId attributes fill a new instance. A description child is handed to a
 * StringSAXCodec, which receives every nested event until its own end tag, and the string it
 * builds becomes the description.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.foundation.xmlutil.SAXCodec;
import com.dralelor.beehive.foundation.xmlutil.StringSAXCodec;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DPipeletPropertyDescSAXCodec extends SAXCodec {
    private DPipeletPropertyDesc _instance = null;
    private SAXCodec _delegate = null;
    private boolean _isNull = false;
    /**
     * Depth of open elements forwarded to the delegate; the delegate's own end tag is recognised
     * only when this is back to 0.
     */
    private int _elementLevel = 0;

    public Object getResult() {
        return _instance;
    }

    public void startElement(String uri, String localName, String qName,
        Attributes attributes)
        throws SAXException {
        // Checked before the root and description tests so that any element nested inside the
        // description, whatever its name, goes to the delegate and deepens the level.
        if (_delegate != null) {
            _delegate.startElement(uri, localName, qName, attributes);
            _elementLevel++;
            return;
        }
        if (_isNull) {
            return;
        }
        if (!_inRoot) {
            _inRoot = true;
            String nil = attributes.getValue("dbo.null");
            if ("1".equals(nil)) {
                _isNull = true;
                return;
            }
            _instance = new DPipeletPropertyDesc();
            String id = attributes.getValue("id");
            _instance.setId(id);
            String localeId = attributes.getValue("localeId");
            _instance.setLocaleId(localeId);
        } else if ("description".equals(localName)) {
            inDescription = true;
            _delegate = new StringSAXCodec();
            _delegate.startElement(uri, localName, qName, attributes);
            _elementLevel++;
        }
    }

    public void characters(char[] ch, int start, int length) throws SAXException {
        if (_isNull) {
            return;
        }
        if (_delegate != null) {
            _delegate.characters(ch, start, length);
        }
    }

    public void endElement(String uri, String localName, String qName)
        throws SAXException {
        if (_isNull) {
            return;
        }
    	// Decrementing before the name tests makes the count come out right: <description> took
    	// the level from 0 to 1, so its end tag brings it back to 0 and the branch below takes the
    	// result, while a nested element ends at level 1 and is only forwarded.
    	if (_delegate != null) {
            _elementLevel--;
        }
        if ("DPipeletPropertyDesc".equals(localName)) {
            _inRoot = false;
        } else if (inDescription && "description".equals(localName) &&
            _elementLevel == 0) {
            _delegate.endElement(uri, localName, qName);
            java.lang.String result = (java.lang.String)_delegate.getResult();
            _instance.setDescription(result);
            inDescription = false;
            _delegate = null;
        } else {
            if (_delegate != null) {
                _delegate.endElement(uri, localName, qName);
            }
        }
    }

    private boolean _inRoot = false;
    private boolean inDescription = false;
}
