/*
 * Rebuilds a DTemplateDirectory from SAX events. The first start event is the root and creates the
 * instance unless dbo.null is "1". Child content goes to a delegate codec (a StringSAXCodec for
 * name, one codec per nested directory or template info), which gets every start, character and
 * end event until its own closing tag. _elementLevel counts open elements inside the delegate, so
 * the matching close at level 0 moves the delegate's result into the instance and drops the
 * delegate.
 */
package com.dralelor.beehive.core.rapi.template;

import com.dralelor.beehive.foundation.xmlutil.SAXCodec;
import com.dralelor.beehive.foundation.xmlutil.StringSAXCodec;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DTemplateDirectorySAXCodec extends SAXCodec
{
    private DTemplateDirectory _instance = null;
    private SAXCodec _delegate = null;
    private boolean _isNull = false;
    /**
     * Depth of open elements handed to the current delegate, counting the delegate's own start
     * tag; e.g. <name>x</name> goes to 1, then back to 0 on </name>, which finishes the delegate.
     */
    private int _elementLevel = 0;

    public Object getResult()
    {
        return _instance;
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        // While a delegate is active it takes every start tag, including nested ones that the
        // checks below would otherwise match.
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

        // Only the very first start element reaches here; a dbo.null value of "1" leaves _instance
        // null and makes every later event a no-op.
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
            _instance = new DTemplateDirectory();
        }
        else if ("name".equals(localName))
        {
            inName = true;
            _delegate = new StringSAXCodec();
            _delegate.startElement( uri, localName, qName, attributes);
            _elementLevel++;
        }
        else if ("subdirectories".equals(localName)) {
            // The wrapper itself only sets a flag; its DTemplateDirectory children are what get
            // decoded.
            inSubdirectories = true;
        }
        else if (inSubdirectories && "DTemplateDirectory".equals(localName))
        {
            String type = attributes.getValue("dbo.type");
            if (type !=null && type.length() > 0)
            {
                try {
                    // The codec class name is the dbo.type value with "SAXCodec" appended. For
                    // example, a type of
                    // com.dralelor.beehive.core.rapi.template.DTemplateDirectory loads
                    // DTemplateDirectorySAXCodec, so subclasses decode with their own codec.
                    Class c = Class.forName(type+"SAXCodec");
                    _delegate = (SAXCodec)c.newInstance();
                } catch (Exception cex) {
                    // Any failure to load or instantiate the codec, such as a class without a
                    // public no-argument constructor, aborts parsing as a SAXException.
                    throw new SAXException(cex);
                }
            }
            else
            {
                // Without dbo.type the entry is decoded as a plain DTemplateDirectory.
                _delegate = new com.dralelor.beehive.core.rapi.template.DTemplateDirectorySAXCodec();
            }
            _delegate.startElement( uri, localName, qName, attributes);
            _elementLevel++;
        }
        else if ("templateInfos".equals(localName))
        {
            inTemplateInfos = true;
        }
        else if (inTemplateInfos && "DTemplateInfo".equals(localName))
        {
            String type = attributes.getValue("dbo.type");
            if (type !=null && type.length() > 0)
            {
                try {
                    Class c = Class.forName(type+"SAXCodec");
                    _delegate = (SAXCodec)c.newInstance();
                } catch (Exception cex) {
                    throw new SAXException(cex);
                }
            }
            else
            {
                _delegate = new com.dralelor.beehive.core.rapi.template.DTemplateInfoSAXCodec();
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
        if (_isNull)
        {
            // element is null
            return;
        }
        // Decrementing before the matching below means the delegate's own closing tag is seen at
        // level 0.
        if (_delegate != null)
        {
            _elementLevel--;
        }
        // The root close is matched only while no delegate is active, so a nested
        // DTemplateDirectory is handled by the delegate branches below. It resets _inRoot so a
        // following root element could start again.
        if (_delegate == null && "DTemplateDirectory".equals(localName))
        {
            _inRoot = false;
        }
        else if (inName && "name".equals(localName) && _elementLevel == 0) 
        {
            // The delegate gets its own end tag before its result is read and the delegate is
            // cleared.
            _delegate.endElement( uri, localName, qName);

            java.lang.String result = (java.lang.String)_delegate.getResult();
            _instance.setName(result);
            inName = false;
             _delegate = null;
        }

        else if ("subdirectories".equals(localName) && _elementLevel == 0)
        {
            inSubdirectories = false;
        }
        else if (inSubdirectories && "DTemplateDirectory".equals(localName) && _elementLevel == 0) 
        {
            _delegate.endElement( uri, localName, qName);

            com.dralelor.beehive.core.rapi.template.DTemplateDirectory result = (com.dralelor.beehive.core.rapi.template.DTemplateDirectory)_delegate.getResult();
            // Children are appended in document order, so the order written by the encoder is
            // kept.
            _instance.addToSubdirectories(result);
             _delegate = null;
        }

        else if ("templateInfos".equals(localName) && _elementLevel == 0)
        {
            inTemplateInfos = false;
        }
        else if (inTemplateInfos && "DTemplateInfo".equals(localName) && _elementLevel == 0) 
        {
            _delegate.endElement( uri, localName, qName);

            com.dralelor.beehive.core.rapi.template.DTemplateInfo result = (com.dralelor.beehive.core.rapi.template.DTemplateInfo)_delegate.getResult();
            _instance.addToTemplateInfos(result);
             _delegate = null;
        }

        else if (_delegate != null)
        {
            // Any other close inside a delegate, e.g. a nested directory's </name> at level 1, is
            // forwarded.
            _delegate.endElement(uri, localName, qName);
        }
    }

    private boolean _inRoot = false;

    private boolean inName = false;
    private boolean inSubdirectories = false;
    private boolean inTemplateInfos = false;
}
