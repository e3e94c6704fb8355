/*
 * Builds a DNode from SAX events with the same delegate scheme as DNodeDisplaySAXCodec. The root
 * start tag creates the node and reads its id attribute. Each DDescription under descriptions is
 * parsed by its own nested codec and appended. A DNodeDisplay under display is parsed by a nested
 * codec, by default DNodeDisplaySAXCodec, which may itself delegate to a DPoint codec. _delegate
 * and _elementLevel route every event, so calls must follow one well-nested document in order.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.rapi.common.DDescription;
import com.dralelor.beehive.core.rapi.common.DDescriptionSAXCodec;
import com.dralelor.beehive.foundation.xmlutil.SAXCodec;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DNodeSAXCodec
extends SAXCodec
{

    public DNodeSAXCodec()
    {
        _instance = null;
        _delegate = null;
        _isNull = false;
        _elementLevel = 0;
        _inRoot = false;
        inDescriptions = false;
        inDisplay = false;
    }

    public Object getResult()
    {
        return _instance;
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes)
        throws SAXException
    {
        // Inside a delegated child, every start tag is forwarded and counted, so tags within a
        // description or display never reach the name checks below.
        if(_delegate != null)
        {
            _delegate.startElement(uri, localName, qName, attributes);
            _elementLevel++;
        } else
        {
            if(_isNull)
            {
                return;
            }
            if(!_inRoot)
            {
                _inRoot = true;
                String data = null;
                data = attributes.getValue("dbo.null");
                // A root with dbo.null="1" makes the codec ignore everything else and leaves the
                // result null.
                if("1".equals(data))
                {
                    _isNull = true;
                    return;
                }
                _instance = new DNode();
                data = null;
                // An absent id attribute yields null from the SAX attributes, and that null is
                // passed to setId as is.
                data = attributes.getValue("id");
                _instance.setId(data);
            } else
            if("descriptions".equals(localName))
            {
                // Several DDescription elements may follow; each one gets a fresh delegate when it
                // opens.
                inDescriptions = true;
            } else
            if(inDescriptions && "DDescription".equals(localName))
            {
                String type = null;
                type = attributes.getValue("dbo.type");
                // A non-empty dbo.type is loaded as that class name plus "SAXCodec", and failures
                // become SAXException. Without the attribute, DDescriptionSAXCodec is used.
                if(type != null && type.length() > 0)
                {
                    try
                    {
                        Class codecClass = null;
                        codecClass = Class.forName(type + "SAXCodec");
                        _delegate = (SAXCodec)codecClass.newInstance();
                    }
                    catch(Exception ex)
                    {
                        throw new SAXException(ex);
                    }
                } else
                {
                    _delegate = new DDescriptionSAXCodec();
                }
                _delegate.startElement(uri, localName, qName, attributes);
                _elementLevel++;
            } else
            if("display".equals(localName))
            {
                inDisplay = true;
            } else
            if(inDisplay && "DNodeDisplay".equals(localName))
            {
                // The display codec is chosen the same way, defaulting to DNodeDisplaySAXCodec.
                String type = null;
                type = attributes.getValue("dbo.type");
                if(type != null && type.length() > 0)
                {
                    try
                    {
                        Class codecClass = null;
                        codecClass = Class.forName(type + "SAXCodec");
                        _delegate = (SAXCodec)codecClass.newInstance();
                    }
                    catch(Exception ex)
                    {
                        throw new SAXException(ex);
                    }
                } else
                {
                    _delegate = new DNodeDisplaySAXCodec();
                }
                _delegate.startElement(uri, localName, qName, attributes);
                _elementLevel++;
            }
        }
    }

    public void characters(char ch[], int start, int length)
        throws SAXException
    {
        if(_isNull)
        {
            return;
        }
        if(_delegate != null)
        {
            _delegate.characters(ch, start, length);
        }
    }

    public void endElement(String uri, String localName, String qName)
        throws SAXException
    {
        if(_isNull)
        {
            return;
        }
        // Decrementing first means the closing tag of a delegated DDescription or DNodeDisplay is
        // seen at depth 0 and completes that child; closing tags deeper inside fall through to
        // forwarding.
        if(_delegate != null)
        {
            _elementLevel--;
        }
        if("DNode".equals(localName))
        {
            _inRoot = false;
        } else
        if("descriptions".equals(localName) && _elementLevel == 0)
        {
            inDescriptions = false;
        } else
        if(inDescriptions && "DDescription".equals(localName) && _elementLevel == 0)
        {
            _delegate.endElement(uri, localName, qName);
            DDescription description = null;
            description = (DDescription)_delegate.getResult();
            // Descriptions are handed to addToDescriptions in the order their closing tags arrive.
            _instance.addToDescriptions(description);
            _delegate = null;
        } else
        if("display".equals(localName) && _elementLevel == 0)
        {
            inDisplay = false;
        } else
        if(inDisplay && "DNodeDisplay".equals(localName) && _elementLevel == 0)
        {
            _delegate.endElement(uri, localName, qName);
            DNodeDisplay display = null;
            display = (DNodeDisplay)_delegate.getResult();
            _instance.setDisplay(display);
            // Dropping the delegate returns control to this codec for the rest of the node.
            _delegate = null;
        } else
        if(_delegate != null)
        {
            _delegate.endElement(uri, localName, qName);
        }
    }

    private DNode _instance;
    /**
     * Codec of the child being parsed; while set, all events go to it.
     */
    private SAXCodec _delegate;
    private boolean _isNull;
    /**
     * Depth inside the delegated child, 1 right after its opening tag and 0 at its closing tag.
     */
    private int _elementLevel;
    private boolean _inRoot;
    private boolean inDescriptions;
    private boolean inDisplay;
}
