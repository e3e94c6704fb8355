/*
 * Rebuilds a DEndNode from SAX events. The first element seen is the root, and its id attribute is
 * copied onto the node. Name, DDescription and DNodeDisplay children are handed to nested codecs,
 * and their results are stored on the node. While a nested codec is active, every event goes to it
 * and _elementLevel counts the depth, so the nested element's own end tag is recognised when the
 * count is back at zero. A root marked dbo.null="1" makes the codec ignore all later events, and
 * getResult then returns null.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.rapi.common.DDescription;
import com.dralelor.beehive.core.rapi.common.DDescriptionSAXCodec;
import com.dralelor.beehive.foundation.xmlutil.SAXCodec;
import com.dralelor.beehive.foundation.xmlutil.StringSAXCodec;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DEndNodeSAXCodec extends SAXCodec
{

    /* (non-Javadoc)
     * @see com.dralelor.beehive.foundation.xmlutil.SAXCodec#getResult()
     */
    @Override
    public Object getResult()
    {
        return _instance;
    }

    /**
     * @see ContentHandler#startElement(String , String , String , Attributes)
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        // Forwarding comes before the null and root checks, so children of a delegated element
        // never reach the name matching below, whatever they are called.
        if ( _delegate != null )
        {
            _delegate.startElement(uri, localName, qName, attributes);
            _elementLevel++;
            return;
        }

        if ( _isNull == true )
        {
            return;
        }

        if ( _inRoot == false )
        {
            // Reached when no root is open: the first start event marks the root, and later events
            // count as its children until the end-node tag clears _inRoot.
            _inRoot = true;

            // Look for the dbo.null attribute on the main element
            String nil = attributes.getValue("dbo.null");
            if ( "1".equals(nil) )
            {
                _isNull = true;
                return;
            }

            // Instantiate a new DEndNode instance
            _instance = new DEndNode();
            // Attributes.getValue returns null when id is absent, so the node's id is then set to
            // null.
            String id = attributes.getValue("id");
            _instance.setId(id);
        }
        else
        { // We have the root element
            if ( "name".equals(localName) )
            {
                inName = true;
                _delegate = new StringSAXCodec();
                _delegate.startElement(uri, localName, qName, attributes);
                _elementLevel++;
            }
            else if ( "descriptions".equals(localName) )
            {
                // The descriptions wrapper gets no delegate and leaves _elementLevel at 0; it only
                // enables matching of DDescription children.
                inDescriptions = true;
            }
            else if ( inDescriptions && "DDescription".equals(localName) )
            {
                // A non-empty dbo.type selects the codec by reflection. For dbo.type "a.b.X", the
                // class a.b.XSAXCodec is loaded and built with its no-argument constructor. Any
                // load, instantiation or cast failure is rethrown as SAXException. Without the
                // attribute, DDescriptionSAXCodec is used.
                String type = attributes.getValue("dbo.type");

                if ( type != null && type.length() > 0 )
                {
                    try
                    {
                        Class codecClass = Class.forName(type + "SAXCodec");
                        _delegate = (SAXCodec) codecClass.newInstance();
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

                // The delegate also receives the start tag of its own element, and _elementLevel
                // goes from 0 to 1.
                _delegate.startElement(uri, localName, qName, attributes);
                _elementLevel++;
            }
            else if ( "display".equals(localName) )
            {
                inDisplay = true;
            }
            else if ( inDisplay && "DNodeDisplay".equals(localName) )
            {
                String type = attributes.getValue("dbo.type");

                if ( type != null && type.length() > 0 )
                {
                    try
                    {
                        Class codecClass = Class.forName(type + "SAXCodec");
                        _delegate = (SAXCodec) codecClass.newInstance();
                    }
                    catch (Exception cex)
                    {
                        throw new SAXException(cex);
                    }
                }
                else
                {
                    // Used when DNodeDisplay has no dbo.type; the reflective path above is the
                    // same as for descriptions.
                    _delegate = new DNodeDisplaySAXCodec();
                }

                _delegate.startElement(uri, localName, qName, attributes);
                _elementLevel++;
            }
        }
    }

    /**
     * @see ContentHandler#characters(char[] , int , int )
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        if ( _isNull == true )
        {
            return;
        }
        if ( _delegate != null )
        {
            _delegate.characters(ch, start, length);
        }
    }

    /**
     * @see ContentHandler#endElement(String , String , String )
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        if ( _isNull == true )
        {
            return;
        }
        // Decrementing before the name checks lets the delegated element's end tag see level 0.
        // For example, <DDescription><text/></DDescription> counts 1, 2, then back to 1 at
        // </text>, which falls through to the forwarding branch, and 0 at </DDescription>, which
        // collects the result.
        if ( _delegate != null )
        {
            // count the element levels to track those which belong to other codecs
            _elementLevel--;
        }

        // The root's end tag only clears _inRoot; _instance stays available to getResult.
        if ( "end-node".equals(localName) )
        {
            _inRoot = false;
        }
        else if ( ( inName ) && ( "name".equals(localName) ) && _elementLevel == 0 )
        {
            // The delegate needs its own end event before its result is read. Clearing inName and
            // _delegate then returns matching to root-level children.
            _delegate.endElement(uri, localName, qName);
            String result = (String) _delegate.getResult();
            _instance.setName(result);
            inName = false;
            _delegate = null;
        }
        else if ( "descriptions".equals(localName) && _elementLevel == 0 )
        {
            // Closing the wrapper stops DDescription matching until another descriptions element
            // opens.
            inDescriptions = false;
        }
        else if ( inDescriptions && "DDescription".equals(localName) && _elementLevel == 0 )
        {
            _delegate.endElement(uri, localName, qName);
            DDescription result = (DDescription) _delegate.getResult();
            // Each DDescription is appended, so repeated elements accumulate in document order.
            _instance.addToDescriptions(result);
            _delegate = null;
        }
        else if ( "display".equals(localName) && _elementLevel == 0 )
        {
            inDisplay = false;
        }
        else if ( inDisplay && "DNodeDisplay".equals(localName) && _elementLevel == 0 )
        {
            _delegate.endElement(uri, localName, qName);
            DNodeDisplay result = (DNodeDisplay) _delegate.getResult();
            // Display is a single value, so a later DNodeDisplay replaces an earlier one.
            _instance.setDisplay(result);
            _delegate = null;
        }
        else
        {
            // Any other end tag goes to the active delegate; with no delegate active, it is
            // dropped.
            if ( _delegate != null )
            {
                _delegate.endElement(uri, localName, qName);
            }
        }
    }

    /**
     * The instance of the type used as the data model for this codec
     */
    private DEndNode                    _instance      = null;

    /**
     * The delegation codec used to process inner element content
     */
    private SAXCodec                    _delegate      = null;

    /**
     * True if the value being processed is a null value
     */
    private boolean                     _isNull        = false;

    /**
     * The number of inner elements, from the point _delegate is set
     */
    private int                         _elementLevel  = 0;

    /**
     * True if the parser is inside the root tag but not inside any other tag
     */
    private boolean                     _inRoot        = false;
    /**
     * Each in flag marks which child is being read. inName is cleared as soon as its value is
     * stored, while inDescriptions and inDisplay stay set until their wrapper closes.
     */
    private boolean                     inName         = false;
    private boolean                     inDescriptions = false;
    private boolean                     inDisplay      = false;
}
