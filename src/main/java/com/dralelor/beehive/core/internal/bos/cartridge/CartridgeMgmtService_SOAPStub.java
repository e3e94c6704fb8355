/*
 * Client-side counterpart of the skeleton. Each service method builds a SOAP body block by hand,
 * sends it with dispatchMethodCall under the service name CartridgeMgmtService and decodes the
 * reply. The body is an element named after the method in the service namespace, with the SOAP
 * encoding namespace bound to SOAP-ENC. Each argument goes inside it as a child element holding
 * the base64 text of its Java serialization, named as the skeleton expects. The reply's result
 * element is normalized, base64-decoded and read back with ObjectInputStream into the method's
 * return type. RemoteExceptions from locating the result element pass through unchanged; other
 * encoding or decoding failures become SOAP-ENV:Client faults.
 */
package com.dralelor.beehive.core.internal.bos.cartridge;

import com.dralelor.beehive.core.bos.util.BOService_SOAPStub;
import com.dralelor.beehive.core.rapi.soap.ConnectionProperties;
import com.dralelor.beehive.core.rapi.soap.SOAPException;
import com.dralelor.beehive.foundation.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLConnection;
import java.rmi.RemoteException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Client side SOAP stub of the cartridge management service.
 */
public class CartridgeMgmtService_SOAPStub extends BOService_SOAPStub implements CartridgeMgmtService
{
    /** the namespace for this service */
    private static final String BODYBLOCK_NAMESPACE_URI = "http://namespaces.example/namespaces/soap/com/dralelor/beehive/core/internal/bos/cartridge";

    /**
     * The connection properties go only to the base stub; this class keeps no state of its own
     * beyond the namespace constant.
     */
    public CartridgeMgmtService_SOAPStub(ConnectionProperties props)
    {
        super(props);
    }

    /**
     * @see com.dralelor.beehive.core.internal.bos.cartridge.CartridgeMgmtService#getStartedCartridges()
     */
    public CartridgeCtnr[] getStartedCartridges() throws RemoteException
    {
        StringBuffer bodyBlock = new StringBuffer();

        // Builds <m:getStartedCartridges xmlns:m=... xmlns:SOAP-ENC=...></m:getStartedCartridges>.
        // There is no argument, so the element is closed straight away.
        bodyBlock.append( "<" );
        bodyBlock.append( "m" );
        bodyBlock.append( ":" + "getStartedCartridges" + " xmlns:" );
        bodyBlock.append( "m" );
        bodyBlock.append( "=\"" );
        bodyBlock.append( BODYBLOCK_NAMESPACE_URI );
        bodyBlock.append( "\"" );
        bodyBlock.append( " xmlns:" );
        bodyBlock.append( "SOAP-ENC" );
        bodyBlock.append( "=\"" );
        bodyBlock.append( "http://schemas.xmlsoap.org/soap/encoding/" );
        bodyBlock.append( "\">" );
        bodyBlock.append( "</" );
        bodyBlock.append( "m" );
        bodyBlock.append( ":" + "getStartedCartridges" + ">" );
        
        // The service name here equals CartridgeMgmtService.SERVICE_NAME; the method is identified
        // by the body element name that the skeleton's dispatch matches.
        URLConnection soapConnection = dispatchMethodCall( "CartridgeMgmtService", bodyBlock );
        Element payload = getPayload( soapConnection );
        Element resultElement = null;

        try
        {
            resultElement = getResultElement( payload );
        }
        catch( Exception ex )
        {
            // A RemoteException raised while locating the result element reaches the caller
            // unchanged. Any other exception is wrapped as a client fault that keeps it as the
            // cause.
            if( ex instanceof RemoteException )
            {
                throw ( ( RemoteException )ex );
            }
            else
            {
                throw new SOAPException( "CartridgeMgmtService_SOAPStub: decoding of SOAP response message failed", "SOAP-ENV:Client", ex );
            }
        }

        try
        {
            // Merges adjacent text nodes so the whole base64 value is the first child, as in the
            // skeleton's parameter decoding.
            resultElement.normalize();

            Node child = resultElement.getFirstChild();

            if( child == null || child.getNodeType() != Node.TEXT_NODE )
            {
                throw new SOAPException( "CartridgeMgmtService_SOAPStub: malformed SOAP response message", "SOAP-ENV:Client" );
            }

            // The bytes are the skeleton's serialization of the returned array. Both sides'
            // CartridgeCtnr classes must carry the same serialVersionUID for this read to succeed.
            byte[] result = Base64.decode( child.getNodeValue() );
            ByteArrayInputStream byteStream = new ByteArrayInputStream( result );
            ObjectInputStream objectStream = new ObjectInputStream( byteStream );

            // An empty server-side result comes back as an empty array, and a null result as null.
            return ( ( CartridgeCtnr[] )objectStream.readObject() );
        }
        catch( IOException ex )
        {
            throw new SOAPException( "CartridgeMgmtService_SOAPStub: decoding of SOAP response message failed", "SOAP-ENV:Client", ex );
        }
        catch( ClassNotFoundException ex )
        {
            throw new SOAPException( "CartridgeMgmtService_SOAPStub: decoding of SOAP response message failed", "SOAP-ENV:Client", ex );
        }
    }

    /**
     * @see com.dralelor.beehive.core.internal.bos.cartridge.CartridgeMgmtService#getStartedSiteCartridges(java.lang.String)
     */
    public CartridgeCtnr[] getStartedSiteCartridges( String aSiteID ) throws RemoteException
    {
        StringBuffer bodyBlock = new StringBuffer();

        bodyBlock.append( "<" );
        bodyBlock.append( "m" );
        bodyBlock.append( ":" + "getStartedSiteCartridges" + " xmlns:" );
        bodyBlock.append( "m" );
        bodyBlock.append( "=\"" );
        bodyBlock.append( BODYBLOCK_NAMESPACE_URI );
        bodyBlock.append( "\"" );
        bodyBlock.append( " xmlns:" );
        bodyBlock.append( "SOAP-ENC" );
        bodyBlock.append( "=\"" );
        bodyBlock.append( "http://schemas.xmlsoap.org/soap/encoding/" );
        bodyBlock.append( "\">" );
        
        // The site ID, possibly null, is serialized as one String object. Its base64 text goes
        // into an aSiteID element, the name the skeleton checks.
        try
        {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            ObjectOutputStream objectStream = new ObjectOutputStream( byteStream );
            
            objectStream.writeObject( aSiteID );
            objectStream.flush();

            byte[] byteArray = byteStream.toByteArray();
            objectStream.close();

            bodyBlock.append( "<aSiteID xsi:type=\"" + "SOAP-ENC" + ":base64\">" );

            if( byteArray.length > 0 )
            {
                bodyBlock.append( Base64.encode( byteArray ) );
            }
            
            bodyBlock.append( "</aSiteID>" );
        }
        catch( IOException ex )
        {
            throw new SOAPException( "CartridgeMgmtService_SOAPStub: encoding of parameters failed", "SOAP-ENV:Client", ex );
        }
        
        // The method element is closed only after the argument, so the argument sits inside it as
        // its first child element.
        bodyBlock.append( "</" );
        bodyBlock.append( "m" );
        bodyBlock.append( ":" + "getStartedSiteCartridges" + ">" );
        
        URLConnection soapConnection = dispatchMethodCall( "CartridgeMgmtService", bodyBlock );
        Element payload = getPayload( soapConnection );
        Element resultElement = null;

        try
        {
            // Locating and decoding the response follows the same steps and fault handling as
            // getStartedCartridges.
            resultElement = getResultElement( payload );
        }
        catch( Exception ex )
        {
            if( ex instanceof RemoteException )
            {
                throw ( ( RemoteException )ex );
            }
            else
            {
                throw new SOAPException( "CartridgeMgmtService_SOAPStub: decoding of SOAP response message failed", "SOAP-ENV:Client", ex );
            }
        }

        try
        {
            resultElement.normalize();

            Node child = resultElement.getFirstChild();

            if( child == null || child.getNodeType() != Node.TEXT_NODE )
            {
                throw new SOAPException( "CartridgeMgmtService_SOAPStub: malformed SOAP response message", "SOAP-ENV:Client" );
            }

            byte[] result = Base64.decode( child.getNodeValue() );
            ByteArrayInputStream byteStream = new ByteArrayInputStream( result );
            ObjectInputStream objectStream = new ObjectInputStream( byteStream );

            // An ObjectInputStream with no class filter reads the reply, so any CartridgeCtnr[]
            // the server wrote comes back as is.
            return ( ( CartridgeCtnr[] )objectStream.readObject() );
        }
        catch( IOException ex )
        {
            throw new SOAPException( "CartridgeMgmtService_SOAPStub: decoding of SOAP response message failed", "SOAP-ENV:Client", ex );
        }
        catch( ClassNotFoundException ex )
        {
            throw new SOAPException( "CartridgeMgmtService_SOAPStub: decoding of SOAP response message failed", "SOAP-ENV:Client", ex );
        }
    }

    /**
     * @see com.dralelor.beehive.core.internal.bos.cartridge.CartridgeMgmtService#getValidatedCartridgeList(java.lang.String[])
     */
    public String[] getValidatedCartridgeList( String[] cartridgeIDs ) throws RemoteException
    {
        StringBuffer bodyBlock = new StringBuffer();

        bodyBlock.append( "<" );
        bodyBlock.append( "m" );
        bodyBlock.append( ":" + "getValidatedCartridgeList" + " xmlns:" );
        bodyBlock.append( "m" );
        bodyBlock.append( "=\"" );
        bodyBlock.append( BODYBLOCK_NAMESPACE_URI );
        bodyBlock.append( "\"" );
        bodyBlock.append( " xmlns:" );
        bodyBlock.append( "SOAP-ENC" );
        bodyBlock.append( "=\"" );
        bodyBlock.append( "http://schemas.xmlsoap.org/soap/encoding/" );
        bodyBlock.append( "\">" );

        // The whole array, or null, is written as one object; the skeleton reads it back with a
        // single readObject into a String array.
        try
        {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            ObjectOutputStream objectStream = new ObjectOutputStream( byteStream );
            
            objectStream.writeObject( cartridgeIDs );
            objectStream.flush();

            byte[] byteArray = byteStream.toByteArray();
            objectStream.close();

            // The element name cartridgeIDs must match the local name the skeleton checks, or the
            // call ends in a client fault there.
            bodyBlock.append( "<cartridgeIDs xsi:type=\"" + "SOAP-ENC" + ":base64\">" );

            if( byteArray.length > 0 )
            {
                bodyBlock.append( Base64.encode( byteArray ) );
            }
            
            bodyBlock.append( "</cartridgeIDs>" );
        }
        catch( IOException ex )
        {
            throw new SOAPException( "CartridgeMgmtService_SOAPStub: encoding of parameters failed", "SOAP-ENV:Client", ex );
        }
        
        bodyBlock.append( "</" );
        bodyBlock.append( "m" );
        bodyBlock.append( ":" + "getValidatedCartridgeList" + ">" );

        // The same service name is used for all three methods; only the body element distinguishes
        // the call.
        URLConnection soapConnection = dispatchMethodCall( "CartridgeMgmtService", bodyBlock );
        Element payload = getPayload( soapConnection );
        Element resultElement = null;

        try
        {
            resultElement = getResultElement( payload );
        }
        catch( Exception ex )
        {
            if( ex instanceof RemoteException )
            {
                throw ( ( RemoteException )ex );
            }
            else
            {
                throw new SOAPException( "CartridgeMgmtService_SOAPStub: decoding of SOAP response message failed", "SOAP-ENV:Client", ex );
            }
        }

        try
        {
            resultElement.normalize();

            Node child = resultElement.getFirstChild();

            if( child == null || child.getNodeType() != Node.TEXT_NODE )
            {
                throw new SOAPException( "CartridgeMgmtService_SOAPStub: malformed SOAP response message", "SOAP-ENV:Client" );
            }

            byte[] result = Base64.decode( child.getNodeValue() );
            ByteArrayInputStream byteStream = new ByteArrayInputStream( result );
            ObjectInputStream objectStream = new ObjectInputStream( byteStream );

            // Returns null when the server's result was null, as it is for a null input list.
            return ( ( String[] )objectStream.readObject() );
        }
        catch( IOException ex )
        {
            throw new SOAPException( "CartridgeMgmtService_SOAPStub: decoding of SOAP response message failed", "SOAP-ENV:Client", ex );
        }
        catch( ClassNotFoundException ex )
        {
            throw new SOAPException( "CartridgeMgmtService_SOAPStub: decoding of SOAP response message failed", "SOAP-ENV:Client", ex );
        }
    }
}
