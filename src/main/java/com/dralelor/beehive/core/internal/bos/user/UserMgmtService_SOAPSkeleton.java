package com.dralelor.beehive.core.internal.bos.user;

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

/**
 * The <code>UserMgmtService_SOAPSkeleton</code> class represents SOAP
 * skeleton of the service. The task of the SOAP skeleton is to accept
 * SOAP messages from SOAP clients, extract the method calls and corresponding
 * parameters, call the corresponding service method and return a SOAP response
 * message containing the return value (if a method with a return value) or
 * a SOAP error message.
 */
public class UserMgmtService_SOAPSkeleton extends CoreService_SOAPSkeleton {
 
  /**
   * This method is responsible for dispatching the SOAP method call to
   * the corresponding service method on our side. Unknown methods are
   * passed on to the super class.
   * 
   * @param service
   *        the internal service instance that is used for handling the
   *        invocation of the service method.
   * @param request
   *        the parsed XML method element
   * @param requestName
   *        name of the SOAP request
   * @return
   *        StringBuffer containing the dispatched XML document.
   */
  public StringBuffer dispatch
    (Object service, Element request, String requestName) throws SOAPException {

    if (requestName.equals("getUserID")) {
      return getUserID(service, request);
    }
    return super.dispatch(service, request, requestName);
  }

  /**
   * Creates an object input stream that only decodes strings and null
   * references; any serialized class descriptor is rejected.
   */
  private static ObjectInputStream createStringInputStream(ByteArrayInputStream in) throws IOException {
    // resolveClass runs for every class descriptor, so only descriptor-free data such as strings
    // and nulls can be read.
    return new ObjectInputStream(in) {
      // Rejecting here fails before any class is loaded, and the rejection surfaces as an
      // IOException.
      protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        throw new InvalidClassException(desc.getName(), "unsupported class in parameter stream");
      }

      protected Class resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
        throw new InvalidClassException("unsupported proxy class in parameter stream");
      }
    };
  }

  /**
   * This inner method is responsible for dispatching the service method
   * getUserID(). It is supposed to be called by the dispatch() method
   * which selects the corresponding sub-routine for this service method.
   *
   * @param service
   *        the service we call the service method upon.
   * @param method
   *        the parsed XML method element
   * @return
   *        the XML representation of the SOAP response message containing the
   *        result value.
   */
  private StringBuffer getUserID(Object service, Element method) throws SOAPException {

    // ********** local variables **********
    byte[]                result;
	byte[]                param;
    StringBuffer          encodedResult;
    Node                  child;
    ByteArrayInputStream  byteStream;
    ByteArrayOutputStream byteArrayStream;
    ObjectInputStream     objectStream;
    ObjectOutputStream    objectOutputStream;
    UserMgmtService  myService;
    Element               rcElement;

    // ********** method variables **********
    String aLoginName;
    String aDomainName;
    String  returnValue;

    rcElement = getFirstArgument(method);

    // ********** decode parameter aLoginName **********
    {
      // Arguments are matched by order as well as by name, with aLoginName first and aDomainName
      // second.
      if (rcElement.getLocalName().equals("aLoginName")) {
        try {
          // normalize the string by consolidating elements and merging
          // adjunct text nodes
          rcElement.normalize();

          child = rcElement.getFirstChild();

          // allow only text nodes, we do not allow further XML embedding
          if (child != null && child.getNodeType() == Node.TEXT_NODE) {
            param = Base64.decode(child.getNodeValue());

            // build some streams for decoding
            byteStream = new ByteArrayInputStream(param);
            // This yields a String or null; any other object type fails inside resolveClass.
            objectStream = createStringInputStream(byteStream);

            // decode object
            aLoginName = (String) objectStream.readObject();
          }
          else {
            throw new SOAPException("UserMgmtService_SOAPSkeleton::getUserID(): decoding of parameter 'aLoginName' failed"
                                      + " - malformed XML representation",
                                    "SOAP-ENV:Client");
          }
        }
        catch (IOException ex) {
          throw new SOAPException("UserMgmtService_SOAPSkeleton::getUserID(): decoding of parameter 'aLoginName' failed",
                                  "SOAP-ENV:Client", ex);
        }
        catch (ClassNotFoundException ex) {
          throw new SOAPException("UserMgmtService_SOAPSkeleton::getUserID(): decoding of parameter 'aLoginName' failed",
                                  "SOAP-ENV:Client", ex);
        }
      }
      else {
        throw new SOAPException("UserMgmtService_SOAPSkeleton::getUserID(): not supported parameter element <"
                                  + rcElement.getTagName() + "> encountered",
                                "SOAP-ENV:Client");
      }
    }
    
    // The second argument is taken as the sibling element that follows the first.
    rcElement = getNextArgument(rcElement);

    // ********** decode parameter aDomainName **********
    {
      if (rcElement.getLocalName().equals("aDomainName")) {
        try {
          // normalize the string by consolidating elements and merging
          // adjunct text nodes
          rcElement.normalize();

          child = rcElement.getFirstChild();

          // allow only text nodes, we do not allow further XML embedding
          if (child != null && child.getNodeType() == Node.TEXT_NODE) {
            // Each parameter gets its own stream, because the stub writes a separate stream header
            // for each argument.
            param = Base64.decode(child.getNodeValue());

            // build some streams for decoding
            byteStream = new ByteArrayInputStream(param);
            objectStream = createStringInputStream(byteStream);

            // decode object
            aDomainName = (String) objectStream.readObject();
          }
          else {
            throw new SOAPException("UserMgmtService_SOAPSkeleton::getUserID(): decoding of parameter 'aDomainName' failed"
                                      + " - malformed XML representation",
                                    "SOAP-ENV:Client");
          }
        }
        catch (IOException ex) {
          throw new SOAPException("UserMgmtService_SOAPSkeleton::getUserID(): decoding of parameter 'aDomainName' failed",
                                  "SOAP-ENV:Client", ex);
        }
        catch (ClassNotFoundException ex) {
          throw new SOAPException("UserMgmtService_SOAPSkeleton::getUserID(): decoding of parameter 'aDomainName' failed",
                                  "SOAP-ENV:Client", ex);
        }
      }
      else {
        throw new SOAPException("UserMgmtService_SOAPSkeleton::getUserID(): not supported parameter element <"
                                  + rcElement.getTagName() + "> encountered",
                                "SOAP-ENV:Client");
      }
    }
    
    {

      // cast to right target interface
      myService = (UserMgmtService) service;

      // create StringBuffer
      encodedResult = new StringBuffer();

      // finally call the operation, any exception is reported as
      // SOAP server error
      try {
        // invoke the operation on the service
        returnValue = myService.getUserID(aLoginName, aDomainName);
      }
      catch (Exception run) {
        throw new SOAPException("UserMgmtService_SOAPSkeleton::getUserID(): exception occured during method invocation",
                                "SOAP-ENV:Server", run);
      }
  
      // encode return value and build XML element
      try {
        byteArrayStream = new ByteArrayOutputStream();
        objectOutputStream = new ObjectOutputStream(byteArrayStream);
    
        // encode object
        objectOutputStream.writeObject(returnValue);
        objectOutputStream.flush();
            
        result = byteArrayStream.toByteArray();
    
        // write return argument
        encodedResult.append("<result xsi:type=\"");
        encodedResult.append("SOAP-ENC");
        encodedResult.append(":base64\">");
    
        // check if something has been encoded
        if (result.length > 0) {
          encodedResult.append(Base64.encode(result));
        }
    
        encodedResult.append("</result>");
      }
      catch (IOException e) {
        // A failure to encode the result counts as a server fault, since the input was already
        // accepted.
        throw new SOAPException("UserMgmtService_SOAPSkeleton::getUserID(): encoding response message failed",
                                "SOAP-ENV:Server", e);
      }
  
      return encodedResult;
      
    }

  }

}
