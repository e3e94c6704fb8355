package com.dralelor.beehive.foundation.xmlutil;

import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Converts an instance of Map to its XML representation
 * and back. 
 * 
 */
public class MapXMLCodec
    implements XMLCodec
{
    // default element name for encoded data
    private static final String DEFAULT_ELEMENT_NAME = "Map";

    /**
     * Encode Map object as a xml element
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
        encodeAsElement( DEFAULT_ELEMENT_NAME, obj, out, nilifnull );
    }

    /**
     * Encode Map object as an element with the given name.
     * 
     * @param elementname
     * @param obj
     * @param out
     * @param nilifnull
     * @throws EncodeException
     */
    public void encodeAsElement(String elementname, 
                                Object obj, XMLWriter out, 
                                boolean nilifnull) throws EncodeException
    {
        if( obj == null && nilifnull )
        {
            out.print( "<" + elementname + " dbo.null" + 
                       "=\"1\"/>" );
            return;
        }

        if( obj != null )
        {
            // get elements
            Map m = (Map) obj;
            Iterator elements = m.entrySet().iterator();
            Map.Entry currentEntry = null;

            // get the type of Map that we're encoding
            String xmlType = getXMLType( obj );
                    
            // write out element tag
            out.print( "<" + elementname + " dbo.type=\"" + 
                       xmlType + "\">" );

            // for each map entry, encode a new pair element
            while( elements.hasNext() )
            {
                currentEntry = (Map.Entry)elements.next();

                // open our pair tag
                out.print( "<pair>" );

                // add the key of the entry
                out.printAsElement( currentEntry.getKey(), false );
                // add the value of the entry
                out.printAsElement( currentEntry.getValue(), false );

                // close our pair tag
                out.print( "</pair>" );
            }
            
            // close the root element tag
            out.print( "</" + elementname + ">" );
        }
    }

    /**
     * @param obj
     * @return The xml type of this object
     */
    private String getXMLType(Object obj)     
    {
        // NOTE: do not use getSimpleName() as that
        // method does not return the fully qualified
        // object name which the decoder needs to
        // instantiate the object type
        return obj.getClass().getName();        
    }

    /**
     * Decodes the xml document representation of Map into a Map instance
     * 
     * @param e
     * @param xmlreader
     * @throws DecodeException
     * @return Map Decoded xml back into a Map
     */
    @Override
    public Object decodeAsElement(Element e, XMLReader xmlreader)
        throws DecodeException
    {
        Element pairElement = null;
        Element keyElement = null;
        Element valueElement = null;
        Map map = null;
        String nilAttributeValue = null;
        Object key = null;
        Object value = null;		
        String typeName = null;


        if( e != null )
        {
            nilAttributeValue = e.getAttribute( "dbo.null" );

            if( nilAttributeValue.equals( "1" ) )
                return null;

            // getAttribute returns an empty string rather than null when absent, so this branch is
            // always taken and a missing dbo.type fails in getMapObject.
            if( ( typeName = e.getAttribute( "dbo.type" ) ) != null )
            {
                // decode the xml type to a Map instance
                map = getMapObject( typeName );

                // walk each pair element and assemble the
                // map from its key and value elements
                pairElement = XMLUtils.getFirstChildElement( e );

                while( pairElement != null )
                {
                    keyElement = XMLUtils.getFirstChildElement( pairElement );

                    if( keyElement == null )
                    {
                        throw new DecodeException( "Key element expected." );
                    }

                    // Each pair's first child element is the key and the next sibling the value;
                    // further children are ignored.
                    key = xmlreader.readObjectAsElement( keyElement );

                    valueElement = XMLUtils.getNextSiblingElement( keyElement );

                    if( valueElement != null )
                    {
                        value = xmlreader.readObjectAsElement( valueElement );
                    }
                    else
                    {
                        throw new DecodeException( "Value element expected." );
                    }

                    // Duplicate keys keep the last value; null handling depends on the Map class
                    // created.
                    map.put( key, value );

                    pairElement = XMLUtils.getNextSiblingElement( pairElement );
                }
                return map;
            }
            else
            {
                throw new DecodeException( "Attribute 'dbo.type' required" );
            }
        }
        throw new DecodeException( "MapXMLCodec" );
    }

    /**
     * @param xmlType the xml encoded type (e.g. java.util.HashMap)
     * @throws DecodeException if the given type cannot be instantiated
     * @return Map - a usable instance of a Map for the given type
     */
    private Map getMapObject(String xmlType) throws DecodeException 
    {
        try        
        { 
            // The class is loaded without initialising it so a non-Map type is rejected before its
            // static code runs.
            Class<?> mapClass = Class.forName( xmlType, false, MapXMLCodec.class.getClassLoader() );
            if( !Map.class.isAssignableFrom( mapClass ) )
            {
                throw new DecodeException( "Type is not a java.util.Map: " + xmlType );
            }
            // Needs a public no-argument constructor; otherwise the reflection error becomes a
            // DecodeException.
            return (Map) mapClass.newInstance(); 
        } 
        catch( DecodeException ex )
        {
            // Rethrown as is so the non-Map message is not replaced by the generic handler below.
            throw ex;
        }
        catch( Exception ex ) 
        {                 
            throw new DecodeException( ex.getMessage() );        
        }     
    }
}
