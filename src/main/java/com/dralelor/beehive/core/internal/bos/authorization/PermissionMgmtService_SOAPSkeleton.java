/*
 * Turns SOAP calls on the permission management service into Java calls and turns their results
 * back into XML. dispatch picks a private handler by exact method name and hands any name it does
 * not match to the base skeleton. Each handler reads the argument elements in a fixed order and
 * Base64-decodes each text body. It then deserializes the body through createParameterInputStream,
 * which admits only String and String[] class descriptors, and calls the matching
 * PermissionMgmtService method. The returned PermissionCtnr array is serialized, Base64-encoded
 * and wrapped in a result element. Problems with decoding or with the argument layout become
 * SOAP-ENV:Client faults, while failures in the service call or in encoding become SOAP-ENV:Server
 * faults.
 */
package com.dralelor.beehive.core.internal.bos.authorization;

import com.dralelor.beehive.core.bos.util.CoreService_SOAPSkeleton;
import com.dralelor.beehive.core.rapi.soap.SOAPException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * PermissionMgmtService SOAP skeleton class
 */
public class PermissionMgmtService_SOAPSkeleton extends CoreService_SOAPSkeleton
{
  // - PUBLIC METHODS -------------------------------------------------------------------------------------------------

  /**
   * Dispatches the programmatic call based on method signature to corresponding method code part
   *
   * @param pService reference to a service object
   * @param pMethod method string specification
   * @param pParams incoming parameters encoded as DOM tree
   *
   * @return Encoded stream representation of XML response message response
   */
  @Override
  public StringBuffer dispatch(Object pService, Element pParams, String pMethod) throws SOAPException
  {
    // Names are compared exactly and case-sensitively, so "getallpermissions" matches none of the
    // four checks and falls through to the base class.
    if (pMethod.equals("getAllPermissions"))
    {
      return getAllPermissions(pService, pParams);
    }

    if (pMethod.equals("getAllPermissionTypes"))
    {
      return getAllPermissionTypes(pService, pParams);
    }

    if (pMethod.equals("getPermissionsByType"))
    {
      return getPermissionsByType(pService, pParams);
    }

    if (pMethod.equals("getPermissionsByID"))
    {
      return getPermissionsByID(pService, pParams);
    }

    // Any method name not handled here is delegated to CoreService_SOAPSkeleton, which receives
    // the same service object, parameters and name.
    return super.dispatch(pService, pParams, pMethod);
  }

  // - PRIVATE METHODS ------------------------------------------------------------------------------------------------

  /**
   * Parses incoming parameters from XML representation into corresponding parameters then executes the target method
   * itself, processes the response and encodes it to appropiate XML format.
   *
   * @param pService reference to a service object
   * @param pParams incoming parameters encoded as DOM tree
   *
   * @return Encoded stream representation of XML SOAP response message
   */
  private StringBuffer getAllPermissions(Object pService, Element pParams) throws SOAPException
  {
    // Arguments are read by position, so the first child argument must be aLocaleID. Any other
    // element name is rejected below rather than skipped over.
    Element paramElement = getFirstArgument(pParams);

    // getLocalName ignores a namespace prefix, so <ns:aLocaleID> and <aLocaleID> both match.
    if (paramElement.getLocalName().equals("aLocaleID"))
    {
      String aLocaleID;

      try
      {
        // Normalizing merges adjacent text nodes, so a Base64 body that the parser split across
        // several text nodes is read whole from the first child.
        paramElement.normalize();
        org.w3c.dom.Node child = paramElement.getFirstChild();

        // An empty element, or one whose first child is not plain text (such as a nested element
        // or a CDATA section), cannot hold the encoded value. It is reported as a malformed client
        // message.
        if (child != null && child.getNodeType() == Node.TEXT_NODE)
        {
          // The wire value is the Base64 text of a Java-serialized object. Decoding gives the byte
          // stream, which is then read through the restricted stream built by
          // createParameterInputStream.
          byte[] datav = com.dralelor.beehive.foundation.util.Base64.decode(child.getNodeValue());
          java.io.ObjectInputStream in = createParameterInputStream(datav);
          // The sender must have serialized a single String for this argument.
          aLocaleID = (java.lang.String)in.readObject();
        }
        else
        {
          // Thrown inside the try block, but it carries its own client fault code and message.
          throw new SOAPException("PermissionMgmtService_SOAPSkeleton::getAllPermissions(): decoding of parameter 'aLocaleID' failed - malformed XML representation", "SOAP-ENV:Client");
        }
      }
      catch (java.io.IOException ex)
      {
        // Stream errors land here as client faults, including the InvalidClassException raised for
        // a disallowed type, because it is an IOException.
        throw new SOAPException("PermissionMgmtService_SOAPSkeleton::getAllPermissions(): decoding of parameter 'aLocaleID' failed", "SOAP-ENV:Client", ex);
      }
      catch (java.lang.ClassNotFoundException ex)
      {
        throw new SOAPException("PermissionMgmtService_SOAPSkeleton::getAllPermissions(): decoding of parameter 'aLocaleID' failed", "SOAP-ENV:Client", ex);
      }

      // The cast assumes pService implements PermissionMgmtService; nothing checks this
      // beforehand.
      PermissionMgmtService myService = (PermissionMgmtService)pService;
      StringBuffer encodedResult = new StringBuffer();
      com.dralelor.beehive.core.internal.bos.authorization.PermissionCtnr[] returnValue;

      // Any checked or unchecked exception from the service is wrapped as a SOAP-ENV:Server fault
      // with the cause attached. This keeps service failures distinct from the client faults
      // raised while decoding.
      try
      {
        returnValue = myService.getAllPermissions(aLocaleID);
      }
      catch (java.lang.Exception e)
      {
        throw new SOAPException("PermissionMgmtService_SOAPSkeleton::getAllPermissions(): exception occured during method invocation", "SOAP-ENV:Server", e);
      }

      try
      {
        // The result array is written into memory with standard Java serialization. flush pushes
        // buffered block data into baos before its bytes are taken.
        java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
        java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(baos);
        out.writeObject(returnValue);
        out.flush();
        byte[] datav = baos.toByteArray();

        // The fragment uses the xsi and SOAP-ENC prefixes without declaring them here. Its body is
        // the Base64 text of the serialized array, giving for example <result
        // xsi:type="SOAP-ENC:base64">…</result>.
        encodedResult.append("<result xsi:type=\"");
        encodedResult.append("SOAP-ENC");
        encodedResult.append(":base64\">");

        if (datav.length > 0)
        {
          encodedResult.append(com.dralelor.beehive.foundation.util.Base64.encode(datav));
        }

        encodedResult.append("</result>");
      }
      catch (java.io.IOException ex)
      {
        throw new SOAPException("PermissionMgmtService_SOAPSkeleton::getAllPermissions(): encoding response message failed", "SOAP-ENV:Server", ex);
      }

      // The returned buffer holds only this result element, not a whole message.
      return encodedResult;
    }
    else
    {
      // The message uses the qualified tag name, so a prefixed element such as ns:locale is
      // reported with its prefix.
      throw new SOAPException("PermissionMgmtService_SOAPSkeleton::getAllPermissions(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
    }
  }

  /**
   * Parses incoming parameters from XML representation into corresponding parameters then executes the target method
   * itself, processes the response and encodes it to appropiate XML format.
   *
   * @param pService reference to a service object
   * @param pParams incoming parameters encoded as DOM tree
   *
   * @return Encoded stream representation of XML SOAP response message
   */
  private StringBuffer getAllPermissionTypes(Object pService, Element pParams) throws SOAPException
  {
    // Follows the same decode, invoke and encode steps as getAllPermissions and differs only in
    // the service method invoked. Both take aLocaleID as their sole argument and return a
    // PermissionCtnr array.
    Element paramElement = getFirstArgument(pParams);

    if (paramElement.getLocalName().equals("aLocaleID"))
    {
      String aLocaleID;

      try
      {
        paramElement.normalize();
        org.w3c.dom.Node child = paramElement.getFirstChild();

        if (child != null && child.getNodeType() == Node.TEXT_NODE)
        {
          byte[] datav = com.dralelor.beehive.foundation.util.Base64.decode(child.getNodeValue());
          java.io.ObjectInputStream in = createParameterInputStream(datav);
          aLocaleID = (java.lang.String)in.readObject();
        }
        else
        {
          throw new SOAPException("PermissionMgmtService_SOAPSkeleton::getAllPermissionTypes(): decoding of parameter 'aLocaleID' failed - malformed XML representation", "SOAP-ENV:Client");
        }
      }
      catch (java.io.IOException ex)
      {
        throw new SOAPException("PermissionMgmtService_SOAPSkeleton::getAllPermissionTypes(): decoding of parameter 'aLocaleID' failed", "SOAP-ENV:Client", ex);
      }
      catch (java.lang.ClassNotFoundException ex)
      {
        throw new SOAPException("PermissionMgmtService_SOAPSkeleton::getAllPermissionTypes(): decoding of parameter 'aLocaleID' failed", "SOAP-ENV:Client", ex);
      }

      PermissionMgmtService myService = (PermissionMgmtService)pService;
      StringBuffer encodedResult = new StringBuffer();
      com.dralelor.beehive.core.internal.bos.authorization.PermissionCtnr[] returnValue;

      try
      {
        returnValue = myService.getAllPermissionTypes(aLocaleID);
      }
      catch (java.lang.Exception e)
      {
        throw new SOAPException("PermissionMgmtService_SOAPSkeleton::getAllPermissionTypes(): exception occured during method invocation", "SOAP-ENV:Server", e);
      }

      try
      {
        java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
        java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(baos);
        out.writeObject(returnValue);
        out.flush();
        byte[] datav = baos.toByteArray();

        encodedResult.append("<result xsi:type=\"");
        encodedResult.append("SOAP-ENC");
        encodedResult.append(":base64\">");

        if (datav.length > 0)
        {
          encodedResult.append(com.dralelor.beehive.foundation.util.Base64.encode(datav));
        }

        encodedResult.append("</result>");
      }
      catch (java.io.IOException ex)
      {
        throw new SOAPException("PermissionMgmtService_SOAPSkeleton::getAllPermissionTypes(): encoding response message failed", "SOAP-ENV:Server", ex);
      }

      return encodedResult;
    }
    else
    {
      // Reached when the only argument has any name other than aLocaleID, for example a misspelled
      // aLocaleId. The result is a client fault.
      throw new SOAPException("PermissionMgmtService_SOAPSkeleton::getAllPermissionTypes(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
    }
  }

  /**
   * Parses incoming parameters from XML representation into corresponding parameters then executes the target method
   * itself, processes the response and encodes it to appropiate XML format.
   *
   * @param pService reference to a service object
   * @param pParams incoming parameters encoded as DOM tree
   *
   * @return Encoded stream representation of XML SOAP response message
   */
  private StringBuffer getPermissionsByType(Object pService, Element pParams) throws SOAPException
  {
    // Two arguments are expected in this order: aPermissionTypeID, then aLocaleID.
    Element paramElement = getFirstArgument(pParams);

    if (paramElement.getLocalName().equals("aPermissionTypeID"))
    {
      String aPermissionTypeID;

      try
      {
        paramElement.normalize();
        org.w3c.dom.Node child = paramElement.getFirstChild();

        if (child != null && child.getNodeType() == Node.TEXT_NODE)
        {
          byte[] datav = com.dralelor.beehive.foundation.util.Base64.decode(child.getNodeValue());
          java.io.ObjectInputStream in = createParameterInputStream(datav);
          aPermissionTypeID = (java.lang.String)in.readObject();
        }
        else
        {
          throw new SOAPException("PermissionMgmtService_SOAPSkeleton::getPermissionsByType(): decoding of parameter 'aPermissionTypeID' failed - malformed XML representation", "SOAP-ENV:Client");
        }
      }
      catch (java.io.IOException ex)
      {
        throw new SOAPException("PermissionMgmtService_SOAPSkeleton::getPermissionsByType(): decoding of parameter 'aPermissionTypeID' failed", "SOAP-ENV:Client", ex);
      }
      catch (java.lang.ClassNotFoundException ex)
      {
        throw new SOAPException("PermissionMgmtService_SOAPSkeleton::getPermissionsByType(): decoding of parameter 'aPermissionTypeID' failed", "SOAP-ENV:Client", ex);
      }

      // Moves to the following argument element. The permission type is fully decoded before the
      // locale is examined, so a bad type value fails first even if the locale is also wrong.
      paramElement = getNextArgument(paramElement);

      if (paramElement.getLocalName().equals("aLocaleID"))
      {
        String aLocaleID;

        try
        {
          paramElement.normalize();
          org.w3c.dom.Node child = paramElement.getFirstChild();

          if (child != null && child.getNodeType() == Node.TEXT_NODE)
          {
            byte[] datav = com.dralelor.beehive.foundation.util.Base64.decode(child.getNodeValue());
            java.io.ObjectInputStream in = createParameterInputStream(datav);
            aLocaleID = (java.lang.String)in.readObject();
          }
          else
          {
            throw new SOAPException("PermissionMgmtService_SOAPSkeleton::getPermissionsByType(): decoding of parameter 'aLocaleID' failed - malformed XML representation", "SOAP-ENV:Client");
          }
        }
        catch (java.io.IOException ex)
        {
          throw new SOAPException("PermissionMgmtService_SOAPSkeleton::getPermissionsByType(): decoding of parameter 'aLocaleID' failed", "SOAP-ENV:Client", ex);
        }
        catch (java.lang.ClassNotFoundException ex)
        {
          throw new SOAPException("PermissionMgmtService_SOAPSkeleton::getPermissionsByType(): decoding of parameter 'aLocaleID' failed", "SOAP-ENV:Client", ex);
        }

        PermissionMgmtService myService = (PermissionMgmtService)pService;
        StringBuffer encodedResult = new StringBuffer();
        com.dralelor.beehive.core.internal.bos.authorization.PermissionCtnr[] returnValue;

        try
        {
          // The decoded values are passed in wire order, with the type ID first, matching the
          // service method's parameter order.
          returnValue = myService.getPermissionsByType(aPermissionTypeID, aLocaleID);
        }
        catch (java.lang.Exception e)
        {
          throw new SOAPException("PermissionMgmtService_SOAPSkeleton::getPermissionsByType(): exception occured during method invocation", "SOAP-ENV:Server", e);
        }

        try
        {
          java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
          java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(baos);
          out.writeObject(returnValue);
          out.flush();
          byte[] datav = baos.toByteArray();

          encodedResult.append("<result xsi:type=\"");
          encodedResult.append("SOAP-ENC");
          encodedResult.append(":base64\">");

          if (datav.length > 0)
          {
            encodedResult.append(com.dralelor.beehive.foundation.util.Base64.encode(datav));
          }

          encodedResult.append("</result>");
        }
        catch (java.io.IOException ex)
        {
          throw new SOAPException("PermissionMgmtService_SOAPSkeleton::getPermissionsByType(): encoding response message failed", "SOAP-ENV:Server", ex);
        }

        return encodedResult;
      }
      else
      {
        // Fault for the second position: the first argument was a valid aPermissionTypeID, but the
        // next element is not aLocaleID.
        throw new SOAPException("PermissionMgmtService_SOAPSkeleton::getPermissionsByType(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
      }
    }
    else
    {
      // Fault for the first position, for example when a caller sends aLocaleID before
      // aPermissionTypeID. The swapped order is not accepted.
      throw new SOAPException("PermissionMgmtService_SOAPSkeleton::getPermissionsByType(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
    }
  }

  /**
   * Parses incoming parameters from XML representation into corresponding parameters then executes the target method
   * itself, processes the response and encodes it to appropiate XML format.
   *
   * @param pService reference to a service object
   * @param pParams incoming parameters encoded as DOM tree
   *
   * @return Encoded stream representation of XML SOAP response message
   */
  private StringBuffer getPermissionsByID(Object pService, Element pParams) throws SOAPException
  {
    // Uses the same two-argument layout as getPermissionsByType, except that the first argument,
    // permissionIDs, carries a serialized String array instead of a single string.
    Element paramElement = getFirstArgument(pParams);

    if (paramElement.getLocalName().equals("permissionIDs"))
    {
      String[] permissionIDs;

      try
      {
        paramElement.normalize();
        org.w3c.dom.Node child = paramElement.getFirstChild();

        if (child != null && child.getNodeType() == Node.TEXT_NODE)
        {
          byte[] datav = com.dralelor.beehive.foundation.util.Base64.decode(child.getNodeValue());
          java.io.ObjectInputStream in = createParameterInputStream(datav);
          // The array class descriptor [Ljava.lang.String; is the one non-String name that
          // resolveClass lets through, which is what allows this parameter to be decoded at all.
          permissionIDs = (java.lang.String[])in.readObject();
        }
        else
        {
          throw new SOAPException("PermissionMgmtService_SOAPSkeleton::getPermissionsByID(): decoding of parameter 'permissionIDs' failed - malformed XML representation", "SOAP-ENV:Client");
        }
      }
      catch (java.io.IOException ex)
      {
        throw new SOAPException("PermissionMgmtService_SOAPSkeleton::getPermissionsByID(): decoding of parameter 'permissionIDs' failed", "SOAP-ENV:Client", ex);
      }
      catch (java.lang.ClassNotFoundException ex)
      {
        throw new SOAPException("PermissionMgmtService_SOAPSkeleton::getPermissionsByID(): decoding of parameter 'permissionIDs' failed", "SOAP-ENV:Client", ex);
      }

      // As in getPermissionsByType, the locale is expected right after the IDs, and decoding stops
      // at the first argument that fails.
      paramElement = getNextArgument(paramElement);

      if (paramElement.getLocalName().equals("aLocaleID"))
      {
        String aLocaleID;

        try
        {
          paramElement.normalize();
          org.w3c.dom.Node child = paramElement.getFirstChild();

          if (child != null && child.getNodeType() == Node.TEXT_NODE)
          {
            byte[] datav = com.dralelor.beehive.foundation.util.Base64.decode(child.getNodeValue());
            java.io.ObjectInputStream in = createParameterInputStream(datav);
            aLocaleID = (java.lang.String)in.readObject();
          }
          else
          {
            throw new SOAPException("PermissionMgmtService_SOAPSkeleton::getPermissionsByID(): decoding of parameter 'aLocaleID' failed - malformed XML representation", "SOAP-ENV:Client");
          }
        }
        catch (java.io.IOException ex)
        {
          throw new SOAPException("PermissionMgmtService_SOAPSkeleton::getPermissionsByID(): decoding of parameter 'aLocaleID' failed", "SOAP-ENV:Client", ex);
        }
        catch (java.lang.ClassNotFoundException ex)
        {
          throw new SOAPException("PermissionMgmtService_SOAPSkeleton::getPermissionsByID(): decoding of parameter 'aLocaleID' failed", "SOAP-ENV:Client", ex);
        }

        PermissionMgmtService myService = (PermissionMgmtService)pService;
        StringBuffer encodedResult = new StringBuffer();
        com.dralelor.beehive.core.internal.bos.authorization.PermissionCtnr[] returnValue;

        try
        {
          // The decoded array is passed on as is; how empty arrays or null entries are handled
          // rests with the service implementation.
          returnValue = myService.getPermissionsByID(permissionIDs, aLocaleID);
        }
        catch (java.lang.Exception e)
        {
          throw new SOAPException("PermissionMgmtService_SOAPSkeleton::getPermissionsByID(): exception occured during method invocation", "SOAP-ENV:Server", e);
        }

        try
        {
          java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
          java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(baos);
          out.writeObject(returnValue);
          out.flush();
          byte[] datav = baos.toByteArray();

          encodedResult.append("<result xsi:type=\"");
          encodedResult.append("SOAP-ENC");
          encodedResult.append(":base64\">");

          if (datav.length > 0)
          {
            encodedResult.append(com.dralelor.beehive.foundation.util.Base64.encode(datav));
          }

          encodedResult.append("</result>");
        }
        catch (java.io.IOException ex)
        {
          throw new SOAPException("PermissionMgmtService_SOAPSkeleton::getPermissionsByID(): encoding response message failed", "SOAP-ENV:Server", ex);
        }

        return encodedResult;
      }
      else
      {
        throw new SOAPException("PermissionMgmtService_SOAPSkeleton::getPermissionsByID(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
      }
    }
    else
    {
      // Raised when the first argument is not permissionIDs, including a call that sends only
      // aLocaleID.
      throw new SOAPException("PermissionMgmtService_SOAPSkeleton::getPermissionsByID(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
    }
  }

  /**
   * Creates an object input stream for a parameter value that resolves only the parameter types of this service.
   *
   * @param datav serialized parameter value
   *
   * @return object input stream reading the parameter value
   */
  private static java.io.ObjectInputStream createParameterInputStream(byte[] datav) throws java.io.IOException
  {
    // Each call builds a fresh stream over its own byte array, so the handlers share no decoding
    // state.
    return new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(datav))
    {
      @Override
      protected Class<?> resolveClass(java.io.ObjectStreamClass desc) throws java.io.IOException, ClassNotFoundException
      {
        // resolveClass is consulted for each class descriptor in the stream. A plain String is
        // written as a string record without a descriptor, so this check governs arrays and any
        // other object types.
        String name = desc.getName();
        // Only the binary names of String and String[] pass. A stream naming, say,
        // java.lang.Integer or PermissionCtnr throws InvalidClassException before any such class
        // is loaded, and the handler then reports a client fault.
        if (!"java.lang.String".equals(name) && !"[Ljava.lang.String;".equals(name))
        {
          throw new java.io.InvalidClassException(name, "unexpected parameter type");
        }
        // Names that pass the check are resolved by the default ObjectInputStream lookup.
        return super.resolveClass(desc);
      }
    };
  }

}
