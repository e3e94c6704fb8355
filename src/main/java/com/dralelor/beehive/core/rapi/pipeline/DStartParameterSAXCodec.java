/*
 * Rebuilds a DStartParameter from SAX events: the first element is the root, whose id attribute
 * goes onto a new instance unless dbo.null is "1". A key child is read through a StringSAXCodec,
 * and each DDescription inside a descriptions wrapper is read through a codec picked from its
 * dbo.type attribute, with DDescriptionSAXCodec as the default. While a delegate is set it
 * receives all start, text and end events, and _elementLevel counts open elements inside it so the
 * result is collected only at the delegated element's own end tag. getResult returns the instance,
 * or null before the root or for a null root.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.rapi.common.DDescription;
import com.dralelor.beehive.core.rapi.common.DDescriptionSAXCodec;
import com.dralelor.beehive.foundation.xmlutil.SAXCodec;
import com.dralelor.beehive.foundation.xmlutil.StringSAXCodec;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DStartParameterSAXCodec extends SAXCodec {

    @Override
    public Object getResult() {
        return _instance;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Start tags inside key or a DDescription belong to the delegate; a child inside
        // DDescription takes the level from 1 to 2.
        if (_delegate != null) {
            _delegate.startElement(uri, localName, qName, attributes);
            ++_elementLevel;
        } else if (_isNull) {
            return;
        } else if (!_inRoot) {
            // The first element is the root regardless of its name.
            _inRoot = true;
            String nil = attributes.getValue("dbo.null");
            if ("1".equals(nil)) {
                _isNull = true;
            } else {
                _instance = new DStartParameter();
                String id = attributes.getValue("id");
                _instance.setId(id);

            }
        } else if ("key".equals(localName)) {
            inKey = true;
            _delegate = new StringSAXCodec();
            _delegate.startElement(uri, localName, qName, attributes);
            ++_elementLevel;
        } else if ("descriptions".equals(localName)) {
            // Only a flag; it lets the DDescription test below match, and stays set until
            // </descriptions>.
            inDescriptions = true;
        } else if (inDescriptions && "DDescription".equals(localName)) {
            String type = attributes.getValue("dbo.type");
            if (type != null && type.length() > 0) {
                try {
                    // The codec class name is dbo.type plus "SAXCodec", created through its
                    // no-argument constructor; any failure, including a class that is not a
                    // SAXCodec, ends parsing as a SAXException.
                    Class c = Class.forName(type + "SAXCodec");
                    _delegate = (SAXCodec) c.newInstance();
                } catch (Exception cex) {
                    throw new SAXException(cex);
                }
            } else {
                _delegate = new DDescriptionSAXCodec();
            }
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
            // Decrementing first means the delegated element's own end tag sees a level of 0.
            --_elementLevel;
        }
        // Checked before any depth test, so it clears _inRoot whenever an element with this name
        // closes.
        if ("DStartParameter".equals(localName)) {
            _inRoot = false;
        } else if (inKey && "key".equals(localName) && _elementLevel == 0) {
            _delegate.endElement(uri, localName, qName);
            String result = (String) _delegate.getResult();
            _instance.setKey(result);
            inKey = false;
            _delegate = null;
        } else if ("descriptions".equals(localName) && _elementLevel == 0) {
            inDescriptions = false;
        } else if (inDescriptions && "DDescription".equals(localName) && _elementLevel == 0) {
            // The delegate gets its closing tag before the result is read, and each description is
            // appended in document order.
            _delegate.endElement(uri, localName, qName);
            DDescription result = (DDescription) _delegate.getResult();
            _instance.addToDescriptions(result);
            _delegate = null;
        } else if (_delegate != null) {
            // End tags of deeper nested elements go to the delegate without collecting a result.
            _delegate.endElement(uri, localName, qName);
        }
    }

    //
    // Private Data
    //

    private DStartParameter _instance = null;
    private SAXCodec _delegate = null;
    private boolean _isNull = false;
    private int _elementLevel = 0;
    private boolean _inRoot = false;
    private boolean inKey = false;
    /**
     * Set between <descriptions> and </descriptions>; DDescription elements outside that wrapper
     * are ignored.
     */
    private boolean inDescriptions = false;

}
