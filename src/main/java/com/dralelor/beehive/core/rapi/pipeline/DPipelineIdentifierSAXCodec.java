/*
 * Builds a DPipelineIdentifier from SAX events. The pipelineName child is read by a
 * StringSAXCodec. The pipeline set identifier arrives as a DPipelineSetIdentifier element wrapped
 * in a pipelineSetIdentifier element, as the XML codec writes it, and is read by a codec picked
 * from that inner element's dbo.type attribute. Events go to whichever child codec is active, and
 * _elementLevel tracks depth so only the matching close finishes a field.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.foundation.xmlutil.SAXCodec;
import com.dralelor.beehive.foundation.xmlutil.StringSAXCodec;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DPipelineIdentifierSAXCodec extends SAXCodec
{
    private DPipelineIdentifier _instance = null;

    private SAXCodec _delegate = null;

    /**
     * Set when the root carries dbo.null="1"; from then on all events are ignored and getResult
     * returns null.
     */
    private boolean _isNull = false;

    /**
     * Open elements owned by the active delegate, counting the element that created it, so it is 1
     * right after a field starts.
     */
    private int _elementLevel = 0;

    public Object getResult() { return _instance; }

    public void startElement(String uri,
                             String localName,
                             String qName,
                             Attributes attributes) throws SAXException
    {
        if (_delegate != null)
        {
            _delegate.startElement(uri, localName, qName, attributes);
            _elementLevel++;
            return;
        }

        if (_isNull) return;

        if (!_inRoot)
        {
            _inRoot = true;
            String nil = attributes.getValue("dbo.null");
            if ("1".equals(nil))
            {
                _isNull = true;
                return;
            }

            _instance = new DPipelineIdentifier();
        }
        else if ("pipelineName".equals(localName))
        {
            inPipelineName = true;
            _delegate = new StringSAXCodec();
            _delegate.startElement(uri, localName, qName, attributes);
            _elementLevel++;
        }
        else if ("pipelineSetIdentifier".equals(localName))
        {
            // The wrapper only arms the flag; no codec is made until the inner typed element
            // starts.
            inPipelineSetIdentifier = true;
        }
        else if (inPipelineSetIdentifier && "DPipelineSetIdentifier".equals(localName))
        {
            // A dbo.type of T loads the class named TSAXCodec by reflection, which needs a
            // no-argument constructor; a missing class or failed construction is rethrown as a
            // SAXException.
            String type = attributes.getValue("dbo.type");
            if ((type != null) && (type.length() > 0))
            {
                try
                {
                    Class clazz = Class.forName(type + "SAXCodec");
                    _delegate = (SAXCodec)clazz.newInstance();
                }
                catch (Exception ex)
                {
                    throw new SAXException(ex);
                }
            }
            else
            {
                // Without a type attribute the default codec for DPipelineSetIdentifier is used.
                _delegate = new DPipelineSetIdentifierSAXCodec();
            }
            // The delegate receives this element as its own root, so it can read the attributes on
            // it.
            _delegate.startElement(uri, localName, qName, attributes);
            _elementLevel++;
        }
    }

    public void characters(final char[] cbuf,
                           final int start,
                           final int len) throws SAXException
    {
        if (_isNull) return;

        if (_delegate != null)
        {
            _delegate.characters(cbuf, start, len);
        }
    }
            
    public void endElement(String uri,
                           String localName,
                           String qName) throws SAXException
    {
        if (_isNull) return;

        // Decrementing first makes the close of the element that opened the delegate read zero.
        if (_delegate != null) _elementLevel--;
        if ("DPipelineIdentifier".equals(localName))
        {
            _inRoot = false;
        }
        else if (inPipelineName &&
                 "pipelineName".equals(localName) &&
                 _elementLevel == 0)
        {
            _delegate.endElement(uri, localName, qName);
            String result = (String)_delegate.getResult();
            _instance.setPipelineName(result);
            inPipelineName = false;
            _delegate = null;
        }
        else if ("pipelineSetIdentifier".equals(localName) &&
            _elementLevel == 0)
        {
            // The wrapper's close clears the flag; the zero-level test sends an element of the
            // same name inside an active delegate on to the forwarding branch instead.
            inPipelineSetIdentifier = false;
        }
        else if (inPipelineSetIdentifier &&
                 "DPipelineSetIdentifier".equals(localName) &&
                 _elementLevel == 0)
        {
            _delegate.endElement(uri, localName, qName);
            DPipelineSetIdentifier result =
                (DPipelineSetIdentifier)_delegate.getResult();
            _instance.setPipelineSetIdentifier(result);
            // Clearing the delegate returns later events to this codec; inPipelineSetIdentifier
            // stays set until the wrapper closes.
            _delegate = null;
        }

        else if (_delegate != null)
        {
            _delegate.endElement(uri, localName, qName);
        }
    }
            
    /**
     * Set by the first start event and cleared when the DPipelineIdentifier element closes.
     */
    private boolean _inRoot = false;
    private boolean inPipelineName = false;
    private boolean inPipelineSetIdentifier = false;
}
