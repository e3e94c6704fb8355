/*
 * Builds a DPipelet from a stream of SAX events, reading the layout that DPipeletXMLCodec writes.
 * The first element opened becomes the root: either it marks the whole value null through
 * dbo.null, or it creates the instance and supplies the id attribute. Each scalar member element
 * is handed to a child codec held in _delegate, and so is each DDescription or DPipeletProperty
 * inside its container. That codec then receives every start, characters and end event until its
 * own element closes. _elementLevel counts the elements open inside that delegate; when it drops
 * back to zero, the delegate's result is stored on the instance and the delegate is released.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.rapi.common.DDescription;
import com.dralelor.beehive.core.rapi.common.DDescriptionSAXCodec;
import com.dralelor.beehive.foundation.xmlutil.BooleanSAXCodec;
import com.dralelor.beehive.foundation.xmlutil.SAXCodec;
import com.dralelor.beehive.foundation.xmlutil.StringSAXCodec;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * DPipeletSAXCodec provides methods for deserializing {@link DPipelet}
 * objects from SAX events.
 */
public class DPipeletSAXCodec extends SAXCodec {

    /**
     * Stays null until the root element starts, and also stays null when the root carries
     * dbo.null="1", so getResult then returns null.
     */
    private DPipelet _instance = null;
    /**
     * Child codec decoding the member element that is currently open; while it is non-null it owns
     * all start, characters and end events.
     */
    private SAXCodec _delegate = null;
    private boolean _isNull = false;
    /**
     * Number of elements open inside the delegate, counting the member element itself; for
     * <pipeletName>abc</pipeletName> it is 1 after the start tag and 0 after the end tag, which is
     * when the value is collected.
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

        // Forwarding comes first so that elements nested inside a member reach the delegate, even
        // ones named like this codec's members, instead of the branches below.
        if (_delegate != null) {
            _delegate.startElement(uri, localName, qName, attributes);
            ++_elementLevel;
            return;
        }

        if (_isNull) {
            return;
        }

        // The first element seen is taken as the root whatever its name; every later element is
        // treated as a member or container.
        if (!_inRoot) {
            _inRoot = true;
            // A root written as <DPipelet dbo.null="1"/> yields no instance, and _isNull makes
            // every later event be ignored.
            String nil = attributes.getValue("dbo.null");
            if ("1".equals(nil)) {
                _isNull = true;
                return;
            }
            _instance = new DPipelet();
            // The id is read from an attribute of the root, matching DPipeletXMLCodec, which
            // writes id with printAsAttribute.
            String id = attributes.getValue("id");
            _instance.setId(id);
        } else if ("pipeletName".equals(localName)) {
            inPipeletName = true;
            // The new codec is given this start event too, so it sees its own element, and
            // _elementLevel becomes 1.
            _delegate = new StringSAXCodec();
            _delegate.startElement(uri, localName, qName, attributes);
            ++_elementLevel;
        } else if ("pipeletClass".equals(localName)) {
            inPipeletClass = true;
            _delegate = new StringSAXCodec();
            _delegate.startElement(uri, localName, qName, attributes);
            ++_elementLevel;
        } else if ("errorConnector".equals(localName)) {
            inErrorConnector = true;
            _delegate = new BooleanSAXCodec();
            _delegate.startElement(uri, localName, qName, attributes);
            ++_elementLevel;
        } else if ("transactionMode".equals(localName)) {
            inTransactionMode = true;
            _delegate = new StringSAXCodec();
            _delegate.startElement(uri, localName, qName, attributes);
            ++_elementLevel;
        } else if ("descriptions".equals(localName)) {
            inDescriptions = true;
        } else if (inDescriptions && "DDescription".equals(localName)) {
            // A non-empty dbo.type names the class whose SAXCodec decodes this entry; when it is
            // missing or empty the default codec is used.
            String type = attributes.getValue("dbo.type");
            if (type != null && type.length() > 0) {
                _delegate = createCodec(type);
            } else {
                _delegate = new DDescriptionSAXCodec();
            }
            _delegate.startElement(uri, localName, qName, attributes);
            ++_elementLevel;
        } else if ("properties".equals(localName)) {
            inProperties = true;
        } else if (inProperties && "DPipeletProperty".equals(localName)) {
            String type = attributes.getValue("dbo.type");
            if (type != null && type.length() > 0) {
                _delegate = createCodec(type);
            } else {
                _delegate = new DPipeletPropertySAXCodec();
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

        // Text only matters inside a member, so text that arrives while no delegate is open, such
        // as text directly under the root, is dropped.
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

        // Decrementing before the name checks makes _elementLevel reach 0 exactly on the end of
        // the element that opened the delegate; a nested element of the same name ends at a level
        // above 0 and is forwarded instead.
        if (_delegate != null) {
            --_elementLevel;
        }

        if ("DPipelet".equals(localName)) {
            _inRoot = false;
        } else if (inPipeletName && "pipeletName".equals(localName)
                && _elementLevel == 0) {
            // The delegate must see its closing event before getResult is read.
            _delegate.endElement(uri, localName, qName);
            String result = (String) _delegate.getResult();
            _instance.setPipeletName(result);
            inPipeletName = false;
            // Clearing the delegate hands events back to this codec for the next member.
            _delegate = null;
        } else if (inPipeletClass && "pipeletClass".equals(localName)
                && _elementLevel == 0) {
            _delegate.endElement(uri, localName, qName);
            String result = (String) _delegate.getResult();
            _instance.setPipeletClass(result);
            inPipeletClass = false;
            _delegate = null;
        } else if (inErrorConnector && "errorConnector".equals(localName)
                && _elementLevel == 0) {
            _delegate.endElement(uri, localName, qName);
            Boolean result = (Boolean) _delegate.getResult();
            _instance.setErrorConnector(result);
            inErrorConnector = false;
            _delegate = null;
        } else if (inTransactionMode && "transactionMode".equals(localName)
                && _elementLevel == 0) {
            _delegate.endElement(uri, localName, qName);
            String result = (String) _delegate.getResult();
            _instance.setTransactionMode(result);
            inTransactionMode = false;
            _delegate = null;
        } else if ("descriptions".equals(localName) && _elementLevel == 0) {
            inDescriptions = false;
        } else if (inDescriptions && "DDescription".equals(localName)
                && _elementLevel == 0) {
            _delegate.endElement(uri, localName, qName);
            DDescription result = (DDescription) _delegate.getResult();
            _instance.addToDescriptions(result);
            // inDescriptions stays set, so further DDescription siblings are decoded in turn and
            // added in document order.
            _delegate = null;
        } else if ("properties".equals(localName) && _elementLevel == 0) {
            inProperties = false;
        } else if (inProperties && "DPipeletProperty".equals(localName)
                && _elementLevel == 0) {
            _delegate.endElement(uri, localName, qName);
            DPipeletProperty result = (DPipeletProperty) _delegate.getResult();
            _instance.addToProperties(result);
            _delegate = null;
        } else if (_delegate != null) {
            _delegate.endElement(uri, localName, qName);
        }
    }


    /**
     * Resolves a dbo.type value to a codec by appending SAXCodec to the class name and
     * instantiating it; any lookup or construction failure surfaces as a SAXException.
     */
    private static SAXCodec createCodec(String type) throws SAXException {
        Class c;
        try {
            // The class is loaded through this class's own loader without running its static
            // initialisers.
            c = Class.forName(type + "SAXCodec", false,
                    DPipeletSAXCodec.class.getClassLoader());
        } catch (Exception cex) {
            throw new SAXException(cex);
        }
        // A loadable class that is not a SAXCodec is rejected before anything is instantiated.
        if (!SAXCodec.class.isAssignableFrom(c)) {
            throw new SAXException("Unsupported dbo.type: " + type);
        }
        try {
            // Requires an accessible no-argument constructor; any exception raised while
            // instantiating is wrapped in a SAXException.
            return (SAXCodec) c.newInstance();
        } catch (Exception cex) {
            throw new SAXException(cex);
        }
    }


    /**
     * _inRoot is set once the root has started, and each in* flag marks that the matching member
     * or container element is open.
     */
    private boolean _inRoot = false;
    private boolean inPipeletName = false;
    private boolean inPipeletClass = false;
    private boolean inErrorConnector = false;
    private boolean inTransactionMode = false;
    private boolean inDescriptions = false;
    private boolean inProperties = false;
}
