/*
 * Builds a DPlaceholderNode from SAX events. The first startElement is taken as the root. A
 * dbo.null="1" attribute there makes the codec ignore every later event; otherwise the codec
 * creates the instance and reads its id attribute. Child values are parsed by passing events to a
 * delegate codec: a StringSAXCodec for proposedPipeletName, and a codec chosen from the dbo.type
 * attribute for each DDescription and for the DNodeDisplay. _elementLevel tracks how deep the
 * events are inside that delegate, so the matching endElement can collect its result and clear it.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.rapi.common.DDescription;
import com.dralelor.beehive.core.rapi.common.DDescriptionSAXCodec;
import com.dralelor.beehive.foundation.xmlutil.SAXCodec;
import com.dralelor.beehive.foundation.xmlutil.StringSAXCodec;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DPlaceholderNodeSAXCodec extends SAXCodec
{
    /**
     * Stays null until a root element arrives, and stays null when the root is marked
     * dbo.null="1", so getResult then returns null.
     */
    private DPlaceholderNode _instance = null;
    /**
     * Non-null while a child value is being parsed; start, characters and end events go to it
     * before any of this codec's own branches.
     */
    private SAXCodec _delegate = null;
    private boolean _isNull = false;
    /**
     * Counts elements opened while a delegate is active. For example, the proposedPipeletName
     * start sets the level to 1, and its end decrements it to 0, which identifies the element that
     * opened the delegate.
     */
    private int _elementLevel = 0;

    public Object getResult()
    {
        return _instance;
    }

    public void startElement(String ns, String localName, String name, Attributes atts) throws SAXException
    {
        // The delegate check comes first, so elements nested inside a delegated value never reach
        // the branches below, even when their names match.
        if (_delegate != null)
        {
            _delegate.startElement(ns, localName, name, atts);
            _elementLevel++;
        }
        else if (_isNull)
        {
            return;
        }
        else if (!_inRoot)
        {
            // The first element is accepted as the root whatever its name.
            _inRoot = true;
            {
                String value = atts.getValue("dbo.null");
                if ("1".equals(value))
                {
                    _isNull = true;
                    return;
                }
            }
            _instance = new DPlaceholderNode();
            {
                String id = atts.getValue("id");
                _instance.setId(id);
            }
        }
        else if ("proposedPipeletName".equals(localName))
        {
            inProposedPipeletName = true;
            _delegate = new StringSAXCodec();
            _delegate.startElement(ns, localName, name, atts);
            _elementLevel++;
        }
        else if ("descriptions".equals(localName))
        {
            // The descriptions element carries no value itself; it only marks following
            // DDescription elements as list entries.
            inDescriptions = true;
        }
        else if (inDescriptions && "DDescription".equals(localName))
        {
            // Look for a type attribute.
            String type = atts.getValue("dbo.type");
            // With a non-empty dbo.type, the delegate class name is that value with SAXCodec
            // appended, instantiated reflectively, and any loading or instantiation failure is
            // rethrown as a SAXException; without it, DDescriptionSAXCodec is used.
            if ((type != null) && (type.length() > 0)) {
                try {
                    Class cls = Class.forName(type + "SAXCodec");
                    _delegate = (SAXCodec)cls.newInstance();
                }
                catch (Exception cex)
                {
                    throw new SAXException(cex);
                }
            }
            else
            {
                _delegate = new DDescriptionSAXCodec();
            }
            // The opening event is forwarded so the delegate sees its own root element, and the
            // level starts at 1.
            _delegate.startElement(ns, localName, name, atts);
            _elementLevel++;
        }
        else if ("display".equals(localName))
        {
            // Like descriptions, display is only a container; its single DNodeDisplay child
            // carries the value.
            inDisplay = true;
        }
        else if (inDisplay && "DNodeDisplay".equals(localName))
        {
            // Look for a type attribute.
            String type = atts.getValue("dbo.type");
            if ((type != null) && (type.length() > 0)) {
                try {
                    Class cls = Class.forName(type + "SAXCodec");
                    _delegate = (SAXCodec)cls.newInstance();
                }
                catch (Exception cex)
                {
                    throw new SAXException(cex);
                }
            }
            else
            {
                _delegate = new DNodeDisplaySAXCodec();
            }
            _delegate.startElement(ns, localName, name, atts);
            _elementLevel++;
        }
    }

    /**
     * Text is passed only to an active delegate; character data directly under the root is
     * dropped.
     */
    public void characters(char[] chars, int offset, int length) throws SAXException
    {
        if (_isNull)
        {
            return;
        }
        else if (_delegate != null)
        {
            _delegate.characters(chars, offset, length);
        }
    }

    public void endElement(String ns, String localName, String name) throws SAXException
    {
        if (_isNull)
        {
            return;
        }

        if (_delegate != null)
        {
            // The level is decremented before the name checks, so the delegate's own closing tag
            // is matched at level 0 and deeper closings fall through to the last branch.
            _elementLevel--;
        }

        if ("DPlaceholderNode".equals(localName))
        {
            // Leaving the root clears _inRoot, and the built instance stays available from
            // getResult.
            _inRoot = false;
        }
        else if (inProposedPipeletName && "proposedPipeletName".equals(localName) && _elementLevel == 0)
        {
            // The delegate receives its own closing event before its result is read. It is then
            // dropped so later events return to this codec.
            _delegate.endElement(ns, localName, name);
            {
                String value_proposedPipeletName = (String)_delegate.getResult();
                _instance.setProposedPipeletName(value_proposedPipeletName);
            }
            inProposedPipeletName = false;
            _delegate = null;
        }
        else if ("descriptions".equals(localName) && _elementLevel == 0)
        {
            inDescriptions = false;
        }
        else if (inDescriptions && "DDescription".equals(localName) && _elementLevel == 0)
        {
            _delegate.endElement(ns, localName, name);
            {
                DDescription curEntry = (DDescription)_delegate.getResult();
                // Each completed DDescription is appended, so entries keep document order.
                _instance.addToDescriptions(curEntry);
            }
            _delegate = null;
        }
        else if ("display".equals(localName) && _elementLevel == 0)
        {
            inDisplay = false;
        }
        else if (inDisplay && "DNodeDisplay".equals(localName) && _elementLevel == 0)
        {
            _delegate.endElement(ns, localName, name);
            {
                DNodeDisplay value_display = (DNodeDisplay)_delegate.getResult();
                // setDisplay is called for every DNodeDisplay closed at level 0, so if several
                // appear the last one wins.
                _instance.setDisplay(value_display);
            }
            _delegate = null;
        }
        else if (_delegate != null)
        {
            // End events for elements nested deeper inside a delegated value are forwarded
            // unchanged.
            _delegate.endElement(ns, localName, name);
        }
    }

    /**
     * Root and container flags; together with _delegate and _elementLevel they tell startElement
     * and endElement which part of the document is open.
     */
    private boolean _inRoot = false;
    private boolean inProposedPipeletName = false;
    private boolean inDescriptions = false;
    private boolean inDisplay = false;

}
