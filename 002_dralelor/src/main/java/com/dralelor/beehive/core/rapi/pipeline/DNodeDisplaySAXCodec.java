/*
 * Builds a DNodeDisplay from SAX events. The first element seen is taken as the root, and each
 * child value is parsed by handing events to a nested SAXCodec until that child closes; its result
 * is then stored on the instance. Orientation text goes through a StringSAXCodec, and a DPoint
 * inside center or size goes to the codec named by its dbo.type attribute, or to DPointSAXCodec.
 * _delegate and _elementLevel decide where each event goes, so the three callbacks must receive
 * one well-nested event stream in order.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.rapi.common.DPoint;
import com.dralelor.beehive.core.rapi.common.DPointSAXCodec;
import com.dralelor.beehive.foundation.xmlutil.SAXCodec;
import com.dralelor.beehive.foundation.xmlutil.StringSAXCodec;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DNodeDisplaySAXCodec
extends SAXCodec
{

    public DNodeDisplaySAXCodec()
    {
        _instance = null;
        _delegate = null;
        _isNull = false;
        _elementLevel = 0;
        _inRoot = false;
        inOrientation = false;
        inCenter = false;
        inSize = false;
    }

    public Object getResult()
    {
        return _instance;
    }

    /**
     * While a delegate is active, the start event belongs to the child being parsed, so it is
     * forwarded and the depth rises; opening an inner element of a delegated DPoint takes
     * _elementLevel from 1 to 2.
     */
    public void startElement(String uri, String localName, String qName, Attributes attributes)
        throws SAXException
    {
        if(_delegate != null)
        {
            _delegate.startElement(uri, localName, qName, attributes);
            _elementLevel++;
        } else
        {
            // Once the root carried dbo.null="1", start events outside a delegate are ignored and
            // getResult keeps returning null.
            if(_isNull)
            {
                return;
            }
            if(!_inRoot)
            {
                _inRoot = true;
                String data = null;
                data = attributes.getValue("dbo.null");
                if("1".equals(data))
                {
                    _isNull = true;
                    return;
                }
                _instance = new DNodeDisplay();
            } else
            if("orientation".equals(localName))
            {
                inOrientation = true;
                // The new codec is given the orientation start tag itself, so the depth becomes 1
                // and the matching closing tag brings it back to 0.
                _delegate = new StringSAXCodec();
                _delegate.startElement(uri, localName, qName, attributes);
                _elementLevel++;
            } else
            if("center".equals(localName))
            {
                inCenter = true;
            } else
            if(inCenter && "DPoint".equals(localName))
            {
                String type = null;
                type = attributes.getValue("dbo.type");
                // A non-empty dbo.type names a class loaded as that name plus "SAXCodec" and cast
                // to SAXCodec. A missing class, failed instantiation or wrong type is rethrown as
                // SAXException. Without the attribute, DPointSAXCodec is used.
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
                    _delegate = new DPointSAXCodec();
                }
                _delegate.startElement(uri, localName, qName, attributes);
                _elementLevel++;
            } else
            if("size".equals(localName))
            {
                inSize = true;
            } else
            if(inSize && "DPoint".equals(localName))
            {
                // The codec is chosen as for center; the finished point goes to setSize.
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
                    _delegate = new DPointSAXCodec();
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
        // Text is kept only by an active delegate; text directly under the root, center or size is
        // dropped.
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
        // The depth drops before the checks below, so the closing tag of the element that opened
        // the delegate arrives at 0 and picks its branch, while deeper closing tags fall through
        // to plain forwarding. Example: <orientation>h</orientation> sets the depth to 1, forwards
        // "h", then returns to 0 and stores "h".
        if(_delegate != null)
        {
            _elementLevel--;
        }
        if("DNodeDisplay".equals(localName))
        {
            _inRoot = false;
        } else
        if(inOrientation && "orientation".equals(localName) && _elementLevel == 0)
        {
            // The delegate receives its own closing tag before its result is read. Clearing
            // _delegate afterwards sends later events back to this codec's own dispatch.
            _delegate.endElement(uri, localName, qName);
            String data = null;
            data = (String)_delegate.getResult();
            _instance.setOrientation(data);
            inOrientation = false;
            _delegate = null;
        } else
        if("center".equals(localName) && _elementLevel == 0)
        {
            // Clearing the flag when center closes keeps a later DPoint from being taken as the
            // center.
            inCenter = false;
        } else
        if(inCenter && "DPoint".equals(localName) && _elementLevel == 0)
        {
            _delegate.endElement(uri, localName, qName);
            DPoint center = null;
            center = (DPoint)_delegate.getResult();
            _instance.setCenter(center);
            _delegate = null;
        } else
        if("size".equals(localName) && _elementLevel == 0)
        {
            inSize = false;
        } else
        if(inSize && "DPoint".equals(localName) && _elementLevel == 0)
        {
            _delegate.endElement(uri, localName, qName);
            DPoint size = null;
            size = (DPoint)_delegate.getResult();
            _instance.setSize(size);
            _delegate = null;
        } else
        if(_delegate != null)
        {
            _delegate.endElement(uri, localName, qName);
        }
    }

    private DNodeDisplay _instance;
    /**
     * Codec for the child element being parsed, or null when events belong to this codec.
     */
    private SAXCodec _delegate;
    /**
     * Set by a root marked dbo.null="1"; after that, characters and endElement return at once.
     */
    private boolean _isNull;
    /**
     * Depth inside the delegated child: 1 after its opening tag, 0 again at its closing tag.
     */
    private int _elementLevel;
    private boolean _inRoot;
    private boolean inOrientation;
    private boolean inCenter;
    private boolean inSize;
}
