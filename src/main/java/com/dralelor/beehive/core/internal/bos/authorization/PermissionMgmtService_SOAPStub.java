/*
 * Client-side SOAP proxy for the permission management service: each of the four lookup methods
 * hand-builds an XML body block, wraps each argument as Java-serialized bytes in Base64 text, and
 * sends it through the inherited dispatchMethodCall. It then turns the reply back into a
 * PermissionCtnr array. Sending the request, getting the payload and finding the result element
 * all come from CoreService_SOAPStub, using the ConnectionProperties passed to the constructor.
 * Every method runs the same steps in the same order: open the wrapper element, encode the
 * arguments in declared order, close the wrapper, dispatch, get the payload, find the result
 * element, deserialize. Failures while encoding or decoding surface as SOAPException with the
 * fault code "SOAP-ENV:Client".
 */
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
 * Implementing PermissionMgmtService lets callers use this stub wherever the interface is
 * expected. Each interface call becomes one request and reply, and no results are cached between
 * calls.
 */
public class PermissionMgmtService_SOAPStub extends CoreService_SOAPStub implements PermissionMgmtService {

    /**
     * Bound to the prefix m on every request's wrapper element, so operation names such as
     * m:getAllPermissions are qualified by this namespace.
     */
    private static final String BODYBLOCK_NAMESPACE_URI = "http://dralelor.dralelor.com/namespaces/soap/com/dralelor/beehive/core/internal/bos/authorization";

    /**
     * The settings go only to the superclass, which uses them when dispatching; this class
     * declares no fields of its own apart from the constant.
     */
    public PermissionMgmtService_SOAPStub(ConnectionProperties props) {
        super(props);
    }

    /**
     * Sends the single argument aLocaleID under the operation name getAllPermissions and returns
     * the PermissionCtnr array deserialized from the reply.
     */
    public PermissionCtnr[] getAllPermissions(String aLocaleID) throws RemoteException {
        //Encode SOAP BodyBlock
        StringBuffer bodyBlock = new StringBuffer();
        // The opening tag declares both prefixes the body uses: m for the operation namespace, and
        // SOAP-ENC, which the base64 type attributes below refer to; the result is
        // <m:getAllPermissions xmlns:m="..." xmlns:SOAP-ENC="...">.
        bodyBlock.append("<");
        bodyBlock.append("m");
        bodyBlock.append(":getAllPermissions");
        bodyBlock.append(" xmlns:");
        bodyBlock.append("m");
        bodyBlock.append("=\"");
        bodyBlock.append(BODYBLOCK_NAMESPACE_URI);
        bodyBlock.append("\"");
        bodyBlock.append(" xmlns:");
        bodyBlock.append("SOAP-ENC");
        bodyBlock.append("=\"");
        bodyBlock.append("http://schemas.xmlsoap.org/soap/encoding/");
        bodyBlock.append("\">");

        try  {
            // A fresh ObjectOutputStream per argument gives each parameter its own stream header,
            // so the receiver can deserialize each element on its own.
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);
            objectStream.writeObject(aLocaleID);
            // ObjectOutputStream buffers block data internally; flushing before toByteArray makes
            // sure every written byte has reached byteStream.
            objectStream.flush();
            byte[]           byteArray;
            byteArray = byteStream.toByteArray();
            objectStream.close();

            // The child element is named after the parameter, and its type attribute marks the
            // text content as Base64 of the serialized bytes.
            bodyBlock.append("<aLocaleID xsi:type=\"");
            bodyBlock.append("SOAP-ENC");
            bodyBlock.append(":base64\">");
            // Encoded text is appended only when there are bytes; an empty array would leave an
            // empty aLocaleID element.
            if(byteArray.length > 0) {
                bodyBlock.append(Base64.encode(byteArray));
            }
            bodyBlock.append("</aLocaleID>");
        } catch(IOException ex) {
            // A serialization failure is reported as a client fault before any network call is
            // made.
            throw new SOAPException("PermissionMgmtService_SOAPStub: encoding of parameters failed", "SOAP-ENV:Client", ex);
        }

        // Closes the wrapper with the same prefixed name used in the opening tag, so the body
        // stays well-formed.
        bodyBlock.append("</");
        bodyBlock.append("m");
        bodyBlock.append(":getAllPermissions>");

        //Call SOAP Service
        URLConnection soapConnection = dispatchMethodCall("PermissionMgmtService", bodyBlock);
        //Decode HTTP Response
        Element MethodResult = getPayload(soapConnection);
        // Set inside the try below; any exception from the lookup leaves the method, so
        // ResultElement is assigned by the time it is used.
        Element ResultElement = null;
        try {
            ResultElement = getResultElement(MethodResult);
        } catch(Exception e) {
            // RemoteExceptions from the lookup are rethrown unchanged so their type survives; any
            // other exception is wrapped as a client decoding fault.
            if (e instanceof RemoteException) {
                throw (RemoteException)e;
            } else {
                throw new SOAPException("PermissionMgmtService_SOAPStub: decoding of SOAP response message failed", "SOAP-ENV:Client", e);
            }
        }


        try {
            // normalize merges adjacent text nodes, so the whole Base64 string is in the first
            // child; otherwise a value split across several text nodes would be read only in part.
            ResultElement.normalize();
            Node node = ResultElement.getFirstChild();

            // If the first child is missing or is not text, for example an empty result element or
            // a nested element, the reply is treated as malformed instead of returning null.
            if ((node != null) && (node.getNodeType() == Node.TEXT_NODE)) {
                byte[]          			resultByteArray;
                // Reverses the request encoding: Base64 text back to bytes, then Java
                // deserialization of those bytes.
                resultByteArray = Base64.decode(node.getNodeValue());

                ByteArrayInputStream 	byteStream;
                byteStream = new ByteArrayInputStream(resultByteArray);
                ObjectInputStream 		objectStream;
                objectStream = new ObjectInputStream(byteStream);

                // The cast expects the serialized object to be a PermissionCtnr array; a
                // ClassCastException is not caught by the handlers below and reaches the caller
                // unwrapped.
                return (PermissionCtnr[])objectStream.readObject();

            } else {
                throw new SOAPException("PermissionMgmtService_SOAPStub: malformed SOAP response message", "SOAP-ENV:Client");
            }
        } catch(IOException ex) {
            // IOException covers corrupt or truncated serialized data.
            throw new SOAPException("PermissionMgmtService_SOAPStub: decoding of SOAP response message failed", "SOAP-ENV:Client", ex);
        } catch(ClassNotFoundException ex) {
            // ClassNotFoundException arises when the stream names a class that is not on the
            // client classpath; it is reported with the same message as an IOException.
            throw new SOAPException("PermissionMgmtService_SOAPStub: decoding of SOAP response message failed", "SOAP-ENV:Client", ex);
        }
    }

    /**
     * Same request and reply handling as getAllPermissions; only the operation name
     * getAllPermissionTypes differs, and the reply is also read as a PermissionCtnr array.
     */
    public PermissionCtnr[] getAllPermissionTypes(String aLocaleID) throws RemoteException {
        //Encode SOAP BodyBlock
        StringBuffer bodyBlock = new StringBuffer();
        // The wrapper element name must match the operation name; the closing tag further down
        // repeats it.
        bodyBlock.append("<");
        bodyBlock.append("m");
        bodyBlock.append(":getAllPermissionTypes");
        bodyBlock.append(" xmlns:");
        bodyBlock.append("m");
        bodyBlock.append("=\"");
        bodyBlock.append(BODYBLOCK_NAMESPACE_URI);
        bodyBlock.append("\"");
        bodyBlock.append(" xmlns:");
        bodyBlock.append("SOAP-ENC");
        bodyBlock.append("=\"");
        bodyBlock.append("http://schemas.xmlsoap.org/soap/encoding/");
        bodyBlock.append("\">");

        try  {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);
            // The locale string is serialized exactly as in getAllPermissions, so both operations
            // send byte-identical argument elements.
            objectStream.writeObject(aLocaleID);
            objectStream.flush();
            byte[]           byteArray;
            byteArray = byteStream.toByteArray();
            objectStream.close();

            bodyBlock.append("<aLocaleID xsi:type=\"");
            bodyBlock.append("SOAP-ENC");
            bodyBlock.append(":base64\">");
            if(byteArray.length > 0) {
                bodyBlock.append(Base64.encode(byteArray));
            }
            bodyBlock.append("</aLocaleID>");
        } catch(IOException ex) {
            throw new SOAPException("PermissionMgmtService_SOAPStub: encoding of parameters failed", "SOAP-ENV:Client", ex);
        }

        bodyBlock.append("</");
        bodyBlock.append("m");
        bodyBlock.append(":getAllPermissionTypes>");

        //Call SOAP Service
        URLConnection soapConnection = dispatchMethodCall("PermissionMgmtService", bodyBlock);
        //Decode HTTP Response
        Element MethodResult = getPayload(soapConnection);
        Element ResultElement = null;
        try {
            ResultElement = getResultElement(MethodResult);
        } catch(Exception e) {
            if (e instanceof RemoteException) {
                throw (RemoteException)e;
            } else {
                throw new SOAPException("PermissionMgmtService_SOAPStub: decoding of SOAP response message failed", "SOAP-ENV:Client", e);
            }
        }


        try {
            // Normalizing before reading the first child keeps the Base64 text in one node, as in
            // getAllPermissions.
            ResultElement.normalize();
            Node node = ResultElement.getFirstChild();

            if ((node != null) && (node.getNodeType() == Node.TEXT_NODE)) {
                byte[]          			resultByteArray;
                resultByteArray = Base64.decode(node.getNodeValue());

                ByteArrayInputStream 	byteStream;
                byteStream = new ByteArrayInputStream(resultByteArray);
                ObjectInputStream 		objectStream;
                objectStream = new ObjectInputStream(byteStream);

                return (PermissionCtnr[])objectStream.readObject();

            } else {
                // Raised without a cause, because the reply parsed but did not have the expected
                // shape.
                throw new SOAPException("PermissionMgmtService_SOAPStub: malformed SOAP response message", "SOAP-ENV:Client");
            }
        } catch(IOException ex) {
            throw new SOAPException("PermissionMgmtService_SOAPStub: decoding of SOAP response message failed", "SOAP-ENV:Client", ex);
        } catch(ClassNotFoundException ex) {
            throw new SOAPException("PermissionMgmtService_SOAPStub: decoding of SOAP response message failed", "SOAP-ENV:Client", ex);
        }
    }

    /**
     * Sends two arguments, aPermissionTypeID and then aLocaleID, each as its own Base64 element.
     * Their order in the body follows the parameter order.
     */
    public PermissionCtnr[] getPermissionsByType(String aPermissionTypeID, String aLocaleID) throws RemoteException {
        //Encode SOAP BodyBlock
        StringBuffer bodyBlock = new StringBuffer();
        bodyBlock.append("<");
        bodyBlock.append("m");
        bodyBlock.append(":getPermissionsByType");
        bodyBlock.append(" xmlns:");
        bodyBlock.append("m");
        bodyBlock.append("=\"");
        bodyBlock.append(BODYBLOCK_NAMESPACE_URI);
        bodyBlock.append("\"");
        bodyBlock.append(" xmlns:");
        bodyBlock.append("SOAP-ENC");
        bodyBlock.append("=\"");
        bodyBlock.append("http://schemas.xmlsoap.org/soap/encoding/");
        bodyBlock.append("\">");

        try  {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);
            // The first argument is serialized and appended before the second one is touched, so
            // the order of the elements in the body matches the method signature.
            objectStream.writeObject(aPermissionTypeID);
            objectStream.flush();
            byte[]           byteArray;
            byteArray = byteStream.toByteArray();
            objectStream.close();

            bodyBlock.append("<aPermissionTypeID xsi:type=\"");
            bodyBlock.append("SOAP-ENC");
            bodyBlock.append(":base64\">");
            if(byteArray.length > 0) {
                bodyBlock.append(Base64.encode(byteArray));
            }
            bodyBlock.append("</aPermissionTypeID>");
            // Reassigning byteStream and objectStream starts a new serialization with its own
            // header; reusing the previous stream would mix both arguments into a single stream.
            byteStream = new ByteArrayOutputStream();
            objectStream = new ObjectOutputStream(byteStream);
            objectStream.writeObject(aLocaleID);
            objectStream.flush();
            // byteArray now holds only the locale bytes, because byteStream was replaced above.
            byteArray = byteStream.toByteArray();
            objectStream.close();

            bodyBlock.append("<aLocaleID xsi:type=\"");
            bodyBlock.append("SOAP-ENC");
            bodyBlock.append(":base64\">");
            if(byteArray.length > 0) {
                bodyBlock.append(Base64.encode(byteArray));
            }
            bodyBlock.append("</aLocaleID>");
        } catch(IOException ex) {
            // A failure on either argument abandons the whole request, so a body with only one of
            // the two parameters is never sent.
            throw new SOAPException("PermissionMgmtService_SOAPStub: encoding of parameters failed", "SOAP-ENV:Client", ex);
        }

        bodyBlock.append("</");
        bodyBlock.append("m");
        bodyBlock.append(":getPermissionsByType>");

        //Call SOAP Service
        URLConnection soapConnection = dispatchMethodCall("PermissionMgmtService", bodyBlock);
        //Decode HTTP Response
        Element MethodResult = getPayload(soapConnection);
        Element ResultElement = null;
        try {
            ResultElement = getResultElement(MethodResult);
        } catch(Exception e) {
            if (e instanceof RemoteException) {
                throw (RemoteException)e;
            } else {
                throw new SOAPException("PermissionMgmtService_SOAPStub: decoding of SOAP response message failed", "SOAP-ENV:Client", e);
            }
        }


        try {
            // The reply is decoded the same way in all four methods: normalize, take the first
            // text child, Base64-decode, then deserialize.
            ResultElement.normalize();
            Node node = ResultElement.getFirstChild();

            if ((node != null) && (node.getNodeType() == Node.TEXT_NODE)) {
                byte[]          			resultByteArray;
                resultByteArray = Base64.decode(node.getNodeValue());

                ByteArrayInputStream 	byteStream;
                byteStream = new ByteArrayInputStream(resultByteArray);
                ObjectInputStream 		objectStream;
                objectStream = new ObjectInputStream(byteStream);

                return (PermissionCtnr[])objectStream.readObject();

            } else {
                throw new SOAPException("PermissionMgmtService_SOAPStub: malformed SOAP response message", "SOAP-ENV:Client");
            }
        } catch(IOException ex) {
            throw new SOAPException("PermissionMgmtService_SOAPStub: decoding of SOAP response message failed", "SOAP-ENV:Client", ex);
        } catch(ClassNotFoundException ex) {
            throw new SOAPException("PermissionMgmtService_SOAPStub: decoding of SOAP response message failed", "SOAP-ENV:Client", ex);
        }
    }

    /**
     * Sends the whole permissionIDs array as one serialized object rather than one element per ID,
     * followed by aLocaleID. For an array of three IDs the body holds exactly two child elements:
     * permissionIDs and aLocaleID.
     */
    public PermissionCtnr[] getPermissionsByID(String[] permissionIDs, String aLocaleID) throws RemoteException {
        //Encode SOAP BodyBlock
        StringBuffer bodyBlock = new StringBuffer();
        bodyBlock.append("<");
        bodyBlock.append("m");
        bodyBlock.append(":getPermissionsByID");
        bodyBlock.append(" xmlns:");
        bodyBlock.append("m");
        bodyBlock.append("=\"");
        bodyBlock.append(BODYBLOCK_NAMESPACE_URI);
        bodyBlock.append("\"");
        bodyBlock.append(" xmlns:");
        bodyBlock.append("SOAP-ENC");
        bodyBlock.append("=\"");
        bodyBlock.append("http://schemas.xmlsoap.org/soap/encoding/");
        bodyBlock.append("\">");

        try  {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);
            // writeObject serializes the array together with its String elements in one object
            // graph, so the receiver gets back a String array of the same length.
            objectStream.writeObject(permissionIDs);
            objectStream.flush();
            byte[]           byteArray;
            byteArray = byteStream.toByteArray();
            objectStream.close();

            bodyBlock.append("<permissionIDs xsi:type=\"");
            bodyBlock.append("SOAP-ENC");
            bodyBlock.append(":base64\">");
            if(byteArray.length > 0) {
                bodyBlock.append(Base64.encode(byteArray));
            }
            bodyBlock.append("</permissionIDs>");
            // A new stream for the locale keeps it separate from the array's serialized bytes, as
            // in getPermissionsByType.
            byteStream = new ByteArrayOutputStream();
            objectStream = new ObjectOutputStream(byteStream);
            objectStream.writeObject(aLocaleID);
            objectStream.flush();
            byteArray = byteStream.toByteArray();
            objectStream.close();

            bodyBlock.append("<aLocaleID xsi:type=\"");
            bodyBlock.append("SOAP-ENC");
            bodyBlock.append(":base64\">");
            if(byteArray.length > 0) {
                bodyBlock.append(Base64.encode(byteArray));
            }
            bodyBlock.append("</aLocaleID>");
        } catch(IOException ex) {
            throw new SOAPException("PermissionMgmtService_SOAPStub: encoding of parameters failed", "SOAP-ENV:Client", ex);
        }

        bodyBlock.append("</");
        bodyBlock.append("m");
        bodyBlock.append(":getPermissionsByID>");

        //Call SOAP Service
        URLConnection soapConnection = dispatchMethodCall("PermissionMgmtService", bodyBlock);
        //Decode HTTP Response
        Element MethodResult = getPayload(soapConnection);
        Element ResultElement = null;
        try {
            // A RemoteException raised while locating the result element reaches the caller with
            // its original type.
            ResultElement = getResultElement(MethodResult);
        } catch(Exception e) {
            if (e instanceof RemoteException) {
                throw (RemoteException)e;
            } else {
                throw new SOAPException("PermissionMgmtService_SOAPStub: decoding of SOAP response message failed", "SOAP-ENV:Client", e);
            }
        }


        try {
            ResultElement.normalize();
            Node node = ResultElement.getFirstChild();

            if ((node != null) && (node.getNodeType() == Node.TEXT_NODE)) {
                byte[]          			resultByteArray;
                resultByteArray = Base64.decode(node.getNodeValue());

                ByteArrayInputStream 	byteStream;
                byteStream = new ByteArrayInputStream(resultByteArray);
                ObjectInputStream 		objectStream;
                objectStream = new ObjectInputStream(byteStream);

                // The returned array is the deserialized server result; its length need not match
                // permissionIDs, since nothing here checks it.
                return (PermissionCtnr[])objectStream.readObject();

            } else {
                throw new SOAPException("PermissionMgmtService_SOAPStub: malformed SOAP response message", "SOAP-ENV:Client");
            }
        } catch(IOException ex) {
            throw new SOAPException("PermissionMgmtService_SOAPStub: decoding of SOAP response message failed", "SOAP-ENV:Client", ex);
        } catch(ClassNotFoundException ex) {
            // Both decoding failures share one message, so only the attached cause tells a missing
            // class apart from corrupt data.
            throw new SOAPException("PermissionMgmtService_SOAPStub: decoding of SOAP response message failed", "SOAP-ENV:Client", ex);
        }
    }
}
