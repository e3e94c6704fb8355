package com.dralelor.beehive.core.internal.bos.session;

import com.dralelor.beehive.core.bos.util.CoreService_SOAPStub;
import com.dralelor.beehive.core.rapi.soap.ConnectionProperties;
import com.dralelor.beehive.core.rapi.soap.SOAPException;
import com.dralelor.beehive.foundation.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.URLConnection;
import java.rmi.RemoteException;

import org.w3c.dom.Element;

/**
 * The <code>SessionMgmtService_SOAPStub</code> class represents SOAP stub
 * for this service. The SOAP stub has the same API as the real service,
 * however all methods are implemented by forwarding the invocation to
 * a remote service using SOAP. The SOAP stub is the client side counterpart
 * of the SOAP skeleton.
 */
public class SessionMgmtService_SOAPStub extends CoreService_SOAPStub implements SessionMgmtService {

  // ********** namespace URI of the SOAP body block **********
  private static final String BODYBLOCK_NAMESPACE_URI = "http://namespaces.example/namespaces/soap/com/dralelor/beehive/core/internal/bos/session";

  /**
   * Constructs a new <code>SessionMgmtService_SOAPStub</code> object with the
   * given properties.
   * 
   * @param   props
   *          properties for connection to remote webserver
   */
  public SessionMgmtService_SOAPStub(ConnectionProperties props) {

    super(props);

  }

  /**
   * This method sets the timeout for the eMC connection.
   *
   * @param timeout
   *		timeout of the eMC connection.
   */
  public void setTimeout(int timeout) throws RemoteException {

    // ********** local variables **********
    StringBuffer          bodyBlock;
    Element               payload;
    URLConnection         soapConnection;

    // create SOAP body block for request
    {
      bodyBlock = new StringBuffer();

      // The prefix "m" is repeated in the closing tag further down, so both places must change
      // together.
      bodyBlock.append("<");
      bodyBlock.append("m");
      bodyBlock.append(":setTimeout xmlns:");
      bodyBlock.append("m");
      bodyBlock.append("=\"");
      bodyBlock.append(BODYBLOCK_NAMESPACE_URI);
      bodyBlock.append("\" ");
      bodyBlock.append("xmlns:");
      bodyBlock.append("SOAP-ENC");
      bodyBlock.append("=\"");
      bodyBlock.append("http://schemas.xmlsoap.org/soap/encoding/");
      bodyBlock.append("\">");
      // !!! ATTENTION: method call has prefix "m" (see above)


      // ********** encode arguments **********

      // build some streams for encoding
      {
        byte[] param;
        ByteArrayOutputStream byteArrayStream;
        ObjectOutputStream objectOutputStream;
  
        try {
          // encode timeout
          {
            // create a stream for encoding
            byteArrayStream = new ByteArrayOutputStream();
            // The stream header is written first, and the skeleton's ObjectInputStream expects it
            // before the int.
            objectOutputStream = new ObjectOutputStream(byteArrayStream);
        
            // encode object
            objectOutputStream.writeInt(timeout);
            // Flushing before toByteArray makes sure the buffered int is in the byte array.
            objectOutputStream.flush();
                
            param = byteArrayStream.toByteArray();
        
            objectOutputStream.close();
        
            // write argument
            bodyBlock.append("<timeout xsi:type=\"");
            bodyBlock.append("SOAP-ENC");
            // The type attribute uses the xsi prefix, which this element does not declare itself.
            bodyBlock.append(":base64\">");
        
            // check if something has been encoded
            if (param.length > 0) {
              // The object stream header is always written, so this check is never false here.
              bodyBlock.append(Base64.encode(param));
            }
        
            bodyBlock.append("</timeout>");
          }
        }
        catch (IOException e) {
          throw new SOAPException("SessionMgmtService_SOAPStub: encoding of parameters failed",
                                  "SOAP-ENV:Client", e);
        }
      }

      bodyBlock.append("</");
      bodyBlock.append("m");
      bodyBlock.append(":setTimeout>");
      // !!! ATTENTION: method call has prefix "m" (see above)
    }

    // dispatch method call using SOAP
    soapConnection = dispatchMethodCall("SessionMgmtService", bodyBlock);

    // obtain payload of return message as XML DOM object
    payload = getPayload(soapConnection);

    // obtain method result as DOM Element
    try {
      // The result element is read only to surface faults, since setTimeout returns nothing.
      getResultElement(payload);
      return;
    }
    catch(Exception ex) {
      // RemoteException has to be transferred 1:1
      if (ex instanceof RemoteException) {
        // A RemoteException is rethrown unchanged, so callers see the original remote fault rather
        // than a wrapper.
        throw (RemoteException) ex;
      }
		
      throw new SOAPException("SessionMgmtService_SOAPStub: decoding of SOAP response message failed",
                              "SOAP-ENV:Client", ex);
    }
  }

  /**
   * This method is called when the eMC session is closed.
   */
  public void closeSession() throws RemoteException {

    // ********** local variables **********
    StringBuffer          bodyBlock;
    Element               payload;
    URLConnection         soapConnection;

    // create SOAP body block for request
    {
      bodyBlock = new StringBuffer();

      bodyBlock.append("<");
      bodyBlock.append("m");
      // The body carries only the method element, because closeSession sends no arguments.
      bodyBlock.append(":closeSession xmlns:");
      bodyBlock.append("m");
      bodyBlock.append("=\"");
      bodyBlock.append(BODYBLOCK_NAMESPACE_URI);
      bodyBlock.append("\" ");
      bodyBlock.append("xmlns:");
      bodyBlock.append("SOAP-ENC");
      bodyBlock.append("=\"");
      bodyBlock.append("http://schemas.xmlsoap.org/soap/encoding/");
      bodyBlock.append("\">");
      // !!! ATTENTION: method call has prefix "m" (see above)


      bodyBlock.append("</");
      bodyBlock.append("m");
      bodyBlock.append(":closeSession>");
      // !!! ATTENTION: method call has prefix "m" (see above)
    }

    // dispatch method call using SOAP
    soapConnection = dispatchMethodCall("SessionMgmtService", bodyBlock);

    // obtain payload of return message as XML DOM object
    payload = getPayload(soapConnection);

    // obtain method result as DOM Element
    try {
      // As in setTimeout, the result is discarded and only faults come through.
      getResultElement(payload);
      return;
    }
    catch(Exception ex) {
      // RemoteException has to be transferred 1:1
      if (ex instanceof RemoteException) {
        throw (RemoteException) ex;
      }
		
      throw new SOAPException("SessionMgmtService_SOAPStub: decoding of SOAP response message failed",
                              "SOAP-ENV:Client", ex);
    }
  }

}
