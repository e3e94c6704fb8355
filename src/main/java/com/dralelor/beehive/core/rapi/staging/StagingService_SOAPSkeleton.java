/*
 * Turns a SOAP call for the staging service into a Java call, then turns its outcome back into an
 * XML fragment. dispatch picks a handler by exact method name and passes every other name to the
 * inherited dispatch. Each handler walks the parameter elements in a fixed order with
 * getFirstArgument and getNextArgument and requires each local name to match. It reads each
 * element's text as Base64 holding one Java-serialized value: strings through a stream that admits
 * only String, maps through a stream with a package filter and an array cap. It then casts the
 * service object to StagingService and calls the matching method, answering with an empty result
 * element for void methods or a Base64 result element otherwise. Decoding errors become Client
 * faults, while invocation and encoding errors become Server faults.
 */
package com.dralelor.beehive.core.rapi.staging;

import com.dralelor.beehive.core.rapi.common.Service_SOAPSkeleton;
import com.dralelor.beehive.core.rapi.soap.SOAPException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.io.serialization.ValidatingObjectInputStream;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Server-side SOAP skeleton for {@link StagingService}: decodes the Base64 encoded, serialized
 * arguments of a call, invokes the service and encodes the result.
 */
public class StagingService_SOAPSkeleton extends Service_SOAPSkeleton {

    /**
     * The classes a pipeline dictionary passed as 'args' holds (the staging context, strings,
     * numbers, collections); the stream refuses any other class, and any array longer than the
     * data has bytes, which no array the sender wrote can be.
     */
    private static final String ARGS_CLASSES = "java.lang.*;java.util.*;java.math.*;com.dralelor.**;!*";

    /**
     * Compares the name case-sensitively against seven operations in a fixed chain. A name
     * matching none, including a known name spelled with other capitalisation, goes to
     * Service_SOAPSkeleton.dispatch, so operations the base class offers stay reachable. Whatever
     * is returned holds only the result element built by one handler.
     */
    @Override
    public StringBuffer dispatch(Object service, Element xml, String methodName) throws SOAPException {
        // Each branch returns the handler's buffer at once, so at most one handler runs for a
        // call.
        if (methodName.equals("processStaging")) {
            return processStaging(service, xml);
        }
        else if (methodName.equals("createProcessComponentsIterator")) {
            return createProcessComponentsIterator(service, xml);
        }
        else if (methodName.equals("doesDomainExists")) {
            return doesDomainExists(service, xml);
        }
        else if (methodName.equals("executeAsyncPipeline")) {
            return executeAsyncPipeline(service, xml);
        }
        else if (methodName.equals("copyStagingProcess")) {
            return copyStagingProcess(service, xml);
        }
        else if (methodName.equals("executePipeline")) {
            return executePipeline(service, xml);
        }
        else if (methodName.equals("isStagingProcessRunning")) {
            return isStagingProcessRunning(service, xml);
        }
        else {
            // Any name not listed in this chain lands here, and its outcome is decided by the base
            // class.
            return super.dispatch(service, xml, methodName);
        }
    }

    /**
     * Decodes id, pipelineDomainName and args, which must be the first three argument elements in
     * exactly that order, then calls StagingService.processStaging. Every decoding check runs
     * before the service is touched, so a request rejected with a Client fault has not reached the
     * service.
     */
    private StringBuffer processStaging(Object service, Element methodElement) throws SOAPException {
        Element paramElement = getFirstArgument(methodElement);
        String id;

        // Compares the local name, so any namespace prefix the caller used is ignored here, while
        // the error message in the else branch reports the full qualified tag name.
        if (paramElement.getLocalName().equals("id")) {
            try {
                // Merges adjacent text nodes so that the whole Base64 string sits in the first
                // child. A parser may split long text into several nodes, and without this step
                // only the first fragment would be decoded.
                paramElement.normalize();

                Node child = paramElement.getFirstChild();

                // An empty element gives a null first child. An element whose first child is a
                // comment, a CDATA section or a nested element has the wrong node type. Both cases
                // are refused as malformed before any decoding is tried.
                if (child == null || child.getNodeType() != Node.TEXT_NODE) {
                    throw new SOAPException("StagingService_SOAPSkeleton::processStaging(): decoding of parameter 'id' failed - malformed XML representation", "SOAP-ENV:Client");
                }

                // The element text is turned back into the bytes of one Java serialization stream
                // written by the sender.
                byte[] param = com.dralelor.beehive.foundation.util.Base64.decode(child.getNodeValue());
                ByteArrayInputStream byteStream = new ByteArrayInputStream(param);
                // Building the stream reads the serialization header at once, so bytes that do not
                // start with it fail here with StreamCorruptedException, an IOException. Only a
                // string or a serialized null gets through the accept list. Any object whose class
                // descriptor is not String is refused with InvalidClassException, which also ends
                // in the IOException clause.
                ObjectInputStream objectStream = new ValidatingObjectInputStream(byteStream).accept(String.class);

                // Only the first object in the stream is read; any bytes after it are left unread
                // and do not affect the call.
                id = (String) objectStream.readObject();
            }
            catch (IOException ex) {
                // Covers a truncated or corrupt stream, a missing header and a refused class. Each
                // is blamed on the caller with the Client fault code, and the cause is kept for
                // diagnosis.
                throw new SOAPException("StagingService_SOAPSkeleton::processStaging(): decoding of parameter 'id' failed", "SOAP-ENV:Client", ex);
            }
            catch (ClassNotFoundException ex) {
                // Raised when a class named in the stream cannot be loaded; this also counts as a
                // bad request.
                throw new SOAPException("StagingService_SOAPSkeleton::processStaging(): decoding of parameter 'id' failed", "SOAP-ENV:Client", ex);
            }
        }
        else {
            // Reached when the first argument is not named id; the caller learns which element it
            // sent in that position.
            throw new SOAPException("StagingService_SOAPSkeleton::processStaging(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
        }

        String pipelineDomainName;

        // Steps to the sibling after id. The position of each element in the request is therefore
        // part of the contract, and reordered arguments are refused.
        paramElement = getNextArgument(paramElement);

        // pipelineDomainName is decoded exactly like id, through its own String-only stream. A
        // wrong type in one argument therefore fails at that argument's step and names it in the
        // message.
        if (paramElement.getLocalName().equals("pipelineDomainName")) {
            try {
                paramElement.normalize();

                Node child = paramElement.getFirstChild();

                if (child == null || child.getNodeType() != Node.TEXT_NODE) {
                    throw new SOAPException("StagingService_SOAPSkeleton::processStaging(): decoding of parameter 'pipelineDomainName' failed - malformed XML representation", "SOAP-ENV:Client");
                }

                byte[] param = com.dralelor.beehive.foundation.util.Base64.decode(child.getNodeValue());
                ByteArrayInputStream byteStream = new ByteArrayInputStream(param);
                ObjectInputStream objectStream = new ValidatingObjectInputStream(byteStream).accept(String.class);

                pipelineDomainName = (String) objectStream.readObject();
            }
            catch (IOException ex) {
                throw new SOAPException("StagingService_SOAPSkeleton::processStaging(): decoding of parameter 'pipelineDomainName' failed", "SOAP-ENV:Client", ex);
            }
            catch (ClassNotFoundException ex) {
                throw new SOAPException("StagingService_SOAPSkeleton::processStaging(): decoding of parameter 'pipelineDomainName' failed", "SOAP-ENV:Client", ex);
            }
        }
        else {
            throw new SOAPException("StagingService_SOAPSkeleton::processStaging(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
        }

        // Declared as HashMap, so the decoded object must be a HashMap or a subclass of it. A
        // TreeMap would pass the class filter but fail the cast with ClassCastException, which is
        // not among the caught exception types.
        HashMap args;

        paramElement = getNextArgument(paramElement);

        if (paramElement.getLocalName().equals("args")) {
            try {
                paramElement.normalize();

                Node child = paramElement.getFirstChild();

                if (child == null || child.getNodeType() != Node.TEXT_NODE) {
                    throw new SOAPException("StagingService_SOAPSkeleton::processStaging(): decoding of parameter 'args' failed - malformed XML representation", "SOAP-ENV:Client");
                }

                // param.length is the decoded byte count, taken before deserialization starts, and
                // it sets the array cap in the filter.
                byte[] param = com.dralelor.beehive.foundation.util.Base64.decode(child.getNodeValue());
                ByteArrayInputStream byteStream = new ByteArrayInputStream(param);
                // A plain ObjectInputStream with a JDK filter admits the many classes a map's
                // contents can need, such as the map itself, its keys, and boxed or big numbers. A
                // single accepted class could not cover these.
                ObjectInputStream objectStream = new ObjectInputStream(byteStream);
                // The filter has to be in place before readObject runs, since the stream checks
                // each class and array as it meets them. Patterns are tried left to right and the
                // first match decides, so the closing !* rejects every class not matched earlier.
                // java.lang.* covers only that package and not java.lang.reflect, while
                // com.dralelor.** covers all its subpackages. For a 300-byte payload, an array of
                // 300 elements passes and one of 301 is refused.
                objectStream.setObjectInputFilter(ObjectInputFilter.Config.createFilter(ARGS_CLASSES + ";maxarray=" + param.length));

                // A rejected class or an array over the cap surfaces as InvalidClassException and
                // so becomes a Client fault like any other decoding error.
                args = (HashMap) objectStream.readObject();
            }
            catch (IOException ex) {
                throw new SOAPException("StagingService_SOAPSkeleton::processStaging(): decoding of parameter 'args' failed", "SOAP-ENV:Client", ex);
            }
            catch (ClassNotFoundException ex) {
                throw new SOAPException("StagingService_SOAPSkeleton::processStaging(): decoding of parameter 'args' failed", "SOAP-ENV:Client", ex);
            }
        }
        else {
            throw new SOAPException("StagingService_SOAPSkeleton::processStaging(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
        }

        // The service object must implement StagingService; any other object fails this cast
        // before the service method is reached.
        StagingService myService = (StagingService) service;
        StringBuffer encodedResult = new StringBuffer();

        try {
            // Any Exception from the service, checked or unchecked, becomes a Server fault with
            // the cause attached, so a failing operation can be told apart from a malformed
            // request.
            myService.processStaging(id, pipelineDomainName, args);
            // processStaging returns nothing, so the reply is an empty result element with no type
            // attribute or content.
            encodedResult.append("<result/>");

            return encodedResult;
        }
        catch (Exception run) {
            // Only Exception is caught; an Error thrown by the service passes through without
            // being wrapped.
            throw new SOAPException("StagingService_SOAPSkeleton::processStaging(): exception occured during method invocation", "SOAP-ENV:Server", run);
        }
    }

    /**
     * Takes id and domainName in that order and returns the service's iterator object serialized
     * as Base64. The iterator and every object it refers to go onto the stream, so they all have
     * to be serializable for the reply to be built.
     */
    private StringBuffer createProcessComponentsIterator(Object service, Element methodElement) throws SOAPException {
        Element paramElement = getFirstArgument(methodElement);
        String id;

        // The parameter named id here is decoded with the same steps as in the other handlers:
        // normalize, a single text child, Base64, then a String-only stream.
        if (paramElement.getLocalName().equals("id")) {
            try {
                paramElement.normalize();

                Node child = paramElement.getFirstChild();

                if (child == null || child.getNodeType() != Node.TEXT_NODE) {
                    throw new SOAPException("StagingService_SOAPSkeleton::createProcessComponentsIterator(): decoding of parameter 'id' failed - malformed XML representation", "SOAP-ENV:Client");
                }

                byte[] param = com.dralelor.beehive.foundation.util.Base64.decode(child.getNodeValue());
                ByteArrayInputStream byteStream = new ByteArrayInputStream(param);
                ObjectInputStream objectStream = new ValidatingObjectInputStream(byteStream).accept(String.class);

                id = (String) objectStream.readObject();
            }
            catch (IOException ex) {
                throw new SOAPException("StagingService_SOAPSkeleton::createProcessComponentsIterator(): decoding of parameter 'id' failed", "SOAP-ENV:Client", ex);
            }
            catch (ClassNotFoundException ex) {
                throw new SOAPException("StagingService_SOAPSkeleton::createProcessComponentsIterator(): decoding of parameter 'id' failed", "SOAP-ENV:Client", ex);
            }
        }
        else {
            throw new SOAPException("StagingService_SOAPSkeleton::createProcessComponentsIterator(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
        }

        String domainName;

        // The second argument must be called domainName, matched by local name exactly as written.
        paramElement = getNextArgument(paramElement);

        if (paramElement.getLocalName().equals("domainName")) {
            try {
                paramElement.normalize();

                Node child = paramElement.getFirstChild();

                if (child == null || child.getNodeType() != Node.TEXT_NODE) {
                    throw new SOAPException("StagingService_SOAPSkeleton::createProcessComponentsIterator(): decoding of parameter 'domainName' failed - malformed XML representation", "SOAP-ENV:Client");
                }

                byte[] param = com.dralelor.beehive.foundation.util.Base64.decode(child.getNodeValue());
                ByteArrayInputStream byteStream = new ByteArrayInputStream(param);
                ObjectInputStream objectStream = new ValidatingObjectInputStream(byteStream).accept(String.class);

                domainName = (String) objectStream.readObject();
            }
            catch (IOException ex) {
                throw new SOAPException("StagingService_SOAPSkeleton::createProcessComponentsIterator(): decoding of parameter 'domainName' failed", "SOAP-ENV:Client", ex);
            }
            catch (ClassNotFoundException ex) {
                throw new SOAPException("StagingService_SOAPSkeleton::createProcessComponentsIterator(): decoding of parameter 'domainName' failed", "SOAP-ENV:Client", ex);
            }
        }
        else {
            throw new SOAPException("StagingService_SOAPSkeleton::createProcessComponentsIterator(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
        }

        StagingService myService = (StagingService) service;
        StringBuffer encodedResult = new StringBuffer();
        Iterator returnValue;

        try {
            // The service call and the encoding sit in separate try blocks. An exception from the
            // service is reported as a method invocation failure, while a failure to serialize its
            // return value is reported as an encoding failure. Both carry the Server fault code.
            returnValue = myService.createProcessComponentsIterator(id, domainName);
        }
        catch (Exception run) {
            throw new SOAPException("StagingService_SOAPSkeleton::createProcessComponentsIterator(): exception occured during method invocation", "SOAP-ENV:Server", run);
        }

        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);

            // The iterator goes out as one object graph. A class in it that is not Serializable
            // throws NotSerializableException, an IOException handled as an encoding failure. A
            // null return is written as a serialized null and still produces a result element.
            objectStream.writeObject(returnValue);
            // ObjectOutputStream buffers data internally; flush pushes everything into byteStream
            // so that toByteArray sees the complete object.
            objectStream.flush();

            byte[] byteArray = byteStream.toByteArray();

            // Builds an opening tag of the form result xsi:type="SOAP-ENC:base64". The xsi and
            // SOAP-ENC prefixes are not declared here, so the document this fragment ends up in
            // must bind them.
            encodedResult.append("<result xsi:type=\"");
            encodedResult.append("SOAP-ENC");
            encodedResult.append(":base64\">");

            // When the array is empty, no text is written and the element stays empty between its
            // tags.
            if (byteArray.length > 0) {
                encodedResult.append(com.dralelor.beehive.foundation.util.Base64.encode(byteArray));
            }

            encodedResult.append("</result>");

            return encodedResult;
        }
        catch (IOException ex) {
            // The service call has already completed when this is thrown, so any effects it had
            // remain even though no reply value can be sent.
            throw new SOAPException("StagingService_SOAPSkeleton::createProcessComponentsIterator(): encoding response message failed", "SOAP-ENV:Server", ex);
        }
    }

    /**
     * Decodes id and domainID and returns the boolean from StagingService.doesDomainExists as a
     * Base64 result.
     */
    private StringBuffer doesDomainExists(Object service, Element methodElement) throws SOAPException {
        Element paramElement = getFirstArgument(methodElement);
        String id;

        if (paramElement.getLocalName().equals("id")) {
            try {
                paramElement.normalize();

                Node child = paramElement.getFirstChild();

                if (child == null || child.getNodeType() != Node.TEXT_NODE) {
                    throw new SOAPException("StagingService_SOAPSkeleton::doesDomainExists(): decoding of parameter 'id' failed - malformed XML representation", "SOAP-ENV:Client");
                }

                byte[] param = com.dralelor.beehive.foundation.util.Base64.decode(child.getNodeValue());
                ByteArrayInputStream byteStream = new ByteArrayInputStream(param);
                ObjectInputStream objectStream = new ValidatingObjectInputStream(byteStream).accept(String.class);

                id = (String) objectStream.readObject();
            }
            catch (IOException ex) {
                throw new SOAPException("StagingService_SOAPSkeleton::doesDomainExists(): decoding of parameter 'id' failed", "SOAP-ENV:Client", ex);
            }
            catch (ClassNotFoundException ex) {
                throw new SOAPException("StagingService_SOAPSkeleton::doesDomainExists(): decoding of parameter 'id' failed", "SOAP-ENV:Client", ex);
            }
        }
        else {
            throw new SOAPException("StagingService_SOAPSkeleton::doesDomainExists(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
        }

        String domainID;

        paramElement = getNextArgument(paramElement);

        // The second argument is matched as domainID with this exact capitalisation, because
        // equals on the local name is case-sensitive.
        if (paramElement.getLocalName().equals("domainID")) {
            try {
                paramElement.normalize();

                Node child = paramElement.getFirstChild();

                if (child == null || child.getNodeType() != Node.TEXT_NODE) {
                    throw new SOAPException("StagingService_SOAPSkeleton::doesDomainExists(): decoding of parameter 'domainID' failed - malformed XML representation", "SOAP-ENV:Client");
                }

                byte[] param = com.dralelor.beehive.foundation.util.Base64.decode(child.getNodeValue());
                ByteArrayInputStream byteStream = new ByteArrayInputStream(param);
                ObjectInputStream objectStream = new ValidatingObjectInputStream(byteStream).accept(String.class);

                domainID = (String) objectStream.readObject();
            }
            catch (IOException ex) {
                throw new SOAPException("StagingService_SOAPSkeleton::doesDomainExists(): decoding of parameter 'domainID' failed", "SOAP-ENV:Client", ex);
            }
            catch (ClassNotFoundException ex) {
                throw new SOAPException("StagingService_SOAPSkeleton::doesDomainExists(): decoding of parameter 'domainID' failed", "SOAP-ENV:Client", ex);
            }
        }
        else {
            throw new SOAPException("StagingService_SOAPSkeleton::doesDomainExists(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
        }

        StagingService myService = (StagingService) service;
        StringBuffer encodedResult = new StringBuffer();
        boolean returnValue;

        try {
            // The boolean is captured in its own try block so that a service exception and an
            // encoding failure give different fault messages.
            returnValue = myService.doesDomainExists(id, domainID);
        }
        catch (Exception run) {
            throw new SOAPException("StagingService_SOAPSkeleton::doesDomainExists(): exception occured during method invocation", "SOAP-ENV:Server", run);
        }

        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);

            // writeBoolean writes a primitive in block-data mode, not a Boolean object, so the
            // receiving side has to read it with readBoolean; readObject would find block data
            // instead of an object. After the flush, the buffer holds 7 bytes: the 4-byte stream
            // header, a block-data marker and its length byte of 1, and then the value byte, 1 for
            // true or 0 for false.
            objectStream.writeBoolean(returnValue);
            // Without this flush the boolean would stay in the stream's block buffer, and
            // toByteArray would return only the 4 header bytes.
            objectStream.flush();

            byte[] byteArray = byteStream.toByteArray();

            // This is the same wrapper used for the iterator reply; only the encoding of the value
            // inside it differs.
            encodedResult.append("<result xsi:type=\"");
            encodedResult.append("SOAP-ENC");
            encodedResult.append(":base64\">");

            if (byteArray.length > 0) {
                encodedResult.append(com.dralelor.beehive.foundation.util.Base64.encode(byteArray));
            }

            encodedResult.append("</result>");

            return encodedResult;
        }
        catch (IOException ex) {
            // With in-memory streams this path is reached only if writing itself throws, which the
            // caller sees as a Server fault.
            throw new SOAPException("StagingService_SOAPSkeleton::doesDomainExists(): encoding response message failed", "SOAP-ENV:Server", ex);
        }
    }

    /**
     * Decodes five arguments in the order id, pipelineDomainName, pipelineName, startNode and
     * args, passes them to StagingService.executeAsyncPipeline, and answers with an empty result
     * element.
     */
    private StringBuffer executeAsyncPipeline(Object service, Element methodElement) throws SOAPException {
        Element paramElement = getFirstArgument(methodElement);
        String id;

        if (paramElement.getLocalName().equals("id")) {
            try {
                paramElement.normalize();

                Node child = paramElement.getFirstChild();

                if (child == null || child.getNodeType() != Node.TEXT_NODE) {
                    throw new SOAPException("StagingService_SOAPSkeleton::executeAsyncPipeline(): decoding of parameter 'id' failed - malformed XML representation", "SOAP-ENV:Client");
                }

                byte[] param = com.dralelor.beehive.foundation.util.Base64.decode(child.getNodeValue());
                ByteArrayInputStream byteStream = new ByteArrayInputStream(param);
                ObjectInputStream objectStream = new ValidatingObjectInputStream(byteStream).accept(String.class);

                id = (String) objectStream.readObject();
            }
            catch (IOException ex) {
                throw new SOAPException("StagingService_SOAPSkeleton::executeAsyncPipeline(): decoding of parameter 'id' failed", "SOAP-ENV:Client", ex);
            }
            catch (ClassNotFoundException ex) {
                throw new SOAPException("StagingService_SOAPSkeleton::executeAsyncPipeline(): decoding of parameter 'id' failed", "SOAP-ENV:Client", ex);
            }
        }
        else {
            throw new SOAPException("StagingService_SOAPSkeleton::executeAsyncPipeline(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
        }

        String pipelineDomainName;

        // Each getNextArgument call moves one element further. A request that places pipelineName
        // before pipelineDomainName is therefore refused at the second argument.
        paramElement = getNextArgument(paramElement);

        if (paramElement.getLocalName().equals("pipelineDomainName")) {
            try {
                paramElement.normalize();

                Node child = paramElement.getFirstChild();

                if (child == null || child.getNodeType() != Node.TEXT_NODE) {
                    throw new SOAPException("StagingService_SOAPSkeleton::executeAsyncPipeline(): decoding of parameter 'pipelineDomainName' failed - malformed XML representation", "SOAP-ENV:Client");
                }

                byte[] param = com.dralelor.beehive.foundation.util.Base64.decode(child.getNodeValue());
                ByteArrayInputStream byteStream = new ByteArrayInputStream(param);
                ObjectInputStream objectStream = new ValidatingObjectInputStream(byteStream).accept(String.class);

                pipelineDomainName = (String) objectStream.readObject();
            }
            catch (IOException ex) {
                throw new SOAPException("StagingService_SOAPSkeleton::executeAsyncPipeline(): decoding of parameter 'pipelineDomainName' failed", "SOAP-ENV:Client", ex);
            }
            catch (ClassNotFoundException ex) {
                throw new SOAPException("StagingService_SOAPSkeleton::executeAsyncPipeline(): decoding of parameter 'pipelineDomainName' failed", "SOAP-ENV:Client", ex);
            }
        }
        else {
            throw new SOAPException("StagingService_SOAPSkeleton::executeAsyncPipeline(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
        }

        String pipelineName;

        paramElement = getNextArgument(paramElement);

        // pipelineName takes the same String-only path; any object other than a string or null is
        // refused before the service sees any argument.
        if (paramElement.getLocalName().equals("pipelineName")) {
            try {
                paramElement.normalize();

                Node child = paramElement.getFirstChild();

                if (child == null || child.getNodeType() != Node.TEXT_NODE) {
                    throw new SOAPException("StagingService_SOAPSkeleton::executeAsyncPipeline(): decoding of parameter 'pipelineName' failed - malformed XML representation", "SOAP-ENV:Client");
                }

                byte[] param = com.dralelor.beehive.foundation.util.Base64.decode(child.getNodeValue());
                ByteArrayInputStream byteStream = new ByteArrayInputStream(param);
                ObjectInputStream objectStream = new ValidatingObjectInputStream(byteStream).accept(String.class);

                pipelineName = (String) objectStream.readObject();
            }
            catch (IOException ex) {
                throw new SOAPException("StagingService_SOAPSkeleton::executeAsyncPipeline(): decoding of parameter 'pipelineName' failed", "SOAP-ENV:Client", ex);
            }
            catch (ClassNotFoundException ex) {
                throw new SOAPException("StagingService_SOAPSkeleton::executeAsyncPipeline(): decoding of parameter 'pipelineName' failed", "SOAP-ENV:Client", ex);
            }
        }
        else {
            throw new SOAPException("StagingService_SOAPSkeleton::executeAsyncPipeline(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
        }

        String startNode;

        paramElement = getNextArgument(paramElement);

        // A serialized null passes the String-only stream because no class is resolved for it, so
        // startNode, like the other strings, may reach the service as null.
        if (paramElement.getLocalName().equals("startNode")) {
            try {
                paramElement.normalize();

                Node child = paramElement.getFirstChild();

                if (child == null || child.getNodeType() != Node.TEXT_NODE) {
                    throw new SOAPException("StagingService_SOAPSkeleton::executeAsyncPipeline(): decoding of parameter 'startNode' failed - malformed XML representation", "SOAP-ENV:Client");
                }

                byte[] param = com.dralelor.beehive.foundation.util.Base64.decode(child.getNodeValue());
                ByteArrayInputStream byteStream = new ByteArrayInputStream(param);
                ObjectInputStream objectStream = new ValidatingObjectInputStream(byteStream).accept(String.class);

                startNode = (String) objectStream.readObject();
            }
            catch (IOException ex) {
                throw new SOAPException("StagingService_SOAPSkeleton::executeAsyncPipeline(): decoding of parameter 'startNode' failed", "SOAP-ENV:Client", ex);
            }
            catch (ClassNotFoundException ex) {
                throw new SOAPException("StagingService_SOAPSkeleton::executeAsyncPipeline(): decoding of parameter 'startNode' failed", "SOAP-ENV:Client", ex);
            }
        }
        else {
            throw new SOAPException("StagingService_SOAPSkeleton::executeAsyncPipeline(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
        }

        // Typed as Map, unlike the HashMap in processStaging. Any Map implementation from the
        // admitted packages is accepted here.
        Map args;

        paramElement = getNextArgument(paramElement);

        if (paramElement.getLocalName().equals("args")) {
            try {
                paramElement.normalize();

                Node child = paramElement.getFirstChild();

                if (child == null || child.getNodeType() != Node.TEXT_NODE) {
                    throw new SOAPException("StagingService_SOAPSkeleton::executeAsyncPipeline(): decoding of parameter 'args' failed - malformed XML representation", "SOAP-ENV:Client");
                }

                byte[] param = com.dralelor.beehive.foundation.util.Base64.decode(child.getNodeValue());
                ByteArrayInputStream byteStream = new ByteArrayInputStream(param);
                ObjectInputStream objectStream = new ObjectInputStream(byteStream);
                // This is the same filter as for processStaging. Only classes from java.lang,
                // java.util, java.math and the com.dralelor packages are admitted, and the array
                // cap is tied to this payload's decoded size.
                objectStream.setObjectInputFilter(ObjectInputFilter.Config.createFilter(ARGS_CLASSES + ";maxarray=" + param.length));

                args = (Map) objectStream.readObject();
            }
            catch (IOException ex) {
                throw new SOAPException("StagingService_SOAPSkeleton::executeAsyncPipeline(): decoding of parameter 'args' failed", "SOAP-ENV:Client", ex);
            }
            catch (ClassNotFoundException ex) {
                throw new SOAPException("StagingService_SOAPSkeleton::executeAsyncPipeline(): decoding of parameter 'args' failed", "SOAP-ENV:Client", ex);
            }
        }
        else {
            throw new SOAPException("StagingService_SOAPSkeleton::executeAsyncPipeline(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
        }

        StagingService myService = (StagingService) service;
        StringBuffer encodedResult = new StringBuffer();

        try {
            // The empty result means only that the service method returned without throwing. Any
            // exception it raises becomes a Server fault carrying the cause.
            myService.executeAsyncPipeline(id, pipelineDomainName, pipelineName, startNode, args);
            encodedResult.append("<result/>");

            return encodedResult;
        }
        catch (Exception run) {
            throw new SOAPException("StagingService_SOAPSkeleton::executeAsyncPipeline(): exception occured during method invocation", "SOAP-ENV:Server", run);
        }
    }

    /**
     * Decodes id and stagingProcessID in that order, calls StagingService.copyStagingProcess, and
     * answers with an empty result element.
     */
    private StringBuffer copyStagingProcess(Object service, Element methodElement) throws SOAPException {
        Element paramElement = getFirstArgument(methodElement);
        String id;

        if (paramElement.getLocalName().equals("id")) {
            try {
                paramElement.normalize();

                Node child = paramElement.getFirstChild();

                if (child == null || child.getNodeType() != Node.TEXT_NODE) {
                    throw new SOAPException("StagingService_SOAPSkeleton::copyStagingProcess(): decoding of parameter 'id' failed - malformed XML representation", "SOAP-ENV:Client");
                }

                byte[] param = com.dralelor.beehive.foundation.util.Base64.decode(child.getNodeValue());
                ByteArrayInputStream byteStream = new ByteArrayInputStream(param);
                ObjectInputStream objectStream = new ValidatingObjectInputStream(byteStream).accept(String.class);

                id = (String) objectStream.readObject();
            }
            catch (IOException ex) {
                throw new SOAPException("StagingService_SOAPSkeleton::copyStagingProcess(): decoding of parameter 'id' failed", "SOAP-ENV:Client", ex);
            }
            catch (ClassNotFoundException ex) {
                throw new SOAPException("StagingService_SOAPSkeleton::copyStagingProcess(): decoding of parameter 'id' failed", "SOAP-ENV:Client", ex);
            }
        }
        else {
            throw new SOAPException("StagingService_SOAPSkeleton::copyStagingProcess(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
        }

        String stagingProcessID;

        paramElement = getNextArgument(paramElement);

        // The second argument must be named stagingProcessID; any other name, including domainID,
        // is refused as an unsupported element.
        if (paramElement.getLocalName().equals("stagingProcessID")) {
            try {
                paramElement.normalize();

                Node child = paramElement.getFirstChild();

                if (child == null || child.getNodeType() != Node.TEXT_NODE) {
                    throw new SOAPException("StagingService_SOAPSkeleton::copyStagingProcess(): decoding of parameter 'stagingProcessID' failed - malformed XML representation", "SOAP-ENV:Client");
                }

                byte[] param = com.dralelor.beehive.foundation.util.Base64.decode(child.getNodeValue());
                ByteArrayInputStream byteStream = new ByteArrayInputStream(param);
                ObjectInputStream objectStream = new ValidatingObjectInputStream(byteStream).accept(String.class);

                stagingProcessID = (String) objectStream.readObject();
            }
            catch (IOException ex) {
                throw new SOAPException("StagingService_SOAPSkeleton::copyStagingProcess(): decoding of parameter 'stagingProcessID' failed", "SOAP-ENV:Client", ex);
            }
            catch (ClassNotFoundException ex) {
                throw new SOAPException("StagingService_SOAPSkeleton::copyStagingProcess(): decoding of parameter 'stagingProcessID' failed", "SOAP-ENV:Client", ex);
            }
        }
        else {
            throw new SOAPException("StagingService_SOAPSkeleton::copyStagingProcess(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
        }

        StagingService myService = (StagingService) service;
        StringBuffer encodedResult = new StringBuffer();

        try {
            // No value comes back from the copy, so success is signalled only by the absence of a
            // fault.
            myService.copyStagingProcess(id, stagingProcessID);
            encodedResult.append("<result/>");

            return encodedResult;
        }
        catch (Exception run) {
            throw new SOAPException("StagingService_SOAPSkeleton::copyStagingProcess(): exception occured during method invocation", "SOAP-ENV:Server", run);
        }
    }

    /**
     * Takes the same five arguments in the same order as executeAsyncPipeline. Here the Map the
     * service returns is serialized into a Base64 result element instead of an empty reply.
     */
    private StringBuffer executePipeline(Object service, Element methodElement) throws SOAPException {
        Element paramElement = getFirstArgument(methodElement);
        String id;

        if (paramElement.getLocalName().equals("id")) {
            try {
                paramElement.normalize();

                Node child = paramElement.getFirstChild();

                if (child == null || child.getNodeType() != Node.TEXT_NODE) {
                    throw new SOAPException("StagingService_SOAPSkeleton::executePipeline(): decoding of parameter 'id' failed - malformed XML representation", "SOAP-ENV:Client");
                }

                byte[] param = com.dralelor.beehive.foundation.util.Base64.decode(child.getNodeValue());
                ByteArrayInputStream byteStream = new ByteArrayInputStream(param);
                ObjectInputStream objectStream = new ValidatingObjectInputStream(byteStream).accept(String.class);

                id = (String) objectStream.readObject();
            }
            catch (IOException ex) {
                throw new SOAPException("StagingService_SOAPSkeleton::executePipeline(): decoding of parameter 'id' failed", "SOAP-ENV:Client", ex);
            }
            catch (ClassNotFoundException ex) {
                throw new SOAPException("StagingService_SOAPSkeleton::executePipeline(): decoding of parameter 'id' failed", "SOAP-ENV:Client", ex);
            }
        }
        else {
            throw new SOAPException("StagingService_SOAPSkeleton::executePipeline(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
        }

        String domainName;

        paramElement = getNextArgument(paramElement);

        if (paramElement.getLocalName().equals("domainName")) {
            try {
                paramElement.normalize();

                Node child = paramElement.getFirstChild();

                if (child == null || child.getNodeType() != Node.TEXT_NODE) {
                    throw new SOAPException("StagingService_SOAPSkeleton::executePipeline(): decoding of parameter 'domainName' failed - malformed XML representation", "SOAP-ENV:Client");
                }

                byte[] param = com.dralelor.beehive.foundation.util.Base64.decode(child.getNodeValue());
                ByteArrayInputStream byteStream = new ByteArrayInputStream(param);
                ObjectInputStream objectStream = new ValidatingObjectInputStream(byteStream).accept(String.class);

                domainName = (String) objectStream.readObject();
            }
            catch (IOException ex) {
                throw new SOAPException("StagingService_SOAPSkeleton::executePipeline(): decoding of parameter 'domainName' failed", "SOAP-ENV:Client", ex);
            }
            catch (ClassNotFoundException ex) {
                throw new SOAPException("StagingService_SOAPSkeleton::executePipeline(): decoding of parameter 'domainName' failed", "SOAP-ENV:Client", ex);
            }
        }
        else {
            throw new SOAPException("StagingService_SOAPSkeleton::executePipeline(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
        }

        String pipelineName;

        paramElement = getNextArgument(paramElement);

        if (paramElement.getLocalName().equals("pipelineName")) {
            try {
                paramElement.normalize();

                Node child = paramElement.getFirstChild();

                if (child == null || child.getNodeType() != Node.TEXT_NODE) {
                    throw new SOAPException("StagingService_SOAPSkeleton::executePipeline(): decoding of parameter 'pipelineName' failed - malformed XML representation", "SOAP-ENV:Client");
                }

                byte[] param = com.dralelor.beehive.foundation.util.Base64.decode(child.getNodeValue());
                ByteArrayInputStream byteStream = new ByteArrayInputStream(param);
                ObjectInputStream objectStream = new ValidatingObjectInputStream(byteStream).accept(String.class);

                pipelineName = (String) objectStream.readObject();
            }
            catch (IOException ex) {
                throw new SOAPException("StagingService_SOAPSkeleton::executePipeline(): decoding of parameter 'pipelineName' failed", "SOAP-ENV:Client", ex);
            }
            catch (ClassNotFoundException ex) {
                throw new SOAPException("StagingService_SOAPSkeleton::executePipeline(): decoding of parameter 'pipelineName' failed", "SOAP-ENV:Client", ex);
            }
        }
        else {
            throw new SOAPException("StagingService_SOAPSkeleton::executePipeline(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
        }

        String startNode;

        paramElement = getNextArgument(paramElement);

        if (paramElement.getLocalName().equals("startNode")) {
            try {
                paramElement.normalize();

                Node child = paramElement.getFirstChild();

                if (child == null || child.getNodeType() != Node.TEXT_NODE) {
                    throw new SOAPException("StagingService_SOAPSkeleton::executePipeline(): decoding of parameter 'startNode' failed - malformed XML representation", "SOAP-ENV:Client");
                }

                byte[] param = com.dralelor.beehive.foundation.util.Base64.decode(child.getNodeValue());
                ByteArrayInputStream byteStream = new ByteArrayInputStream(param);
                ObjectInputStream objectStream = new ValidatingObjectInputStream(byteStream).accept(String.class);

                startNode = (String) objectStream.readObject();
            }
            catch (IOException ex) {
                throw new SOAPException("StagingService_SOAPSkeleton::executePipeline(): decoding of parameter 'startNode' failed", "SOAP-ENV:Client", ex);
            }
            catch (ClassNotFoundException ex) {
                throw new SOAPException("StagingService_SOAPSkeleton::executePipeline(): decoding of parameter 'startNode' failed", "SOAP-ENV:Client", ex);
            }
        }
        else {
            throw new SOAPException("StagingService_SOAPSkeleton::executePipeline(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
        }

        Map args;

        paramElement = getNextArgument(paramElement);

        if (paramElement.getLocalName().equals("args")) {
            try {
                paramElement.normalize();

                Node child = paramElement.getFirstChild();

                if (child == null || child.getNodeType() != Node.TEXT_NODE) {
                    throw new SOAPException("StagingService_SOAPSkeleton::executePipeline(): decoding of parameter 'args' failed - malformed XML representation", "SOAP-ENV:Client");
                }

                byte[] param = com.dralelor.beehive.foundation.util.Base64.decode(child.getNodeValue());
                ByteArrayInputStream byteStream = new ByteArrayInputStream(param);
                ObjectInputStream objectStream = new ObjectInputStream(byteStream);
                // The filter is rebuilt for each call because the array cap depends on this
                // request's payload size; a 1,024-byte payload allows arrays of up to 1,024
                // elements.
                objectStream.setObjectInputFilter(ObjectInputFilter.Config.createFilter(ARGS_CLASSES + ";maxarray=" + param.length));

                args = (Map) objectStream.readObject();
            }
            catch (IOException ex) {
                throw new SOAPException("StagingService_SOAPSkeleton::executePipeline(): decoding of parameter 'args' failed", "SOAP-ENV:Client", ex);
            }
            catch (ClassNotFoundException ex) {
                throw new SOAPException("StagingService_SOAPSkeleton::executePipeline(): decoding of parameter 'args' failed", "SOAP-ENV:Client", ex);
            }
        }
        else {
            throw new SOAPException("StagingService_SOAPSkeleton::executePipeline(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
        }

        StagingService myService = (StagingService) service;
        StringBuffer encodedResult = new StringBuffer();
        Map returnValue;

        try {
            // The service call runs before any encoding starts, so the pipeline has already
            // executed even when its result cannot be serialized.
            returnValue = myService.executePipeline(id, domainName, pipelineName, startNode, args);
        }
        catch (Exception run) {
            throw new SOAPException("StagingService_SOAPSkeleton::executePipeline(): exception occured during method invocation", "SOAP-ENV:Server", run);
        }

        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);

            // The returned map and all its contents are serialized with no output filter. Any
            // Serializable value in the map is sent back, while a value that is not Serializable
            // makes the whole reply fail as a Server fault. A null map is written as a serialized
            // null.
            objectStream.writeObject(returnValue);
            // The flush makes sure the buffered object data reaches byteStream before its bytes
            // are taken.
            objectStream.flush();

            byte[] byteArray = byteStream.toByteArray();

            encodedResult.append("<result xsi:type=\"");
            encodedResult.append("SOAP-ENC");
            encodedResult.append(":base64\">");

            if (byteArray.length > 0) {
                encodedResult.append(com.dralelor.beehive.foundation.util.Base64.encode(byteArray));
            }

            encodedResult.append("</result>");

            return encodedResult;
        }
        catch (IOException ex) {
            // The fault message names encoding rather than invocation, which tells the caller that
            // the pipeline itself did not throw.
            throw new SOAPException("StagingService_SOAPSkeleton::executePipeline(): encoding response message failed", "SOAP-ENV:Server", ex);
        }
    }

    /**
     * Reads no parameter elements from the request and returns the service's boolean, encoded the
     * same way as in doesDomainExists.
     */
    private StringBuffer isStagingProcessRunning(Object service, Element methodElement) throws SOAPException {
        StagingService myService = (StagingService) service;
        StringBuffer encodedResult = new StringBuffer();
        boolean returnValue;

        try {
            // Any exception here is a Server fault, because no request content exists that could
            // have been at fault.
            returnValue = myService.isStagingProcessRunning();
        }
        catch (Exception run) {
            throw new SOAPException("StagingService_SOAPSkeleton::isStagingProcessRunning(): exception occured during method invocation", "SOAP-ENV:Server", run);
        }

        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);

            // Because this reply is written with writeBoolean, it has the same 7-byte layout as
            // the doesDomainExists reply and must be read back with readBoolean.
            objectStream.writeBoolean(returnValue);
            objectStream.flush();

            byte[] byteArray = byteStream.toByteArray();

            encodedResult.append("<result xsi:type=\"");
            encodedResult.append("SOAP-ENC");
            encodedResult.append(":base64\">");

            if (byteArray.length > 0) {
                encodedResult.append(com.dralelor.beehive.foundation.util.Base64.encode(byteArray));
            }

            encodedResult.append("</result>");

            return encodedResult;
        }
        catch (IOException ex) {
            // As in the other handlers, the cause is attached so that the underlying IOException
            // stays visible in the fault.
            throw new SOAPException("StagingService_SOAPSkeleton::isStagingProcessRunning(): encoding response message failed", "SOAP-ENV:Server", ex);
        }
    }
}
