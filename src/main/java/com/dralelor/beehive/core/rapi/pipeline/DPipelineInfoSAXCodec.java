/*
 * Builds a DPipelineInfo from SAX events by dispatching each child of the root to its own codec.
 * The startNodeNames and endNodeNames children go to an ArraySAXCodec whose result is cast to
 * String[]. The description and pipelineIdentifier wrappers each hold one typed element, read by a
 * codec chosen from its dbo.type attribute. While a child codec is active every event is forwarded
 * to it, and _elementLevel counts the open elements it owns, so only a close that brings the count
 * to zero completes the field and clears the delegate.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.foundation.xmlutil.ArraySAXCodec;
import com.dralelor.beehive.foundation.xmlutil.SAXCodec;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DPipelineInfoSAXCodec extends SAXCodec
{
    private DPipelineInfo _instance = null;

    private SAXCodec _delegate = null;

    private boolean _isNull = false;

    /**
     * Reading a description wrapper that holds a DPipelineDesc with its own description child, the
     * count goes 1, 2, 1, 0, which keeps the inner description close from being taken for the
     * wrapper's.
     */
    private int _elementLevel = 0;

    public Object getResult() { return _instance; }

    public void startElement(String uri,
                             String localName,
                             String qName,
                             Attributes attributes) throws SAXException
    {
        // The active delegate sees starts first, so a description element nested in DPipelineDesc
        // is never mistaken for this codec's description wrapper.
        if (_delegate != null)
        {
            _delegate.startElement(uri, localName, qName, attributes);
            _elementLevel++;
            return;
        }

        if (_isNull) return;

        // The first element, whatever its name, is the root; a dbo.null="1" there leaves the
        // result null and silences all later events.
        if (!_inRoot)
        {
            _inRoot = true;
            String nil = attributes.getValue("dbo.null");
            if ("1".equals(nil))
            {
                _isNull = true;
                return;
            }

            _instance = new DPipelineInfo();
        }
        else if ("startNodeNames".equals(localName))
        {
            inStartNodeNames = true;
            _delegate = new ArraySAXCodec();
            _delegate.startElement(uri, localName, qName, attributes);
            _elementLevel++;
        }
        else if ("endNodeNames".equals(localName))
        {
            inEndNodeNames = true;
            _delegate = new ArraySAXCodec();
            _delegate.startElement(uri, localName, qName, attributes);
            _elementLevel++;
        }
        else if ("description".equals(localName))
        {
            // The wrapper only arms the flag; the codec is made when the inner DPipelineDesc
            // starts.
            inDescription = true;
        }
        else if (inDescription && "DPipelineDesc".equals(localName))
        {
            // The encoder writes dbo.type="com.dralelor.beehive.core.rapi.pipeline.DPipelineDesc",
            // which loads DPipelineDescSAXCodec here; a missing or empty type falls back to that
            // same class, and a lookup or construction failure is rethrown as a SAXException.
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
                _delegate = new DPipelineDescSAXCodec();
            }
            // The delegate takes this element as its own root and reads id and localeId from it.
            _delegate.startElement(uri, localName, qName, attributes);
            _elementLevel++;
        }
        else if ("pipelineIdentifier".equals(localName))
        {
            inPipelineIdentifier = true;
        }
        else if (inPipelineIdentifier && "DPipelineIdentifier".equals(localName))
        {
            // Same reflective choice as for the description: a type T loads TSAXCodec, with
            // DPipelineIdentifierSAXCodec as the fallback.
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
                _delegate = new DPipelineIdentifierSAXCodec();
            }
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

        // Decremented before the checks, so closing the element that opened the delegate reads 0.
        if (_delegate != null) _elementLevel--;
        if ("DPipelineInfo".equals(localName))
        {
            _inRoot = false;
        }
        else if (inStartNodeNames &&
                    "startNodeNames".equals(localName) &&
                    _elementLevel == 0)
        {
            _delegate.endElement(uri, localName, qName);
            // The cast assumes the array codec produced a String array; anything else fails with a
            // ClassCastException.
            String[] result = (String[])_delegate.getResult();
            _instance.setStartNodeNames(result);
            inStartNodeNames = false;
            _delegate = null;
        }
        else if (inEndNodeNames &&
                    "endNodeNames".equals(localName) &&
                    _elementLevel == 0)
        {
            _delegate.endElement(uri, localName, qName);
            String[] result = (String[])_delegate.getResult();
            _instance.setEndNodeNames(result);
            inEndNodeNames = false;
            _delegate = null;
        }
        else if ("description".equals(localName) && _elementLevel == 0)
        {
            // Only the wrapper's own close reaches here with the count at 0; the nested
            // description of a DPipelineDesc closes at 1 and is forwarded.
            inDescription = false;
        }
        else if (inDescription && "DPipelineDesc".equals(localName) &&
            _elementLevel == 0)
        {
            _delegate.endElement(uri, localName, qName);
            // A DPipelineDesc element marked dbo.null="1" yields null here, so the description is
            // set to null.
            DPipelineDesc result = (DPipelineDesc)_delegate.getResult();
            _instance.setDescription(result);
            // inDescription stays set until the wrapper closes.
            _delegate = null;
        }
        else if ("pipelineIdentifier".equals(localName) &&
            _elementLevel == 0)
        {
            inPipelineIdentifier = false;
        }
        else if (inPipelineIdentifier && "DPipelineIdentifier".equals(localName) &&
            _elementLevel == 0)
        {
            _delegate.endElement(uri, localName, qName);
            DPipelineIdentifier result = (DPipelineIdentifier)_delegate.getResult();
            _instance.setPipelineIdentifier(result);
            _delegate = null;
        }
        else if (_delegate != null)
        {
            // Closes deeper inside an active field are passed on unchanged.
            _delegate.endElement(uri, localName, qName);
        }
    }
            
    /**
     * Set by the first start event and cleared when the DPipelineInfo element closes.
     */
    private boolean _inRoot = false;
    private boolean inStartNodeNames = false;
    private boolean inEndNodeNames = false;
    private boolean inDescription = false;
    private boolean inPipelineIdentifier = false;
}
