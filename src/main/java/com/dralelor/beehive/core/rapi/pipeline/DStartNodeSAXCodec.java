/*
 * Rebuilds a DStartNode from a stream of SAX events, one element at a time, and hands it out
 * through getResult once the closing tag has passed. The first element seen is treated as the
 * root: its dbo.null flag decides whether anything is built, and its id attribute is copied onto a
 * new instance. Each recognised child element then gets its own SAXCodec delegate. Every later
 * start, text and end event goes to that delegate until its matching end tag brings the nesting
 * depth back to zero; the delegate's result is then stored on the instance and the delegate is
 * dropped. Wrapper elements such as descriptions, display and startParameters only toggle a flag
 * so that the items inside them are recognised.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.rapi.common.DDescription;
import com.dralelor.beehive.core.rapi.common.DDescriptionSAXCodec;
import com.dralelor.beehive.foundation.xmlutil.SAXCodec;
import com.dralelor.beehive.foundation.xmlutil.StringSAXCodec;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DStartNodeSAXCodec extends SAXCodec {

    /**
     * Returns null until the root start tag has been seen, and stays null when the root carried
     * dbo.null="1".
     */
    @Override
    public Object getResult() {
        return _instance;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // While a delegate is active every start tag belongs to it, so _elementLevel counts how
        // deep inside the delegated element the parser is; a child nested inside a DDescription,
        // for example, raises it from 1 to 2.
        if (_delegate != null) {
            _delegate.startElement(uri, localName, qName, attributes);
            ++_elementLevel;
        } else if (_isNull) {
            return;
        } else if (!_inRoot) {
            _inRoot = true;
            // Only the exact value "1" marks the node as null; any other value or a missing
            // attribute leads to a new DStartNode.
            String nil = attributes.getValue("dbo.null");
            if ("1".equals(nil)) {
                _isNull = true;
            } else {
                _instance = new DStartNode();
                String id = attributes.getValue("id");
                _instance.setId(id);

            }
        } else if ("name".equals(localName)) {
            inName = true;
            // Simple string fields get a fresh StringSAXCodec that also sees this start tag, so it
            // collects the text up to the matching end tag; the level goes to 1 here and returns
            // to 0 at that end tag.
            _delegate = new StringSAXCodec();
            _delegate.startElement(uri, localName, qName, attributes);
            ++_elementLevel;
        } else if ("sessionMode".equals(localName)) {
            inSessionMode = true;
            _delegate = new StringSAXCodec();
            _delegate.startElement(uri, localName, qName, attributes);
            ++_elementLevel;
        } else if ("callMode".equals(localName)) {
            inCallMode = true;
            _delegate = new StringSAXCodec();
            _delegate.startElement(uri, localName, qName, attributes);
            ++_elementLevel;
        } else if ("descriptions".equals(localName)) {
            // The wrapper itself carries no data; the flag only lets the DDescription items inside
            // it be matched below.
            inDescriptions = true;
        } else if (inDescriptions && "DDescription".equals(localName)) {
            // The codec class is found by appending "SAXCodec" to dbo.type; a dbo.type of
            // com.dralelor.beehive.core.rapi.common.DDescription would load DDescriptionSAXCodec
            // and create it through its no-argument constructor.
            String type = attributes.getValue("dbo.type");
            if (type != null && type.length() > 0) {
                try {
                    Class c = Class.forName(type + "SAXCodec");
                    _delegate = (SAXCodec) c.newInstance();
                } catch (Exception cex) {
                    throw new SAXException(cex);
                }
            } else {
                // Without a dbo.type, the codec of the declared item type is used.
                _delegate = new DDescriptionSAXCodec();
            }
            _delegate.startElement(uri, localName, qName, attributes);
            ++_elementLevel;
        } else if ("display".equals(localName)) {
            inDisplay = true;
        } else if (inDisplay && "DNodeDisplay".equals(localName)) {
            // Same lookup as for descriptions, with DNodeDisplaySAXCodec as the default when
            // dbo.type is absent or empty.
            String type = attributes.getValue("dbo.type");
            if (type != null && type.length() > 0) {
                try {
                    Class c = Class.forName(type + "SAXCodec");
                    _delegate = (SAXCodec) c.newInstance();
                } catch (Exception cex) {
                    throw new SAXException(cex);
                }
            } else {
                _delegate = new DNodeDisplaySAXCodec();
            }
            _delegate.startElement(uri, localName, qName, attributes);
            ++_elementLevel;
        } else if ("startParameters".equals(localName)) {
            inStartParameters = true;
        } else if (inStartParameters && "DStartParameter".equals(localName)) {
            // Same lookup again, defaulting to DStartParameterSAXCodec; each matched item becomes
            // one entry appended at its end tag.
            String type = attributes.getValue("dbo.type");
            if (type != null && type.length() > 0) {
                try {
                    Class c = Class.forName(type + "SAXCodec");
                    _delegate = (SAXCodec) c.newInstance();
                } catch (Exception cex) {
                    throw new SAXException(cex);
                }
            } else {
                _delegate = new DStartParameterSAXCodec();
            }
            _delegate.startElement(uri, localName, qName, attributes);
            ++_elementLevel;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // After a null root all text is ignored; outside a delegate, text between the structural
        // tags is dropped.
        if (_isNull) {
            return;
        }
        if (_delegate != null) {
            _delegate.characters(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // After a null root every end tag is ignored, so getResult keeps returning null.
        if (_isNull) {
            return;
        }
        if (_delegate != null) {
            // The depth is lowered before the branches below so that the delegated element's own
            // end tag sees _elementLevel at 0; end tags of deeper children leave it above 0 and
            // fall through to the last branch.
            --_elementLevel;
        }
        // This test comes first and needs no depth check.
        if ("DStartNode".equals(localName)) {
            _inRoot = false;
        } else if (inName && "name".equals(localName) && _elementLevel == 0) {
            // The delegate gets its own closing tag before its result is read, then is cleared so
            // the next sibling element is handled by this codec again.
            _delegate.endElement(uri, localName, qName);
            String result = (String) _delegate.getResult();
            _instance.setName(result);
            inName = false;
            _delegate = null;
        } else if (inSessionMode && "sessionMode".equals(localName) && _elementLevel == 0) {
            _delegate.endElement(uri, localName, qName);
            String result = (String) _delegate.getResult();
            _instance.setSessionMode(result);
            inSessionMode = false;
            _delegate = null;
        } else if (inCallMode && "callMode".equals(localName) && _elementLevel == 0) {
            _delegate.endElement(uri, localName, qName);
            String result = (String) _delegate.getResult();
            _instance.setCallMode(result);
            inCallMode = false;
            _delegate = null;
        } else if ("descriptions".equals(localName) && _elementLevel == 0) {
            inDescriptions = false;
        } else if (inDescriptions && "DDescription".equals(localName) && _elementLevel == 0) {
            _delegate.endElement(uri, localName, qName);
            DDescription result = (DDescription) _delegate.getResult();
            // Each completed item is appended, so descriptions keep their document order.
            _instance.addToDescriptions(result);
            _delegate = null;
        } else if ("display".equals(localName) && _elementLevel == 0) {
            inDisplay = false;
        } else if (inDisplay && "DNodeDisplay".equals(localName) && _elementLevel == 0) {
            _delegate.endElement(uri, localName, qName);
            DNodeDisplay result = (DNodeDisplay) _delegate.getResult();
            // A second DNodeDisplay inside display would replace the one set earlier.
            _instance.setDisplay(result);
            _delegate = null;
        } else if ("startParameters".equals(localName) && _elementLevel == 0) {
            inStartParameters = false;
        } else if (inStartParameters && "DStartParameter".equals(localName) && _elementLevel == 0) {
            _delegate.endElement(uri, localName, qName);
            DStartParameter result = (DStartParameter) _delegate.getResult();
            _instance.addToStartParameters(result);
            _delegate = null;
        } else if (_delegate != null) {
            _delegate.endElement(uri, localName, qName);
        }
    }

    //
    // Private Data
    //

    private DStartNode _instance = null;
    /**
     * Non-null only between a recognised child's start tag and its matching end tag; while set, it
     * receives all events.
     */
    private SAXCodec _delegate = null;
    private boolean _isNull = false;
    /**
     * Number of open elements inside the current delegate, counting the delegated element itself;
     * 0 when no delegate is active.
     */
    private int _elementLevel = 0;
    /**
     * Set by the first start tag, which is taken as the root.
     */
    private boolean _inRoot = false;
    private boolean inName = false;
    private boolean inSessionMode = false;
    private boolean inCallMode = false;
    private boolean inDescriptions = false;
    private boolean inDisplay = false;
    private boolean inStartParameters = false;

}
