package com.dralelor.beehive.core.rapi.staging;

import com.dralelor.beehive.core.rapi.common.Service_SOAPStub;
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
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The StagingService_SOAPStub is a client-side stub to invoke staging remote services using the API SOAP RPC protocol.
 */
public class StagingService_SOAPStub extends Service_SOAPStub implements StagingService {

    // the namespace uri for this service
    private static final String BODYBLOCK_NAMESPACE_URI = "http://dralelor.dralelor.com/namespaces/soap/com/dralelor/beehive/core/rapi/staging";


    /**
     * Creates a new StagingService_SOAPStub instance using the specified connection properties.
     *
     * @param props the connection properties for the SOAP client to be used on method calls
     */
    public StagingService_SOAPStub(ConnectionProperties props) {
        // The connection properties go to Service_SOAPStub; this class keeps no fields of its own
        // besides the namespace constant, so each call below builds, sends and decodes its message
        // independently.
        super(props);
    }

    /**
     * Calls the <code>processStaging()</code> method on the specified remote service via SOAP RPC protocol.
     * <p>
     * If the method completes successfully, this method simply returns. However, if an error occurs during the
     * execution of the called <code>processStaging()</code> method, a corresponding exception will be thrown instead.
     *
     * @param id see StagingService interface description
     * @param pipelineDomainName see StagingService interface description
     * @param args see StagingService interface description
     * @throws java.rmi.RemoteException if the remote call fails or the server reports a RemoteException
     * @throws IdentificationException  if the server reports an IdentificationException
     * @throws java.sql.SQLException    if the server reports an SQLException
     */
    @Override
    public void processStaging(String id, String pipelineDomainName, HashMap args) throws
            RemoteException, IdentificationException, SQLException {
        // build the Body Block of the SOAP Envelope namespace scoped
        StringBuffer bodyBlock = new StringBuffer();
        // The method element is written by hand as "<m:processStaging xmlns:m=...". The prefix "m"
        // opened here must be the same one used in the closing tag further down, or the body block
        // is not well-formed XML.
        bodyBlock.append("<");
        bodyBlock.append("m");
        bodyBlock.append(":processStaging xmlns:");
        bodyBlock.append("m");
        bodyBlock.append("=\"");
        bodyBlock.append(StagingService_SOAPStub.BODYBLOCK_NAMESPACE_URI);

        // declare the SOAP encoding namespace
        bodyBlock.append("\" xmlns:");
        // SOAP-ENC is bound on the method element itself so that every xsi:type="SOAP-ENC:base64"
        // value inside it resolves. The xsi prefix is not bound in this block, so it has to be
        // bound by an enclosing element of the envelope.
        bodyBlock.append("SOAP-ENC");
        bodyBlock.append("=\"");
        bodyBlock.append("http://schemas.xmlsoap.org/soap/encoding/");
        bodyBlock.append("\">");

        // marshall parameters
        try {
            byte[] idArray = null;
            ByteArrayOutputStream idBytes = null;
            ObjectOutputStream idOut = null;


            // Each parameter gets its own ObjectOutputStream, so each element carries a complete,
            // independent Java serialization stream with its own header. The receiver has to
            // deserialize every element separately; objects shared between two parameters arrive
            // as separate copies. For example, writeObject("abc") yields 10 bytes (4 header, 1
            // type tag, 2 length, 3 characters), which Base64 turns into 16 characters.
            idBytes = new ByteArrayOutputStream();
            idOut = new ObjectOutputStream(idBytes);
            idOut.writeObject(id);
            // ObjectOutputStream buffers its output, header included. Without this flush,
            // toByteArray() could return a truncated stream that the receiver cannot read.
            idOut.flush();
            idArray = idBytes.toByteArray();
            // Closing happens after the bytes have been copied out, so it does not affect the
            // encoded value.
            idOut.close();

            // The element name is the wire name of the parameter, and the receiver matches on it.
            // Renaming the Java parameter must not change this tag.
            bodyBlock.append("<id xsi:type=\"");
            bodyBlock.append("SOAP-ENC");
            bodyBlock.append(":base64\">");

            // ObjectOutputStream always writes its stream header, so this array is never empty
            // here, even for a null argument. A null id is sent as a serialized null (5 bytes, 8
            // Base64 characters), not as an empty element.
            if (idArray.length > 0) {
                // Base64 text contains no XML markup characters, so it is appended without
                // escaping.
                bodyBlock.append(Base64.encode(idArray));
            }

            bodyBlock.append("</id>");

            byte[] pipelineDomainNameArray = null;
            ByteArrayOutputStream pipelineDomainNameBytes = null;
            ObjectOutputStream pipelineDomainNameOut = null;


            pipelineDomainNameBytes = new ByteArrayOutputStream();
            pipelineDomainNameOut = new ObjectOutputStream(pipelineDomainNameBytes);
            pipelineDomainNameOut.writeObject(pipelineDomainName);
            pipelineDomainNameOut.flush();
            pipelineDomainNameArray = pipelineDomainNameBytes.toByteArray();
            pipelineDomainNameOut.close();

            bodyBlock.append("<pipelineDomainName xsi:type=\"");
            bodyBlock.append("SOAP-ENC");
            bodyBlock.append(":base64\">");

            if (pipelineDomainNameArray.length > 0) {
                bodyBlock.append(Base64.encode(pipelineDomainNameArray));
            }

            bodyBlock.append("</pipelineDomainName>");

            byte[] argsArray = null;
            ByteArrayOutputStream argsBytes = null;
            ObjectOutputStream argsOut = null;


            argsBytes = new ByteArrayOutputStream();
            argsOut = new ObjectOutputStream(argsBytes);
            // Serializing the map serializes all its keys and values. A key or value that is not
            // Serializable raises NotSerializableException, an IOException, which ends in the
            // encoding failure below.
            argsOut.writeObject(args);
            argsOut.flush();
            argsArray = argsBytes.toByteArray();
            argsOut.close();

            bodyBlock.append("<args xsi:type=\"");
            bodyBlock.append("SOAP-ENC");
            bodyBlock.append(":base64\">");

            if (argsArray.length > 0) {
                bodyBlock.append(Base64.encode(argsArray));
            }

            bodyBlock.append("</args>");
        } catch (IOException ex) {
            // This is raised before dispatchMethodCall, so a parameter that cannot be encoded
            // means nothing is sent to the server.
            throw new SOAPException("StagingService_SOAPStub: encoding of parameters failed", "SOAP-ENV:Client", ex);
        }

        // close of the SOAP Envelope Body Block
        bodyBlock.append("</");
        // Must match the prefix and method name written when the body block was opened.
        bodyBlock.append("m");
        bodyBlock.append(":processStaging>");

        // dispatch SOAP method call
        URLConnection soapConnection = this.dispatchMethodCall("StagingService", bodyBlock);

        // get payload element from SOAP message received
        Element payload = this.getPayload(soapConnection);

        // check the result element for any exception
        try {
            // The result element's content is not used for a void method. The call is made only so
            // that an exception reported by the server is raised here instead of being ignored.
            this.getResultElement(payload);
            return;
        } catch (Exception ex) {
            // Exceptions whose types this method declares are rethrown unchanged, so the caller
            // sees the same type the server reported. Anything else, including unchecked
            // exceptions, is wrapped in a SOAPException with fault code SOAP-ENV:Client.
            if (ex instanceof IdentificationException) {
                // rethrow
                throw (IdentificationException) ex;
            }

            if (ex instanceof SQLException) {
                // rethrow
                throw (SQLException) ex;
            }

            if (ex instanceof RemoteException) {
                // rethrow
                throw (RemoteException) ex;
            }

            // it could happen, that we get an unexpected exception from the server
            throw new SOAPException("StagingService_SOAPStub: decoding of SOAP response message failed",
                    "SOAP-ENV:Client", ex);
        }
    }

     /**
     * Calls the <code>createProcessComponentsIterator</code> method on the specified remote service via SOAP RPC protocol.
     * <p>
     * If the method completes successfully, an Iterator will be returned. However, if an error occurs during the
     * execution of the called <code>createProcessComponentsIterator()</code> method, a corresponding exception will be
     * thrown instead.
     *
     * @param id see StagingService interface description
     * @param domainName see StagingService interface description
     * @throws java.rmi.RemoteException if the remote call fails or the server reports a RemoteException
     * @throws IdentificationException  if the server reports an IdentificationException
     * @throws java.sql.SQLException    if the server reports an SQLException
     */
    @Override
    public Iterator createProcessComponentsIterator(String id, String domainName) throws
            RemoteException, IdentificationException, SQLException {
        // build the Body Block of the SOAP Envelope namespace scoped
        StringBuffer bodyBlock = new StringBuffer();
        bodyBlock.append("<");
        bodyBlock.append("m");
        bodyBlock.append(":createProcessComponentsIterator xmlns:");
        bodyBlock.append("m");
        bodyBlock.append("=\"");
        bodyBlock.append(StagingService_SOAPStub.BODYBLOCK_NAMESPACE_URI);

        // declare the SOAP encoding namespace
        bodyBlock.append("\" xmlns:");
        bodyBlock.append("SOAP-ENC");
        bodyBlock.append("=\"");
        bodyBlock.append("http://schemas.xmlsoap.org/soap/encoding/");
        bodyBlock.append("\">");

        // marshall parameters
        try {
            byte[] idArray = null;
            ByteArrayOutputStream idBytes = null;
            ObjectOutputStream idOut = null;


            idBytes = new ByteArrayOutputStream();
            idOut = new ObjectOutputStream(idBytes);
            idOut.writeObject(id);
            idOut.flush();
            idArray = idBytes.toByteArray();
            idOut.close();

            // Same encoding as in processStaging: one independent serialization stream per
            // parameter, Base64 text, element named after the parameter.
            bodyBlock.append("<id xsi:type=\"");
            bodyBlock.append("SOAP-ENC");
            bodyBlock.append(":base64\">");

            if (idArray.length > 0) {
                bodyBlock.append(Base64.encode(idArray));
            }

            bodyBlock.append("</id>");

            byte[] domainNameArray = null;
            ByteArrayOutputStream domainNameBytes = null;
            ObjectOutputStream domainNameOut = null;


            domainNameBytes = new ByteArrayOutputStream();
            domainNameOut = new ObjectOutputStream(domainNameBytes);
            domainNameOut.writeObject(domainName);
            domainNameOut.flush();
            domainNameArray = domainNameBytes.toByteArray();
            domainNameOut.close();

            bodyBlock.append("<domainName xsi:type=\"");
            bodyBlock.append("SOAP-ENC");
            bodyBlock.append(":base64\">");

            if (domainNameArray.length > 0) {
                bodyBlock.append(Base64.encode(domainNameArray));
            }

            bodyBlock.append("</domainName>");
        } catch (IOException ex) {
            throw new SOAPException("StagingService_SOAPStub: encoding of parameters failed", "SOAP-ENV:Client", ex);
        }

        // close of the SOAP Envelope Body Block
        bodyBlock.append("</");
        bodyBlock.append("m");
        bodyBlock.append(":createProcessComponentsIterator>");

        // dispatch SOAP method call
        URLConnection soapConnection = this.dispatchMethodCall("StagingService", bodyBlock);

        // get payload element from SOAP message received
        Element payload = this.getPayload(soapConnection);
        Element resultElement = null;

        // get result element and any exception
        try {
            // On success resultElement is non-null here; every failure path in the catch block
            // throws.
            resultElement = this.getResultElement(payload);
        } catch (Exception ex) {
            if (ex instanceof IdentificationException) {
                // rethrow
                throw (IdentificationException) ex;
            }

            if (ex instanceof SQLException) {
                // rethrow
                throw (SQLException) ex;
            }

            if (ex instanceof RemoteException) {
                // rethrow
                throw (RemoteException) ex;
            }

            // it could happen, that we get an unexpected exception from the server
            throw new SOAPException("StagingService_SOAPStub: decoding of SOAP response message failed",
                    "SOAP-ENV:Client", ex);
        }

        // unmarshal return value
        try {
            // RemoteException is a subclass of IOException, so any IOException raised while
            // decoding, RemoteException included, reaches the IOException handler below and is
            // reported as a decoding failure.
            byte[] result = null;
            ByteArrayInputStream resultBytes = null;
            ObjectInputStream resultIn = null;


            // check for a text value
            resultElement.normalize();
            // normalize() merges adjacent text nodes, so the whole Base64 string is in the first
            // child. Without it, a value split into several text nodes would be read only in part
            // and fail to decode.
            Node child = resultElement.getFirstChild();

            // An element with no content, or content that is not text, is rejected as malformed. A
            // result that was null on the server still arrives as text (a serialized null), so it
            // passes this check.
            if (child == null || child.getNodeType() != Node.TEXT_NODE) {
                // a missing value is a malformed response
                throw new SOAPException("StagingService_SOAPStub: malformed SOAP response message", "SOAP-ENV:Client");
            }


            // The text is one complete Java serialization stream; decoding it with a fresh
            // ObjectInputStream reads that stream's header first.
            result = Base64.decode(child.getNodeValue());
            resultBytes = new ByteArrayInputStream(result);
            resultIn = new ObjectInputStream(resultBytes);

            // The serialized object's class must be loadable on the client, otherwise readObject
            // throws ClassNotFoundException, which is also wrapped below. A serialized null is
            // returned as null. A non-Iterator object causes a ClassCastException, which is not
            // caught here.
            return (Iterator) resultIn.readObject();
        } catch (IOException ex) {
            // it could happen, that we get an exception from the client
            throw new SOAPException("StagingService_SOAPStub: decoding of SOAP response message failed",
                    "SOAP-ENV:Client", ex);
        } catch (ClassNotFoundException ex) {
            // it could happen, that we get an exception from the client
            throw new SOAPException("StagingService_SOAPStub: decoding of SOAP response message failed",
                    "SOAP-ENV:Client", ex);
        }
    }

    /**
     * Calls the <code>doesDomainExists</code> method on the specified remote service via SOAP RPC protocol.
     * <p>
     * If the method completes successfully, return value will be returned. However, if an error occurs during the
     * execution of the called <code>doesDomainExists()</code> method, a corresponding exception will be thrown instead.
     *
     * @see com.dralelor.beehive.core.rapi.staging.StagingService#doesDomainExists(String,String)
     */
    @Override
    public boolean doesDomainExists(String id, String domainID) throws
            RemoteException, IdentificationException, SQLException {
        // build the Body Block of the SOAP Envelope namespace scoped
        StringBuffer bodyBlock = new StringBuffer();
        bodyBlock.append("<");
        bodyBlock.append("m");
        bodyBlock.append(":doesDomainExists xmlns:");
        bodyBlock.append("m");
        bodyBlock.append("=\"");
        bodyBlock.append(StagingService_SOAPStub.BODYBLOCK_NAMESPACE_URI);

        // declare the SOAP encoding namespace
        bodyBlock.append("\" xmlns:");
        bodyBlock.append("SOAP-ENC");
        bodyBlock.append("=\"");
        bodyBlock.append("http://schemas.xmlsoap.org/soap/encoding/");
        bodyBlock.append("\">");

        // marshall parameters
        try {
            byte[] idArray = null;
            ByteArrayOutputStream idBytes = null;
            ObjectOutputStream idOut = null;


            idBytes = new ByteArrayOutputStream();
            idOut = new ObjectOutputStream(idBytes);
            idOut.writeObject(id);
            idOut.flush();
            idArray = idBytes.toByteArray();
            idOut.close();

            // Same per-parameter encoding as the other methods; id goes first, then domainID.
            bodyBlock.append("<id xsi:type=\"");
            bodyBlock.append("SOAP-ENC");
            bodyBlock.append(":base64\">");

            if (idArray.length > 0) {
                bodyBlock.append(Base64.encode(idArray));
            }

            bodyBlock.append("</id>");

            byte[] domainIDArray = null;
            ByteArrayOutputStream domainIDBytes = null;
            ObjectOutputStream domainIDOut = null;


            domainIDBytes = new ByteArrayOutputStream();
            domainIDOut = new ObjectOutputStream(domainIDBytes);
            domainIDOut.writeObject(domainID);
            domainIDOut.flush();
            domainIDArray = domainIDBytes.toByteArray();
            domainIDOut.close();

            bodyBlock.append("<domainID xsi:type=\"");
            bodyBlock.append("SOAP-ENC");
            bodyBlock.append(":base64\">");

            if (domainIDArray.length > 0) {
                bodyBlock.append(Base64.encode(domainIDArray));
            }

            bodyBlock.append("</domainID>");
        } catch (IOException ex) {
            throw new SOAPException("StagingService_SOAPStub: encoding of parameters failed", "SOAP-ENV:Client", ex);
        }

        // close of the SOAP Envelope Body Block
        bodyBlock.append("</");
        bodyBlock.append("m");
        bodyBlock.append(":doesDomainExists>");

        // dispatch SOAP method call
        URLConnection soapConnection = this.dispatchMethodCall("StagingService", bodyBlock);

        // get payload element from SOAP message received
        Element payload = this.getPayload(soapConnection);
        Element resultElement = null;

        // get result element and any exception
        try {
            resultElement = this.getResultElement(payload);
        } catch (Exception ex) {
            if (ex instanceof IdentificationException) {
                // rethrow
                throw (IdentificationException) ex;
            }

            if (ex instanceof SQLException) {
                // rethrow
                throw (SQLException) ex;
            }

            if (ex instanceof RemoteException) {
                // rethrow
                throw (RemoteException) ex;
            }

            // it could happen, that we get an unexpected exception from the server
            throw new SOAPException("StagingService_SOAPStub: decoding of SOAP response message failed",
                    "SOAP-ENV:Client", ex);
        }

        // unmarshal return value
        try {
            byte[] result = null;
            ByteArrayInputStream resultBytes = null;
            ObjectInputStream resultIn = null;


            // check for null result
            resultElement.normalize();
            // As in createProcessComponentsIterator, normalize() ensures the first child holds the
            // whole Base64 value.
            Node child = resultElement.getFirstChild();

            if (child == null || child.getNodeType() != Node.TEXT_NODE) {
                // no value, null will not work for primitive types
                throw new SOAPException("StagingService_SOAPStub: malformed SOAP response message", "SOAP-ENV:Client");
            }


            result = Base64.decode(child.getNodeValue());
            resultBytes = new ByteArrayInputStream(result);
            resultIn = new ObjectInputStream(resultBytes);

            // The stream must hold a primitive boolean written with writeBoolean after the header.
            // If it holds a serialized Boolean object instead, readBoolean fails with an
            // IOException, reported below as a decoding failure.
            return resultIn.readBoolean();
        } catch (IOException ex) {
            // it could happen, that we get an exception from the client
            throw new SOAPException("StagingService_SOAPStub: decoding of SOAP response message failed",
                    "SOAP-ENV:Client", ex);
        }
    }


    /**
     * Calls the <code>executeAsyncPipeline()</code> method on the specified remote staging service via SOAP RPC protocol.
     * <p>
     * If the method completes successfully, this method simply returns. However, if an error occurs during the
     * execution of the called <code>executeAsyncPipeline()</code> method, a corresponding exception will be thrown instead.
     *
     * @param id                see StagingService interface description
     * @param pipelineDomainName see StagingService interface description
     * @param pipelineName      see StagingService interface description
     * @param startNode         see StagingService interface description
     * @param args              see StagingService interface description
     * @throws java.rmi.RemoteException if the remote call fails or the server reports a RemoteException
     * @throws IdentificationException  if the server reports an IdentificationException
     * @throws java.sql.SQLException    if the server reports an SQLException
     */
    @Override
    public void executeAsyncPipeline(String id, String pipelineDomainName,
                                     String pipelineName, String startNode, Map args) throws
            RemoteException, IdentificationException, SQLException {
        // build the Body Block of the SOAP Envelope namespace scoped
        StringBuffer bodyBlock = new StringBuffer();
        bodyBlock.append("<");
        bodyBlock.append("m");
        bodyBlock.append(":executeAsyncPipeline xmlns:");
        bodyBlock.append("m");
        bodyBlock.append("=\"");
        bodyBlock.append(StagingService_SOAPStub.BODYBLOCK_NAMESPACE_URI);

        // declare the SOAP encoding namespace
        bodyBlock.append("\" xmlns:");
        bodyBlock.append("SOAP-ENC");
        bodyBlock.append("=\"");
        bodyBlock.append("http://schemas.xmlsoap.org/soap/encoding/");
        bodyBlock.append("\">");

        // marshall parameters
        try {
            byte[] idArray = null;
            ByteArrayOutputStream idBytes = null;
            ObjectOutputStream idOut = null;


            idBytes = new ByteArrayOutputStream();
            idOut = new ObjectOutputStream(idBytes);
            // Five parameters are sent, each in its own element, in the order id,
            // pipelineDomainName, pipelineName, startNode, args.
            idOut.writeObject(id);
            idOut.flush();
            idArray = idBytes.toByteArray();
            idOut.close();

            bodyBlock.append("<id xsi:type=\"");
            bodyBlock.append("SOAP-ENC");
            bodyBlock.append(":base64\">");

            if (idArray.length > 0) {
                bodyBlock.append(Base64.encode(idArray));
            }

            bodyBlock.append("</id>");

            byte[] pipelineDomainNameArray = null;
            ByteArrayOutputStream pipelineDomainNameBytes = null;
            ObjectOutputStream pipelineDomainNameOut = null;


            pipelineDomainNameBytes = new ByteArrayOutputStream();
            pipelineDomainNameOut = new ObjectOutputStream(pipelineDomainNameBytes);
            pipelineDomainNameOut.writeObject(pipelineDomainName);
            pipelineDomainNameOut.flush();
            pipelineDomainNameArray = pipelineDomainNameBytes.toByteArray();
            pipelineDomainNameOut.close();

            bodyBlock.append("<pipelineDomainName xsi:type=\"");
            bodyBlock.append("SOAP-ENC");
            bodyBlock.append(":base64\">");

            if (pipelineDomainNameArray.length > 0) {
                bodyBlock.append(Base64.encode(pipelineDomainNameArray));
            }

            bodyBlock.append("</pipelineDomainName>");

            byte[] pipelineNameArray = null;
            ByteArrayOutputStream pipelineNameBytes = null;
            ObjectOutputStream pipelineNameOut = null;


            pipelineNameBytes = new ByteArrayOutputStream();
            pipelineNameOut = new ObjectOutputStream(pipelineNameBytes);
            pipelineNameOut.writeObject(pipelineName);
            pipelineNameOut.flush();
            pipelineNameArray = pipelineNameBytes.toByteArray();
            pipelineNameOut.close();

            bodyBlock.append("<pipelineName xsi:type=\"");
            bodyBlock.append("SOAP-ENC");
            bodyBlock.append(":base64\">");

            if (pipelineNameArray.length > 0) {
                bodyBlock.append(Base64.encode(pipelineNameArray));
            }

            bodyBlock.append("</pipelineName>");

            byte[] startNodeArray = null;
            ByteArrayOutputStream startNodeBytes = null;
            ObjectOutputStream startNodeOut = null;

            startNodeBytes = new ByteArrayOutputStream();
            startNodeOut = new ObjectOutputStream(startNodeBytes);
            startNodeOut.writeObject(startNode);
            startNodeOut.flush();
            startNodeArray = startNodeBytes.toByteArray();
            startNodeOut.close();

            bodyBlock.append("<startNode xsi:type=\"");
            bodyBlock.append("SOAP-ENC");
            bodyBlock.append(":base64\">");

            if (startNodeArray.length > 0) {
                bodyBlock.append(Base64.encode(startNodeArray));
            }

            bodyBlock.append("</startNode>");

            byte[] argsArray = null;
            ByteArrayOutputStream argsBytes = null;
            ObjectOutputStream argsOut = null;


            argsBytes = new ByteArrayOutputStream();
            argsOut = new ObjectOutputStream(argsBytes);
            // Any Map implementation works here, but its class and every entry must be
            // Serializable and loadable by the receiver.
            argsOut.writeObject(args);
            argsOut.flush();
            argsArray = argsBytes.toByteArray();
            argsOut.close();

            bodyBlock.append("<args xsi:type=\"");
            bodyBlock.append("SOAP-ENC");
            bodyBlock.append(":base64\">");

            if (argsArray.length > 0) {
                bodyBlock.append(Base64.encode(argsArray));
            }

            bodyBlock.append("</args>");
        } catch (IOException ex) {
            throw new SOAPException("StagingService_SOAPStub: encoding of parameters failed", "SOAP-ENV:Client", ex);
        }

        // close of the SOAP Envelope Body Block
        bodyBlock.append("</");
        bodyBlock.append("m");
        bodyBlock.append(":executeAsyncPipeline>");

        // dispatch SOAP method call
        URLConnection soapConnection = this.dispatchMethodCall("StagingService", bodyBlock);

        // get payload element from SOAP message received
        Element payload = this.getPayload(soapConnection);

        // check the result element for any exception
        try {
            // As in processStaging, the result element is fetched only so that a server-side
            // exception surfaces; its content is ignored.
            this.getResultElement(payload);
            return;
        } catch (Exception ex) {
            if (ex instanceof IdentificationException) {
                // rethrow
                throw (IdentificationException) ex;
            }

            if (ex instanceof SQLException) {
                // rethrow
                throw (SQLException) ex;
            }

            if (ex instanceof RemoteException) {
                // rethrow
                throw (RemoteException) ex;
            }

            // it could happen, that we get an unexpected exception from the server
            throw new SOAPException("StagingService_SOAPStub: decoding of SOAP response message failed",
                    "SOAP-ENV:Client", ex);
        }
    }


    /**
     * Calls the <code>copyStagingProcess()</code> method on the specified remote staging service via SOAP RPC protocol.
     * <p>
     * If the method completes successfully, this method simply returns. However, if an error occurs during the
     * execution of the called <code>copyStagingProcess()</code> method, a corresponding exception will be thrown instead.
     *
     * @param id                see StagingService interface description
     * @param stagingProcessID  see StagingService interface description
     * @throws java.rmi.RemoteException if the remote call fails or the server reports a RemoteException
     * @throws IdentificationException  if the server reports an IdentificationException
     * @throws java.sql.SQLException    if the server reports an SQLException
     */
    @Override
    public void copyStagingProcess(String id, String stagingProcessID) throws
            RemoteException, IdentificationException, SQLException {
        // build the Body Block of the SOAP Envelope namespace scoped
        StringBuffer bodyBlock = new StringBuffer();
        bodyBlock.append("<");
        bodyBlock.append("m");
        bodyBlock.append(":copyStagingProcess xmlns:");
        bodyBlock.append("m");
        bodyBlock.append("=\"");
        bodyBlock.append(StagingService_SOAPStub.BODYBLOCK_NAMESPACE_URI);

        // declare the SOAP encoding namespace
        bodyBlock.append("\" xmlns:");
        bodyBlock.append("SOAP-ENC");
        bodyBlock.append("=\"");
        bodyBlock.append("http://schemas.xmlsoap.org/soap/encoding/");
        bodyBlock.append("\">");

        // marshall parameters
        try {
            byte[] idArray = null;
            ByteArrayOutputStream idBytes = null;
            ObjectOutputStream idOut = null;


            idBytes = new ByteArrayOutputStream();
            idOut = new ObjectOutputStream(idBytes);
            // Same per-parameter encoding; a null id is sent as a serialized null.
            idOut.writeObject(id);
            idOut.flush();
            idArray = idBytes.toByteArray();
            idOut.close();

            bodyBlock.append("<id xsi:type=\"");
            bodyBlock.append("SOAP-ENC");
            bodyBlock.append(":base64\">");

            if (idArray.length > 0) {
                bodyBlock.append(Base64.encode(idArray));
            }

            bodyBlock.append("</id>");

            byte[] stagingProcessArray = null;
            ByteArrayOutputStream stagingProcessBytes = null;
            ObjectOutputStream stagingProcessOut = null;


            stagingProcessBytes = new ByteArrayOutputStream();
            stagingProcessOut = new ObjectOutputStream(stagingProcessBytes);
            stagingProcessOut.writeObject(stagingProcessID);
            stagingProcessOut.flush();
            stagingProcessArray = stagingProcessBytes.toByteArray();
            stagingProcessOut.close();

            // The wire name is stagingProcessID even though the local variables are named
            // stagingProcess; the receiver matches this tag.
            bodyBlock.append("<stagingProcessID xsi:type=\"");
            bodyBlock.append("SOAP-ENC");
            bodyBlock.append(":base64\">");

            if (stagingProcessArray.length > 0) {
                bodyBlock.append(Base64.encode(stagingProcessArray));
            }

            bodyBlock.append("</stagingProcessID>");
        } catch (IOException ex) {
            throw new SOAPException("StagingService_SOAPStub: encoding of parameters failed", "SOAP-ENV:Client", ex);
        }

        // close of the SOAP Envelope Body Block
        bodyBlock.append("</");
        bodyBlock.append("m");
        bodyBlock.append(":copyStagingProcess>");

        // dispatch SOAP method call
        URLConnection soapConnection = this.dispatchMethodCall("StagingService", bodyBlock);

        // get payload element from SOAP message received
        Element payload = this.getPayload(soapConnection);

        // check the result element for any exception
        try {
            this.getResultElement(payload);
            return;
        } catch (Exception ex) {
            if (ex instanceof IdentificationException) {
                // rethrow
                throw (IdentificationException) ex;
            }

            if (ex instanceof SQLException) {
                // rethrow
                throw (SQLException) ex;
            }

            if (ex instanceof RemoteException) {
                // rethrow
                throw (RemoteException) ex;
            }

            // it could happen, that we get an unexpected exception from the server
            throw new SOAPException("StagingService_SOAPStub: decoding of SOAP response message failed",
                    "SOAP-ENV:Client", ex);
        }
    }


    /**
     * Calls the <code>executePipeline()</code> method on the specified remote staging service via SOAP RPC protocol.
     * <p>
     * If the method completes successfully, the resulting Map will be returned. However, if an error occurs during the
     * execution of the called <code>executePipeline()</code> method, a corresponding exception will be thrown instead.
     *
     * @see com.dralelor.beehive.core.rapi.staging.StagingService#executePipeline(String, String, String, String, java.util.Map)
     */
    @Override
    public Map executePipeline(String id, String domainName,
                               String pipelineName, String startNode, Map args) throws RemoteException, SQLException, IdentificationException {
        // build the Body Block of the SOAP Envelope namespace scoped
        StringBuffer bodyBlock = new StringBuffer();
        bodyBlock.append("<");
        bodyBlock.append("m");
        bodyBlock.append(":executePipeline xmlns:");
        bodyBlock.append("m");
        bodyBlock.append("=\"");
        bodyBlock.append(StagingService_SOAPStub.BODYBLOCK_NAMESPACE_URI);

        // declare the SOAP encoding namespace
        bodyBlock.append("\" xmlns:");
        bodyBlock.append("SOAP-ENC");
        bodyBlock.append("=\"");
        bodyBlock.append("http://schemas.xmlsoap.org/soap/encoding/");
        bodyBlock.append("\">");

        // marshall parameters
        try {
            byte[] idArray = null;
            ByteArrayOutputStream idBytes = null;
            ObjectOutputStream idOut = null;


            idBytes = new ByteArrayOutputStream();
            idOut = new ObjectOutputStream(idBytes);
            // Same per-parameter encoding as executeAsyncPipeline, but the second element is named
            // domainName rather than pipelineDomainName.
            idOut.writeObject(id);
            idOut.flush();
            idArray = idBytes.toByteArray();
            idOut.close();

            bodyBlock.append("<id xsi:type=\"");
            bodyBlock.append("SOAP-ENC");
            bodyBlock.append(":base64\">");

            if (idArray.length > 0) {
                bodyBlock.append(Base64.encode(idArray));
            }

            bodyBlock.append("</id>");

            byte[] domainNameArray = null;
            ByteArrayOutputStream domainNameBytes = null;
            ObjectOutputStream domainNameOut = null;


            domainNameBytes = new ByteArrayOutputStream();
            domainNameOut = new ObjectOutputStream(domainNameBytes);
            domainNameOut.writeObject(domainName);
            domainNameOut.flush();
            domainNameArray = domainNameBytes.toByteArray();
            domainNameOut.close();

            bodyBlock.append("<domainName xsi:type=\"");
            bodyBlock.append("SOAP-ENC");
            bodyBlock.append(":base64\">");

            if (domainNameArray.length > 0) {
                bodyBlock.append(Base64.encode(domainNameArray));
            }

            bodyBlock.append("</domainName>");

            byte[] pipelineNameArray = null;
            ByteArrayOutputStream pipelineNameBytes = null;
            ObjectOutputStream pipelineNameOut = null;


            pipelineNameBytes = new ByteArrayOutputStream();
            pipelineNameOut = new ObjectOutputStream(pipelineNameBytes);
            pipelineNameOut.writeObject(pipelineName);
            pipelineNameOut.flush();
            pipelineNameArray = pipelineNameBytes.toByteArray();
            pipelineNameOut.close();

            bodyBlock.append("<pipelineName xsi:type=\"");
            bodyBlock.append("SOAP-ENC");
            bodyBlock.append(":base64\">");

            if (pipelineNameArray.length > 0) {
                bodyBlock.append(Base64.encode(pipelineNameArray));
            }

            bodyBlock.append("</pipelineName>");

            byte[] startNodeArray = null;
            ByteArrayOutputStream startNodeBytes = null;
            ObjectOutputStream startNodeOut = null;


            startNodeBytes = new ByteArrayOutputStream();
            startNodeOut = new ObjectOutputStream(startNodeBytes);
            startNodeOut.writeObject(startNode);
            startNodeOut.flush();
            startNodeArray = startNodeBytes.toByteArray();
            startNodeOut.close();

            bodyBlock.append("<startNode xsi:type=\"");
            bodyBlock.append("SOAP-ENC");
            bodyBlock.append(":base64\">");

            if (startNodeArray.length > 0) {
                bodyBlock.append(Base64.encode(startNodeArray));
            }

            bodyBlock.append("</startNode>");

            byte[] argsArray = null;
            ByteArrayOutputStream argsBytes = null;
            ObjectOutputStream argsOut = null;


            argsBytes = new ByteArrayOutputStream();
            argsOut = new ObjectOutputStream(argsBytes);
            argsOut.writeObject(args);
            argsOut.flush();
            argsArray = argsBytes.toByteArray();
            argsOut.close();

            bodyBlock.append("<args xsi:type=\"");
            bodyBlock.append("SOAP-ENC");
            bodyBlock.append(":base64\">");

            if (argsArray.length > 0) {
                bodyBlock.append(Base64.encode(argsArray));
            }

            bodyBlock.append("</args>");
        } catch (IOException ex) {
            throw new SOAPException("StagingService_SOAPStub: encoding of parameters failed", "SOAP-ENV:Client", ex);
        }

        // close of the SOAP Envelope Body Block
        bodyBlock.append("</");
        bodyBlock.append("m");
        bodyBlock.append(":executePipeline>");
        // dispatch SOAP method call
        URLConnection soapConnection = this.dispatchMethodCall("StagingService", bodyBlock);
        // get payload element from SOAP message received
        Element payload = this.getPayload(soapConnection);
        Element resultElement = null;
        // get result element and any exception
        try {
            resultElement = this.getResultElement(payload);
        } catch (Exception ex) {
            // SQLException is checked before IdentificationException here, which is the reverse of
            // the other methods. Either order gives the same result unless one of these types
            // extends the other.
            if (ex instanceof SQLException) {
                // rethrow
                throw (SQLException) ex;
            }

            if (ex instanceof IdentificationException) {
                // rethrow
                throw (IdentificationException) ex;
            }

            if (ex instanceof RemoteException) {
                // rethrow
                throw (RemoteException) ex;
            }

            // it could happen, that we get an unexpected exception from the server
            throw new SOAPException("StagingService_SOAPStub: decoding of SOAP response message failed",
                    "SOAP-ENV:Client", ex);
        }
        // unmarshal return value
        try {
            byte[] result = null;
            ByteArrayInputStream resultBytes = null;
            ObjectInputStream resultIn = null;


            // check for a text value
            resultElement.normalize();
            // normalize() merges split text nodes so the full Base64 value is read from the first
            // child.
            Node child = resultElement.getFirstChild();

            if (child == null || child.getNodeType() != Node.TEXT_NODE) {
                // a missing value is a malformed response
                throw new SOAPException("StagingService_SOAPStub: malformed SOAP response message", "SOAP-ENV:Client");
            }


            result = Base64.decode(child.getNodeValue());
            resultBytes = new ByteArrayInputStream(result);
            resultIn = new ObjectInputStream(resultBytes);

            // The returned Map is whatever class the server serialized, and that class must be
            // loadable on the client. A serialized null is returned as null.
            return (Map) resultIn.readObject();
        } catch (IOException ex) {
            // it could happen, that we get an exception from the client
            throw new SOAPException("StagingService_SOAPStub: decoding of SOAP response message failed",
                    "SOAP-ENV:Client", ex);
        } catch (ClassNotFoundException ex) {
            // it could happen, that we get an exception from the client
            throw new SOAPException("StagingService_SOAPStub: decoding of SOAP response message failed",
                    "SOAP-ENV:Client", ex);
        }
    }

    /**
     * Calls the isStagingProcessRunning method on the specified remote service via SOAP RPC protocol.
     * <p>
     * If the method completes successfully, the returned flag is passed on. However, if an error occurs during the
     * execution of the called isStagingProcessRunning() method, a corresponding exception will be thrown instead.
     *
     * @throws java.rmi.RemoteException if the remote call fails or the server reports a RemoteException
     */
    @Override
    public boolean isStagingProcessRunning() throws RemoteException {
        // build the Body Block of the SOAP Envelope namespace scoped
        StringBuffer bodyBlock = new StringBuffer();
        bodyBlock.append("<");
        bodyBlock.append("m");
        // This method takes no parameters, so the method element is opened and closed with nothing
        // between the two tags.
        bodyBlock.append(":isStagingProcessRunning xmlns:");
        bodyBlock.append("m");
        bodyBlock.append("=\"");
        bodyBlock.append(StagingService_SOAPStub.BODYBLOCK_NAMESPACE_URI);

        // declare the SOAP encoding namespace
        bodyBlock.append("\" xmlns:");
        bodyBlock.append("SOAP-ENC");
        bodyBlock.append("=\"");
        // The SOAP-ENC namespace is declared even though no parameter here uses it; only the
        // result is Base64 encoded.
        bodyBlock.append("http://schemas.xmlsoap.org/soap/encoding/");
        bodyBlock.append("\">");


        // close of the SOAP Envelope Body Block
        bodyBlock.append("</");
        bodyBlock.append("m");
        bodyBlock.append(":isStagingProcessRunning>");

        // dispatch SOAP method call
        URLConnection soapConnection = this.dispatchMethodCall("StagingService", bodyBlock);

        // get payload element from SOAP message received
        Element payload = this.getPayload(soapConnection);
        Element resultElement = null;

        // get result element and any exception
        try {
            // Only RemoteException is declared by this method, so every other exception reported
            // by the server, SQLException included, is wrapped in a SOAPException with fault code
            // SOAP-ENV:Client.
            resultElement = this.getResultElement(payload);
        } catch (Exception ex) {
            if (ex instanceof RemoteException) {
                // rethrow
                throw (RemoteException) ex;
            }

            // it could happen, that we get an unexpected exception from the server
            throw new SOAPException("StagingService_SOAPStub: decoding of SOAP response message failed",
                    "SOAP-ENV:Client", ex);
        }

        // unmarshal return value
        try {
            byte[] result = null;
            ByteArrayInputStream resultBytes = null;
            ObjectInputStream resultIn = null;


            // check for null result
            resultElement.normalize();
            Node child = resultElement.getFirstChild();

            if (child == null || child.getNodeType() != Node.TEXT_NODE) {
                // no value, null will not work for primitive types
                throw new SOAPException("StagingService_SOAPStub: malformed SOAP response message", "SOAP-ENV:Client");
            }


            // The result is one Base64-encoded serialization stream; a text value that is not
            // valid Base64, or not a complete stream, ends in the decoding failure below.
            result = Base64.decode(child.getNodeValue());
            resultBytes = new ByteArrayInputStream(result);
            resultIn = new ObjectInputStream(resultBytes);

            // As in doesDomainExists, the server must write a primitive boolean, not a Boolean
            // object.
            return resultIn.readBoolean();
        } catch (IOException ex) {
            // it could happen, that we get an exception from the client
            throw new SOAPException("StagingService_SOAPStub: decoding of SOAP response message failed",
                    "SOAP-ENV:Client", ex);
        }
    }

}
