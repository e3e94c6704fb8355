/*
 * Rebuilds a DTemplateIdentifier from SAX events: the first start element creates the instance
 * unless it is marked dbo.null="1", and each child's events are forwarded to a delegate codec
 * until its own closing tag. name goes to a StringSAXCodec, path to an ArraySAXCodec whose result
 * is read as a String array, and a DTemplateSetIdentifier inside templateSetIdentifier to a codec
 * chosen from dbo.type.
 */
package com.dralelor.beehive.core.rapi.template;

import com.dralelor.beehive.foundation.xmlutil.ArraySAXCodec;
import com.dralelor.beehive.foundation.xmlutil.SAXCodec;
import com.dralelor.beehive.foundation.xmlutil.StringSAXCodec;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DTemplateIdentifierSAXCodec extends SAXCodec
{
    private DTemplateIdentifier _instance = null;
    private SAXCodec _delegate = null;
    private boolean _isNull = false;
    /**
     * Open elements inside the current delegate, including its start tag; the delegate finishes
     * when a close brings this back to 0.
     */
    private int _elementLevel = 0;

    public Object getResult()
    {
        return _instance;
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        // Forwarding comes first, so tags nested inside a child such as path never match the
        // branches below.
        if (_delegate != null)
        {
            _delegate.startElement( uri, localName, qName, attributes);
            _elementLevel++;
            return;
        }

        if (_isNull)
        {
          return;
        }

        if (!_inRoot)
        {
            _inRoot = true;
            String nil = attributes.getValue("dbo.null");
            if ("1".equals(nil))
            {
                // element is null
                _isNull = true;
                
                return;
            }
            _instance = new DTemplateIdentifier();
        }
        else if ("name".equals(localName))
        {
            inName = true;
            _delegate = new StringSAXCodec();
            _delegate.startElement( uri, localName, qName, attributes);
            _elementLevel++;
        }
        else if ("path".equals(localName))
        {
            inPath = true;
            // The ArraySAXCodec result is cast to String[] when </path> closes it.
            _delegate = new ArraySAXCodec();
            _delegate.startElement( uri, localName, qName, attributes);
            _elementLevel++;
        }
        else if ("templateSetIdentifier".equals(localName)) {
            inTemplateSetIdentifier = true;
        }
        else if (inTemplateSetIdentifier && "DTemplateSetIdentifier".equals(localName))
        {
            String type = attributes.getValue("dbo.type");
            if (type !=null && type.length() > 0)
            {
                try {
                    // Loads the codec named by dbo.type plus SAXCodec; a load or instantiation
                    // failure is rethrown as SAXException.
                    Class c = Class.forName(type+"SAXCodec");
                    _delegate = (SAXCodec)c.newInstance();
                } catch (Exception cex) {
                    throw new SAXException(cex);
                }
            }
            else
            {
                // Without dbo.type the default DTemplateSetIdentifier codec is used.
                _delegate = new com.dralelor.beehive.core.rapi.template.DTemplateSetIdentifierSAXCodec();
            }
            _delegate.startElement( uri, localName, qName, attributes);
            _elementLevel++;
        }
        
    }
    
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        if (_isNull)
        {
          return;
        }
        if (_delegate != null)
        {
            _delegate.characters( ch, start, length);
        }
    }

    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        // After a null root every event is ignored and getResult stays null.
        if (_isNull)
        {
            // element is null
            return;
        }
        if (_delegate != null)
        {
            _elementLevel--;
        }
        // Any DTemplateIdentifier close, with or without an active delegate, resets _inRoot.
        if ("DTemplateIdentifier".equals(localName))
        {
            _inRoot = false;
        }
        else if (inName && "name".equals(localName) && _elementLevel == 0) 
        {
            _delegate.endElement( uri, localName, qName);

            java.lang.String result = (java.lang.String)_delegate.getResult();
            _instance.setName(result);
            inName = false;
             _delegate = null;
        }

        else if (inPath && "path".equals(localName) && _elementLevel == 0) 
        {
            // The delegate receives </path> before its array is read and set on the instance.
            _delegate.endElement( uri, localName, qName);

            java.lang.String[] result = (java.lang.String[])_delegate.getResult();
            _instance.setPath(result);
            inPath = false;
             _delegate = null;
        }

        else if ("templateSetIdentifier".equals(localName) && _elementLevel == 0)
        {
            inTemplateSetIdentifier = false;
        }
        else if (inTemplateSetIdentifier && "DTemplateSetIdentifier".equals(localName) && _elementLevel == 0) 
        {
            _delegate.endElement( uri, localName, qName);

            com.dralelor.beehive.core.rapi.template.DTemplateSetIdentifier result = (com.dralelor.beehive.core.rapi.template.DTemplateSetIdentifier)_delegate.getResult();
            // The wrapper flag stays set until </templateSetIdentifier>, which the branch above
            // handles at level 0.
            _instance.setTemplateSetIdentifier(result);
             _delegate = null;
        }

        else if (_delegate != null)
        {
            // Any other close inside a child is passed on to its delegate.
            _delegate.endElement(uri, localName, qName);
        }
    }

    private boolean _inRoot = false;

    private boolean inName = false;
    private boolean inPath = false;
    private boolean inTemplateSetIdentifier = false;
}
