/*
 * Turns a SOAP method element into a call on a PXIService object, and turns the result of that
 * call back into a result element. dispatch picks a private handler by the method name and passes
 * unknown names to the superclass. Each handler that takes arguments walks the argument elements
 * in a fixed order with getFirstArgument and getNextArgument and checks each local name. It then
 * Base64-decodes the element's single text node and reads it with Java serialization: int and
 * boolean values through a plain ObjectInputStream, and objects through the class-filtered stream
 * from createObjectInputStream. Unexpected or malformed elements, and IOException or
 * ClassNotFoundException while decoding, become SOAP-ENV:Client faults, while failures of the
 * service call or of encoding the reply become SOAP-ENV:Server faults. Results are serialized,
 * Base64-encoded and wrapped in a result element typed SOAP-ENC:base64, and calls without a return
 * value answer with an empty result element.
 */
package com.dralelor.beehive.core.internal.bos.pxi;

import com.dralelor.beehive.core.bos.util.CoreService_SOAPSkeleton;
import com.dralelor.beehive.core.rapi.soap.SOAPException;
import com.dralelor.beehive.foundation.util.Base64;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Inherits getFirstArgument, getNextArgument and the fallback dispatch from
 * CoreService_SOAPSkeleton. The class declares no fields, so its handlers share no state beyond
 * the service object passed into each call.
 */
public class PXIService_SOAPSkeleton extends CoreService_SOAPSkeleton
{
  /**
   * Maps the SOAP method name to one of the 29 private handlers below using exact, case-sensitive
   * equals tests taken in order, and returns that handler's fragment unchanged. The service object
   * is passed through untyped, and each handler casts it to PXIService itself. Any name not
   * listed, such as "registerclient" with a lower-case c, falls through to super.dispatch. Because
   * these tests run first, a name listed here wins over a handler of the same name in the
   * superclass.
   */
  public StringBuffer dispatch(Object service, Element xml, String methodName) throws SOAPException
  {
    if (methodName.equals("registerClient"))
      return registerClient(service, xml);
    else
    if (methodName.equals("unregisterClient"))
      return unregisterClient(service, xml);
    else
    if (methodName.equals("unregisterAllClients"))
      return unregisterAllClients(service, xml);
    else
    if (methodName.equals("getBreakpoints"))
      return getBreakpoints(service, xml);
    else
    if (methodName.equals("setBreakpoints"))
      return setBreakpoints(service, xml);
    else
    if (methodName.equals("clearBreakpoints"))
      return clearBreakpoints(service, xml);
    else
    if (methodName.equals("clearAllBreakpoints"))
      return clearAllBreakpoints(service, xml);
    else
    if (methodName.equals("enableAllBreakpoints"))
      return enableAllBreakpoints(service, xml);
    else
    if (methodName.equals("disableAllBreakpoints"))
      return disableAllBreakpoints(service, xml);
    else
    if (methodName.equals("catchException"))
      return catchException(service, xml);
    else
    if (methodName.equals("ignoreException"))
      return ignoreException(service, xml);
    else
    if (methodName.equals("stepNext"))
      return stepNext(service, xml);
    else
    if (methodName.equals("stepInto"))
      return stepInto(service, xml);
    else
    if (methodName.equals("stepOver"))
      return stepOver(service, xml);
    else
    if (methodName.equals("stepNode"))
      return stepNode(service, xml);
    else
    if (methodName.equals("stepOut"))
      return stepOut(service, xml);
    else
    if (methodName.equals("run"))
      return run(service, xml);
    else
    if (methodName.equals("stop"))
      return stop(service, xml);
    else
    if (methodName.equals("getHaltedPipelinePosition"))
      return getHaltedPipelinePosition(service, xml);
    else
    if (methodName.equals("getHaltedPipelineCallStack"))
      return getHaltedPipelineCallStack(service, xml);
    else
    if (methodName.equals("getHaltedPipelineException"))
      return getHaltedPipelineException(service, xml);
    else
    if (methodName.equals("getDictionaryContents"))
      return getDictionaryContents(service, xml);
    else
    if (methodName.equals("getObjectMembers"))
      return getObjectMembers(service, xml);
    else
    if (methodName.equals("setBreakOnException"))
      return setBreakOnException(service, xml);
    else
    if (methodName.equals("getBreakOnException"))
      return getBreakOnException(service, xml);
    else
    if (methodName.equals("setBreakOnToplevelPipeline"))
      return setBreakOnToplevelPipeline(service, xml);
    else
    if (methodName.equals("getBreakOnToplevelPipeline"))
      return getBreakOnToplevelPipeline(service, xml);
    else
    if (methodName.equals("getExpressionValue"))
      return getExpressionValue(service, xml);
    else
    if (methodName.equals("setCurrentSite"))
      return setCurrentSite(service, xml);
    else
      return super.dispatch(service, xml, methodName);
  }

  /**
   * Builds an object stream that refuses any class outside an allow-list derived from
   * expectedType. The check runs before super.resolveClass, so a refused class is never loaded. A
   * refusal throws InvalidClassException, which is an IOException, so every caller reports it as a
   * SOAP-ENV:Client decoding fault. Three kinds of class pass. The first is any primitive array,
   * of any dimension. The second is the expected element type itself, bare or as an array of any
   * depth. The third applies only when the expected type is outside java.*: any class sitting
   * directly in the same package as that type. An array of any kind is refused in the same way
   * when its declared length exceeds the byte count of the data, which no array the sender wrote
   * can do, so a small stream cannot make the server allocate a huge array.
   */
  private static java.io.ObjectInputStream createObjectInputStream(byte[] data, final Class expectedType) throws java.io.IOException
  {
    // Its instance initializer runs only after the ObjectInputStream constructor has read and
    // checked the stream header from data. Input too short for that header, or with a wrong
    // header, therefore fails here with an IOException before any filter exists. The filter is
    // installed before the caller's first readObject, which is the last point at which the library
    // accepts one. Example: 40 decoded bytes give the pattern "maxarray=40", so an array that
    // claims 41 elements is refused even when its type passes resolveClass.
    return new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(data))
    {
      { setObjectInputFilter(java.io.ObjectInputFilter.Config.createFilter("maxarray=" + data.length)); }

      // The stream calls this for every class descriptor it meets, including those of serializable
      // superclasses. Every class in the object graph must pass the test below, not only the
      // top-level one.
      protected Class resolveClass(java.io.ObjectStreamClass desc) throws java.io.IOException, ClassNotFoundException
      {
        // Strips array dimensions from the expected type, so BreakpointCtnr[].class gives
        // BreakpointCtnr, while for String.class the loop does not run at all. This value and the
        // prefix below depend only on expectedType, yet they are recomputed on each call.
        Class elementType = expectedType;
        while (elementType.isArray()) elementType = elementType.getComponentType();
        String expectedName = elementType.getName();
        // The package prefix keeps its trailing dot, so
        // "com.dralelor.beehive.core.internal.bos.pxi.BreakpointCtnr" gives
        // "com.dralelor.beehive.core.internal.bos.pxi.". For a name with no dot, lastIndexOf
        // returns -1, the prefix is empty, and the same-package rule then matches only other names
        // without a dot.
        String pkg = expectedName.substring(0, expectedName.lastIndexOf('.') + 1);
        // Array descriptors carry the JVM form of the name, for example "[I" for int[] or
        // "[[Ljava.lang.String;" for String[][]. Plain classes carry the dotted binary name.
        String name = desc.getName();
        String elementName = name;
        while (elementName.startsWith("[")) elementName = elementName.substring(1);
        // isArray is true exactly when at least one leading bracket was removed. "[[I" becomes "I"
        // with isArray true, while "java.lang.String" stays as it is with isArray false.
        boolean isArray = elementName.length() != name.length();
        // The L...; wrapper appears only inside array names, so it is removed only when isArray
        // holds. A plain class whose name happens to start with L is left as it is. Example:
        // "[Lcom.dralelor.beehive.core.internal.bos.pxi.BreakpointCtnr;" becomes the bare class
        // name, which the equality test below accepts.
        if (isArray && elementName.startsWith("L") && elementName.endsWith(";")) elementName = elementName.substring(1, elementName.length() - 1);
        // Traced rules. "[I" leaves the one-letter code "I", a primitive element type, and passes
        // the first test. With String expected, "java.lang.String" passes the second test, while
        // "java.lang.Integer" fails, because the third test is off for expected names starting
        // with "java.". With BreakpointCtnr[] expected, another class sitting directly in
        // com.dralelor.beehive.core.internal.bos.pxi passes the third test. A class in a
        // subpackage fails because a dot follows the prefix, and java.util classes fail as well.
        boolean allowed = (isArray && elementName.length() == 1)
          || elementName.equals(expectedName)
          || (!expectedName.startsWith("java.") && elementName.startsWith(pkg) && elementName.indexOf('.', pkg.length()) < 0);
        // The refusal carries the descriptor name as received, with brackets and the L wrapper
        // included, so the fault's cause names exactly what the stream asked for.
        if (!allowed) throw new java.io.InvalidClassException(name, "unexpected class in parameter stream");
        // Only classes that passed reach the default ObjectInputStream lookup. If that lookup
        // cannot find the class, its ClassNotFoundException reaches the caller, and every caller
        // in this class reports that as a Client decoding fault too.
        return super.resolveClass(desc);
      }
    };
  }

  /**
   * Reads the clientName argument as a serialized String and then the timeout argument as a
   * serialized int, and calls PXIService.registerClient with both. It answers with the returned
   * int, serialized the same way. The two argument elements must come in that order, because each
   * is taken from the previous one with getNextArgument and checked against one expected local
   * name. Any other element in either place is rejected as a Client fault whose text names the tag
   * found.
   */
  private StringBuffer registerClient(Object service, Element methodElement) throws SOAPException
  {
    Element paramElement = getFirstArgument(methodElement);
    java.lang.String p0;
    // Only the local name is compared, so a namespace prefix on the argument element does not
    // matter. The error text reports the full tag name, prefix included.
    if (paramElement.getLocalName().equals("clientName"))
    {
      try
      {
        // normalize merges adjacent text nodes, so Base64 text that the parser delivered in
        // several pieces becomes the single text node checked next.
        paramElement.normalize();
        Node child = paramElement.getFirstChild();
        // An empty element has no child. An element whose first child is a nested element, a
        // comment or a CDATA section fails the TEXT_NODE test. Both cases are reported as
        // malformed XML.
        if ((child == null) || (child.getNodeType() != Node.TEXT_NODE)) throw new SOAPException("PXIService_SOAPSkeleton::registerClient(): decoding of parameter 'clientName' failed - malformed XML representation", "SOAP-ENV:Client");
        byte[] param = Base64.decode(child.getNodeValue());
        // The String is read through the filtered stream with String as the expected type, so an
        // object of another class in its place is refused while its class is being resolved.
        java.io.ObjectInputStream objectStream = createObjectInputStream(param, java.lang.String.class);
        p0 = (java.lang.String)objectStream.readObject();
      }
      catch (java.io.IOException ex)
      {
        throw new SOAPException("PXIService_SOAPSkeleton::registerClient(): decoding of parameter 'clientName' failed", "SOAP-ENV:Client", ex);
      }
      catch (java.lang.ClassNotFoundException ex)
      {
        throw new SOAPException("PXIService_SOAPSkeleton::registerClient(): decoding of parameter 'clientName' failed", "SOAP-ENV:Client", ex);
      }
    }
    else
    {
      throw new SOAPException("PXIService_SOAPSkeleton::registerClient(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
    }

    paramElement = getNextArgument(paramElement);
    int p1;
    if (paramElement.getLocalName().equals("timeout"))
    {
      try
      {
        paramElement.normalize();
        Node child = paramElement.getFirstChild();
        if ((child == null) || (child.getNodeType() != Node.TEXT_NODE)) throw new SOAPException("PXIService_SOAPSkeleton::registerClient(): decoding of parameter 'timeout' failed - malformed XML representation", "SOAP-ENV:Client");
        byte[] param = Base64.decode(child.getNodeValue());
        java.io.ByteArrayInputStream byteStream = new java.io.ByteArrayInputStream(param);
        // The int arrives as the only block data of a serialized stream: 4 header bytes, a 2-byte
        // block marker and 4 bytes of value. If no block data is left, readInt fails with an
        // IOException, and any bytes after the int are never read. readInt reads primitive data
        // only and resolves no class, and this stream is created without the class filter.
        java.io.ObjectInputStream objectStream = new java.io.ObjectInputStream(byteStream);
        p1 = objectStream.readInt();
      }
      catch (java.io.IOException ex)
      {
        throw new SOAPException("PXIService_SOAPSkeleton::registerClient(): decoding of parameter 'timeout' failed", "SOAP-ENV:Client", ex);
      }
    }
    else
    {
      throw new SOAPException("PXIService_SOAPSkeleton::registerClient(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
    }

    // The cast sits outside every try block. A service object of another type therefore surfaces
    // as a ClassCastException, not as a SOAPException.
    PXIService myService = (PXIService)service;

    int returnValue;
    StringBuffer encodedResult = new StringBuffer();
    try
    {
      // Any Exception from the service, checked or unchecked, is wrapped below as a
      // SOAP-ENV:Server fault with the original as its cause. An Error is not caught and
      // propagates unchanged.
      returnValue = myService.registerClient(p0, p1);
    }
    catch (java.lang.Exception run)
    {
      throw new SOAPException("PXIService_SOAPSkeleton::registerClient(): exception occured during method invocation", "SOAP-ENV:Server", run);
    }
    try
    {
      java.io.ByteArrayOutputStream byteStream = new java.io.ByteArrayOutputStream();
      // The reply mirrors how the timeout argument was read: a matching ObjectInputStream and
      // readInt take it apart again. The constructor writes the stream header at once.
      java.io.ObjectOutputStream objectStream = new java.io.ObjectOutputStream(byteStream);
      objectStream.writeInt(returnValue);
      // flush is required because ObjectOutputStream keeps primitive writes in an internal block
      // buffer; without it, toByteArray would hold only the header. Example: for a return value of
      // 7 the array has 10 bytes (4 of header, 2 of block marker and length, 4 of value), which
      // Base64 turns into 16 characters.
      objectStream.flush();
      byte[] byteArray = byteStream.toByteArray();
      // The fragment is a result element with xsi:type="SOAP-ENC:base64", followed by the Base64
      // text and the closing tag. The xsi and SOAP-ENC prefixes are written literally and are not
      // declared inside this fragment.
      encodedResult.append("<result xsi:type=\"");
      encodedResult.append("SOAP-ENC");
      encodedResult.append(":base64\">");
      if (byteArray.length > 0) encodedResult.append(Base64.encode(byteArray));
      encodedResult.append("</result>");
      return encodedResult;
    }
    catch (java.io.IOException ex)
    {
      throw new SOAPException("PXIService_SOAPSkeleton::registerClient(): encoding response message failed", "SOAP-ENV:Server", ex);
    }
  }

  /**
   * Takes one clientId argument, a serialized int, and passes it to PXIService.unregisterClient.
   * Nothing is returned, so the reply is the empty element <result/>.
   */
  private StringBuffer unregisterClient(Object service, Element methodElement) throws SOAPException
  {
    Element paramElement = getFirstArgument(methodElement);
    int p0;
    if (paramElement.getLocalName().equals("clientId"))
    {
      try
      {
        paramElement.normalize();
        Node child = paramElement.getFirstChild();
        if ((child == null) || (child.getNodeType() != Node.TEXT_NODE)) throw new SOAPException("PXIService_SOAPSkeleton::unregisterClient(): decoding of parameter 'clientId' failed - malformed XML representation", "SOAP-ENV:Client");
        byte[] param = Base64.decode(child.getNodeValue());
        java.io.ByteArrayInputStream byteStream = new java.io.ByteArrayInputStream(param);
        java.io.ObjectInputStream objectStream = new java.io.ObjectInputStream(byteStream);
        // clientId is read like every int argument in this class: Base64 text decoded into a
        // serialized stream whose only content is a single writeInt value.
        p0 = objectStream.readInt();
      }
      catch (java.io.IOException ex)
      {
        throw new SOAPException("PXIService_SOAPSkeleton::unregisterClient(): decoding of parameter 'clientId' failed", "SOAP-ENV:Client", ex);
      }
    }
    else
    {
      throw new SOAPException("PXIService_SOAPSkeleton::unregisterClient(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
    }

    PXIService myService = (PXIService)service;

    StringBuffer encodedResult = new StringBuffer();
    try
    {
      // <result/> is appended only after the service call returned normally. A failed call
      // therefore never yields a partial reply, and the new StringBuffer is simply dropped.
      myService.unregisterClient(p0);
      encodedResult.append("<result/>");
      return encodedResult;
    }
    catch (java.lang.Exception run)
    {
      throw new SOAPException("PXIService_SOAPSkeleton::unregisterClient(): exception occured during method invocation", "SOAP-ENV:Server", run);
    }
  }

  /**
   * Reads no argument element at all. Any children of methodElement are ignored, and
   * PXIService.unregisterAllClients is called with no parameters.
   */
  private StringBuffer unregisterAllClients(Object service, Element methodElement) throws SOAPException
  {
    PXIService myService = (PXIService)service;

    StringBuffer encodedResult = new StringBuffer();
    try
    {
      myService.unregisterAllClients();
      encodedResult.append("<result/>");
      return encodedResult;
    }
    catch (java.lang.Exception run)
    {
      throw new SOAPException("PXIService_SOAPSkeleton::unregisterAllClients(): exception occured during method invocation", "SOAP-ENV:Server", run);
    }
  }

  /**
   * Decodes clientId and passes it to PXIService.getBreakpoints. The BreakpointCtnr array it
   * returns is serialized whole with writeObject and Base64-encoded inside a typed result element.
   */
  private StringBuffer getBreakpoints(Object service, Element methodElement) throws SOAPException
  {
    Element paramElement = getFirstArgument(methodElement);
    int p0;
    if (paramElement.getLocalName().equals("clientId"))
    {
      try
      {
        paramElement.normalize();
        Node child = paramElement.getFirstChild();
        if ((child == null) || (child.getNodeType() != Node.TEXT_NODE)) throw new SOAPException("PXIService_SOAPSkeleton::getBreakpoints(): decoding of parameter 'clientId' failed - malformed XML representation", "SOAP-ENV:Client");
        byte[] param = Base64.decode(child.getNodeValue());
        java.io.ByteArrayInputStream byteStream = new java.io.ByteArrayInputStream(param);
        java.io.ObjectInputStream objectStream = new java.io.ObjectInputStream(byteStream);
        p0 = objectStream.readInt();
      }
      catch (java.io.IOException ex)
      {
        throw new SOAPException("PXIService_SOAPSkeleton::getBreakpoints(): decoding of parameter 'clientId' failed", "SOAP-ENV:Client", ex);
      }
    }
    else
    {
      throw new SOAPException("PXIService_SOAPSkeleton::getBreakpoints(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
    }

    PXIService myService = (PXIService)service;

    com.dralelor.beehive.core.internal.bos.pxi.BreakpointCtnr[] returnValue;
    StringBuffer encodedResult = new StringBuffer();
    try
    {
      // The array is held in returnValue and encoded in a second try block. A service failure and
      // an encoding failure therefore give different fault texts, "exception occured during method
      // invocation" and "encoding response message failed", both as SOAP-ENV:Server.
      returnValue = myService.getBreakpoints(p0);
    }
    catch (java.lang.Exception run)
    {
      throw new SOAPException("PXIService_SOAPSkeleton::getBreakpoints(): exception occured during method invocation", "SOAP-ENV:Server", run);
    }
    try
    {
      java.io.ByteArrayOutputStream byteStream = new java.io.ByteArrayOutputStream();
      java.io.ObjectOutputStream objectStream = new java.io.ObjectOutputStream(byteStream);
      // writeObject serializes the whole array, each element and everything reachable from it. A
      // null array is written as a null reference and still yields a valid stream. An element that
      // is not serializable makes writeObject throw an IOException, which is reported below as a
      // server-side encoding failure.
      objectStream.writeObject(returnValue);
      objectStream.flush();
      byte[] byteArray = byteStream.toByteArray();
      encodedResult.append("<result xsi:type=\"");
      encodedResult.append("SOAP-ENC");
      encodedResult.append(":base64\">");
      if (byteArray.length > 0) encodedResult.append(Base64.encode(byteArray));
      encodedResult.append("</result>");
      return encodedResult;
    }
    catch (java.io.IOException ex)
    {
      throw new SOAPException("PXIService_SOAPSkeleton::getBreakpoints(): encoding response message failed", "SOAP-ENV:Server", ex);
    }
  }

  /**
   * Reads clientId as a serialized int, followed by breakpoints as a serialized BreakpointCtnr
   * array, and passes both to PXIService.setBreakpoints. The reply is <result/>.
   */
  private StringBuffer setBreakpoints(Object service, Element methodElement) throws SOAPException
  {
    Element paramElement = getFirstArgument(methodElement);
    int p0;
    if (paramElement.getLocalName().equals("clientId"))
    {
      try
      {
        paramElement.normalize();
        Node child = paramElement.getFirstChild();
        if ((child == null) || (child.getNodeType() != Node.TEXT_NODE)) throw new SOAPException("PXIService_SOAPSkeleton::setBreakpoints(): decoding of parameter 'clientId' failed - malformed XML representation", "SOAP-ENV:Client");
        byte[] param = Base64.decode(child.getNodeValue());
        java.io.ByteArrayInputStream byteStream = new java.io.ByteArrayInputStream(param);
        java.io.ObjectInputStream objectStream = new java.io.ObjectInputStream(byteStream);
        p0 = objectStream.readInt();
      }
      catch (java.io.IOException ex)
      {
        throw new SOAPException("PXIService_SOAPSkeleton::setBreakpoints(): decoding of parameter 'clientId' failed", "SOAP-ENV:Client", ex);
      }
    }
    else
    {
      throw new SOAPException("PXIService_SOAPSkeleton::setBreakpoints(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
    }

    paramElement = getNextArgument(paramElement);
    com.dralelor.beehive.core.internal.bos.pxi.BreakpointCtnr[] p1;
    if (paramElement.getLocalName().equals("breakpoints"))
    {
      try
      {
        paramElement.normalize();
        Node child = paramElement.getFirstChild();
        if ((child == null) || (child.getNodeType() != Node.TEXT_NODE)) throw new SOAPException("PXIService_SOAPSkeleton::setBreakpoints(): decoding of parameter 'breakpoints' failed - malformed XML representation", "SOAP-ENV:Client");
        byte[] param = Base64.decode(child.getNodeValue());
        // With BreakpointCtnr[] expected, the stream may hold that array, its elements, other
        // classes directly in the BreakpointCtnr package, and primitive arrays. Any other class
        // referenced from an element's fields is refused, and the refusal becomes a Client fault
        // here.
        java.io.ObjectInputStream objectStream = createObjectInputStream(param, com.dralelor.beehive.core.internal.bos.pxi.BreakpointCtnr[].class);
        // A null reference in the stream yields a null p1, which is passed on to the service
        // unchanged; an empty array is passed on in the same way.
        p1 = (com.dralelor.beehive.core.internal.bos.pxi.BreakpointCtnr[])objectStream.readObject();
      }
      catch (java.io.IOException ex)
      {
        throw new SOAPException("PXIService_SOAPSkeleton::setBreakpoints(): decoding of parameter 'breakpoints' failed", "SOAP-ENV:Client", ex);
      }
      catch (java.lang.ClassNotFoundException ex)
      {
        throw new SOAPException("PXIService_SOAPSkeleton::setBreakpoints(): decoding of parameter 'breakpoints' failed", "SOAP-ENV:Client", ex);
      }
    }
    else
    {
      throw new SOAPException("PXIService_SOAPSkeleton::setBreakpoints(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
    }

    PXIService myService = (PXIService)service;

    StringBuffer encodedResult = new StringBuffer();
    try
    {
      myService.setBreakpoints(p0, p1);
      encodedResult.append("<result/>");
      return encodedResult;
    }
    catch (java.lang.Exception run)
    {
      throw new SOAPException("PXIService_SOAPSkeleton::setBreakpoints(): exception occured during method invocation", "SOAP-ENV:Server", run);
    }
  }

  /**
   * Takes the same two arguments as setBreakpoints, clientId then breakpoints, decodes them the
   * same way and forwards them to PXIService.clearBreakpoints. The reply is <result/>.
   */
  private StringBuffer clearBreakpoints(Object service, Element methodElement) throws SOAPException
  {
    Element paramElement = getFirstArgument(methodElement);
    int p0;
    if (paramElement.getLocalName().equals("clientId"))
    {
      try
      {
        paramElement.normalize();
        Node child = paramElement.getFirstChild();
        if ((child == null) || (child.getNodeType() != Node.TEXT_NODE)) throw new SOAPException("PXIService_SOAPSkeleton::clearBreakpoints(): decoding of parameter 'clientId' failed - malformed XML representation", "SOAP-ENV:Client");
        byte[] param = Base64.decode(child.getNodeValue());
        java.io.ByteArrayInputStream byteStream = new java.io.ByteArrayInputStream(param);
        java.io.ObjectInputStream objectStream = new java.io.ObjectInputStream(byteStream);
        p0 = objectStream.readInt();
      }
      catch (java.io.IOException ex)
      {
        throw new SOAPException("PXIService_SOAPSkeleton::clearBreakpoints(): decoding of parameter 'clientId' failed", "SOAP-ENV:Client", ex);
      }
    }
    else
    {
      throw new SOAPException("PXIService_SOAPSkeleton::clearBreakpoints(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
    }

    paramElement = getNextArgument(paramElement);
    com.dralelor.beehive.core.internal.bos.pxi.BreakpointCtnr[] p1;
    if (paramElement.getLocalName().equals("breakpoints"))
    {
      try
      {
        paramElement.normalize();
        Node child = paramElement.getFirstChild();
        if ((child == null) || (child.getNodeType() != Node.TEXT_NODE)) throw new SOAPException("PXIService_SOAPSkeleton::clearBreakpoints(): decoding of parameter 'breakpoints' failed - malformed XML representation", "SOAP-ENV:Client");
        byte[] param = Base64.decode(child.getNodeValue());
        // The breakpoint array goes through the same class filter as in setBreakpoints. Its
        // array-length limit is the decoded byte count of this argument alone, not of the whole
        // message.
        java.io.ObjectInputStream objectStream = createObjectInputStream(param, com.dralelor.beehive.core.internal.bos.pxi.BreakpointCtnr[].class);
        p1 = (com.dralelor.beehive.core.internal.bos.pxi.BreakpointCtnr[])objectStream.readObject();
      }
      catch (java.io.IOException ex)
      {
        throw new SOAPException("PXIService_SOAPSkeleton::clearBreakpoints(): decoding of parameter 'breakpoints' failed", "SOAP-ENV:Client", ex);
      }
      catch (java.lang.ClassNotFoundException ex)
      {
        throw new SOAPException("PXIService_SOAPSkeleton::clearBreakpoints(): decoding of parameter 'breakpoints' failed", "SOAP-ENV:Client", ex);
      }
    }
    else
    {
      throw new SOAPException("PXIService_SOAPSkeleton::clearBreakpoints(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
    }

    PXIService myService = (PXIService)service;

    StringBuffer encodedResult = new StringBuffer();
    try
    {
      // The service runs only after both arguments have decoded, so a malformed breakpoints
      // element never reaches it.
      myService.clearBreakpoints(p0, p1);
      encodedResult.append("<result/>");
      return encodedResult;
    }
    catch (java.lang.Exception run)
    {
      throw new SOAPException("PXIService_SOAPSkeleton::clearBreakpoints(): exception occured during method invocation", "SOAP-ENV:Server", run);
    }
  }

  /**
   * Decodes one clientId int, forwards it to PXIService.clearAllBreakpoints and replies with
   * <result/>. Unlike clearBreakpoints it takes no breakpoint array, and any element after
   * clientId is never examined.
   */
  private StringBuffer clearAllBreakpoints(Object service, Element methodElement) throws SOAPException
  {
    Element paramElement = getFirstArgument(methodElement);
    int p0;
    if (paramElement.getLocalName().equals("clientId"))
    {
      try
      {
        paramElement.normalize();
        Node child = paramElement.getFirstChild();
        if ((child == null) || (child.getNodeType() != Node.TEXT_NODE)) throw new SOAPException("PXIService_SOAPSkeleton::clearAllBreakpoints(): decoding of parameter 'clientId' failed - malformed XML representation", "SOAP-ENV:Client");
        byte[] param = Base64.decode(child.getNodeValue());
        java.io.ByteArrayInputStream byteStream = new java.io.ByteArrayInputStream(param);
        java.io.ObjectInputStream objectStream = new java.io.ObjectInputStream(byteStream);
        p0 = objectStream.readInt();
      }
      catch (java.io.IOException ex)
      {
        throw new SOAPException("PXIService_SOAPSkeleton::clearAllBreakpoints(): decoding of parameter 'clientId' failed", "SOAP-ENV:Client", ex);
      }
    }
    else
    {
      throw new SOAPException("PXIService_SOAPSkeleton::clearAllBreakpoints(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
    }

    PXIService myService = (PXIService)service;

    StringBuffer encodedResult = new StringBuffer();
    try
    {
      myService.clearAllBreakpoints(p0);
      encodedResult.append("<result/>");
      return encodedResult;
    }
    catch (java.lang.Exception run)
    {
      throw new SOAPException("PXIService_SOAPSkeleton::clearAllBreakpoints(): exception occured during method invocation", "SOAP-ENV:Server", run);
    }
  }

  /**
   * Follows the single-clientId pattern: decode the int, call PXIService.enableAllBreakpoints,
   * reply with <result/>. A decoding problem stops the request before the service is reached.
   */
  private StringBuffer enableAllBreakpoints(Object service, Element methodElement) throws SOAPException
  {
    Element paramElement = getFirstArgument(methodElement);
    int p0;
    if (paramElement.getLocalName().equals("clientId"))
    {
      try
      {
        paramElement.normalize();
        Node child = paramElement.getFirstChild();
        if ((child == null) || (child.getNodeType() != Node.TEXT_NODE)) throw new SOAPException("PXIService_SOAPSkeleton::enableAllBreakpoints(): decoding of parameter 'clientId' failed - malformed XML representation", "SOAP-ENV:Client");
        byte[] param = Base64.decode(child.getNodeValue());
        java.io.ByteArrayInputStream byteStream = new java.io.ByteArrayInputStream(param);
        java.io.ObjectInputStream objectStream = new java.io.ObjectInputStream(byteStream);
        // If the clientId element holds a serialized object instead of an int, the stream has no
        // block data, so readInt fails with an EOFException. That failure becomes a Client fault.
        p0 = objectStream.readInt();
      }
      catch (java.io.IOException ex)
      {
        throw new SOAPException("PXIService_SOAPSkeleton::enableAllBreakpoints(): decoding of parameter 'clientId' failed", "SOAP-ENV:Client", ex);
      }
    }
    else
    {
      throw new SOAPException("PXIService_SOAPSkeleton::enableAllBreakpoints(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
    }

    PXIService myService = (PXIService)service;

    StringBuffer encodedResult = new StringBuffer();
    try
    {
      myService.enableAllBreakpoints(p0);
      encodedResult.append("<result/>");
      return encodedResult;
    }
    catch (java.lang.Exception run)
    {
      throw new SOAPException("PXIService_SOAPSkeleton::enableAllBreakpoints(): exception occured during method invocation", "SOAP-ENV:Server", run);
    }
  }

  /**
   * Decodes one clientId int, forwards it to PXIService.disableAllBreakpoints and replies with
   * <result/>. No other argument element is read.
   */
  private StringBuffer disableAllBreakpoints(Object service, Element methodElement) throws SOAPException
  {
    Element paramElement = getFirstArgument(methodElement);
    int p0;
    if (paramElement.getLocalName().equals("clientId"))
    {
      try
      {
        paramElement.normalize();
        Node child = paramElement.getFirstChild();
        if ((child == null) || (child.getNodeType() != Node.TEXT_NODE)) throw new SOAPException("PXIService_SOAPSkeleton::disableAllBreakpoints(): decoding of parameter 'clientId' failed - malformed XML representation", "SOAP-ENV:Client");
        byte[] param = Base64.decode(child.getNodeValue());
        java.io.ByteArrayInputStream byteStream = new java.io.ByteArrayInputStream(param);
        java.io.ObjectInputStream objectStream = new java.io.ObjectInputStream(byteStream);
        // Only bytes produced by an ObjectOutputStream decode here, because the constructor checks
        // the stream header first. Bare int bytes are therefore rejected with a
        // StreamCorruptedException, an IOException, unless they happen to equal that header.
        p0 = objectStream.readInt();
      }
      catch (java.io.IOException ex)
      {
        throw new SOAPException("PXIService_SOAPSkeleton::disableAllBreakpoints(): decoding of parameter 'clientId' failed", "SOAP-ENV:Client", ex);
      }
    }
    else
    {
      throw new SOAPException("PXIService_SOAPSkeleton::disableAllBreakpoints(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
    }

    PXIService myService = (PXIService)service;

    StringBuffer encodedResult = new StringBuffer();
    try
    {
      myService.disableAllBreakpoints(p0);
      encodedResult.append("<result/>");
      return encodedResult;
    }
    catch (java.lang.Exception run)
    {
      throw new SOAPException("PXIService_SOAPSkeleton::disableAllBreakpoints(): exception occured during method invocation", "SOAP-ENV:Server", run);
    }
  }

  /**
   * Reads clientId as an int, then pipelineName and exceptionClassName as Strings, in that order,
   * and forwards all three to PXIService.catchException. The reply is <result/>. Each String goes
   * through the filtered stream with String as the expected type.
   */
  private StringBuffer catchException(Object service, Element methodElement) throws SOAPException
  {
    Element paramElement = getFirstArgument(methodElement);
    int p0;
    if (paramElement.getLocalName().equals("clientId"))
    {
      try
      {
        paramElement.normalize();
        Node child = paramElement.getFirstChild();
        if ((child == null) || (child.getNodeType() != Node.TEXT_NODE)) throw new SOAPException("PXIService_SOAPSkeleton::catchException(): decoding of parameter 'clientId' failed - malformed XML representation", "SOAP-ENV:Client");
        byte[] param = Base64.decode(child.getNodeValue());
        java.io.ByteArrayInputStream byteStream = new java.io.ByteArrayInputStream(param);
        java.io.ObjectInputStream objectStream = new java.io.ObjectInputStream(byteStream);
        p0 = objectStream.readInt();
      }
      catch (java.io.IOException ex)
      {
        throw new SOAPException("PXIService_SOAPSkeleton::catchException(): decoding of parameter 'clientId' failed", "SOAP-ENV:Client", ex);
      }
    }
    else
    {
      throw new SOAPException("PXIService_SOAPSkeleton::catchException(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
    }

    paramElement = getNextArgument(paramElement);
    java.lang.String p1;
    if (paramElement.getLocalName().equals("pipelineName"))
    {
      try
      {
        paramElement.normalize();
        Node child = paramElement.getFirstChild();
        if ((child == null) || (child.getNodeType() != Node.TEXT_NODE)) throw new SOAPException("PXIService_SOAPSkeleton::catchException(): decoding of parameter 'pipelineName' failed - malformed XML representation", "SOAP-ENV:Client");
        byte[] param = Base64.decode(child.getNodeValue());
        // pipelineName is read with its own stream, built from its own decoded bytes, so the array
        // limit and the class filter apply to each argument separately.
        java.io.ObjectInputStream objectStream = createObjectInputStream(param, java.lang.String.class);
        p1 = (java.lang.String)objectStream.readObject();
      }
      catch (java.io.IOException ex)
      {
        throw new SOAPException("PXIService_SOAPSkeleton::catchException(): decoding of parameter 'pipelineName' failed", "SOAP-ENV:Client", ex);
      }
      catch (java.lang.ClassNotFoundException ex)
      {
        throw new SOAPException("PXIService_SOAPSkeleton::catchException(): decoding of parameter 'pipelineName' failed", "SOAP-ENV:Client", ex);
      }
    }
    else
    {
      throw new SOAPException("PXIService_SOAPSkeleton::catchException(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
    }

    paramElement = getNextArgument(paramElement);
    java.lang.String p2;
    if (paramElement.getLocalName().equals("exceptionClassName"))
    {
      try
      {
        paramElement.normalize();
        Node child = paramElement.getFirstChild();
        if ((child == null) || (child.getNodeType() != Node.TEXT_NODE)) throw new SOAPException("PXIService_SOAPSkeleton::catchException(): decoding of parameter 'exceptionClassName' failed - malformed XML representation", "SOAP-ENV:Client");
        byte[] param = Base64.decode(child.getNodeValue());
        java.io.ObjectInputStream objectStream = createObjectInputStream(param, java.lang.String.class);
        // exceptionClassName arrives here only as a String. This handler neither loads nor checks
        // the class it names, and passes it to the service as text.
        p2 = (java.lang.String)objectStream.readObject();
      }
      catch (java.io.IOException ex)
      {
        throw new SOAPException("PXIService_SOAPSkeleton::catchException(): decoding of parameter 'exceptionClassName' failed", "SOAP-ENV:Client", ex);
      }
      catch (java.lang.ClassNotFoundException ex)
      {
        throw new SOAPException("PXIService_SOAPSkeleton::catchException(): decoding of parameter 'exceptionClassName' failed", "SOAP-ENV:Client", ex);
      }
    }
    else
    {
      throw new SOAPException("PXIService_SOAPSkeleton::catchException(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
    }

    PXIService myService = (PXIService)service;

    StringBuffer encodedResult = new StringBuffer();
    try
    {
      // The values are passed in the order their elements arrived. If a message swaps pipelineName
      // and exceptionClassName, the local-name checks reject it instead of the values being
      // silently swapped.
      myService.catchException(p0, p1, p2);
      encodedResult.append("<result/>");
      return encodedResult;
    }
    catch (java.lang.Exception run)
    {
      throw new SOAPException("PXIService_SOAPSkeleton::catchException(): exception occured during method invocation", "SOAP-ENV:Server", run);
    }
  }

  /**
   * Takes the same argument list as catchException (clientId, pipelineName, exceptionClassName),
   * decodes it the same way and forwards it to PXIService.ignoreException. The reply is <result/>.
   */
  private StringBuffer ignoreException(Object service, Element methodElement) throws SOAPException
  {
    Element paramElement = getFirstArgument(methodElement);
    int p0;
    if (paramElement.getLocalName().equals("clientId"))
    {
      try
      {
        paramElement.normalize();
        Node child = paramElement.getFirstChild();
        if ((child == null) || (child.getNodeType() != Node.TEXT_NODE)) throw new SOAPException("PXIService_SOAPSkeleton::ignoreException(): decoding of parameter 'clientId' failed - malformed XML representation", "SOAP-ENV:Client");
        byte[] param = Base64.decode(child.getNodeValue());
        java.io.ByteArrayInputStream byteStream = new java.io.ByteArrayInputStream(param);
        java.io.ObjectInputStream objectStream = new java.io.ObjectInputStream(byteStream);
        p0 = objectStream.readInt();
      }
      catch (java.io.IOException ex)
      {
        throw new SOAPException("PXIService_SOAPSkeleton::ignoreException(): decoding of parameter 'clientId' failed", "SOAP-ENV:Client", ex);
      }
    }
    else
    {
      throw new SOAPException("PXIService_SOAPSkeleton::ignoreException(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
    }

    // Each getNextArgument call starts from the element just decoded, so the chain clientId,
    // pipelineName, exceptionClassName must keep this order.
    paramElement = getNextArgument(paramElement);
    java.lang.String p1;
    if (paramElement.getLocalName().equals("pipelineName"))
    {
      try
      {
        paramElement.normalize();
        Node child = paramElement.getFirstChild();
        if ((child == null) || (child.getNodeType() != Node.TEXT_NODE)) throw new SOAPException("PXIService_SOAPSkeleton::ignoreException(): decoding of parameter 'pipelineName' failed - malformed XML representation", "SOAP-ENV:Client");
        byte[] param = Base64.decode(child.getNodeValue());
        java.io.ObjectInputStream objectStream = createObjectInputStream(param, java.lang.String.class);
        p1 = (java.lang.String)objectStream.readObject();
      }
      catch (java.io.IOException ex)
      {
        throw new SOAPException("PXIService_SOAPSkeleton::ignoreException(): decoding of parameter 'pipelineName' failed", "SOAP-ENV:Client", ex);
      }
      catch (java.lang.ClassNotFoundException ex)
      {
        throw new SOAPException("PXIService_SOAPSkeleton::ignoreException(): decoding of parameter 'pipelineName' failed", "SOAP-ENV:Client", ex);
      }
    }
    else
    {
      throw new SOAPException("PXIService_SOAPSkeleton::ignoreException(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
    }

    paramElement = getNextArgument(paramElement);
    java.lang.String p2;
    if (paramElement.getLocalName().equals("exceptionClassName"))
    {
      try
      {
        paramElement.normalize();
        Node child = paramElement.getFirstChild();
        if ((child == null) || (child.getNodeType() != Node.TEXT_NODE)) throw new SOAPException("PXIService_SOAPSkeleton::ignoreException(): decoding of parameter 'exceptionClassName' failed - malformed XML representation", "SOAP-ENV:Client");
        byte[] param = Base64.decode(child.getNodeValue());
        java.io.ObjectInputStream objectStream = createObjectInputStream(param, java.lang.String.class);
        p2 = (java.lang.String)objectStream.readObject();
      }
      catch (java.io.IOException ex)
      {
        throw new SOAPException("PXIService_SOAPSkeleton::ignoreException(): decoding of parameter 'exceptionClassName' failed", "SOAP-ENV:Client", ex);
      }
      catch (java.lang.ClassNotFoundException ex)
      {
        throw new SOAPException("PXIService_SOAPSkeleton::ignoreException(): decoding of parameter 'exceptionClassName' failed", "SOAP-ENV:Client", ex);
      }
    }
    else
    {
      throw new SOAPException("PXIService_SOAPSkeleton::ignoreException(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
    }

    PXIService myService = (PXIService)service;

    StringBuffer encodedResult = new StringBuffer();
    try
    {
      myService.ignoreException(p0, p1, p2);
      encodedResult.append("<result/>");
      return encodedResult;
    }
    catch (java.lang.Exception run)
    {
      throw new SOAPException("PXIService_SOAPSkeleton::ignoreException(): exception occured during method invocation", "SOAP-ENV:Server", run);
    }
  }

  /**
   * Decodes one clientId int, calls PXIService.stepNext with it and replies with <result/>. No
   * other argument element is read.
   */
  private StringBuffer stepNext(Object service, Element methodElement) throws SOAPException
  {
    Element paramElement = getFirstArgument(methodElement);
    int p0;
    if (paramElement.getLocalName().equals("clientId"))
    {
      try
      {
        paramElement.normalize();
        Node child = paramElement.getFirstChild();
        if ((child == null) || (child.getNodeType() != Node.TEXT_NODE)) throw new SOAPException("PXIService_SOAPSkeleton::stepNext(): decoding of parameter 'clientId' failed - malformed XML representation", "SOAP-ENV:Client");
        byte[] param = Base64.decode(child.getNodeValue());
        java.io.ByteArrayInputStream byteStream = new java.io.ByteArrayInputStream(param);
        java.io.ObjectInputStream objectStream = new java.io.ObjectInputStream(byteStream);
        p0 = objectStream.readInt();
      }
      catch (java.io.IOException ex)
      {
        throw new SOAPException("PXIService_SOAPSkeleton::stepNext(): decoding of parameter 'clientId' failed", "SOAP-ENV:Client", ex);
      }
    }
    else
    {
      throw new SOAPException("PXIService_SOAPSkeleton::stepNext(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
    }

    PXIService myService = (PXIService)service;

    StringBuffer encodedResult = new StringBuffer();
    try
    {
      // The reply carries no value, so the caller learns only that the call finished without an
      // Exception.
      myService.stepNext(p0);
      encodedResult.append("<result/>");
      return encodedResult;
    }
    catch (java.lang.Exception run)
    {
      throw new SOAPException("PXIService_SOAPSkeleton::stepNext(): exception occured during method invocation", "SOAP-ENV:Server", run);
    }
  }

  /**
   * Decodes one clientId int, calls PXIService.stepInto with it and replies with <result/>.
   * Decoding and fault mapping match stepNext.
   */
  private StringBuffer stepInto(Object service, Element methodElement) throws SOAPException
  {
    Element paramElement = getFirstArgument(methodElement);
    int p0;
    if (paramElement.getLocalName().equals("clientId"))
    {
      try
      {
        paramElement.normalize();
        Node child = paramElement.getFirstChild();
        if ((child == null) || (child.getNodeType() != Node.TEXT_NODE)) throw new SOAPException("PXIService_SOAPSkeleton::stepInto(): decoding of parameter 'clientId' failed - malformed XML representation", "SOAP-ENV:Client");
        byte[] param = Base64.decode(child.getNodeValue());
        java.io.ByteArrayInputStream byteStream = new java.io.ByteArrayInputStream(param);
        java.io.ObjectInputStream objectStream = new java.io.ObjectInputStream(byteStream);
        p0 = objectStream.readInt();
      }
      catch (java.io.IOException ex)
      {
        throw new SOAPException("PXIService_SOAPSkeleton::stepInto(): decoding of parameter 'clientId' failed", "SOAP-ENV:Client", ex);
      }
    }
    else
    {
      throw new SOAPException("PXIService_SOAPSkeleton::stepInto(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
    }

    PXIService myService = (PXIService)service;

    StringBuffer encodedResult = new StringBuffer();
    try
    {
      myService.stepInto(p0);
      encodedResult.append("<result/>");
      return encodedResult;
    }
    catch (java.lang.Exception run)
    {
      throw new SOAPException("PXIService_SOAPSkeleton::stepInto(): exception occured during method invocation", "SOAP-ENV:Server", run);
    }
  }

  /**
   * Decodes one clientId int, calls PXIService.stepOver with it and replies with <result/>. An
   * Exception thrown by the service becomes a SOAP-ENV:Server fault.
   */
  private StringBuffer stepOver(Object service, Element methodElement) throws SOAPException
  {
    Element paramElement = getFirstArgument(methodElement);
    int p0;
    if (paramElement.getLocalName().equals("clientId"))
    {
      try
      {
        paramElement.normalize();
        Node child = paramElement.getFirstChild();
        if ((child == null) || (child.getNodeType() != Node.TEXT_NODE)) throw new SOAPException("PXIService_SOAPSkeleton::stepOver(): decoding of parameter 'clientId' failed - malformed XML representation", "SOAP-ENV:Client");
        byte[] param = Base64.decode(child.getNodeValue());
        java.io.ByteArrayInputStream byteStream = new java.io.ByteArrayInputStream(param);
        java.io.ObjectInputStream objectStream = new java.io.ObjectInputStream(byteStream);
        p0 = objectStream.readInt();
      }
      catch (java.io.IOException ex)
      {
        throw new SOAPException("PXIService_SOAPSkeleton::stepOver(): decoding of parameter 'clientId' failed", "SOAP-ENV:Client", ex);
      }
    }
    else
    {
      throw new SOAPException("PXIService_SOAPSkeleton::stepOver(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
    }

    PXIService myService = (PXIService)service;

    StringBuffer encodedResult = new StringBuffer();
    try
    {
      myService.stepOver(p0);
      encodedResult.append("<result/>");
      return encodedResult;
    }
    catch (java.lang.Exception run)
    {
      throw new SOAPException("PXIService_SOAPSkeleton::stepOver(): exception occured during method invocation", "SOAP-ENV:Server", run);
    }
  }

  /**
   * Reads clientId as an int, then targetPipelineName and targetNodeId as Strings, and forwards
   * all three in that order to PXIService.stepNode. The reply is <result/>.
   */
  private StringBuffer stepNode(Object service, Element methodElement) throws SOAPException
  {
    Element paramElement = getFirstArgument(methodElement);
    int p0;
    if (paramElement.getLocalName().equals("clientId"))
    {
      try
      {
        paramElement.normalize();
        Node child = paramElement.getFirstChild();
        if ((child == null) || (child.getNodeType() != Node.TEXT_NODE)) throw new SOAPException("PXIService_SOAPSkeleton::stepNode(): decoding of parameter 'clientId' failed - malformed XML representation", "SOAP-ENV:Client");
        byte[] param = Base64.decode(child.getNodeValue());
        java.io.ByteArrayInputStream byteStream = new java.io.ByteArrayInputStream(param);
        java.io.ObjectInputStream objectStream = new java.io.ObjectInputStream(byteStream);
        p0 = objectStream.readInt();
      }
      catch (java.io.IOException ex)
      {
        throw new SOAPException("PXIService_SOAPSkeleton::stepNode(): decoding of parameter 'clientId' failed", "SOAP-ENV:Client", ex);
      }
    }
    else
    {
      throw new SOAPException("PXIService_SOAPSkeleton::stepNode(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
    }

    paramElement = getNextArgument(paramElement);
    java.lang.String p1;
    if (paramElement.getLocalName().equals("targetPipelineName"))
    {
      try
      {
        paramElement.normalize();
        Node child = paramElement.getFirstChild();
        if ((child == null) || (child.getNodeType() != Node.TEXT_NODE)) throw new SOAPException("PXIService_SOAPSkeleton::stepNode(): decoding of parameter 'targetPipelineName' failed - malformed XML representation", "SOAP-ENV:Client");
        byte[] param = Base64.decode(child.getNodeValue());
        java.io.ObjectInputStream objectStream = createObjectInputStream(param, java.lang.String.class);
        p1 = (java.lang.String)objectStream.readObject();
      }
      catch (java.io.IOException ex)
      {
        throw new SOAPException("PXIService_SOAPSkeleton::stepNode(): decoding of parameter 'targetPipelineName' failed", "SOAP-ENV:Client", ex);
      }
      catch (java.lang.ClassNotFoundException ex)
      {
        throw new SOAPException("PXIService_SOAPSkeleton::stepNode(): decoding of parameter 'targetPipelineName' failed", "SOAP-ENV:Client", ex);
      }
    }
    else
    {
      throw new SOAPException("PXIService_SOAPSkeleton::stepNode(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
    }

    paramElement = getNextArgument(paramElement);
    java.lang.String p2;
    if (paramElement.getLocalName().equals("targetNodeId"))
    {
      try
      {
        paramElement.normalize();
        Node child = paramElement.getFirstChild();
        if ((child == null) || (child.getNodeType() != Node.TEXT_NODE)) throw new SOAPException("PXIService_SOAPSkeleton::stepNode(): decoding of parameter 'targetNodeId' failed - malformed XML representation", "SOAP-ENV:Client");
        byte[] param = Base64.decode(child.getNodeValue());
        java.io.ObjectInputStream objectStream = createObjectInputStream(param, java.lang.String.class);
        // targetNodeId is decoded as a String, and no number parsing happens here, so its text
        // reaches the service unchanged.
        p2 = (java.lang.String)objectStream.readObject();
      }
      catch (java.io.IOException ex)
      {
        throw new SOAPException("PXIService_SOAPSkeleton::stepNode(): decoding of parameter 'targetNodeId' failed", "SOAP-ENV:Client", ex);
      }
      catch (java.lang.ClassNotFoundException ex)
      {
        throw new SOAPException("PXIService_SOAPSkeleton::stepNode(): decoding of parameter 'targetNodeId' failed", "SOAP-ENV:Client", ex);
      }
    }
    else
    {
      throw new SOAPException("PXIService_SOAPSkeleton::stepNode(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
    }

    PXIService myService = (PXIService)service;

    StringBuffer encodedResult = new StringBuffer();
    try
    {
      myService.stepNode(p0, p1, p2);
      encodedResult.append("<result/>");
      return encodedResult;
    }
    catch (java.lang.Exception run)
    {
      throw new SOAPException("PXIService_SOAPSkeleton::stepNode(): exception occured during method invocation", "SOAP-ENV:Server", run);
    }
  }

  /**
   * Decodes one clientId int, calls PXIService.stepOut with it and replies with <result/>. A
   * malformed or misnamed clientId element becomes a SOAP-ENV:Client fault.
   */
  private StringBuffer stepOut(Object service, Element methodElement) throws SOAPException
  {
    Element paramElement = getFirstArgument(methodElement);
    int p0;
    if (paramElement.getLocalName().equals("clientId"))
    {
      try
      {
        paramElement.normalize();
        Node child = paramElement.getFirstChild();
        if ((child == null) || (child.getNodeType() != Node.TEXT_NODE)) throw new SOAPException("PXIService_SOAPSkeleton::stepOut(): decoding of parameter 'clientId' failed - malformed XML representation", "SOAP-ENV:Client");
        byte[] param = Base64.decode(child.getNodeValue());
        java.io.ByteArrayInputStream byteStream = new java.io.ByteArrayInputStream(param);
        java.io.ObjectInputStream objectStream = new java.io.ObjectInputStream(byteStream);
        p0 = objectStream.readInt();
      }
      catch (java.io.IOException ex)
      {
        throw new SOAPException("PXIService_SOAPSkeleton::stepOut(): decoding of parameter 'clientId' failed", "SOAP-ENV:Client", ex);
      }
    }
    else
    {
      throw new SOAPException("PXIService_SOAPSkeleton::stepOut(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
    }

    PXIService myService = (PXIService)service;

    StringBuffer encodedResult = new StringBuffer();
    try
    {
      myService.stepOut(p0);
      encodedResult.append("<result/>");
      return encodedResult;
    }
    catch (java.lang.Exception run)
    {
      throw new SOAPException("PXIService_SOAPSkeleton::stepOut(): exception occured during method invocation", "SOAP-ENV:Server", run);
    }
  }

  /**
   * Decodes one clientId int, calls PXIService.run with it and replies with <result/>. The catch
   * variable in every handler is also named run. Java allows this because local variables and
   * methods live in separate namespaces.
   */
  private StringBuffer run(Object service, Element methodElement) throws SOAPException
  {
    Element paramElement = getFirstArgument(methodElement);
    int p0;
    if (paramElement.getLocalName().equals("clientId"))
    {
      try
      {
        paramElement.normalize();
        Node child = paramElement.getFirstChild();
        if ((child == null) || (child.getNodeType() != Node.TEXT_NODE)) throw new SOAPException("PXIService_SOAPSkeleton::run(): decoding of parameter 'clientId' failed - malformed XML representation", "SOAP-ENV:Client");
        byte[] param = Base64.decode(child.getNodeValue());
        java.io.ByteArrayInputStream byteStream = new java.io.ByteArrayInputStream(param);
        java.io.ObjectInputStream objectStream = new java.io.ObjectInputStream(byteStream);
        p0 = objectStream.readInt();
      }
      catch (java.io.IOException ex)
      {
        throw new SOAPException("PXIService_SOAPSkeleton::run(): decoding of parameter 'clientId' failed", "SOAP-ENV:Client", ex);
      }
    }
    else
    {
      throw new SOAPException("PXIService_SOAPSkeleton::run(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
    }

    PXIService myService = (PXIService)service;

    StringBuffer encodedResult = new StringBuffer();
    try
    {
      myService.run(p0);
      encodedResult.append("<result/>");
      return encodedResult;
    }
    catch (java.lang.Exception run)
    {
      throw new SOAPException("PXIService_SOAPSkeleton::run(): exception occured during method invocation", "SOAP-ENV:Server", run);
    }
  }

  /**
   * Decodes one clientId int, calls PXIService.stop with it and replies with <result/>. Decoding
   * and fault mapping match the other single-clientId handlers.
   */
  private StringBuffer stop(Object service, Element methodElement) throws SOAPException
  {
    Element paramElement = getFirstArgument(methodElement);
    int p0;
    if (paramElement.getLocalName().equals("clientId"))
    {
      try
      {
        paramElement.normalize();
        Node child = paramElement.getFirstChild();
        if ((child == null) || (child.getNodeType() != Node.TEXT_NODE)) throw new SOAPException("PXIService_SOAPSkeleton::stop(): decoding of parameter 'clientId' failed - malformed XML representation", "SOAP-ENV:Client");
        byte[] param = Base64.decode(child.getNodeValue());
        java.io.ByteArrayInputStream byteStream = new java.io.ByteArrayInputStream(param);
        java.io.ObjectInputStream objectStream = new java.io.ObjectInputStream(byteStream);
        p0 = objectStream.readInt();
      }
      catch (java.io.IOException ex)
      {
        throw new SOAPException("PXIService_SOAPSkeleton::stop(): decoding of parameter 'clientId' failed", "SOAP-ENV:Client", ex);
      }
    }
    else
    {
      throw new SOAPException("PXIService_SOAPSkeleton::stop(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
    }

    PXIService myService = (PXIService)service;

    StringBuffer encodedResult = new StringBuffer();
    try
    {
      myService.stop(p0);
      encodedResult.append("<result/>");
      return encodedResult;
    }
    catch (java.lang.Exception run)
    {
      throw new SOAPException("PXIService_SOAPSkeleton::stop(): exception occured during method invocation", "SOAP-ENV:Server", run);
    }
  }

  /**
   * Decodes clientId and asks PXIService.getHaltedPipelinePosition for a PositionCtnr. The result
   * is serialized with writeObject and returned inside a result element typed SOAP-ENC:base64.
   */
  private StringBuffer getHaltedPipelinePosition(Object service, Element methodElement) throws SOAPException
  {
    Element paramElement = getFirstArgument(methodElement);
    int p0;
    if (paramElement.getLocalName().equals("clientId"))
    {
      try
      {
        paramElement.normalize();
        Node child = paramElement.getFirstChild();
        if ((child == null) || (child.getNodeType() != Node.TEXT_NODE)) throw new SOAPException("PXIService_SOAPSkeleton::getHaltedPipelinePosition(): decoding of parameter 'clientId' failed - malformed XML representation", "SOAP-ENV:Client");
        byte[] param = Base64.decode(child.getNodeValue());
        java.io.ByteArrayInputStream byteStream = new java.io.ByteArrayInputStream(param);
        java.io.ObjectInputStream objectStream = new java.io.ObjectInputStream(byteStream);
        p0 = objectStream.readInt();
      }
      catch (java.io.IOException ex)
      {
        throw new SOAPException("PXIService_SOAPSkeleton::getHaltedPipelinePosition(): decoding of parameter 'clientId' failed", "SOAP-ENV:Client", ex);
      }
    }
    else
    {
      throw new SOAPException("PXIService_SOAPSkeleton::getHaltedPipelinePosition(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
    }

    PXIService myService = (PXIService)service;

    com.dralelor.beehive.core.internal.bos.pxi.PositionCtnr returnValue;
    StringBuffer encodedResult = new StringBuffer();
    try
    {
      returnValue = myService.getHaltedPipelinePosition(p0);
    }
    catch (java.lang.Exception run)
    {
      throw new SOAPException("PXIService_SOAPSkeleton::getHaltedPipelinePosition(): exception occured during method invocation", "SOAP-ENV:Server", run);
    }
    try
    {
      java.io.ByteArrayOutputStream byteStream = new java.io.ByteArrayOutputStream();
      java.io.ObjectOutputStream objectStream = new java.io.ObjectOutputStream(byteStream);
      // A null PositionCtnr from the service is still encoded, as a serialized null reference
      // after the header. The reply element is therefore never empty, and the receiver reads null.
      objectStream.writeObject(returnValue);
      objectStream.flush();
      byte[] byteArray = byteStream.toByteArray();
      encodedResult.append("<result xsi:type=\"");
      encodedResult.append("SOAP-ENC");
      encodedResult.append(":base64\">");
      if (byteArray.length > 0) encodedResult.append(Base64.encode(byteArray));
      encodedResult.append("</result>");
      return encodedResult;
    }
    catch (java.io.IOException ex)
    {
      throw new SOAPException("PXIService_SOAPSkeleton::getHaltedPipelinePosition(): encoding response message failed", "SOAP-ENV:Server", ex);
    }
  }

  /**
   * Decodes clientId and asks PXIService.getHaltedPipelineCallStack for an array of PositionCtnr.
   * The whole array is returned serialized and Base64-encoded.
   */
  private StringBuffer getHaltedPipelineCallStack(Object service, Element methodElement) throws SOAPException
  {
    Element paramElement = getFirstArgument(methodElement);
    int p0;
    if (paramElement.getLocalName().equals("clientId"))
    {
      try
      {
        paramElement.normalize();
        Node child = paramElement.getFirstChild();
        if ((child == null) || (child.getNodeType() != Node.TEXT_NODE)) throw new SOAPException("PXIService_SOAPSkeleton::getHaltedPipelineCallStack(): decoding of parameter 'clientId' failed - malformed XML representation", "SOAP-ENV:Client");
        byte[] param = Base64.decode(child.getNodeValue());
        java.io.ByteArrayInputStream byteStream = new java.io.ByteArrayInputStream(param);
        java.io.ObjectInputStream objectStream = new java.io.ObjectInputStream(byteStream);
        p0 = objectStream.readInt();
      }
      catch (java.io.IOException ex)
      {
        throw new SOAPException("PXIService_SOAPSkeleton::getHaltedPipelineCallStack(): decoding of parameter 'clientId' failed", "SOAP-ENV:Client", ex);
      }
    }
    else
    {
      throw new SOAPException("PXIService_SOAPSkeleton::getHaltedPipelineCallStack(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
    }

    PXIService myService = (PXIService)service;

    com.dralelor.beehive.core.internal.bos.pxi.PositionCtnr[] returnValue;
    StringBuffer encodedResult = new StringBuffer();
    try
    {
      returnValue = myService.getHaltedPipelineCallStack(p0);
    }
    catch (java.lang.Exception run)
    {
      throw new SOAPException("PXIService_SOAPSkeleton::getHaltedPipelineCallStack(): exception occured during method invocation", "SOAP-ENV:Server", run);
    }
    try
    {
      java.io.ByteArrayOutputStream byteStream = new java.io.ByteArrayOutputStream();
      java.io.ObjectOutputStream objectStream = new java.io.ObjectOutputStream(byteStream);
      // The call stack is sent as one serialized array. Java serialization writes a shared object
      // once and restores the references to it as shared when the stream is read.
      objectStream.writeObject(returnValue);
      objectStream.flush();
      byte[] byteArray = byteStream.toByteArray();
      encodedResult.append("<result xsi:type=\"");
      encodedResult.append("SOAP-ENC");
      encodedResult.append(":base64\">");
      if (byteArray.length > 0) encodedResult.append(Base64.encode(byteArray));
      encodedResult.append("</result>");
      return encodedResult;
    }
    catch (java.io.IOException ex)
    {
      throw new SOAPException("PXIService_SOAPSkeleton::getHaltedPipelineCallStack(): encoding response message failed", "SOAP-ENV:Server", ex);
    }
  }

  /**
   * Decodes clientId and asks PXIService.getHaltedPipelineException for an ExceptionCtnr. The
   * result is returned serialized and Base64-encoded.
   */
  private StringBuffer getHaltedPipelineException(Object service, Element methodElement) throws SOAPException
  {
    Element paramElement = getFirstArgument(methodElement);
    int p0;
    if (paramElement.getLocalName().equals("clientId"))
    {
      try
      {
        paramElement.normalize();
        Node child = paramElement.getFirstChild();
        if ((child == null) || (child.getNodeType() != Node.TEXT_NODE)) throw new SOAPException("PXIService_SOAPSkeleton::getHaltedPipelineException(): decoding of parameter 'clientId' failed - malformed XML representation", "SOAP-ENV:Client");
        byte[] param = Base64.decode(child.getNodeValue());
        java.io.ByteArrayInputStream byteStream = new java.io.ByteArrayInputStream(param);
        java.io.ObjectInputStream objectStream = new java.io.ObjectInputStream(byteStream);
        p0 = objectStream.readInt();
      }
      catch (java.io.IOException ex)
      {
        throw new SOAPException("PXIService_SOAPSkeleton::getHaltedPipelineException(): decoding of parameter 'clientId' failed", "SOAP-ENV:Client", ex);
      }
    }
    else
    {
      throw new SOAPException("PXIService_SOAPSkeleton::getHaltedPipelineException(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
    }

    PXIService myService = (PXIService)service;

    com.dralelor.beehive.core.internal.bos.pxi.ExceptionCtnr returnValue;
    StringBuffer encodedResult = new StringBuffer();
    try
    {
      returnValue = myService.getHaltedPipelineException(p0);
    }
    catch (java.lang.Exception run)
    {
      throw new SOAPException("PXIService_SOAPSkeleton::getHaltedPipelineException(): exception occured during method invocation", "SOAP-ENV:Server", run);
    }
    try
    {
      java.io.ByteArrayOutputStream byteStream = new java.io.ByteArrayOutputStream();
      java.io.ObjectOutputStream objectStream = new java.io.ObjectOutputStream(byteStream);
      // ExceptionCtnr travels by Java serialization, so it and everything it references must be
      // serializable. Otherwise writeObject throws NotSerializableException, an IOException, and
      // the caller receives the encoding Server fault.
      objectStream.writeObject(returnValue);
      objectStream.flush();
      byte[] byteArray = byteStream.toByteArray();
      encodedResult.append("<result xsi:type=\"");
      encodedResult.append("SOAP-ENC");
      encodedResult.append(":base64\">");
      if (byteArray.length > 0) encodedResult.append(Base64.encode(byteArray));
      encodedResult.append("</result>");
      return encodedResult;
    }
    catch (java.io.IOException ex)
    {
      throw new SOAPException("PXIService_SOAPSkeleton::getHaltedPipelineException(): encoding response message failed", "SOAP-ENV:Server", ex);
    }
  }

  /**
   * Decodes clientId and asks PXIService.getDictionaryContents for an array of DictionaryItemCtnr.
   * The array is returned serialized and Base64-encoded.
   */
  private StringBuffer getDictionaryContents(Object service, Element methodElement) throws SOAPException
  {
    Element paramElement = getFirstArgument(methodElement);
    int p0;
    if (paramElement.getLocalName().equals("clientId"))
    {
      try
      {
        paramElement.normalize();
        Node child = paramElement.getFirstChild();
        if ((child == null) || (child.getNodeType() != Node.TEXT_NODE)) throw new SOAPException("PXIService_SOAPSkeleton::getDictionaryContents(): decoding of parameter 'clientId' failed - malformed XML representation", "SOAP-ENV:Client");
        byte[] param = Base64.decode(child.getNodeValue());
        java.io.ByteArrayInputStream byteStream = new java.io.ByteArrayInputStream(param);
        java.io.ObjectInputStream objectStream = new java.io.ObjectInputStream(byteStream);
        p0 = objectStream.readInt();
      }
      catch (java.io.IOException ex)
      {
        throw new SOAPException("PXIService_SOAPSkeleton::getDictionaryContents(): decoding of parameter 'clientId' failed", "SOAP-ENV:Client", ex);
      }
    }
    else
    {
      throw new SOAPException("PXIService_SOAPSkeleton::getDictionaryContents(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
    }

    PXIService myService = (PXIService)service;

    com.dralelor.beehive.core.internal.bos.pxi.DictionaryItemCtnr[] returnValue;
    StringBuffer encodedResult = new StringBuffer();
    try
    {
      returnValue = myService.getDictionaryContents(p0);
    }
    catch (java.lang.Exception run)
    {
      throw new SOAPException("PXIService_SOAPSkeleton::getDictionaryContents(): exception occured during method invocation", "SOAP-ENV:Server", run);
    }
    try
    {
      java.io.ByteArrayOutputStream byteStream = new java.io.ByteArrayOutputStream();
      java.io.ObjectOutputStream objectStream = new java.io.ObjectOutputStream(byteStream);
      // The array is encoded in a single writeObject call, so the receiver gets it back, elements
      // included, with one readObject.
      objectStream.writeObject(returnValue);
      objectStream.flush();
      byte[] byteArray = byteStream.toByteArray();
      encodedResult.append("<result xsi:type=\"");
      encodedResult.append("SOAP-ENC");
      encodedResult.append(":base64\">");
      if (byteArray.length > 0) encodedResult.append(Base64.encode(byteArray));
      encodedResult.append("</result>");
      return encodedResult;
    }
    catch (java.io.IOException ex)
    {
      throw new SOAPException("PXIService_SOAPSkeleton::getDictionaryContents(): encoding response message failed", "SOAP-ENV:Server", ex);
    }
  }

  /**
   * Reads clientId as an int, expression as a String and mode as an int, in that order, and passes
   * them to PXIService.getObjectMembers. The ObjectMemberCtnr array it returns is serialized into
   * the reply.
   */
  private StringBuffer getObjectMembers(Object service, Element methodElement) throws SOAPException
  {
    Element paramElement = getFirstArgument(methodElement);
    int p0;
    if (paramElement.getLocalName().equals("clientId"))
    {
      try
      {
        paramElement.normalize();
        Node child = paramElement.getFirstChild();
        if ((child == null) || (child.getNodeType() != Node.TEXT_NODE)) throw new SOAPException("PXIService_SOAPSkeleton::getObjectMembers(): decoding of parameter 'clientId' failed - malformed XML representation", "SOAP-ENV:Client");
        byte[] param = Base64.decode(child.getNodeValue());
        java.io.ByteArrayInputStream byteStream = new java.io.ByteArrayInputStream(param);
        java.io.ObjectInputStream objectStream = new java.io.ObjectInputStream(byteStream);
        p0 = objectStream.readInt();
      }
      catch (java.io.IOException ex)
      {
        throw new SOAPException("PXIService_SOAPSkeleton::getObjectMembers(): decoding of parameter 'clientId' failed", "SOAP-ENV:Client", ex);
      }
    }
    else
    {
      throw new SOAPException("PXIService_SOAPSkeleton::getObjectMembers(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
    }

    paramElement = getNextArgument(paramElement);
    java.lang.String p1;
    if (paramElement.getLocalName().equals("expression"))
    {
      try
      {
        paramElement.normalize();
        Node child = paramElement.getFirstChild();
        if ((child == null) || (child.getNodeType() != Node.TEXT_NODE)) throw new SOAPException("PXIService_SOAPSkeleton::getObjectMembers(): decoding of parameter 'expression' failed - malformed XML representation", "SOAP-ENV:Client");
        byte[] param = Base64.decode(child.getNodeValue());
        // expression is read through the filtered stream with String as the expected type. It is
        // not parsed or checked here and goes to the service as text.
        java.io.ObjectInputStream objectStream = createObjectInputStream(param, java.lang.String.class);
        p1 = (java.lang.String)objectStream.readObject();
      }
      catch (java.io.IOException ex)
      {
        throw new SOAPException("PXIService_SOAPSkeleton::getObjectMembers(): decoding of parameter 'expression' failed", "SOAP-ENV:Client", ex);
      }
      catch (java.lang.ClassNotFoundException ex)
      {
        throw new SOAPException("PXIService_SOAPSkeleton::getObjectMembers(): decoding of parameter 'expression' failed", "SOAP-ENV:Client", ex);
      }
    }
    else
    {
      throw new SOAPException("PXIService_SOAPSkeleton::getObjectMembers(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
    }

    paramElement = getNextArgument(paramElement);
    int p2;
    if (paramElement.getLocalName().equals("mode"))
    {
      try
      {
        paramElement.normalize();
        Node child = paramElement.getFirstChild();
        if ((child == null) || (child.getNodeType() != Node.TEXT_NODE)) throw new SOAPException("PXIService_SOAPSkeleton::getObjectMembers(): decoding of parameter 'mode' failed - malformed XML representation", "SOAP-ENV:Client");
        byte[] param = Base64.decode(child.getNodeValue());
        java.io.ByteArrayInputStream byteStream = new java.io.ByteArrayInputStream(param);
        java.io.ObjectInputStream objectStream = new java.io.ObjectInputStream(byteStream);
        // mode is read the same way as clientId, as one serialized int. No range check happens
        // here, so any int value reaches the service.
        p2 = objectStream.readInt();
      }
      catch (java.io.IOException ex)
      {
        throw new SOAPException("PXIService_SOAPSkeleton::getObjectMembers(): decoding of parameter 'mode' failed", "SOAP-ENV:Client", ex);
      }
    }
    else
    {
      throw new SOAPException("PXIService_SOAPSkeleton::getObjectMembers(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
    }

    PXIService myService = (PXIService)service;

    com.dralelor.beehive.core.internal.bos.pxi.ObjectMemberCtnr[] returnValue;
    StringBuffer encodedResult = new StringBuffer();
    try
    {
      returnValue = myService.getObjectMembers(p0, p1, p2);
    }
    catch (java.lang.Exception run)
    {
      throw new SOAPException("PXIService_SOAPSkeleton::getObjectMembers(): exception occured during method invocation", "SOAP-ENV:Server", run);
    }
    try
    {
      java.io.ByteArrayOutputStream byteStream = new java.io.ByteArrayOutputStream();
      java.io.ObjectOutputStream objectStream = new java.io.ObjectOutputStream(byteStream);
      objectStream.writeObject(returnValue);
      objectStream.flush();
      byte[] byteArray = byteStream.toByteArray();
      encodedResult.append("<result xsi:type=\"");
      encodedResult.append("SOAP-ENC");
      encodedResult.append(":base64\">");
      if (byteArray.length > 0) encodedResult.append(Base64.encode(byteArray));
      encodedResult.append("</result>");
      return encodedResult;
    }
    catch (java.io.IOException ex)
    {
      throw new SOAPException("PXIService_SOAPSkeleton::getObjectMembers(): encoding response message failed", "SOAP-ENV:Server", ex);
    }
  }

  /**
   * Reads clientId as an int and flag as a serialized boolean, and passes both to
   * PXIService.setBreakOnException. The reply is <result/>.
   */
  private StringBuffer setBreakOnException(Object service, Element methodElement) throws SOAPException
  {
    Element paramElement = getFirstArgument(methodElement);
    int p0;
    if (paramElement.getLocalName().equals("clientId"))
    {
      try
      {
        paramElement.normalize();
        Node child = paramElement.getFirstChild();
        if ((child == null) || (child.getNodeType() != Node.TEXT_NODE)) throw new SOAPException("PXIService_SOAPSkeleton::setBreakOnException(): decoding of parameter 'clientId' failed - malformed XML representation", "SOAP-ENV:Client");
        byte[] param = Base64.decode(child.getNodeValue());
        java.io.ByteArrayInputStream byteStream = new java.io.ByteArrayInputStream(param);
        java.io.ObjectInputStream objectStream = new java.io.ObjectInputStream(byteStream);
        p0 = objectStream.readInt();
      }
      catch (java.io.IOException ex)
      {
        throw new SOAPException("PXIService_SOAPSkeleton::setBreakOnException(): decoding of parameter 'clientId' failed", "SOAP-ENV:Client", ex);
      }
    }
    else
    {
      throw new SOAPException("PXIService_SOAPSkeleton::setBreakOnException(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
    }

    paramElement = getNextArgument(paramElement);
    boolean p1;
    if (paramElement.getLocalName().equals("flag"))
    {
      try
      {
        paramElement.normalize();
        Node child = paramElement.getFirstChild();
        if ((child == null) || (child.getNodeType() != Node.TEXT_NODE)) throw new SOAPException("PXIService_SOAPSkeleton::setBreakOnException(): decoding of parameter 'flag' failed - malformed XML representation", "SOAP-ENV:Client");
        byte[] param = Base64.decode(child.getNodeValue());
        java.io.ByteArrayInputStream byteStream = new java.io.ByteArrayInputStream(param);
        java.io.ObjectInputStream objectStream = new java.io.ObjectInputStream(byteStream);
        // readBoolean takes one byte of block data and treats any non-zero byte as true, so the
        // sender has to use writeBoolean. A value written with writeInt(1) would read as false
        // here, because its first big-endian byte is zero.
        p1 = objectStream.readBoolean();
      }
      catch (java.io.IOException ex)
      {
        throw new SOAPException("PXIService_SOAPSkeleton::setBreakOnException(): decoding of parameter 'flag' failed", "SOAP-ENV:Client", ex);
      }
    }
    else
    {
      throw new SOAPException("PXIService_SOAPSkeleton::setBreakOnException(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
    }

    PXIService myService = (PXIService)service;

    StringBuffer encodedResult = new StringBuffer();
    try
    {
      myService.setBreakOnException(p0, p1);
      encodedResult.append("<result/>");
      return encodedResult;
    }
    catch (java.lang.Exception run)
    {
      throw new SOAPException("PXIService_SOAPSkeleton::setBreakOnException(): exception occured during method invocation", "SOAP-ENV:Server", run);
    }
  }

  /**
   * Decodes clientId, asks PXIService.getBreakOnException for a boolean and returns it written
   * with writeBoolean, Base64-encoded in a typed result element.
   */
  private StringBuffer getBreakOnException(Object service, Element methodElement) throws SOAPException
  {
    Element paramElement = getFirstArgument(methodElement);
    int p0;
    if (paramElement.getLocalName().equals("clientId"))
    {
      try
      {
        paramElement.normalize();
        Node child = paramElement.getFirstChild();
        if ((child == null) || (child.getNodeType() != Node.TEXT_NODE)) throw new SOAPException("PXIService_SOAPSkeleton::getBreakOnException(): decoding of parameter 'clientId' failed - malformed XML representation", "SOAP-ENV:Client");
        byte[] param = Base64.decode(child.getNodeValue());
        java.io.ByteArrayInputStream byteStream = new java.io.ByteArrayInputStream(param);
        java.io.ObjectInputStream objectStream = new java.io.ObjectInputStream(byteStream);
        p0 = objectStream.readInt();
      }
      catch (java.io.IOException ex)
      {
        throw new SOAPException("PXIService_SOAPSkeleton::getBreakOnException(): decoding of parameter 'clientId' failed", "SOAP-ENV:Client", ex);
      }
    }
    else
    {
      throw new SOAPException("PXIService_SOAPSkeleton::getBreakOnException(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
    }

    PXIService myService = (PXIService)service;

    boolean returnValue;
    StringBuffer encodedResult = new StringBuffer();
    try
    {
      returnValue = myService.getBreakOnException(p0);
    }
    catch (java.lang.Exception run)
    {
      throw new SOAPException("PXIService_SOAPSkeleton::getBreakOnException(): exception occured during method invocation", "SOAP-ENV:Server", run);
    }
    try
    {
      java.io.ByteArrayOutputStream byteStream = new java.io.ByteArrayOutputStream();
      java.io.ObjectOutputStream objectStream = new java.io.ObjectOutputStream(byteStream);
      objectStream.writeBoolean(returnValue);
      // For a boolean the stream is 7 bytes (4 of header, 2 of block marker and length, 1 of
      // value), which Base64 turns into 12 characters.
      objectStream.flush();
      byte[] byteArray = byteStream.toByteArray();
      encodedResult.append("<result xsi:type=\"");
      encodedResult.append("SOAP-ENC");
      encodedResult.append(":base64\">");
      if (byteArray.length > 0) encodedResult.append(Base64.encode(byteArray));
      encodedResult.append("</result>");
      return encodedResult;
    }
    catch (java.io.IOException ex)
    {
      throw new SOAPException("PXIService_SOAPSkeleton::getBreakOnException(): encoding response message failed", "SOAP-ENV:Server", ex);
    }
  }

  /**
   * Reads clientId as an int and flag as a serialized boolean, and passes both to
   * PXIService.setBreakOnToplevelPipeline. The reply is <result/>. Decoding matches
   * setBreakOnException.
   */
  private StringBuffer setBreakOnToplevelPipeline(Object service, Element methodElement) throws SOAPException
  {
    Element paramElement = getFirstArgument(methodElement);
    int p0;
    if (paramElement.getLocalName().equals("clientId"))
    {
      try
      {
        paramElement.normalize();
        Node child = paramElement.getFirstChild();
        if ((child == null) || (child.getNodeType() != Node.TEXT_NODE)) throw new SOAPException("PXIService_SOAPSkeleton::setBreakOnToplevelPipeline(): decoding of parameter 'clientId' failed - malformed XML representation", "SOAP-ENV:Client");
        byte[] param = Base64.decode(child.getNodeValue());
        java.io.ByteArrayInputStream byteStream = new java.io.ByteArrayInputStream(param);
        java.io.ObjectInputStream objectStream = new java.io.ObjectInputStream(byteStream);
        p0 = objectStream.readInt();
      }
      catch (java.io.IOException ex)
      {
        throw new SOAPException("PXIService_SOAPSkeleton::setBreakOnToplevelPipeline(): decoding of parameter 'clientId' failed", "SOAP-ENV:Client", ex);
      }
    }
    else
    {
      throw new SOAPException("PXIService_SOAPSkeleton::setBreakOnToplevelPipeline(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
    }

    paramElement = getNextArgument(paramElement);
    boolean p1;
    if (paramElement.getLocalName().equals("flag"))
    {
      try
      {
        paramElement.normalize();
        Node child = paramElement.getFirstChild();
        if ((child == null) || (child.getNodeType() != Node.TEXT_NODE)) throw new SOAPException("PXIService_SOAPSkeleton::setBreakOnToplevelPipeline(): decoding of parameter 'flag' failed - malformed XML representation", "SOAP-ENV:Client");
        byte[] param = Base64.decode(child.getNodeValue());
        java.io.ByteArrayInputStream byteStream = new java.io.ByteArrayInputStream(param);
        java.io.ObjectInputStream objectStream = new java.io.ObjectInputStream(byteStream);
        // As in setBreakOnException, any non-zero first byte of block data reads as true.
        p1 = objectStream.readBoolean();
      }
      catch (java.io.IOException ex)
      {
        throw new SOAPException("PXIService_SOAPSkeleton::setBreakOnToplevelPipeline(): decoding of parameter 'flag' failed", "SOAP-ENV:Client", ex);
      }
    }
    else
    {
      throw new SOAPException("PXIService_SOAPSkeleton::setBreakOnToplevelPipeline(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
    }

    PXIService myService = (PXIService)service;

    StringBuffer encodedResult = new StringBuffer();
    try
    {
      myService.setBreakOnToplevelPipeline(p0, p1);
      encodedResult.append("<result/>");
      return encodedResult;
    }
    catch (java.lang.Exception run)
    {
      throw new SOAPException("PXIService_SOAPSkeleton::setBreakOnToplevelPipeline(): exception occured during method invocation", "SOAP-ENV:Server", run);
    }
  }

  /**
   * Decodes clientId, asks PXIService.getBreakOnToplevelPipeline for a boolean and returns it
   * encoded like the reply of getBreakOnException.
   */
  private StringBuffer getBreakOnToplevelPipeline(Object service, Element methodElement) throws SOAPException
  {
    Element paramElement = getFirstArgument(methodElement);
    int p0;
    if (paramElement.getLocalName().equals("clientId"))
    {
      try
      {
        paramElement.normalize();
        Node child = paramElement.getFirstChild();
        if ((child == null) || (child.getNodeType() != Node.TEXT_NODE)) throw new SOAPException("PXIService_SOAPSkeleton::getBreakOnToplevelPipeline(): decoding of parameter 'clientId' failed - malformed XML representation", "SOAP-ENV:Client");
        byte[] param = Base64.decode(child.getNodeValue());
        java.io.ByteArrayInputStream byteStream = new java.io.ByteArrayInputStream(param);
        java.io.ObjectInputStream objectStream = new java.io.ObjectInputStream(byteStream);
        p0 = objectStream.readInt();
      }
      catch (java.io.IOException ex)
      {
        throw new SOAPException("PXIService_SOAPSkeleton::getBreakOnToplevelPipeline(): decoding of parameter 'clientId' failed", "SOAP-ENV:Client", ex);
      }
    }
    else
    {
      throw new SOAPException("PXIService_SOAPSkeleton::getBreakOnToplevelPipeline(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
    }

    PXIService myService = (PXIService)service;

    boolean returnValue;
    StringBuffer encodedResult = new StringBuffer();
    try
    {
      returnValue = myService.getBreakOnToplevelPipeline(p0);
    }
    catch (java.lang.Exception run)
    {
      throw new SOAPException("PXIService_SOAPSkeleton::getBreakOnToplevelPipeline(): exception occured during method invocation", "SOAP-ENV:Server", run);
    }
    try
    {
      java.io.ByteArrayOutputStream byteStream = new java.io.ByteArrayOutputStream();
      java.io.ObjectOutputStream objectStream = new java.io.ObjectOutputStream(byteStream);
      // writeBoolean emits one byte, 1 for true and 0 for false, which a matching readBoolean
      // turns back into the same value.
      objectStream.writeBoolean(returnValue);
      objectStream.flush();
      byte[] byteArray = byteStream.toByteArray();
      encodedResult.append("<result xsi:type=\"");
      encodedResult.append("SOAP-ENC");
      encodedResult.append(":base64\">");
      if (byteArray.length > 0) encodedResult.append(Base64.encode(byteArray));
      encodedResult.append("</result>");
      return encodedResult;
    }
    catch (java.io.IOException ex)
    {
      throw new SOAPException("PXIService_SOAPSkeleton::getBreakOnToplevelPipeline(): encoding response message failed", "SOAP-ENV:Server", ex);
    }
  }

  /**
   * Reads clientId as an int and expression as a String, and asks PXIService.getExpressionValue
   * for a single ObjectMemberCtnr. That result is returned serialized and Base64-encoded.
   */
  private StringBuffer getExpressionValue(Object service, Element methodElement) throws SOAPException
  {
    Element paramElement = getFirstArgument(methodElement);
    int p0;
    if (paramElement.getLocalName().equals("clientId"))
    {
      try
      {
        paramElement.normalize();
        Node child = paramElement.getFirstChild();
        if ((child == null) || (child.getNodeType() != Node.TEXT_NODE)) throw new SOAPException("PXIService_SOAPSkeleton::getExpressionValue(): decoding of parameter 'clientId' failed - malformed XML representation", "SOAP-ENV:Client");
        byte[] param = Base64.decode(child.getNodeValue());
        java.io.ByteArrayInputStream byteStream = new java.io.ByteArrayInputStream(param);
        java.io.ObjectInputStream objectStream = new java.io.ObjectInputStream(byteStream);
        p0 = objectStream.readInt();
      }
      catch (java.io.IOException ex)
      {
        throw new SOAPException("PXIService_SOAPSkeleton::getExpressionValue(): decoding of parameter 'clientId' failed", "SOAP-ENV:Client", ex);
      }
    }
    else
    {
      throw new SOAPException("PXIService_SOAPSkeleton::getExpressionValue(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
    }

    paramElement = getNextArgument(paramElement);
    java.lang.String p1;
    if (paramElement.getLocalName().equals("expression"))
    {
      try
      {
        paramElement.normalize();
        Node child = paramElement.getFirstChild();
        if ((child == null) || (child.getNodeType() != Node.TEXT_NODE)) throw new SOAPException("PXIService_SOAPSkeleton::getExpressionValue(): decoding of parameter 'expression' failed - malformed XML representation", "SOAP-ENV:Client");
        byte[] param = Base64.decode(child.getNodeValue());
        // expression goes through the same String filter as the expression argument of
        // getObjectMembers.
        java.io.ObjectInputStream objectStream = createObjectInputStream(param, java.lang.String.class);
        p1 = (java.lang.String)objectStream.readObject();
      }
      catch (java.io.IOException ex)
      {
        throw new SOAPException("PXIService_SOAPSkeleton::getExpressionValue(): decoding of parameter 'expression' failed", "SOAP-ENV:Client", ex);
      }
      catch (java.lang.ClassNotFoundException ex)
      {
        throw new SOAPException("PXIService_SOAPSkeleton::getExpressionValue(): decoding of parameter 'expression' failed", "SOAP-ENV:Client", ex);
      }
    }
    else
    {
      throw new SOAPException("PXIService_SOAPSkeleton::getExpressionValue(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
    }

    PXIService myService = (PXIService)service;

    com.dralelor.beehive.core.internal.bos.pxi.ObjectMemberCtnr returnValue;
    StringBuffer encodedResult = new StringBuffer();
    try
    {
      returnValue = myService.getExpressionValue(p0, p1);
    }
    catch (java.lang.Exception run)
    {
      throw new SOAPException("PXIService_SOAPSkeleton::getExpressionValue(): exception occured during method invocation", "SOAP-ENV:Server", run);
    }
    try
    {
      java.io.ByteArrayOutputStream byteStream = new java.io.ByteArrayOutputStream();
      java.io.ObjectOutputStream objectStream = new java.io.ObjectOutputStream(byteStream);
      // Unlike getObjectMembers, the reply holds one ObjectMemberCtnr rather than an array, so the
      // receiver must cast the readObject result to the single type.
      objectStream.writeObject(returnValue);
      objectStream.flush();
      byte[] byteArray = byteStream.toByteArray();
      encodedResult.append("<result xsi:type=\"");
      encodedResult.append("SOAP-ENC");
      encodedResult.append(":base64\">");
      if (byteArray.length > 0) encodedResult.append(Base64.encode(byteArray));
      encodedResult.append("</result>");
      return encodedResult;
    }
    catch (java.io.IOException ex)
    {
      throw new SOAPException("PXIService_SOAPSkeleton::getExpressionValue(): encoding response message failed", "SOAP-ENV:Server", ex);
    }
  }

  /**
   * Reads clientId as an int and siteName as a String, and passes both to
   * PXIService.setCurrentSite. The reply is <result/>.
   */
  private StringBuffer setCurrentSite(Object service, Element methodElement) throws SOAPException
  {
    Element paramElement = getFirstArgument(methodElement);
    int p0;
    if (paramElement.getLocalName().equals("clientId"))
    {
      try
      {
        paramElement.normalize();
        Node child = paramElement.getFirstChild();
        if ((child == null) || (child.getNodeType() != Node.TEXT_NODE)) throw new SOAPException("PXIService_SOAPSkeleton::setCurrentSite(): decoding of parameter 'clientId' failed - malformed XML representation", "SOAP-ENV:Client");
        byte[] param = Base64.decode(child.getNodeValue());
        java.io.ByteArrayInputStream byteStream = new java.io.ByteArrayInputStream(param);
        java.io.ObjectInputStream objectStream = new java.io.ObjectInputStream(byteStream);
        p0 = objectStream.readInt();
      }
      catch (java.io.IOException ex)
      {
        throw new SOAPException("PXIService_SOAPSkeleton::setCurrentSite(): decoding of parameter 'clientId' failed", "SOAP-ENV:Client", ex);
      }
    }
    else
    {
      throw new SOAPException("PXIService_SOAPSkeleton::setCurrentSite(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
    }

    paramElement = getNextArgument(paramElement);
    java.lang.String p1;
    if (paramElement.getLocalName().equals("siteName"))
    {
      try
      {
        paramElement.normalize();
        Node child = paramElement.getFirstChild();
        if ((child == null) || (child.getNodeType() != Node.TEXT_NODE)) throw new SOAPException("PXIService_SOAPSkeleton::setCurrentSite(): decoding of parameter 'siteName' failed - malformed XML representation", "SOAP-ENV:Client");
        byte[] param = Base64.decode(child.getNodeValue());
        // siteName is decoded through the filtered stream with String as the expected type. Any
        // other class in its place is refused and reported as a Client fault.
        java.io.ObjectInputStream objectStream = createObjectInputStream(param, java.lang.String.class);
        p1 = (java.lang.String)objectStream.readObject();
      }
      catch (java.io.IOException ex)
      {
        throw new SOAPException("PXIService_SOAPSkeleton::setCurrentSite(): decoding of parameter 'siteName' failed", "SOAP-ENV:Client", ex);
      }
      catch (java.lang.ClassNotFoundException ex)
      {
        throw new SOAPException("PXIService_SOAPSkeleton::setCurrentSite(): decoding of parameter 'siteName' failed", "SOAP-ENV:Client", ex);
      }
    }
    else
    {
      throw new SOAPException("PXIService_SOAPSkeleton::setCurrentSite(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
    }

    PXIService myService = (PXIService)service;

    StringBuffer encodedResult = new StringBuffer();
    try
    {
      // The service sees siteName exactly as decoded. No trimming or validation happens here.
      myService.setCurrentSite(p0, p1);
      encodedResult.append("<result/>");
      return encodedResult;
    }
    catch (java.lang.Exception run)
    {
      throw new SOAPException("PXIService_SOAPSkeleton::setCurrentSite(): exception occured during method invocation", "SOAP-ENV:Server", run);
    }
  }

}
