/*
 * Rebuilds a DPipeletProperty from a stream of SAX events. The first element opens the root:
 * dbo.null="1" turns every later event into a no-op, otherwise a new instance takes the id
 * attribute. The five string fields each go through a fresh StringSAXCodec, while DDescription
 * elements under a descriptions wrapper and a DPropertyEditor under a propertyEditor wrapper go to
 * codecs chosen by their dbo.type. While a delegate is set, every start, character and end event
 * flows to it and _elementLevel tracks its depth, so a value is taken only when the delegate's own
 * element closes at depth 0.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.rapi.common.DDescription;
import com.dralelor.beehive.core.rapi.common.DDescriptionSAXCodec;
import com.dralelor.beehive.foundation.xmlutil.SAXCodec;
import com.dralelor.beehive.foundation.xmlutil.StringSAXCodec;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DPipeletPropertySAXCodec extends SAXCodec {
    private DPipeletProperty _instance = null;
    /**
     * At most one delegate is active at a time; it is cleared after its value is stored, so the
     * next child starts a new one.
     */
    private SAXCodec _delegate = null;
    private boolean _isNull = false;
    private int _elementLevel = 0;

    public Object getResult() {
        return _instance;
    }

    public void startElement(String uri, String localName, String qName,
        Attributes attributes)
        throws SAXException {
        // Forwarding comes first, so an element named key or group inside a description or editor
        // stays with that delegate instead of starting a new field.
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
            _instance = new DPipeletProperty();
            String id = attributes.getValue("id");
            _instance.setId(id);
        } else if ("key".equals(localName)) {
            inKey = true;
            _delegate = new StringSAXCodec();
            _delegate.startElement(uri, localName, qName, attributes);
            _elementLevel++;
        } else if ("input".equals(localName)) {
            inInput = true;
            _delegate = new StringSAXCodec();
            _delegate.startElement(uri, localName, qName, attributes);
            _elementLevel++;
        } else if ("output".equals(localName)) {
            inOutput = true;
            _delegate = new StringSAXCodec();
            _delegate.startElement(uri, localName, qName, attributes);
            _elementLevel++;
        } else if ("propertyClass".equals(localName)) {
            inPropertyClass = true;
            _delegate = new StringSAXCodec();
            _delegate.startElement(uri, localName, qName, attributes);
            _elementLevel++;
        } else if ("group".equals(localName)) {
            inGroup = true;
            _delegate = new StringSAXCodec();
            _delegate.startElement(uri, localName, qName, attributes);
            _elementLevel++;
        } else if ("descriptions".equals(localName)) {
            // Wrapper elements only set a flag and create no delegate, so _elementLevel stays 0
            // and the wrapper's end tag is matched directly.
            inDescriptions = true;
        } else if (inDescriptions && "DDescription".equals(localName)) {
            // The codec class name is dbo.type plus "SAXCodec": dbo.type="a.b.Foo" loads
            // a.b.FooSAXCodec, which needs a public no-argument constructor; a missing or unusable
            // class surfaces as a SAXException wrapping the cause. An absent or empty dbo.type
            // falls back to DDescriptionSAXCodec.
            String type = attributes.getValue("dbo.type");
            if(type != null && type.length() > 0) {
                try {
                    Class c = Class.forName(type + "SAXCodec");
                    _delegate = (SAXCodec)c.newInstance();
                } catch(Exception cex) {
                    throw new SAXException(cex);
                }
            } else {
                _delegate = new DDescriptionSAXCodec();
            }
            _delegate.startElement(uri, localName, qName, attributes);
            _elementLevel++;
        } else if ("propertyEditor".equals(localName)) {
            inPropertyEditor = true;
        } else if (inPropertyEditor && "DPropertyEditor".equals(localName)) {
            // Same lookup as for descriptions, falling back to DPropertyEditorSAXCodec.
            String type = attributes.getValue("dbo.type");
            if(type != null && type.length() > 0) {
                try {
                    Class c = Class.forName(type + "SAXCodec");
                    _delegate = (SAXCodec)c.newInstance();
                } catch(Exception cex) {
                    throw new SAXException(cex);
                }
            } else {
                _delegate = new DPropertyEditorSAXCodec();
            }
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
    	// Dropping the level before the name tests lets a delegate's closing tag reach 0: <key>
    	// took it from 0 to 1, so </key> brings it back to 0 and the key branch fires, while an
    	// end tag nested deeper falls through to forwarding.
    	if (_delegate != null) {
            _elementLevel--;
        }
        if ("DPipeletProperty".equals(localName)) {
            _inRoot = false;
        } else if (inKey && "key".equals(localName) && _elementLevel == 0) {
            _delegate.endElement(uri, localName, qName);
            java.lang.String result = (java.lang.String)_delegate.getResult();
            _instance.setKey(result);
            inKey = false;
            _delegate = null;
        } else if (inInput && "input".equals(localName) && _elementLevel == 0) {
            _delegate.endElement(uri, localName, qName);
            java.lang.String result = (java.lang.String)_delegate.getResult();
            _instance.setInput(result);
            inInput = false;
            _delegate = null;
        } else if (inOutput && "output".equals(localName) && _elementLevel == 0) {
            _delegate.endElement(uri, localName, qName);
            java.lang.String result = (java.lang.String)_delegate.getResult();
            _instance.setOutput(result);
            inOutput = false;
            _delegate = null;
        } else if (inPropertyClass && "propertyClass".equals(localName) && _elementLevel == 0) {
            _delegate.endElement(uri, localName, qName);
            java.lang.String result = (java.lang.String)_delegate.getResult();
            _instance.setPropertyClass(result);
            inPropertyClass = false;
            _delegate = null;
        } else if (inGroup && "group".equals(localName) && _elementLevel == 0) {
            _delegate.endElement(uri, localName, qName);
            java.lang.String result = (java.lang.String)_delegate.getResult();
            _instance.setGroup(result);
            inGroup = false;
            _delegate = null;
        } else if ("descriptions".equals(localName) && _elementLevel == 0) {
            inDescriptions = false;
        } else if (inDescriptions && "DDescription".equals(localName) && _elementLevel == 0) {
            _delegate.endElement(uri, localName, qName);
            DDescription result = (DDescription)_delegate.getResult();
            _instance.addToDescriptions(result);
            _delegate = null;
        } else if ("propertyEditor".equals(localName) && _elementLevel == 0) {
            inPropertyEditor = false;
        } else if (inPropertyEditor && "DPropertyEditor".equals(localName) && _elementLevel == 0) {
            _delegate.endElement(uri, localName, qName);
            DPropertyEditor result = (DPropertyEditor)_delegate.getResult();
            // A second DPropertyEditor inside the wrapper would replace the first, since the field
            // is set rather than added to.
            _instance.setPropertyEditor(result);
            _delegate = null;
        } else {
            if (_delegate != null) {
                _delegate.endElement(uri, localName, qName);
            }
        }
    }

    private boolean _inRoot = false;
    private boolean inKey = false;
    private boolean inInput = false;
    private boolean inOutput = false;
    private boolean inPropertyClass = false;
    private boolean inGroup = false;
    private boolean inDescriptions = false;
    private boolean inPropertyEditor = false;
}
