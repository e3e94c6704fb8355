package com.dralelor.beehive.core.internal.bos.user;

import com.dralelor.beehive.core.bos.util.CoreService_SOAPStub;
import com.dralelor.beehive.core.rapi.soap.ConnectionProperties;
import com.dralelor.beehive.core.rapi.soap.SOAPException;
import com.dralelor.beehive.foundation.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.URLConnection;
import java.rmi.RemoteException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The <code>UserMgmtService_SOAPStub</code> class represents SOAP stub
 * for this service. The SOAP stub has the same API as the real service,
 * however all methods are implemented by forwarding the invocation to
 * a remote service using SOAP. The SOAP stub is the client side counterpart
 * of the SOAP skeleton.
 */
public class UserMgmtService_SOAPStub extends CoreService_SOAPStub implements UserMgmtService {

  // ********** namespace URI of the SOAP body block **********
  private static final String BODYBLOCK_NAMESPACE_URI = "http://namespaces.example/namespaces/soap/com/dralelor/beehive/core/internal/bos/user";

  /**
   * Creates an object input stream that only decodes strings and null
   * references; any serialized class descriptor is rejected.
   */
  private static ObjectInputStream createStringInputStream(ByteArrayInputStream in) throws IOException {
    // Responses are read with the same restriction as requests: only strings and nulls are
    // accepted.
    return new ObjectInputStream(in) {
      protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        throw new InvalidClassException(desc.getName(), "unsupported class in response stream");
      }

      protected Class resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
        throw new InvalidClassException("unsupported proxy class in response stream");
      }
    };
  }

  /**
   * Constructs a new <code>UserMgmtService_SOAPStub</code> object with the
   * given properties.
   * 
   * @param   props
   *          properties for connection to remote webserver
   */
  public UserMgmtService_SOAPStub(ConnectionProperties props) {

    super(props);

  }

  /**
   * Returns the user ID of a user.
   *
   * @param aLoginName
   * 		login name of the user.
   * @param aDomainName
   * 		domain name of the user.
   * @return
   * 		the user ID if a user with the given
   * 		login name and domain exists, <code>null</code> otherwise.
   */
  public String getUserID(String aLoginName, String aDomainName) throws RemoteException {

    // ********** local variables **********
    Node                  child;
    StringBuffer          bodyBlock;
    Element               payload;
    Element               resultElement;
    URLConnection         soapConnection;

    // create SOAP body block for request
    {
      bodyBlock = new StringBuffer();

      bodyBlock.append("<");
      bodyBlock.append("m");
      bodyBlock.append(":getUserID xmlns:");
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
          // encode aLoginName
          {
            // create a stream for encoding
            byteArrayStream = new ByteArrayOutputStream();
            objectOutputStream = new ObjectOutputStream(byteArrayStream);
        
            // encode object
            objectOutputStream.writeObject(aLoginName);
            objectOutputStream.flush();
                
            param = byteArrayStream.toByteArray();
        
            objectOutputStream.close();
        
            // write argument
            bodyBlock.append("<aLoginName xsi:type=\"");
            bodyBlock.append("SOAP-ENC");
            bodyBlock.append(":base64\">");
        
            // check if something has been encoded
            if (param.length > 0) {
              bodyBlock.append(Base64.encode(param));
            }
        
            bodyBlock.append("</aLoginName>");
          }

          // encode aDomainName
          {
            // create a stream for encoding
            byteArrayStream = new ByteArrayOutputStream();
            // Each argument gets a new stream, so each Base64 block starts with its own header.
            objectOutputStream = new ObjectOutputStream(byteArrayStream);
        
            // encode object
            objectOutputStream.writeObject(aDomainName);
            objectOutputStream.flush();
                
            param = byteArrayStream.toByteArray();
        
            objectOutputStream.close();
        
            // write argument
            bodyBlock.append("<aDomainName xsi:type=\"");
            bodyBlock.append("SOAP-ENC");
            bodyBlock.append(":base64\">");
        
            // check if something has been encoded
            if (param.length > 0) {
              bodyBlock.append(Base64.encode(param));
            }
        
            bodyBlock.append("</aDomainName>");
          }

        }
        catch (IOException e) {
          throw new SOAPException("UserMgmtService_SOAPStub: encoding of parameters failed",
                                  "SOAP-ENV:Client", e);
        }
      }

      bodyBlock.append("</");
      bodyBlock.append("m");
      bodyBlock.append(":getUserID>");
      // !!! ATTENTION: method call has prefix "m" (see above)
    }

    // dispatch method call using SOAP
    soapConnection = dispatchMethodCall("UserMgmtService", bodyBlock);

    // obtain payload of return message as XML DOM object
    payload = getPayload(soapConnection);

    // obtain method result as DOM Element
    try {
      resultElement = getResultElement(payload);
    }
    catch(Exception ex) {
      // RemoteException has to be transferred 1:1
      if (ex instanceof RemoteException) {
        // RemoteException passes through unchanged so that remote faults reach the caller as they
        // are.
        throw (RemoteException) ex;
      }
		
      throw new SOAPException("UserMgmtService_SOAPStub: decoding of SOAP response message failed",
                              "SOAP-ENV:Client", ex);
    }

    // decode return value
    try {

      byte[]                result;
      ByteArrayInputStream  byteStream;
      ObjectInputStream     objectStream;
      Object                object;

      // normalize the string by consolidating elements and merging
      // adjunct text nodes
      resultElement.normalize();

      // the return value is contained in a text node, further
      // elements as child are not allowed
      child = resultElement.getFirstChild();

      // if the result tag had content, then extract it
      if (child != null) {
        // Only a single text child is accepted, matching the skeleton, which always writes text
        // content.
        if (child.getNodeType() == Node.TEXT_NODE) {

          // decode Base64 represented data
          result = Base64.decode(child.getNodeValue());
          byteStream = new ByteArrayInputStream(result);
          objectStream = createStringInputStream(byteStream);
          // A null user ID comes back as a null reference and is returned as null.
          object = objectStream.readObject();

          // return object
          return(String) object;
        }
        else {
          throw new SOAPException("UserMgmtService_SOAPStub: malformed SOAP response message",
                                  "SOAP-ENV:Client");
        }
      }
      else {
          // An empty result element is taken as malformed, because a valid response always holds
          // the stream header.
          throw new SOAPException("UserMgmtService_SOAPStub: malformed SOAP response message",
                                  "SOAP-ENV:Client");
      }
    }
    catch(IOException ex) {
      throw new SOAPException("UserMgmtService_SOAPStub: decoding of SOAP response message failed",
                              "SOAP-ENV:Client", ex);
    }
    catch(ClassNotFoundException ex) {
      throw new SOAPException("UserMgmtService_SOAPStub: decoding of SOAP response message failed",
                              "SOAP-ENV:Client", ex);
    }
  }

}
