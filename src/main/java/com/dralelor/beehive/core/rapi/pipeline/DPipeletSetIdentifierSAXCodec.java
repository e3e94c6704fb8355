package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.foundation.xmlutil.SAXCodec;
import com.dralelor.beehive.foundation.xmlutil.StringSAXCodec;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * DPipeletSetIdentifierSAXCodec provides methods for deserializing {@link DPipeletSetIdentifier}
 * objects from SAX events.
 */
public class DPipeletSetIdentifierSAXCodec extends SAXCodec {

    /**
     * This stays null when the root is marked dbo.null="1", so getResult then returns null.
     */
    private DPipeletSetIdentifier _instance = null;
    private SAXCodec _delegate = null;
    private boolean _isNull = false;
    /**
     * Depth of elements open since the delegate was set; the child's value is taken only when this
     * is back at zero.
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

        // Nested tags go to the active child codec before any of the root or member tests below
        // run.
        if (_delegate != null) {
            _delegate.startElement(uri, localName, qName, attributes);
            ++_elementLevel;
            return;
        }

        if (_isNull) {
            return;
        }

        // Whatever tag arrives first is treated as the root, and its dbo.null marker is checked
        // there.
        if (!_inRoot) {
            _inRoot = true;
            String nil = attributes.getValue("dbo.null");
            if ("1".equals(nil)) {
                _isNull = true;
                return;
            }
            _instance = new DPipeletSetIdentifier();
        } else if ("id".equals(localName)) {
            inId = true;
            _delegate = new StringSAXCodec();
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

        // The count is lowered first, so an "id" end tag counts as the member's end only at the
        // outermost level.
        if (_delegate != null) {
            --_elementLevel;
        }

        // The end of the root only clears the flag; the built instance stays available through
        // getResult.
        if ("DPipeletSetIdentifier".equals(localName)) {
            _inRoot = false;
        } else if (inId && "id".equals(localName) && _elementLevel == 0) {
            _delegate.endElement(uri, localName, qName);
            String result = (String) _delegate.getResult();
            _instance.setId(result);
            inId = false;
            _delegate = null;
        } else if (_delegate != null) {
            _delegate.endElement(uri, localName, qName);
        }
    }


    private boolean _inRoot = false;
    private boolean inId = false;
}
