package com.dralelor.beehive.core.internal.bos.session;

import com.dralelor.beehive.core.bos.util.CoreService_SOAPSkeleton;
import com.dralelor.beehive.core.rapi.soap.SOAPException;
import com.dralelor.beehive.foundation.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The <code>SessionMgmtService_SOAPSkeleton</code> class represents SOAP
 * skeleton of the service. The task of the SOAP skeleton is to accept
 * SOAP messages from SOAP clients, extract the method calls and corresponding
 * parameters, call the corresponding service method and return a SOAP response
 * message containing the return value (if a method with a return value) or
 * a SOAP error message.
 */
public class SessionMgmtService_SOAPSkeleton extends CoreService_SOAPSkeleton {
 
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
  public StringBuffer dispatch(Object service, Element request, String requestName) throws SOAPException {

    // Method names are matched exactly, case included; any other name goes to the super class.
    if (requestName.equals("setTimeout")) {
      return setTimeout(service, request);
    } else  if (requestName.equals("closeSession")) {
      return closeSession(service, request);
    } 
	
		return super.dispatch(service, request, requestName);

  }

  /**
   * This inner method is responsible for dispatching the service method
   * setTimeout(). It is supposed to be called by the dispatch() method
   * which selects the corresponding sub-routine for this service method.
   *
   * @param service
   *        the service we call the service method upon.
   * @param method
   *        the parsed XML method element
   * @return
   *        the XML representation of the SOAP response message.
   */
  private StringBuffer setTimeout(Object service, Element method) throws SOAPException {

    // ********** local variables **********
	byte[]                param;
    StringBuffer          encodedResult;
    Node                  child;
    ByteArrayInputStream  byteStream;
    ObjectInputStream     objectStream;
    SessionMgmtService  myService;
    Element               rcElement;

    // ********** method variables **********
    int timeout;

    // The first argument element must be named "timeout"; anything else is rejected as a client
    // fault.
    rcElement = getFirstArgument(method);

    // ********** decode parameter timeout **********
    {
      if (rcElement.getLocalName().equals("timeout")) {
        try {
          // normalize the string by consolidating elements and merging
          // adjunct text nodes
          rcElement.normalize();

          child = rcElement.getFirstChild();

          // allow only text nodes, we do not allow further XML embedding
          if (child != null && child.getNodeType() == Node.TEXT_NODE) {
            // The text holds Base64 of a Java object stream that carries one raw int, as written
            // by the stub.
            param = Base64.decode(child.getNodeValue());

            // build some streams for decoding
            byteStream = new ByteArrayInputStream(param);
            // Reading a primitive int goes through no class resolution, so no class descriptor is
            // involved.
            objectStream = new ObjectInputStream(byteStream);

            // decode object
            timeout = objectStream.readInt();
          }
          else {
            // An empty element or one with nested elements ends up here, as a client-side fault.
            throw new SOAPException("SessionMgmtService_SOAPSkeleton::setTimeout(): decoding of parameter 'timeout' failed"
                                      + " - malformed XML representation",
                                    "SOAP-ENV:Client");
          }
        }
        catch (IOException ex) {
          // Bad Base64 content or a truncated stream shows up as an IOException and is reported as
          // a client fault.
          throw new SOAPException("SessionMgmtService_SOAPSkeleton::setTimeout(): decoding of parameter 'timeout' failed",
                                  "SOAP-ENV:Client", ex);
        }
      }
      else {
        throw new SOAPException("SessionMgmtService_SOAPSkeleton::setTimeout(): not supported parameter element <"
                                  + rcElement.getTagName() + "> encountered",
                                "SOAP-ENV:Client");
      }
    }
    
    {

      // cast to right target interface
      myService = (SessionMgmtService) service;

      // create StringBuffer
      encodedResult = new StringBuffer();

      // finally call the operation, any exception is reported as
      // SOAP server error
      try {
        // invoke the operation on the service
        myService.setTimeout(timeout);
  
        // write return tag for request without return value
        encodedResult.append("<result/>");
      }
      catch (Exception run) {
        // Any failure inside the service, the missing-license SystemException included, becomes a
        // server fault.
        throw new SOAPException("SessionMgmtService_SOAPSkeleton::setTimeout(): exception occured during method invocation",
                                "SOAP-ENV:Server", run);
      }
  
      // On success the only response content is an empty result element.
      return encodedResult;
      
    }

  }

  /**
   * This inner method is responsible for dispatching the service method
   * closeSession(). It is supposed to be called by the dispatch() method
   * which selects the corresponding sub-routine for this service method.
   *
   * @param service
   *        the service we call the service method upon.
   * @param method
   *        the parsed XML method element
   * @return
   *        the XML representation of the SOAP response message.
   */
  private StringBuffer closeSession(Object service, Element method) throws SOAPException {

    // ********** local variables **********
    StringBuffer          encodedResult;
    // closeSession has no parameters, so the request element is never read.
    SessionMgmtService  myService;

    {

      // cast to right target interface
      myService = (SessionMgmtService) service;

      // create StringBuffer
      encodedResult = new StringBuffer();

      // finally call the operation, any exception is reported as
      // SOAP server error
      try {
        // invoke the operation on the service
        myService.closeSession();
  
        // write return tag for request without return value
        encodedResult.append("<result/>");
      }
      catch (Exception run) {
        // Service failures are wrapped the same way as in setTimeout, as server faults.
        throw new SOAPException("SessionMgmtService_SOAPSkeleton::closeSession(): exception occured during method invocation",
                                "SOAP-ENV:Server", run);
      }
  
      return encodedResult;
      
    }

  }

}
