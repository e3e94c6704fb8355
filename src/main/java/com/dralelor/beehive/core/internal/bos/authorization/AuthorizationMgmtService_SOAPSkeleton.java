/*
 * Serves the authorization service over SOAP on the server side. dispatch sends the method name
 * "getPermittedDomains" to a private handler and passes any other name to the superclass. The
 * handler reads two child elements in a fixed order, aUserID then aPermissionID, each holding
 * base64 text of a Java-serialized String, and decodes them through a stream that refuses class
 * descriptors. It then calls the service and writes the String[] result back as a base64
 * serialized object inside a result element. Bad input is reported with the fault code
 * "SOAP-ENV:Client"; failures in the service or while encoding use "SOAP-ENV:Server".
 */
package com.dralelor.beehive.core.internal.bos.authorization;

import com.dralelor.beehive.core.bos.util.CoreService_SOAPSkeleton;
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

public class AuthorizationMgmtService_SOAPSkeleton
extends CoreService_SOAPSkeleton
{
    //
    // Methods
    //

    /**
     * Creates an object input stream for a serialized String parameter. Strings
     * are read without class descriptors, so any class descriptor is rejected.
     */
    private static ObjectInputStream createStringInputStream(byte[] serializedForm) throws IOException
    {
        // The anonymous subclass overrides both resolve hooks, so readObject succeeds only for
        // stream contents that need no class resolution, such as a String or null.
        return new ObjectInputStream(new ByteArrayInputStream(serializedForm))
        {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
            {
                // A serialized Integer sent as aUserID, for example, stops here with an
                // InvalidClassException, which is an IOException and so becomes a Client fault in
                // the handler.
                throw new InvalidClassException(desc.getName(), "class not accepted for String parameter");
            }

            @Override
            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException
            {
                // Dynamic proxy descriptors are refused in the same way as ordinary class
                // descriptors.
                throw new InvalidClassException("proxy class not accepted for String parameter");
            }
        };
    }

    /**
     * Method names are compared exactly and case-sensitively; every name other than
     * getPermittedDomains is left to the superclass dispatch.
     */
    @Override
    public StringBuffer dispatch(Object rMIService, Element callingElement,
            String method) throws SOAPException
    {
        // route to correct method
        {
            // route to the method
            if (method.equals("getPermittedDomains"))
            {
                return getPermittedDomains(rMIService, callingElement);
            }
        }

        // delegate to super
        return super.dispatch(rMIService, callingElement, method);
    }

    /**
     * Invokes the method identified by the given element.
     *
     * @param callingElement
     *            the method element.
     * @param rPCService
     *            the RPC service.
     * @return the result buffer.
     * @exception SOAPException
     *                if the invocation fails for any reason.
     */
    private StringBuffer getPermittedDomains(Object rPCService, Element callingElement)
            throws SOAPException
    {
        // extract the method parameters
        // first parameter aUserID []
        String aUserID = null;

        // Parameters are matched both by position and by local name, so a request that lists
        // aPermissionID before aUserID is rejected.
        Element aUserID_Arg = getFirstArgument(callingElement);

        if (aUserID_Arg.getLocalName().equals("aUserID"))
        {
            try
            {
                // decode the named argument
                aUserID_Arg.normalize();
                // After normalize has merged adjacent text nodes, the first child holds the whole
                // base64 text; an empty element, or one whose first child is an element, goes to
                // the malformed branch.
                Node node = aUserID_Arg.getFirstChild();

                // the payload contains the serialized form of the parameter
                if (node != null && node.getNodeType() == Node.TEXT_NODE)
                {
                    byte[] serializedForm = Base64.decode(node.getNodeValue());

                    ObjectInputStream ois = createStringInputStream(serializedForm);

                    // A serialized null passes through as a null user ID, since null needs no
                    // class resolution.
                    aUserID = (String)ois.readObject();
                }
                else // complain about malformed XML representation
                {
                    throw new SOAPException(
                                            "AuthorizationMgmtService_SOAPSkeleton::getPermittedDomains(): decoding of parameter 'aUserID' failed - malformed XML representation",
                                            "SOAP-ENV:Client");
                }
            }
            catch (IOException ioex)
            {
                // This catch covers a corrupt stream header as well as the class descriptors
                // refused by createStringInputStream.
                throw new SOAPException(
                                        "AuthorizationMgmtService_SOAPSkeleton::getPermittedDomains(): decoding of parameter 'aUserID' failed",
                                        "SOAP-ENV:Client", ioex);
            }
            catch (ClassNotFoundException cnfex)
            {
                throw new SOAPException(
                                        "AuthorizationMgmtService_SOAPSkeleton::getPermittedDomains(): decoding of parameter 'aUserID' failed",
                                        "SOAP-ENV:Client", cnfex);
            }
        }

        else // error: unexpected parameter element
        {
            // The tag name is put into the message, so the client sees which element was
            // unexpected.
            throw new SOAPException("AuthorizationMgmtService_SOAPSkeleton::getPermittedDomains(): not supported parameter element <"
                                            + aUserID_Arg.getTagName() + "> encountered",
                                    "SOAP-ENV:Client");
        }

        // get the next argument
        aUserID_Arg = getNextArgument(aUserID_Arg);

        // second parameter aPermissionID []
        String aPermissionID = null;

        // The same variable now holds the second argument element, and the decoding mirrors the
        // aUserID branch.
        if (aUserID_Arg.getLocalName().equals("aPermissionID"))
        {
            try
            {
                // decode the named argument
                aUserID_Arg.normalize();
                Node node = aUserID_Arg.getFirstChild();

                // the payload contains the serialized form of the parameter
                if (node != null && node.getNodeType() == Node.TEXT_NODE)
                {
                    byte[] serializedForm = Base64.decode(node.getNodeValue());

                    ObjectInputStream ois = createStringInputStream(serializedForm);

                    // As with aUserID, only a String or null can be read here.
                    aPermissionID = (String)ois.readObject();
                }
                else // complain about malformed XML representation
                {
                    throw new SOAPException(
                                            "AuthorizationMgmtService_SOAPSkeleton::getPermittedDomains(): decoding of parameter 'aPermissionID' failed - malformed XML representation",
                                            "SOAP-ENV:Client");
                }
            }
            catch (IOException ioex)
            {
                throw new SOAPException(
                                        "AuthorizationMgmtService_SOAPSkeleton::getPermittedDomains(): decoding of parameter 'aPermissionID' failed",
                                        "SOAP-ENV:Client", ioex);
            }
            catch (ClassNotFoundException cnfex)
            {
                throw new SOAPException(
                                        "AuthorizationMgmtService_SOAPSkeleton::getPermittedDomains(): decoding of parameter 'aPermissionID' failed",
                                        "SOAP-ENV:Client", cnfex);
            }
        }

        else // error: unexpected parameter element
        {
            // Reached when the second element has any local name other than aPermissionID.
            throw new SOAPException("AuthorizationMgmtService_SOAPSkeleton::getPermittedDomains(): not supported parameter element <"
                                            + aUserID_Arg.getTagName() + "> encountered",
                                    "SOAP-ENV:Client");
        }

        // cast the service to the concrete type
        AuthorizationMgmtService myService = (AuthorizationMgmtService)rPCService;

        // create the value buffer
        StringBuffer value = new StringBuffer();

        // execute the method
        String[] result = null;

        try
        {
            // Both parameters are decoded before this call, so the service is never invoked with a
            // half-read request.
            result = myService.getPermittedDomains(aUserID, aPermissionID);
        }
        catch (Exception ex)
        {
            // Any exception from the service, such as the SystemException its implementation
            // raises after logging, is reported as a Server fault.
            throw new SOAPException(
                                    "AuthorizationMgmtService_SOAPSkeleton::getPermittedDomains(): exception occured during method invocation",
                                    "SOAP-ENV:Server", ex);
        }

        // marshall the result
        try
        {
            // serialize the result object
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);

            // When no domain matches, the service returns an empty array, which is serialized like
            // any other and reaches the client as a zero-length String[].
            oos.writeObject(result);
            oos.flush();

            byte[] serializedForm = baos.toByteArray();

            // create the return value element
            value.append("<result xsi:type=\"");
            // The result is typed SOAP-ENC:base64, the same xsi:type the stub writes for its
            // parameters, so both directions use one encoding.
            value.append("SOAP-ENC");
            value.append(":base64\">");

            if (serializedForm.length > 0) // there is some data
            {
                value.append(Base64.encode(serializedForm));
            }

            // Only the result element is built here, and the buffer is returned to the caller of
            // dispatch.
            value.append("</result>");

            // done
            return value;
        }
        catch (IOException ioex)
        {
            // Failing to serialize the result is reported as a Server fault, because the request
            // itself was valid.
            throw new SOAPException(
                                    "AuthorizationMgmtService_SOAPSkeleton::getPermittedDomains(): encoding response message failed",
                                    "SOAP-ENV:Server", ioex);
        }
    }
}
