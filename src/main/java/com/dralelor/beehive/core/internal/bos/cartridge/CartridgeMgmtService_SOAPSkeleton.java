/*
 * Turns an incoming SOAP method element into a call on the cartridge management service, and the
 * call's result into a SOAP result fragment. dispatch picks a handler by method name and passes
 * unknown names to the base skeleton. A handler that takes an argument reads the first argument
 * element, checks its local name, base64-decodes its text and deserializes it through
 * createParameterStream. Every handler then casts the service object, invokes the method,
 * serializes the returned value with Java serialization and base64-encodes it into a result
 * element. Malformed or undecodable requests become SOAP-ENV:Client faults; failures while
 * invoking the service or encoding the reply become SOAP-ENV:Server faults.
 */
package com.dralelor.beehive.core.internal.bos.cartridge;

import com.dralelor.beehive.core.bos.util.BOService_SOAPSkeleton;
import com.dralelor.beehive.core.rapi.soap.SOAPException;
import com.dralelor.beehive.foundation.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * SOAP skeleton dispatching calls to the cartridge management service.
 */
public class CartridgeMgmtService_SOAPSkeleton extends BOService_SOAPSkeleton
{
    /**
     * Dispatches the call to the method of the given name; unknown methods go to the super class.
     */
    public StringBuffer dispatch( Object service, Element xml, String methodName ) throws SOAPException
    {
        // Names are matched exactly and case-sensitively, and they equal the method element names
        // the stub writes.
        if( methodName.equals( "getStartedCartridges" ) )
        {
            return( getStartedCartridges( service, xml ) );
        }
        else if( methodName.equals( "getStartedSiteCartridges" ) )
        {
            return( getStartedSiteCartridges( service, xml ) );
        }
        else if( methodName.equals( "getValidatedCartridgeList" ) )
        {
            return( getValidatedCartridgeList( service, xml ) );
        }
        else
        {
            // Any other name is left to the base skeleton's own dispatch.
            return( super.dispatch( service, xml, methodName ) );
        }
    }

    /**
     * Creates an object stream for a serialized parameter that only resolves the parameter types of this service.
     */
    private static ObjectInputStream createParameterStream( byte[] data ) throws IOException
    {
        // An anonymous ObjectInputStream subclass checks each class descriptor before it is
        // resolved, so decoding stops at the first class that is neither String nor String[].
        return new ObjectInputStream( new ByteArrayInputStream( data ) )
        {
            protected Class<?> resolveClass( ObjectStreamClass desc ) throws IOException, ClassNotFoundException
            {
                String name = desc.getName();
                // A String array descriptor is named [Ljava.lang.String;, the same value
                // String[].class.getName() returns, so both parameter types pass. Any other name
                // ends decoding with an InvalidClassException. That is an IOException, which the
                // handlers report as a client fault.
                if( !String.class.getName().equals( name ) && !String[].class.getName().equals( name ) )
                {
                    throw new InvalidClassException( name, "unexpected parameter type" );
                }
                return super.resolveClass( desc );
            }
        };
    }

    /**
     * Invokes getStartedCartridges and encodes the serialized result as base64.
     *
     * @param service
     * @param methodElement
     * @return
     * @throws SOAPException
     */
    private StringBuffer getStartedCartridges( Object service, Element methodElement ) throws SOAPException
    {
        // The cast is unchecked; an object of another type ends in a ClassCastException that is
        // not wrapped in a SOAPException.
        CartridgeMgmtService myService = ( CartridgeMgmtService )( service );
        
        StringBuffer encodedResult = new StringBuffer();
        CartridgeCtnr[] returnValue = null;

        try
        {
            returnValue = myService.getStartedCartridges();
        }
        catch( Exception run )
        {
            // Any exception from the service, checked or unchecked, becomes a server fault that
            // keeps it as the cause.
            throw new SOAPException( "CartridgeMgmtService_SOAPSkeleton::getStartedCartridges(): exception occured during method invocation", "SOAP-ENV:Server", run );
        }

        try
        {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            ObjectOutputStream objectStream = new ObjectOutputStream( byteStream );
            
            // The whole array is written as one object, so the stub reads it back with a single
            // readObject; a null result is serialized as well.
            objectStream.writeObject( returnValue );
            objectStream.flush();

            byte[] byteArray = byteStream.toByteArray();

            // The fragment takes the form <result xsi:type="SOAP-ENC:base64">text</result>, with
            // the base64 text inside the element.
            encodedResult.append( "<result" );
            encodedResult.append( " xsi:type=\"" );
            encodedResult.append( "SOAP-ENC" );
            encodedResult.append( ":base64\">" );

            // An empty byte array leaves the result element with no text.
            if( byteArray.length > 0 )
            {
                encodedResult.append( Base64.encode( byteArray ) );
            }

            encodedResult.append( "</result>" );
            
            return( encodedResult );
        }
        catch( IOException ex )
        {
            // Only serialization into the in-memory stream can raise this, so it is reported as a
            // server fault rather than a client one.
            throw new SOAPException( "CartridgeMgmtService_SOAPSkeleton::getStartedCartridges(): encoding response message failed", "SOAP-ENV:Server", ex );
        }            
    }

    /**
     * Decodes the site ID argument, invokes getStartedSiteCartridges and encodes the serialized result as base64.
     *
     * @param service
     * @param methodElement
     * @return
     * @throws SOAPException
     */
    private StringBuffer getStartedSiteCartridges( Object service, Element methodElement ) throws SOAPException
    {
        Element paramElement = null;
        String siteID = null;

        // Only the first argument is read; its local name must be aSiteID, the element name the
        // stub writes.
        paramElement = getFirstArgument( methodElement );

        if( paramElement.getLocalName().equals( "aSiteID" ) )
        {
            try
            {
                // normalize merges adjacent text nodes, so a base64 value split across several
                // text nodes is read whole through getFirstChild. An empty element or one whose
                // first child is not text fails the check below.
                paramElement.normalize();

                Node child = paramElement.getFirstChild();

                if( child == null || child.getNodeType() != Node.TEXT_NODE )
                {
                    throw new SOAPException( "CartridgeMgmtService_SOAPSkeleton::getStartedSiteCartridges(): decoding of parameter 'aSiteID' failed - malformed XML representation", "SOAP-ENV:Client" );
                }

                // The text is the stub's serialization of a single String, so one readObject below
                // restores it.
                byte[] param = Base64.decode( child.getNodeValue() );
                ObjectInputStream objectStream = createParameterStream( param );
                
                siteID = ( String )( objectStream.readObject() );
            }
            catch( IOException ex )
            {
                throw new SOAPException( "CartridgeMgmtService_SOAPSkeleton::getStartedSiteCartridges(): decoding of parameter 'aSiteID' failed", "SOAP-ENV:Client", ex );
            }
            catch( ClassNotFoundException ex )
            {
                throw new SOAPException( "CartridgeMgmtService_SOAPSkeleton::getStartedSiteCartridges(): decoding of parameter 'aSiteID' failed", "SOAP-ENV:Client", ex );
            }
        }
        else
        {
            // The message shows getTagName, which includes any prefix, while the check above used
            // the local name.
            throw new SOAPException( "CartridgeMgmtService_SOAPSkeleton::getStartedSiteCartridges(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client" );
        }
        
        CartridgeMgmtService myService = ( CartridgeMgmtService )( service );
        
        StringBuffer encodedResult = new StringBuffer();
        CartridgeCtnr[] returnValue = null;

        try
        {
            // siteID is null when the client serialized a null value, and it is passed to the
            // service as is.
            returnValue = myService.getStartedSiteCartridges( siteID );
        }
        catch( Exception run )
        {
            throw new SOAPException( "CartridgeMgmtService_SOAPSkeleton::getStartedSiteCartridges(): exception occured during method invocation", "SOAP-ENV:Server", run );
        }

        try
        {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            ObjectOutputStream objectStream = new ObjectOutputStream( byteStream );
            
            // The result array is serialized and wrapped exactly as in getStartedCartridges.
            objectStream.writeObject( returnValue );
            objectStream.flush();

            byte[] byteArray = byteStream.toByteArray();

            encodedResult.append( "<result" );
            encodedResult.append( " xsi:type=\"" );
            encodedResult.append( "SOAP-ENC" );
            encodedResult.append( ":base64\">" );

            if( byteArray.length > 0 )
            {
                encodedResult.append( Base64.encode( byteArray ) );
            }

            encodedResult.append( "</result>" );
            
            return( encodedResult );
        }
        catch( IOException ex )
        {
            // Encoding failures are server faults here too, since the decoded request was
            // accepted.
            throw new SOAPException( "CartridgeMgmtService_SOAPSkeleton::getStartedSiteCartridges(): encoding response message failed", "SOAP-ENV:Server", ex );
        }            
    }

    /**
     * Decodes the cartridge IDs argument, invokes getValidatedCartridgeList and encodes the serialized result as base64.
     *
     * @param service
     * @param methodElement
     * @return
     * @throws SOAPException
     */
    private StringBuffer getValidatedCartridgeList( Object service, Element methodElement ) throws SOAPException
    {
        Element paramElement = null;
        String[] cartridgeIDs = null;
        
        paramElement = getFirstArgument( methodElement );

        // Uses the same decoding steps as for aSiteID, but expects a cartridgeIDs element holding
        // a serialized String array.
        if( paramElement.getLocalName().equals( "cartridgeIDs" ) )
        {
            try
            {
                paramElement.normalize();

                Node child = paramElement.getFirstChild();

                if( child == null || child.getNodeType() != Node.TEXT_NODE )
                {
                    throw new SOAPException( "CartridgeMgmtService_SOAPSkeleton::getValidatedCartridgeList(): decoding of parameter 'cartridgeIDs' failed - malformed XML representation", "SOAP-ENV:Client" );
                }

                // Base64 text the decoder rejects, or bytes that are not a valid object stream,
                // surface as IOException and become client faults below.
                byte[] param = Base64.decode( child.getNodeValue() );
                ObjectInputStream objectStream = createParameterStream( param );
                
                // A null array sent by the client arrives as null, and the service then returns a
                // null result.
                cartridgeIDs = ( String[] )( objectStream.readObject() );
            }
            catch( IOException ex )
            {
                throw new SOAPException( "CartridgeMgmtService_SOAPSkeleton::getValidatedCartridgeList(): decoding of parameter 'cartridgeIDs' failed", "SOAP-ENV:Client", ex );
            }
            catch( ClassNotFoundException ex )
            {
                throw new SOAPException( "CartridgeMgmtService_SOAPSkeleton::getValidatedCartridgeList(): decoding of parameter 'cartridgeIDs' failed", "SOAP-ENV:Client", ex );
            }
        }
        else
        {
            throw new SOAPException( "CartridgeMgmtService_SOAPSkeleton::getValidatedCartridgeList(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client" );
        }
        
        CartridgeMgmtService myService = ( CartridgeMgmtService )( service );
        
        StringBuffer encodedResult = new StringBuffer();
        String[] returnValue = null;

        try
        {
            // The service may return null (for a null input), and that null is serialized and sent
            // back like any array.
            returnValue = myService.getValidatedCartridgeList( cartridgeIDs );
        }
        catch( Exception run )
        {
            throw new SOAPException( "CartridgeMgmtService_SOAPSkeleton::getValidatedCartridgeList(): exception occured during method invocation", "SOAP-ENV:Server", run );
        }

        try
        {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            ObjectOutputStream objectStream = new ObjectOutputStream( byteStream );
            
            // The String array result is written as one object, matching the single readObject in
            // the stub.
            objectStream.writeObject( returnValue );
            objectStream.flush();

            byte[] byteArray = byteStream.toByteArray();

            encodedResult.append( "<result" );
            encodedResult.append( " xsi:type=\"" );
            encodedResult.append( "SOAP-ENC" );
            encodedResult.append( ":base64\">" );

            if( byteArray.length > 0 )
            {
                encodedResult.append( Base64.encode( byteArray ) );
            }

            encodedResult.append( "</result>" );
            
            return( encodedResult );
        }
        catch( IOException ex )
        {
            throw new SOAPException( "CartridgeMgmtService_SOAPSkeleton::getValidatedCartridgeList(): encoding response message failed", "SOAP-ENV:Server", ex );
        }            
    }
}
