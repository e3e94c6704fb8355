/*
 * Builds a DPipeletSetInfo from SAX events, reading a name element through a StringSAXCodec and a
 * DPipeletSetIdentifier nested in a pipeletSetIdentifier container through a child codec. It
 * follows the same scheme as DPipeletSAXCodec. The first element is the root, and a dbo.null value
 * of 1 silences all later events. While _delegate is set, every event goes to it, with
 * _elementLevel counting the open elements so that a member is finished only when its own element
 * closes.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.foundation.xmlutil.SAXCodec;
import com.dralelor.beehive.foundation.xmlutil.StringSAXCodec;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * DPipeletSetInfoSAXCodec provides methods for deserializing {@link DPipeletSetInfo}
 * objects from SAX events.
 */
public class DPipeletSetInfoSAXCodec extends SAXCodec {

    /**
     * Remains null for a dbo.null root, which getResult then reports as null.
     */
    private DPipeletSetInfo _instance = null;
    private SAXCodec _delegate = null;
    private boolean _isNull = false;
    /**
     * Elements open inside the delegate, counting the member element itself; the member is
     * complete when this returns to 0.
     */
    private int _elementLevel = 0;


    /**
     * Returns the object created by this SAXCodec.
     *
     * @return  Object
     */
    public Object getResult() { return _instance; }


    /**
     * Processes start element events.
     *
     * @param   uri  A String.
     * @param   localName  A String.
     * @param   qName  A String.
     * @param   attributes  An Attributes.
     * @exception  SAXException.
     */
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {

        if (_delegate != null) {
            _delegate.startElement(uri, localName, qName, attributes);
            ++_elementLevel;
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
            _instance = new DPipeletSetInfo();
        } else if ("name".equals(localName)) {
            inName = true;
            _delegate = new StringSAXCodec();
            _delegate.startElement(uri, localName, qName, attributes);
            ++_elementLevel;
        } else if ("pipeletSetIdentifier".equals(localName)) {
            // Only marks the container; the DPipeletSetIdentifier element inside it gets the
            // delegate.
            inPipeletSetIdentifier = true;
        } else if (inPipeletSetIdentifier && "DPipeletSetIdentifier".equals(localName)) {
            // DPipeletSetIdentifierXMLCodec writes
            // dbo.type="com.dralelor.beehive.core.rapi.pipeline.DPipeletSetIdentifier", so
            // createCodec loads DPipeletSetIdentifierSAXCodec from the same package; an element
            // without the attribute uses that codec directly.
            String type = attributes.getValue("dbo.type");
            if (type != null && type.length() > 0) {
                _delegate = createCodec(type);
            } else {
                _delegate = new DPipeletSetIdentifierSAXCodec();
            }
            _delegate.startElement(uri, localName, qName, attributes);
            ++_elementLevel;
        }
    }


    /**
     * Processes characters events.
     *
     * @param   ch  A char array.
     * @param   start  An int.
     * @param   length  An int.
     * @exception  SAXException.
     */
    public void characters(char[] ch, int start, int length) throws SAXException {

        // Once the root is marked null, text is ignored along with every other event.
        if (_isNull) {
            return;
        }

        if (_delegate != null) {
            _delegate.characters(ch, start, length);
        }
    }


    /**
     * Processes end element events.
     *
     * @param   uri  A String.
     * @param   localName  A String.
     * @param   qName  A String.
     * @exception  SAXException.
     */
    public void endElement(String uri, String localName, String qName) throws SAXException {

        if (_isNull) {
            return;
        }

        // Decrementing first lets the level hit 0 only at the end of the member element that
        // opened the delegate.
        if (_delegate != null) {
            --_elementLevel;
        }

        if ("DPipeletSetInfo".equals(localName)) {
            _inRoot = false;
        } else if (inName && "name".equals(localName)
                && _elementLevel == 0) {
            _delegate.endElement(uri, localName, qName);
            String result = (String) _delegate.getResult();
            _instance.setName(result);
            inName = false;
            _delegate = null;
        } else if ("pipeletSetIdentifier".equals(localName)
                && _elementLevel == 0) {
            inPipeletSetIdentifier = false;
        } else if (inPipeletSetIdentifier && "DPipeletSetIdentifier".equals(localName)
                && _elementLevel == 0) {
            // The delegate sees its own end tag before its result is taken, then is cleared so
            // that later siblings are handled here.
            _delegate.endElement(uri, localName, qName);
            DPipeletSetIdentifier result = (DPipeletSetIdentifier) _delegate.getResult();
            _instance.setPipeletSetIdentifier(result);
            _delegate = null;
        } else if (_delegate != null) {
            // End tags nested inside the identifier belong to the delegate.
            _delegate.endElement(uri, localName, qName);
        }
    }


    /**
     * Same lookup as in DPipeletSAXCodec: the dbo.type value plus SAXCodec must name a loadable
     * SAXCodec subclass with a usable no-argument constructor, or a SAXException is thrown.
     */
    private static SAXCodec createCodec(String type) throws SAXException {
        Class c;
        try {
            c = Class.forName(type + "SAXCodec", false,
                    DPipeletSetInfoSAXCodec.class.getClassLoader());
        } catch (Exception cex) {
            throw new SAXException(cex);
        }
        if (!SAXCodec.class.isAssignableFrom(c)) {
            throw new SAXException("Unsupported dbo.type: " + type);
        }
        try {
            return (SAXCodec) c.newInstance();
        } catch (Exception cex) {
            throw new SAXException(cex);
        }
    }


    /**
     * _inRoot turns true on the first element, while inName and inPipeletSetIdentifier mark the
     * open member and container.
     */
    private boolean _inRoot = false;
    private boolean inName = false;
    private boolean inPipeletSetIdentifier = false;
}
