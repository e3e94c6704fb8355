/*
 * Rebuilds a DInteractionContinueNode from SAX events. The first element is the root, and its id
 * attribute is copied. Each recognised child is handed to a nested codec, and the result is stored
 * when that child's end tag arrives with _elementLevel back at 0. Scalar children use
 * BooleanSAXCodec or StringSAXCodec. The DDescription, DNodeDisplay, DStartParameter and DTemplate
 * children, inside their wrapper elements, get a codec named by their dbo.type attribute or a
 * default one. A root marked dbo.null="1" makes getResult return null.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.rapi.common.DDescription;
import com.dralelor.beehive.core.rapi.common.DDescriptionSAXCodec;
import com.dralelor.beehive.foundation.xmlutil.BooleanSAXCodec;
import com.dralelor.beehive.foundation.xmlutil.SAXCodec;
import com.dralelor.beehive.foundation.xmlutil.StringSAXCodec;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DInteractionContinueNodeSAXCodec extends SAXCodec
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
        // Forwarding comes first, so every start tag inside a delegated element belongs to that
        // delegate and deepens _elementLevel, whatever its name.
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
            // are its children until the DInteractionContinueNode end tag clears _inRoot.
            _inRoot = true;

            // Look for the dbo.null attribute on the main element
            String nil = attributes.getValue("dbo.null");
            // Once _isNull is set, later start events return at the check above, and characters
            // and endElement return at once, so _instance stays null.
            if ( "1".equals(nil) )
            {
                _isNull = true;
                return;
            }

            // Instantiate a new DInteractionContinueNode instance
            _instance = new DInteractionContinueNode();
            // Attributes.getValue returns null when id is absent, so the id is then set to null.
            String id = attributes.getValue("id");
            _instance.setId(id);
        }
        else
        { // We have the root element
            if ( "transactionRequired".equals(localName) )
            {
                inTransactionRequired = true;
                // This codec's result is cast to Boolean when the element closes and passed to
                // setTransactionRequired.
                _delegate = new BooleanSAXCodec();
                _delegate.startElement(uri, localName, qName, attributes);
                _elementLevel++;
            }
            else if ( "interactionProcessor".equals(localName) )
            {
                inInteractionProcessor = true;
                _delegate = new StringSAXCodec();
                _delegate.startElement(uri, localName, qName, attributes);
                _elementLevel++;
            }
            else if ( "startName".equals(localName) )
            {
                inStartName = true;
                _delegate = new StringSAXCodec();
                _delegate.startElement(uri, localName, qName, attributes);
                _elementLevel++;
            }
            else if ( "sessionMode".equals(localName) )
            {
                inSessionMode = true;
                _delegate = new StringSAXCodec();
                _delegate.startElement(uri, localName, qName, attributes);
                _elementLevel++;
            }
            else if ( "descriptions".equals(localName) )
            {
                // The wrapper gets no delegate and leaves _elementLevel at 0; it only enables
                // DDescription matching until its end tag.
                inDescriptions = true;
            }
            else if ( inDescriptions && "DDescription".equals(localName) )
            {
                // A non-empty dbo.type names the value's class. For dbo.type "a.b.X", the codec
                // class a.b.XSAXCodec is loaded. Without the attribute, DDescriptionSAXCodec is
                // used.
                String type = attributes.getValue("dbo.type");

                if ( type != null && type.length() > 0 )
                {
                    try
                    {
                        Class codecClass = Class.forName(type + "SAXCodec");
                        // newInstance needs an accessible no-argument constructor. Any load,
                        // instantiation or cast failure is caught and rethrown as SAXException.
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

                // The delegate receives the start tag of its own element too, so it sees the
                // dbo.type and other attributes, and _elementLevel becomes 1.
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
                    _delegate = new DNodeDisplaySAXCodec();
                }

                _delegate.startElement(uri, localName, qName, attributes);
                _elementLevel++;
            }
            else if ( "startParameters".equals(localName) )
            {
                // Like descriptions, this wrapper only enables DStartParameter matching and opens
                // no delegate.
                inStartParameters = true;
            }
            else if ( inStartParameters && "DStartParameter".equals(localName) )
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
                    // Default codec when a DStartParameter carries no dbo.type.
                    _delegate = new DStartParameterSAXCodec();
                }

                _delegate.startElement(uri, localName, qName, attributes);
                _elementLevel++;
            }
            else if ( "template".equals(localName) )
            {
                inTemplate = true;
            }
            else if ( inTemplate && "DTemplate".equals(localName) )
            {
                // Template children are resolved the same way; without dbo.type, DTemplateSAXCodec
                // is used.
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
                    _delegate = new DTemplateSAXCodec();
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
        // Decrementing before the name checks means a child's own end tag sees level 0. For
        // example, <startName>abc</startName> counts 1, then 0 at its end tag and is stored. A
        // nested <DTemplate><x/></DTemplate> counts 1, 2, back to 1 at </x>, which is forwarded,
        // then 0 at </DTemplate>, which is collected.
        if ( _delegate != null )
        {
            // count the element levels to track those which belong to other codecs
            _elementLevel--;
        }

        // The root's end tag only clears _inRoot; _instance stays available to getResult.
        if ( "DInteractionContinueNode".equals(localName) )
        {
            _inRoot = false;
        }
        else if ( ( inTransactionRequired ) && ( "transactionRequired".equals(localName) ) && _elementLevel == 0 )
        {
            // The delegate gets its own end event before getResult is read.
            _delegate.endElement(uri, localName, qName);
            Boolean result = (Boolean) _delegate.getResult();
            _instance.setTransactionRequired(result);
            inTransactionRequired = false;
            // Clearing the flag and the delegate returns the codec to root-level matching, so the
            // next child can open its own delegate.
            _delegate = null;
        }
        else if ( ( inInteractionProcessor ) && ( "interactionProcessor".equals(localName) ) && _elementLevel == 0 )
        {
            _delegate.endElement(uri, localName, qName);
            String result = (String) _delegate.getResult();
            _instance.setInteractionProcessor(result);
            inInteractionProcessor = false;
            _delegate = null;
        }
        else if ( ( inStartName ) && ( "startName".equals(localName) ) && _elementLevel == 0 )
        {
            _delegate.endElement(uri, localName, qName);
            String result = (String) _delegate.getResult();
            _instance.setStartName(result);
            inStartName = false;
            _delegate = null;
        }
        else if ( ( inSessionMode ) && ( "sessionMode".equals(localName) ) && _elementLevel == 0 )
        {
            _delegate.endElement(uri, localName, qName);
            String result = (String) _delegate.getResult();
            _instance.setSessionMode(result);
            inSessionMode = false;
            _delegate = null;
        }
        else if ( "descriptions".equals(localName) && _elementLevel == 0 )
        {
            // Closing the wrapper at level 0 stops DDescription matching until another
            // descriptions element opens.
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
        else if ( "startParameters".equals(localName) && _elementLevel == 0 )
        {
            inStartParameters = false;
        }
        else if ( inStartParameters && "DStartParameter".equals(localName) && _elementLevel == 0 )
        {
            _delegate.endElement(uri, localName, qName);
            DStartParameter result = (DStartParameter) _delegate.getResult();
            // addToStartParameters appends to the node's Vector, so start parameters keep their
            // document order and duplicates are kept.
            _instance.addToStartParameters(result);
            _delegate = null;
        }
        else if ( "template".equals(localName) && _elementLevel == 0 )
        {
            inTemplate = false;
        }
        else if ( inTemplate && "DTemplate".equals(localName) && _elementLevel == 0 )
        {
            _delegate.endElement(uri, localName, qName);
            DTemplate result = (DTemplate) _delegate.getResult();
            // Template is a single value, so a later DTemplate replaces an earlier one.
            _instance.setTemplate(result);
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
    private DInteractionContinueNode    _instance                = null;

    /**
     * The delegation codec used to process inner element content
     */
    private SAXCodec                    _delegate                = null;

    /**
     * True if the value being processed is a null value
     */
    private boolean                     _isNull                  = false;

    /**
     * The number of inner elements, from the point _delegate is set
     */
    private int                         _elementLevel            = 0;

    /**
     * True if the parser is inside the root tag but not inside any other tag
     */
    private boolean                     _inRoot                  = false;
    /**
     * Each in flag marks which child is being read. The scalar flags are cleared as soon as their
     * value is stored, while the wrapper flags stay set until their wrapper's end tag.
     */
    private boolean                     inTransactionRequired    = false;
    private boolean                     inInteractionProcessor   = false;
    private boolean                     inStartName              = false;
    private boolean                     inSessionMode            = false;
    private boolean                     inDescriptions           = false;
    private boolean                     inDisplay                = false;
    private boolean                     inStartParameters        = false;
    private boolean                     inTemplate               = false;
}
