package com.dralelor.beehive.core.internal.bos.authorization;

import com.dralelor.beehive.core.bos.util.CoreService_SOAPStub;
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
 * SOAP client stub of the AuthorizationMgmtService, which exposes the permission
 * definition to bos rpc services.
 * @see PermissionMgmtService
 */
public class AuthorizationMgmtService_SOAPStub
    extends CoreService_SOAPStub
    implements AuthorizationMgmtService
{
    //
    // Constants
    //
    private static final String BODYBLOCK_NAMESPACE_URI = "http://soap-namespaces.example/namespaces/soap/com/dralelor/beehive/core/internal/bos/authorization";

    //
    // Constructors
    //   
    
    /**
     * Constructor. Minimal properties to initialize the underlying Http handler.
     */
    public AuthorizationMgmtService_SOAPStub(ConnectionProperties rConnectionProperties)
    {
        // All HTTP and connection handling is done by the superclass using these properties.
        super(rConnectionProperties);
    }
      
    //
    // Methods
    //
   
  

    /**
     * This method provides a list of domain UUIDs for the given permission, in which the given user has
     * the permission.
     * @param aUserID a user id.
     * @param aPermissionID a permission id.
     * @return The list of permitted domain UUIDs for this permission. An empty list will be returned in case no
     * domains are retrieved.
     */
    @Override
    public String[] getPermittedDomains(String aUserID,String aPermissionID)
        throws RemoteException
    {
        // Builds a body of the form <m:getPermittedDomains xmlns:m=... xmlns:SOAP-ENC=...><aUserID
        // xsi:type="SOAP-ENC:base64">...</aUserID><aPermissionID
        // ...>...</aPermissionID></m:getPermittedDomains>.
        StringBuffer bodyBlock = new StringBuffer();
        
        // write HTTP message body
        bodyBlock.append("<");
        bodyBlock.append("m");
        // The prefix "m" must match the closing tag written after the parameters.
        bodyBlock.append(":getPermittedDomains xmlns:");
        bodyBlock.append("m");
        bodyBlock.append("=\"");
        bodyBlock.append(BODYBLOCK_NAMESPACE_URI);
        bodyBlock.append("\" xmlns:");
        bodyBlock.append("SOAP-ENC");
        bodyBlock.append("=\"");
        // Binds SOAP-ENC so the xsi:type values "SOAP-ENC:base64" resolve to the SOAP encoding
        // namespace.
        bodyBlock.append("http://schemas.xmlsoap.org/soap/encoding/");
        bodyBlock.append("\">");
        
        
        // process the parameters
        try
        {
            {
                // serialize the parameter
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                
                // A null argument is written as a null reference and decoded as null by the
                // skeleton.
                oos.writeObject(aUserID);
                oos.flush();
                
                byte[] serializedForm = baos.toByteArray();
                
                // The bytes were copied by toByteArray, so closing the stream here does not affect
                // them.
                oos.close();
                
                // embed the result into the HTTP body
                bodyBlock.append("<aUserID");
          
                bodyBlock.append(" xsi:type=\"");
                bodyBlock.append("SOAP-ENC");
                bodyBlock.append(":base64\">");
                
                // The serialization stream header makes this array non-empty, so the base64 text
                // is always written.
                if (serializedForm.length > 0) // there is some data
                {
                    bodyBlock.append(Base64.encode(serializedForm));
                }
                
                bodyBlock.append("</aUserID>");
            }
            
                
            
            {
                // serialize the parameter
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                
                // This must be the second element, because the skeleton reads parameters by
                // position.
                oos.writeObject(aPermissionID);
                oos.flush();
                
                byte[] serializedForm = baos.toByteArray();
                
                oos.close();
                
                // embed the result into the HTTP body
                bodyBlock.append("<aPermissionID");
          
                bodyBlock.append(" xsi:type=\"");
                bodyBlock.append("SOAP-ENC");
                bodyBlock.append(":base64\">");
                
                if (serializedForm.length > 0) // there is some data
                {
                    bodyBlock.append(Base64.encode(serializedForm));
                }
                
                bodyBlock.append("</aPermissionID>");
            }
            
                
        }
        catch (IOException ioex)
        {
            throw new SOAPException("AuthorizationMgmtService_SOAPStub: encoding of parameters failed", "SOAP-ENV:Client", ioex);
        }
        
        bodyBlock.append("</");
        bodyBlock.append("m");
        bodyBlock.append(":getPermittedDomains>");
        
        // dispatch the method invocation
        URLConnection httpConn = dispatchMethodCall(AuthorizationMgmtService.SERVICE_NAME, bodyBlock);
        
        // retrieve the return value from the SOAP result message
        Element payload = getPayload(httpConn);
        Element resultElement = null;
        
        try
        {
            resultElement = getResultElement(payload);
        }
        catch (Exception ex)
        {
            // A RemoteException is rethrown unchanged; any other failure while locating the result
            // becomes a client fault.
            if (ex instanceof RemoteException)
            {
                throw (RemoteException)ex;
            }
            else
            {
                throw new SOAPException("AuthorizationMgmtService_SOAPStub: decoding of SOAP response message failed", "SOAP-ENV:Client", ex);
            }
        }
        
        // process the return value
        try
        {
            // Merges split text nodes so the first child carries the complete base64 result. An
            // empty result element has no child and is reported as malformed.
            resultElement.normalize();
            Node node = resultElement.getFirstChild();
            
            // the payload contains the serialized form of the parameter
            if (node != null && node.getNodeType() == Node.TEXT_NODE)
            {
                byte[] serializedForm = Base64.decode(node.getNodeValue());
                ByteArrayInputStream bais = new ByteArrayInputStream(serializedForm);
                ObjectInputStream ois = new ObjectInputStream(bais);
                
                // The skeleton serializes a null result as a null reference, so this can return
                // null.
                return (String[] ) ois.readObject();
            }
            else // complain about malformed XML representation
            {
                throw new SOAPException("AuthorizationMgmtService_SOAPStub: malformed SOAP response message", "SOAP-ENV:Client");
            }
        }
        catch (IOException ioex)
        {
            throw new SOAPException("AuthorizationMgmtService_SOAPStub: decoding of SOAP response message failed", "SOAP-ENV:Client", ioex);
        }
        catch (ClassNotFoundException cnfex)
        {
            throw new SOAPException("AuthorizationMgmtService_SOAPStub: decoding of SOAP response message failed", "SOAP-ENV:Client", cnfex);
        }
    }

}
