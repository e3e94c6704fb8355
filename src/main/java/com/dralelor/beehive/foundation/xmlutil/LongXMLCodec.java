package com.dralelor.beehive.foundation.xmlutil;

import java.io.PrintWriter;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Handles the encoding and decoding of the {@code java.lang.Long}.
 * 
 */
public class LongXMLCodec
    implements XMLCodec
{

    /**
     * Encode Long object as a xml element
     * 
     * @param obj
     * @param out
     * @param nilifnull
     * @throws EncodeException
     */
    @Override
    public void encodeAsElement(Object obj, XMLWriter out, boolean nilifnull)
        throws EncodeException
    {
        encodeAsElement( "Long", obj, out, nilifnull );
    }

    /*
     * (non-Javadoc)
     * @see XMLCodec#encodeAsElement
     */
    @Override
    public void encodeAsElement(String elementname, Object obj, XMLWriter out, boolean nilifnull)
        throws EncodeException
    {
        //
        // If this is null, and nilifnull is set, then explicitly
        // state that this is a null
        //
        if( obj == null && nilifnull )
        {
            // The dbo.null="1" marker is what decodeAsElement tests to return null.
            out.println( "<" + elementname + " dbo.null=\"1\"/>" );
            return;
        }

        // A null object with nilifnull false produces no output.
        if( obj != null )
        {
            out.print( "<" + elementname + ">" );
            out.print( obj.toString() );
            out.println( "</" + elementname + ">" );
        }
    }

    /**
     * Encode Long as a xml attribute
     * 
     * @param attributename
     * @param out
     * @param mesg
     */
    public void encodeAsAttribute(String attributename, Long mesg, PrintWriter out )
    {
        if (mesg!=null)
        {
            // The attribute is written with a leading and trailing space so it can sit between
            // other attributes.
            out.print(" " + attributename + "=\"" + mesg + "\" ");
        }		
    }

    /**
     * Encode Long as a text
     * 
     * @param mesg
     * @param out
     */
    public void encodeAsText(Long mesg, PrintWriter out )
    {
        if (mesg !=null)
            out.println(mesg);
    }
    /**
     * Decodes a a xml representation into a Long
     * 
     * @param e
     * @param xmlreader
     * @throws DecodeException
     * @return Decoded xml to Long
     */
    @Override
    public Object decodeAsElement(Element e, XMLReader xmlreader)
        throws DecodeException
    {
        return decodeAsElement( e );
    }

    /**
     * This method decodes an element into a Long
     * @param element
     * @throws DecodeException
     * @return Decoded Long object
     */
    public Long decodeAsElement(Element element)
        throws DecodeException
    {
        String nullAttrValue = null;
        Long value = null;
        String decoded = null;


        if( element != null )
        {
            Node childNode = null;
            // getAttribute returns an empty string when the attribute is missing, so the equals
            // call cannot throw.
            nullAttrValue = element.getAttribute( "dbo.null" );
            if( nullAttrValue.equals( "1" ) )
                return null;

            if( element.hasChildNodes() )
            {
                childNode = element.getFirstChild();
                // Only the first child is parsed and not trimmed, so "7" decodes but " 7" fails.
                decoded = childNode.getNodeValue();
                if( decoded != null )
                {
                    try
                    {
                        value = new Long( decoded );
                        return value;
                    }
                    catch( NumberFormatException nex )
                    {
                        throw new DecodeException( "LongXMLCodec" );
                    }
                }
            }
        }
        // Reached for a null element, no children, or a first child with no node value.
        throw new DecodeException( "LongXMLCodec" );
    }

    /**
     * Decode Long as a xml attribute
     * 
     * @param attributename
     * @param e
     * @throws DecodeException
     * @return Decoded Long instance
     */
    public Long decodeAsAttribute(Element e, String attributename)
        throws DecodeException
    {
        //
        // If the attribute does not exist, return null
        //
        Attr a = null;
        String value = null;

        if( e != null )
        {
            a = e.getAttributeNode( attributename );
            // A missing attribute returns null, while a present but unparsable value throws.
            if( a != null )
            {
                value = a.getValue();
                if( value != null )
                {
                    try
                    {
                        return new Long( value );
                    }
                    catch( NumberFormatException nex )
                    {
                        throw new DecodeException( "LongXMLCodec" );
                    }
                }
                else
                {
                    throw new DecodeException( "LongXMLCodec" );
                }
            }
            else
            {
                //
                // Attribute doesn't exist - return null
                //
                return null;
            }
        }
        else
            throw new DecodeException( "LongXMLCodec" );
    }

    /**
     * Decode Long as a xml text
     * 
     * @param e
     * @throws DecodeException
     * @return Decoded Long instance
     */
    public Long decodeAsText(Element e)
        throws DecodeException
    {
        String value = null;
        String trimmedValue = null;
        Long number = null;

        if( e != null )
        {
            //
            // If child node exists and if child node is not an element.
            //
            if( e.hasChildNodes() && e.getFirstChild().getNodeType() != Node.ELEMENT_NODE )
            {
                value = e.getFirstChild().getNodeValue();
                if( value != null )
                {
                    try
                    {
                        //
                        // Value being trimmed in case of whitespaces exist
                        //
                        trimmedValue = value.trim();
                        number = new Long( trimmedValue );
                    }
                    catch( NumberFormatException nex )
                    {
                        throw new DecodeException( "LongXMLCodec" );
                    }
                }
            }
        }
        else
            throw new DecodeException( "LongXMLCodec" );

        return number;
    }

}
