/*
 * Acts as a client-side proxy that turns each DomainService call into a SOAP request and turns the
 * reply back into a Java value. Every method follows the same path. It builds an XML body block
 * whose operation element is named after the method and qualified by the m prefix. It serializes
 * each argument with Java object serialization and Base64-encodes the bytes into a child element
 * named after the parameter. It then passes the block to the inherited dispatchMethodCall under
 * the service name DomainService. The reply goes through getPayload and getResultElement, and the
 * first text child of the result element is Base64-decoded and deserialized into the declared
 * return type.
 */
package com.dralelor.beehive.core.internal.bos.domain;

import com.dralelor.beehive.core.bos.util.CoreService_SOAPStub;
import com.dralelor.beehive.core.bos.util.EntityResultCtnr;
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
import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * SOAP client stub class for DomainService 
 */
public class DomainService_SOAPStub extends CoreService_SOAPStub implements DomainService
{
	/**
	 * Every body block binds the m prefix to this URI, so the operation element of each request is
	 * qualified by it; changing the string changes the qualified name of every operation this
	 * class sends.
	 */
	private static final String BODYBLOCK_NAMESPACE_URI = "http://dralelor.dralelor.com/namespaces/soap/com/dralelor/beehive/core/internal/bos/domain";
	
	/**
	 * Hands the connection properties straight to CoreService_SOAPStub; this class declares no
	 * instance fields, so every endpoint detail comes from props.
	 */
	public DomainService_SOAPStub(ConnectionProperties props)
	{
		super(props);
	}

	/**
	 * Implementation of SOAP stub method getDomain().
	 */
	@Override
	public DomainCtnr getDomain(String aDomainUUID, String aLocaleID) throws RemoteException
	{
		// The request is assembled as plain text, not through a DOM. Only fixed names and Base64
		// text are appended, so nothing added here needs XML escaping.
		StringBuffer bodyBlock = new StringBuffer();
		// Opens the operation element, here <m:getDomain, and leaves it unterminated so the
		// namespace declarations on the next line can follow as attributes.
		bodyBlock.append("<").append("m").append(":").append("getDomain");
		// Declares m for the operation and SOAP-ENC for the SOAP 1.1 encoding namespace, which the
		// parameter elements refer to through xsi:type="SOAP-ENC:base64".
		bodyBlock.append(" xmlns:").append("m").append("=\"").append(BODYBLOCK_NAMESPACE_URI).append("\" xmlns:").append("SOAP-ENC").append("=\"").append("http://schemas.xmlsoap.org/soap/encoding/").append("\">");

		// An IOException while serializing either argument stops the call before anything is
		// dispatched.
		try
		{
			// Each argument gets its own fresh byte and object streams, so each element holds a
			// complete serialization stream with its own header and can be decoded independently
			// of the others.
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			ObjectOutputStream objectStream  = new ObjectOutputStream(byteStream);
			// A null UUID is still written, as a null reference, so the element is present and
			// carries content even for null input.
			objectStream.writeObject(aDomainUUID);
			// ObjectOutputStream buffers its output internally; flushing before toByteArray makes
			// sure every byte written so far has reached byteStream.
			objectStream.flush();
			// The bytes are copied out before close, so closing the object stream afterwards does
			// not change byteArray.
			byte[] byteArray = byteStream.toByteArray();
			objectStream.close();
			// The type attribute marks the content as Base64. With standard Base64, a 30-byte
			// serialization becomes 40 characters (4 per 3 bytes), and those characters never
			// include < or &, so the text sits inside the element unescaped.
			bodyBlock.append("<").append("aDomainUUID").append(" xsi:type=\"").append("SOAP-ENC").append(":base64").append("\">");
			if( byteArray.length > 0 )
			{
				bodyBlock.append(Base64.encode(byteArray));
			}
			bodyBlock.append("</").append("aDomainUUID").append(">");
			// The second parameter repeats the steps with brand-new streams. Writing into the
			// first stream again would append to the aDomainUUID bytes and yield one combined blob
			// instead of a separate serialization.
			byteStream = new ByteArrayOutputStream();
			objectStream = new ObjectOutputStream(byteStream);
			objectStream.writeObject(aLocaleID);
			objectStream.flush();
			byteArray = byteStream.toByteArray();
			objectStream.close();
			// Parameter elements are emitted in the order of the Java parameters, aDomainUUID
			// first, then aLocaleID.
			bodyBlock.append("<").append("aLocaleID").append(" xsi:type=\"").append("SOAP-ENC").append(":base64").append("\">");
			if( byteArray.length > 0 )
			{
				bodyBlock.append(Base64.encode(byteArray));
			}
			bodyBlock.append("</").append("aLocaleID").append(">");
		}
		catch( IOException ex )
		{
			// Encoding failures carry the fault code SOAP-ENV:Client, the SOAP 1.1 code for an
			// error on the sending side, and keep the IOException as the cause.
			throw new SOAPException("DomainService_SOAPStub: encoding of parameters failed", "SOAP-ENV:Client", ex);
		}

		// The operation element is closed only after all parameters, so the parameter elements
		// become its children.
		bodyBlock.append("</").append("m").append(":").append("getDomain").append(">");
	
		// The finished body block and the service name go to the inherited dispatchMethodCall; the
		// connection it returns is what getPayload reads the reply from.
		URLConnection soapConnection = dispatchMethodCall("DomainService", bodyBlock);
		Element payload = getPayload(soapConnection);
		Element resultElement = null;
		try
		{
			// getResultElement is treated as able to throw any Exception, so the catch below sorts
			// what it throws by type.
			resultElement = getResultElement(payload);
		}
		catch( Exception ex )
		{
			// A RemoteException is rethrown unchanged so callers see the remote error as it
			// arrived; any other exception is wrapped as a client-side decoding failure with the
			// original as cause.
			if( ex instanceof RemoteException )
			{
				throw (RemoteException) ex;
			}
			else
			{
				throw new SOAPException("DomainService_SOAPStub: decoding of SOAP response message failed", "SOAP-ENV:Client", ex);
			}
		}

		DomainCtnr returnValue = null;

		try
		{
			// normalize merges adjacent text nodes. A Base64 string that the parser split into
			// several pieces therefore becomes a single first child. Without it, only the first
			// piece would be decoded and deserialization would fail on truncated bytes.
			resultElement.normalize();
			Node child = resultElement.getFirstChild();
			byte[] byteArray = null;

			// The result element must start with a text node. An empty result element, or one
			// whose first child is an element or a comment, is reported as malformed rather than
			// producing a null result.
			if ( child != null && child.getNodeType() == Node.TEXT_NODE )
			{
				// Decoding mirrors the request encoding: Base64 text to bytes, then exactly one
				// object read from an ObjectInputStream over those bytes.
				byteArray = Base64.decode(child.getNodeValue());
				ByteArrayInputStream byteStream = new ByteArrayInputStream(byteArray);
				ObjectInputStream objectStream  = new ObjectInputStream(byteStream);
				// The cast is checked only at run time. A reply holding a different class fails
				// here with ClassCastException, which neither catch clause below handles.
				returnValue = (DomainCtnr) objectStream.readObject();
			}
			else
			{
				throw new SOAPException("DomainService_SOAPStub: malformed SOAP response message", "SOAP-ENV:Client");
			}
		}
		catch( IOException ex )
		{
			// IOException here covers an invalid stream header and corrupted or truncated
			// serialized bytes.
			throw new SOAPException("DomainService_SOAPStub: decoding of SOAP response message failed", "SOAP-ENV:Client", ex);
		}
		catch( ClassNotFoundException ex )
		{
			// ClassNotFoundException means the reply names a class that cannot be loaded on this
			// client's classpath.
			throw new SOAPException("DomainService_SOAPStub: decoding of SOAP response message failed", "SOAP-ENV:Client", ex);
		}

		// The result is null only when the server serialized a null reference, because the
		// malformed-reply branch throws instead of leaving returnValue unset.
		return returnValue;
	}

	/**
	 * Implementation of SOAP stub method getDomainByName().
	 */
	@Override
	public DomainBaseCtnr getDomainByName(String aDomainName) throws RemoteException
	{
		// Same request and reply path as getDomain, but with a single parameter element,
		// aDomainName.
		StringBuffer bodyBlock = new StringBuffer();
		bodyBlock.append("<").append("m").append(":").append("getDomainByName");
		bodyBlock.append(" xmlns:").append("m").append("=\"").append(BODYBLOCK_NAMESPACE_URI).append("\" xmlns:").append("SOAP-ENC").append("=\"").append("http://schemas.xmlsoap.org/soap/encoding/").append("\">");

		try
		{
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			ObjectOutputStream objectStream  = new ObjectOutputStream(byteStream);
			// The name travels as a serialized String inside Base64 text, so any characters,
			// including XML markup, reach the other side intact.
			objectStream.writeObject(aDomainName);
			objectStream.flush();
			byte[] byteArray = byteStream.toByteArray();
			objectStream.close();
			bodyBlock.append("<").append("aDomainName").append(" xsi:type=\"").append("SOAP-ENC").append(":base64").append("\">");
			if( byteArray.length > 0 )
			{
				bodyBlock.append(Base64.encode(byteArray));
			}
			bodyBlock.append("</").append("aDomainName").append(">");
		}
		catch( IOException ex )
		{
			throw new SOAPException("DomainService_SOAPStub: encoding of parameters failed", "SOAP-ENV:Client", ex);
		}

		bodyBlock.append("</").append("m").append(":").append("getDomainByName").append(">");
	
		// Every method dispatches under the same service name; operations are told apart only by
		// the m-qualified element name built at the start of the block.
		URLConnection soapConnection = dispatchMethodCall("DomainService", bodyBlock);
		Element payload = getPayload(soapConnection);
		Element resultElement = null;
		try
		{
			resultElement = getResultElement(payload);
		}
		catch( Exception ex )
		{
			if( ex instanceof RemoteException )
			{
				throw (RemoteException) ex;
			}
			else
			{
				throw new SOAPException("DomainService_SOAPStub: decoding of SOAP response message failed", "SOAP-ENV:Client", ex);
			}
		}

		DomainBaseCtnr returnValue = null;

		try
		{
			resultElement.normalize();
			Node child = resultElement.getFirstChild();
			byte[] byteArray = null;

			if ( child != null && child.getNodeType() == Node.TEXT_NODE )
			{
				// The text after normalize is the full Base64 payload of one serialization stream,
				// so a single readObject consumes it.
				byteArray = Base64.decode(child.getNodeValue());
				ByteArrayInputStream byteStream = new ByteArrayInputStream(byteArray);
				ObjectInputStream objectStream  = new ObjectInputStream(byteStream);
				// The reply is cast to DomainBaseCtnr, not DomainCtnr as in getDomain, matching
				// the declared return type of this lookup.
				returnValue = (DomainBaseCtnr) objectStream.readObject();
			}
			else
			{
				throw new SOAPException("DomainService_SOAPStub: malformed SOAP response message", "SOAP-ENV:Client");
			}
		}
		catch( IOException ex )
		{
			throw new SOAPException("DomainService_SOAPStub: decoding of SOAP response message failed", "SOAP-ENV:Client", ex);
		}
		catch( ClassNotFoundException ex )
		{
			throw new SOAPException("DomainService_SOAPStub: decoding of SOAP response message failed", "SOAP-ENV:Client", ex);
		}

		return returnValue;
	}

	/**
	 * Implementation of SOAP stub method getDomains().
	 */
	@Override
	public DomainBaseCtnr[] getDomains(String[] domainUUIDs) throws RemoteException
	{
		// The whole UUID array is sent as one serialized object inside one element, not as one
		// element per entry.
		StringBuffer bodyBlock = new StringBuffer();
		bodyBlock.append("<").append("m").append(":").append("getDomains");
		bodyBlock.append(" xmlns:").append("m").append("=\"").append(BODYBLOCK_NAMESPACE_URI).append("\" xmlns:").append("SOAP-ENC").append("=\"").append("http://schemas.xmlsoap.org/soap/encoding/").append("\">");

		try
		{
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			ObjectOutputStream objectStream  = new ObjectOutputStream(byteStream);
			// writeObject records the array length and each entry. A null array and an empty array
			// produce different bytes, and both are sent without a check here.
			objectStream.writeObject(domainUUIDs);
			objectStream.flush();
			byte[] byteArray = byteStream.toByteArray();
			objectStream.close();
			bodyBlock.append("<").append("domainUUIDs").append(" xsi:type=\"").append("SOAP-ENC").append(":base64").append("\">");
			if( byteArray.length > 0 )
			{
				bodyBlock.append(Base64.encode(byteArray));
			}
			bodyBlock.append("</").append("domainUUIDs").append(">");
		}
		catch( IOException ex )
		{
			throw new SOAPException("DomainService_SOAPStub: encoding of parameters failed", "SOAP-ENV:Client", ex);
		}

		bodyBlock.append("</").append("m").append(":").append("getDomains").append(">");
	
		URLConnection soapConnection = dispatchMethodCall("DomainService", bodyBlock);
		Element payload = getPayload(soapConnection);
		Element resultElement = null;
		try
		{
			resultElement = getResultElement(payload);
		}
		catch( Exception ex )
		{
			if( ex instanceof RemoteException )
			{
				throw (RemoteException) ex;
			}
			else
			{
				throw new SOAPException("DomainService_SOAPStub: decoding of SOAP response message failed", "SOAP-ENV:Client", ex);
			}
		}

		DomainBaseCtnr[] returnValue = null;

		try
		{
			resultElement.normalize();
			Node child = resultElement.getFirstChild();
			byte[] byteArray = null;

			// The same text-node rule applies to array results; an empty array still serializes to
			// non-empty Base64, so an empty element is always treated as malformed.
			if ( child != null && child.getNodeType() == Node.TEXT_NODE )
			{
				byteArray = Base64.decode(child.getNodeValue());
				ByteArrayInputStream byteStream = new ByteArrayInputStream(byteArray);
				ObjectInputStream objectStream  = new ObjectInputStream(byteStream);
				// The array class must match exactly. A serialized Object[] would not cast to
				// DomainBaseCtnr[] even if every entry were a DomainBaseCtnr.
				returnValue = (DomainBaseCtnr[]) objectStream.readObject();
			}
			else
			{
				throw new SOAPException("DomainService_SOAPStub: malformed SOAP response message", "SOAP-ENV:Client");
			}
		}
		catch( IOException ex )
		{
			throw new SOAPException("DomainService_SOAPStub: decoding of SOAP response message failed", "SOAP-ENV:Client", ex);
		}
		catch( ClassNotFoundException ex )
		{
			throw new SOAPException("DomainService_SOAPStub: decoding of SOAP response message failed", "SOAP-ENV:Client", ex);
		}

		// readObject builds new objects, so changes a caller makes to this array do not reach the
		// server.
		return returnValue;
	}

	/**
	 * Implementation of SOAP stub method getDomainPreferences().
	 */
	@Override
	public PreferenceCtnr[] getDomainPreferences(String aDomainID) throws RemoteException
	{
		// The element name is the literal aDomainID and is not derived from the Java parameter;
		// renaming the parameter leaves the request unchanged, but editing the string changes what
		// is sent.
		StringBuffer bodyBlock = new StringBuffer();
		bodyBlock.append("<").append("m").append(":").append("getDomainPreferences");
		bodyBlock.append(" xmlns:").append("m").append("=\"").append(BODYBLOCK_NAMESPACE_URI).append("\" xmlns:").append("SOAP-ENC").append("=\"").append("http://schemas.xmlsoap.org/soap/encoding/").append("\">");

		try
		{
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			ObjectOutputStream objectStream  = new ObjectOutputStream(byteStream);
			// Serialized the same way as the UUID arguments of getDomain, as a single String
			// object.
			objectStream.writeObject(aDomainID);
			objectStream.flush();
			byte[] byteArray = byteStream.toByteArray();
			objectStream.close();
			bodyBlock.append("<").append("aDomainID").append(" xsi:type=\"").append("SOAP-ENC").append(":base64").append("\">");
			if( byteArray.length > 0 )
			{
				bodyBlock.append(Base64.encode(byteArray));
			}
			bodyBlock.append("</").append("aDomainID").append(">");
		}
		catch( IOException ex )
		{
			throw new SOAPException("DomainService_SOAPStub: encoding of parameters failed", "SOAP-ENV:Client", ex);
		}

		bodyBlock.append("</").append("m").append(":").append("getDomainPreferences").append(">");
	
		// Dispatch happens only after the operation element is closed; sending the block earlier
		// would leave the XML body unterminated.
		URLConnection soapConnection = dispatchMethodCall("DomainService", bodyBlock);
		Element payload = getPayload(soapConnection);
		Element resultElement = null;
		try
		{
			resultElement = getResultElement(payload);
		}
		catch( Exception ex )
		{
			if( ex instanceof RemoteException )
			{
				throw (RemoteException) ex;
			}
			else
			{
				throw new SOAPException("DomainService_SOAPStub: decoding of SOAP response message failed", "SOAP-ENV:Client", ex);
			}
		}

		PreferenceCtnr[] returnValue = null;

		try
		{
			resultElement.normalize();
			Node child = resultElement.getFirstChild();
			byte[] byteArray = null;

			if ( child != null && child.getNodeType() == Node.TEXT_NODE )
			{
				byteArray = Base64.decode(child.getNodeValue());
				ByteArrayInputStream byteStream = new ByteArrayInputStream(byteArray);
				ObjectInputStream objectStream  = new ObjectInputStream(byteStream);
				// Decoded as PreferenceCtnr[]. The array's element class must be loadable on the
				// client, otherwise the ClassNotFoundException below is wrapped as a decoding
				// failure.
				returnValue = (PreferenceCtnr[]) objectStream.readObject();
			}
			else
			{
				throw new SOAPException("DomainService_SOAPStub: malformed SOAP response message", "SOAP-ENV:Client");
			}
		}
		catch( IOException ex )
		{
			throw new SOAPException("DomainService_SOAPStub: decoding of SOAP response message failed", "SOAP-ENV:Client", ex);
		}
		catch( ClassNotFoundException ex )
		{
			throw new SOAPException("DomainService_SOAPStub: decoding of SOAP response message failed", "SOAP-ENV:Client", ex);
		}

		return returnValue;
	}

	/**
	 * Implementation of SOAP stub method getPreferenceGroups().
	 */
	@Override
	public PreferenceGroupCtnr[] getPreferenceGroups(String aLocaleID) throws RemoteException
	{
		// Takes only a locale id and builds the request exactly as the other one-argument methods
		// do, with a single aLocaleID element.
		StringBuffer bodyBlock = new StringBuffer();
		bodyBlock.append("<").append("m").append(":").append("getPreferenceGroups");
		bodyBlock.append(" xmlns:").append("m").append("=\"").append(BODYBLOCK_NAMESPACE_URI).append("\" xmlns:").append("SOAP-ENC").append("=\"").append("http://schemas.xmlsoap.org/soap/encoding/").append("\">");

		try
		{
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			ObjectOutputStream objectStream  = new ObjectOutputStream(byteStream);
			// A null locale id is written as a null reference, just like any other argument.
			objectStream.writeObject(aLocaleID);
			objectStream.flush();
			byte[] byteArray = byteStream.toByteArray();
			objectStream.close();
			bodyBlock.append("<").append("aLocaleID").append(" xsi:type=\"").append("SOAP-ENC").append(":base64").append("\">");
			if( byteArray.length > 0 )
			{
				bodyBlock.append(Base64.encode(byteArray));
			}
			bodyBlock.append("</").append("aLocaleID").append(">");
		}
		catch( IOException ex )
		{
			throw new SOAPException("DomainService_SOAPStub: encoding of parameters failed", "SOAP-ENV:Client", ex);
		}

		bodyBlock.append("</").append("m").append(":").append("getPreferenceGroups").append(">");
	
		URLConnection soapConnection = dispatchMethodCall("DomainService", bodyBlock);
		Element payload = getPayload(soapConnection);
		Element resultElement = null;
		try
		{
			resultElement = getResultElement(payload);
		}
		catch( Exception ex )
		{
			if( ex instanceof RemoteException )
			{
				throw (RemoteException) ex;
			}
			else
			{
				throw new SOAPException("DomainService_SOAPStub: decoding of SOAP response message failed", "SOAP-ENV:Client", ex);
			}
		}

		PreferenceGroupCtnr[] returnValue = null;

		try
		{
			resultElement.normalize();
			Node child = resultElement.getFirstChild();
			byte[] byteArray = null;

			if ( child != null && child.getNodeType() == Node.TEXT_NODE )
			{
				byteArray = Base64.decode(child.getNodeValue());
				ByteArrayInputStream byteStream = new ByteArrayInputStream(byteArray);
				ObjectInputStream objectStream  = new ObjectInputStream(byteStream);
				// The reply is a PreferenceGroupCtnr array, deserialized in one readObject call
				// like the other array results.
				returnValue = (PreferenceGroupCtnr[]) objectStream.readObject();
			}
			else
			{
				throw new SOAPException("DomainService_SOAPStub: malformed SOAP response message", "SOAP-ENV:Client");
			}
		}
		catch( IOException ex )
		{
			throw new SOAPException("DomainService_SOAPStub: decoding of SOAP response message failed", "SOAP-ENV:Client", ex);
		}
		catch( ClassNotFoundException ex )
		{
			throw new SOAPException("DomainService_SOAPStub: decoding of SOAP response message failed", "SOAP-ENV:Client", ex);
		}

		return returnValue;
	}

	/**
	 * Implementation of SOAP stub method getRelationDefinitions().
	 */
	@Override
	public RelationDefinitionCtnr[] getRelationDefinitions(String aLocaleID) throws RemoteException
	{
		// Shares the aLocaleID element name with getPreferenceGroups and getDomain; only the
		// operation element name tells the requests apart.
		StringBuffer bodyBlock = new StringBuffer();
		bodyBlock.append("<").append("m").append(":").append("getRelationDefinitions");
		bodyBlock.append(" xmlns:").append("m").append("=\"").append(BODYBLOCK_NAMESPACE_URI).append("\" xmlns:").append("SOAP-ENC").append("=\"").append("http://schemas.xmlsoap.org/soap/encoding/").append("\">");

		try
		{
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			ObjectOutputStream objectStream  = new ObjectOutputStream(byteStream);
			objectStream.writeObject(aLocaleID);
			objectStream.flush();
			byte[] byteArray = byteStream.toByteArray();
			objectStream.close();
			bodyBlock.append("<").append("aLocaleID").append(" xsi:type=\"").append("SOAP-ENC").append(":base64").append("\">");
			if( byteArray.length > 0 )
			{
				bodyBlock.append(Base64.encode(byteArray));
			}
			bodyBlock.append("</").append("aLocaleID").append(">");
		}
		catch( IOException ex )
		{
			throw new SOAPException("DomainService_SOAPStub: encoding of parameters failed", "SOAP-ENV:Client", ex);
		}

		bodyBlock.append("</").append("m").append(":").append("getRelationDefinitions").append(">");
	
		// The returned connection is consumed once by getPayload; each call opens its own
		// dispatch, so no reply is shared between methods.
		URLConnection soapConnection = dispatchMethodCall("DomainService", bodyBlock);
		Element payload = getPayload(soapConnection);
		Element resultElement = null;
		try
		{
			resultElement = getResultElement(payload);
		}
		catch( Exception ex )
		{
			if( ex instanceof RemoteException )
			{
				throw (RemoteException) ex;
			}
			else
			{
				throw new SOAPException("DomainService_SOAPStub: decoding of SOAP response message failed", "SOAP-ENV:Client", ex);
			}
		}

		RelationDefinitionCtnr[] returnValue = null;

		try
		{
			resultElement.normalize();
			Node child = resultElement.getFirstChild();
			byte[] byteArray = null;

			if ( child != null && child.getNodeType() == Node.TEXT_NODE )
			{
				byteArray = Base64.decode(child.getNodeValue());
				ByteArrayInputStream byteStream = new ByteArrayInputStream(byteArray);
				ObjectInputStream objectStream  = new ObjectInputStream(byteStream);
				// Decoded as RelationDefinitionCtnr[]; a ClassCastException from a mismatched
				// reply type is not wrapped by the catches below.
				returnValue = (RelationDefinitionCtnr[]) objectStream.readObject();
			}
			else
			{
				throw new SOAPException("DomainService_SOAPStub: malformed SOAP response message", "SOAP-ENV:Client");
			}
		}
		catch( IOException ex )
		{
			throw new SOAPException("DomainService_SOAPStub: decoding of SOAP response message failed", "SOAP-ENV:Client", ex);
		}
		catch( ClassNotFoundException ex )
		{
			throw new SOAPException("DomainService_SOAPStub: decoding of SOAP response message failed", "SOAP-ENV:Client", ex);
		}

		return returnValue;
	}

	/**
	 * Implementation of SOAP stub method getSubSites().
	 */
	@Override
	public DomainBaseCtnr[] getSubSites(String aSiteUUID) throws RemoteException
	{
		// Sends the site id under the element name aSiteUUID, the same name getUnits uses; the two
		// requests differ only in the operation name.
		StringBuffer bodyBlock = new StringBuffer();
		bodyBlock.append("<").append("m").append(":").append("getSubSites");
		bodyBlock.append(" xmlns:").append("m").append("=\"").append(BODYBLOCK_NAMESPACE_URI).append("\" xmlns:").append("SOAP-ENC").append("=\"").append("http://schemas.xmlsoap.org/soap/encoding/").append("\">");

		try
		{
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			ObjectOutputStream objectStream  = new ObjectOutputStream(byteStream);
			// Serialized as a String object, so the request carries type information along with
			// the characters.
			objectStream.writeObject(aSiteUUID);
			objectStream.flush();
			byte[] byteArray = byteStream.toByteArray();
			objectStream.close();
			bodyBlock.append("<").append("aSiteUUID").append(" xsi:type=\"").append("SOAP-ENC").append(":base64").append("\">");
			if( byteArray.length > 0 )
			{
				bodyBlock.append(Base64.encode(byteArray));
			}
			bodyBlock.append("</").append("aSiteUUID").append(">");
		}
		catch( IOException ex )
		{
			throw new SOAPException("DomainService_SOAPStub: encoding of parameters failed", "SOAP-ENV:Client", ex);
		}

		bodyBlock.append("</").append("m").append(":").append("getSubSites").append(">");
	
		URLConnection soapConnection = dispatchMethodCall("DomainService", bodyBlock);
		Element payload = getPayload(soapConnection);
		Element resultElement = null;
		try
		{
			resultElement = getResultElement(payload);
		}
		catch( Exception ex )
		{
			if( ex instanceof RemoteException )
			{
				throw (RemoteException) ex;
			}
			else
			{
				throw new SOAPException("DomainService_SOAPStub: decoding of SOAP response message failed", "SOAP-ENV:Client", ex);
			}
		}

		DomainBaseCtnr[] returnValue = null;

		try
		{
			resultElement.normalize();
			Node child = resultElement.getFirstChild();
			byte[] byteArray = null;

			if ( child != null && child.getNodeType() == Node.TEXT_NODE )
			{
				byteArray = Base64.decode(child.getNodeValue());
				ByteArrayInputStream byteStream = new ByteArrayInputStream(byteArray);
				ObjectInputStream objectStream  = new ObjectInputStream(byteStream);
				// The sub-sites come back as DomainBaseCtnr[], the same base type getDomains and
				// getUnits return.
				returnValue = (DomainBaseCtnr[]) objectStream.readObject();
			}
			else
			{
				throw new SOAPException("DomainService_SOAPStub: malformed SOAP response message", "SOAP-ENV:Client");
			}
		}
		catch( IOException ex )
		{
			throw new SOAPException("DomainService_SOAPStub: decoding of SOAP response message failed", "SOAP-ENV:Client", ex);
		}
		catch( ClassNotFoundException ex )
		{
			throw new SOAPException("DomainService_SOAPStub: decoding of SOAP response message failed", "SOAP-ENV:Client", ex);
		}

		return returnValue;
	}

	/**
	 * Implementation of SOAP stub method getSystemDomainCtnr().
	 */
	@Override
	public DomainBaseCtnr getSystemDomainCtnr() throws RemoteException
	{
		// Takes no arguments, so there is no parameter-encoding try block. The request is just the
		// operation element with its namespace declarations.
		StringBuffer bodyBlock = new StringBuffer();
		bodyBlock.append("<").append("m").append(":").append("getSystemDomainCtnr");
		bodyBlock.append(" xmlns:").append("m").append("=\"").append(BODYBLOCK_NAMESPACE_URI).append("\" xmlns:").append("SOAP-ENC").append("=\"").append("http://schemas.xmlsoap.org/soap/encoding/").append("\">");
		// Closed immediately after the declarations, giving an operation element with no children.
		bodyBlock.append("</").append("m").append(":").append("getSystemDomainCtnr").append(">");
	
		URLConnection soapConnection = dispatchMethodCall("DomainService", bodyBlock);
		Element payload = getPayload(soapConnection);
		Element resultElement = null;
		try
		{
			resultElement = getResultElement(payload);
		}
		catch( Exception ex )
		{
			if( ex instanceof RemoteException )
			{
				throw (RemoteException) ex;
			}
			else
			{
				throw new SOAPException("DomainService_SOAPStub: decoding of SOAP response message failed", "SOAP-ENV:Client", ex);
			}
		}

		DomainBaseCtnr returnValue = null;

		try
		{
			// Parsing the reply is identical to the argument-taking methods; only the absence of
			// parameters differs.
			resultElement.normalize();
			Node child = resultElement.getFirstChild();
			byte[] byteArray = null;

			if ( child != null && child.getNodeType() == Node.TEXT_NODE )
			{
				byteArray = Base64.decode(child.getNodeValue());
				ByteArrayInputStream byteStream = new ByteArrayInputStream(byteArray);
				ObjectInputStream objectStream  = new ObjectInputStream(byteStream);
				// The cast targets DomainBaseCtnr, so the server has to serialize an instance of
				// that class or a subclass.
				returnValue = (DomainBaseCtnr) objectStream.readObject();
			}
			else
			{
				throw new SOAPException("DomainService_SOAPStub: malformed SOAP response message", "SOAP-ENV:Client");
			}
		}
		catch( IOException ex )
		{
			throw new SOAPException("DomainService_SOAPStub: decoding of SOAP response message failed", "SOAP-ENV:Client", ex);
		}
		catch( ClassNotFoundException ex )
		{
			throw new SOAPException("DomainService_SOAPStub: decoding of SOAP response message failed", "SOAP-ENV:Client", ex);
		}

		return returnValue;
	}

	/**
	 * Implementation of SOAP stub method getUnits().
	 */
	@Override
	public DomainBaseCtnr[] getUnits(String aSiteUUID) throws RemoteException
	{
		// Built exactly like getSubSites, including the aSiteUUID element name; only the getUnits
		// operation name differs.
		StringBuffer bodyBlock = new StringBuffer();
		bodyBlock.append("<").append("m").append(":").append("getUnits");
		bodyBlock.append(" xmlns:").append("m").append("=\"").append(BODYBLOCK_NAMESPACE_URI).append("\" xmlns:").append("SOAP-ENC").append("=\"").append("http://schemas.xmlsoap.org/soap/encoding/").append("\">");

		try
		{
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			ObjectOutputStream objectStream  = new ObjectOutputStream(byteStream);
			// Each call serializes afresh, so repeated calls with the same id produce
			// byte-for-byte equal parameter text.
			objectStream.writeObject(aSiteUUID);
			objectStream.flush();
			byte[] byteArray = byteStream.toByteArray();
			objectStream.close();
			bodyBlock.append("<").append("aSiteUUID").append(" xsi:type=\"").append("SOAP-ENC").append(":base64").append("\">");
			if( byteArray.length > 0 )
			{
				bodyBlock.append(Base64.encode(byteArray));
			}
			bodyBlock.append("</").append("aSiteUUID").append(">");
		}
		catch( IOException ex )
		{
			throw new SOAPException("DomainService_SOAPStub: encoding of parameters failed", "SOAP-ENV:Client", ex);
		}

		bodyBlock.append("</").append("m").append(":").append("getUnits").append(">");
	
		URLConnection soapConnection = dispatchMethodCall("DomainService", bodyBlock);
		Element payload = getPayload(soapConnection);
		Element resultElement = null;
		try
		{
			resultElement = getResultElement(payload);
		}
		catch( Exception ex )
		{
			if( ex instanceof RemoteException )
			{
				throw (RemoteException) ex;
			}
			else
			{
				throw new SOAPException("DomainService_SOAPStub: decoding of SOAP response message failed", "SOAP-ENV:Client", ex);
			}
		}

		DomainBaseCtnr[] returnValue = null;

		try
		{
			resultElement.normalize();
			Node child = resultElement.getFirstChild();
			byte[] byteArray = null;

			if ( child != null && child.getNodeType() == Node.TEXT_NODE )
			{
				byteArray = Base64.decode(child.getNodeValue());
				ByteArrayInputStream byteStream = new ByteArrayInputStream(byteArray);
				ObjectInputStream objectStream  = new ObjectInputStream(byteStream);
				// Units are returned as DomainBaseCtnr[], like sub-sites, so callers cannot tell
				// the two apart by type alone.
				returnValue = (DomainBaseCtnr[]) objectStream.readObject();
			}
			else
			{
				throw new SOAPException("DomainService_SOAPStub: malformed SOAP response message", "SOAP-ENV:Client");
			}
		}
		catch( IOException ex )
		{
			throw new SOAPException("DomainService_SOAPStub: decoding of SOAP response message failed", "SOAP-ENV:Client", ex);
		}
		catch( ClassNotFoundException ex )
		{
			throw new SOAPException("DomainService_SOAPStub: decoding of SOAP response message failed", "SOAP-ENV:Client", ex);
		}

		return returnValue;
	}

	/**
	 * Implementation of SOAP stub method getURLs().
	 */
	@Override
	public Hashtable getURLs() throws RemoteException
	{
		// Takes no arguments; the request is an empty getURLs operation element, as in
		// getSystemDomainCtnr.
		StringBuffer bodyBlock = new StringBuffer();
		bodyBlock.append("<").append("m").append(":").append("getURLs");
		bodyBlock.append(" xmlns:").append("m").append("=\"").append(BODYBLOCK_NAMESPACE_URI).append("\" xmlns:").append("SOAP-ENC").append("=\"").append("http://schemas.xmlsoap.org/soap/encoding/").append("\">");
		bodyBlock.append("</").append("m").append(":").append("getURLs").append(">");
	
		URLConnection soapConnection = dispatchMethodCall("DomainService", bodyBlock);
		Element payload = getPayload(soapConnection);
		Element resultElement = null;
		try
		{
			resultElement = getResultElement(payload);
		}
		catch( Exception ex )
		{
			if( ex instanceof RemoteException )
			{
				throw (RemoteException) ex;
			}
			else
			{
				throw new SOAPException("DomainService_SOAPStub: decoding of SOAP response message failed", "SOAP-ENV:Client", ex);
			}
		}

		Hashtable returnValue = null;

		try
		{
			resultElement.normalize();
			Node child = resultElement.getFirstChild();
			byte[] byteArray = null;

			if ( child != null && child.getNodeType() == Node.TEXT_NODE )
			{
				byteArray = Base64.decode(child.getNodeValue());
				ByteArrayInputStream byteStream = new ByteArrayInputStream(byteArray);
				ObjectInputStream objectStream  = new ObjectInputStream(byteStream);
				// A raw Hashtable with no type parameters. The key and value classes are whatever
				// the server serialized, so callers must cast each entry themselves.
				returnValue = (Hashtable) objectStream.readObject();
			}
			else
			{
				throw new SOAPException("DomainService_SOAPStub: malformed SOAP response message", "SOAP-ENV:Client");
			}
		}
		catch( IOException ex )
		{
			throw new SOAPException("DomainService_SOAPStub: decoding of SOAP response message failed", "SOAP-ENV:Client", ex);
		}
		catch( ClassNotFoundException ex )
		{
			throw new SOAPException("DomainService_SOAPStub: decoding of SOAP response message failed", "SOAP-ENV:Client", ex);
		}

		return returnValue;
	}

	/**
	 * Implementation of SOAP stub method invalidatePageCache().
	 */
	@Override
	public int invalidatePageCache(String aSiteID) throws RemoteException
	{
		// The int result is read as a primitive value from the stream rather than as a serialized
		// object, unlike every method above.
		StringBuffer bodyBlock = new StringBuffer();
		bodyBlock.append("<").append("m").append(":").append("invalidatePageCache");
		bodyBlock.append(" xmlns:").append("m").append("=\"").append(BODYBLOCK_NAMESPACE_URI).append("\" xmlns:").append("SOAP-ENC").append("=\"").append("http://schemas.xmlsoap.org/soap/encoding/").append("\">");

		try
		{
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			ObjectOutputStream objectStream  = new ObjectOutputStream(byteStream);
			// The site id is still sent as a serialized String object; only the reply uses
			// primitive encoding.
			objectStream.writeObject(aSiteID);
			objectStream.flush();
			byte[] byteArray = byteStream.toByteArray();
			objectStream.close();
			bodyBlock.append("<").append("aSiteID").append(" xsi:type=\"").append("SOAP-ENC").append(":base64").append("\">");
			if( byteArray.length > 0 )
			{
				bodyBlock.append(Base64.encode(byteArray));
			}
			bodyBlock.append("</").append("aSiteID").append(">");
		}
		catch( IOException ex )
		{
			throw new SOAPException("DomainService_SOAPStub: encoding of parameters failed", "SOAP-ENV:Client", ex);
		}

		bodyBlock.append("</").append("m").append(":").append("invalidatePageCache").append(">");
	
		URLConnection soapConnection = dispatchMethodCall("DomainService", bodyBlock);
		Element payload = getPayload(soapConnection);
		Element resultElement = null;
		try
		{
			resultElement = getResultElement(payload);
		}
		catch( Exception ex )
		{
			if( ex instanceof RemoteException )
			{
				throw (RemoteException) ex;
			}
			else
			{
				throw new SOAPException("DomainService_SOAPStub: decoding of SOAP response message failed", "SOAP-ENV:Client", ex);
			}
		}

		// A boxed Integer starts as null and is filled only on the success path; the malformed
		// branch throws, so it is set before the unboxing at the end.
		Integer returnValue = null;

		try
		{
			resultElement.normalize();
			Node child = resultElement.getFirstChild();
			byte[] byteArray = null;

			if ( child != null && child.getNodeType() == Node.TEXT_NODE )
			{
				byteArray = Base64.decode(child.getNodeValue());
				ByteArrayInputStream byteStream = new ByteArrayInputStream(byteArray);
				ObjectInputStream objectStream  = new ObjectInputStream(byteStream);
				// readInt reads primitive data rather than an object, so the reply has to carry
				// the value as a raw int written with writeInt; it consumes four bytes after the
				// stream header.
				returnValue = new Integer(objectStream.readInt());
			}
			else
			{
				throw new SOAPException("DomainService_SOAPStub: malformed SOAP response message", "SOAP-ENV:Client");
			}
		}
		catch( IOException ex )
		{
			// Only IOException is caught, because readInt never resolves a class and so cannot
			// raise ClassNotFoundException.
			throw new SOAPException("DomainService_SOAPStub: decoding of SOAP response message failed", "SOAP-ENV:Client", ex);
		}
		// Unboxed to the primitive int the interface declares; every path that would leave
		// returnValue null throws first.
		return returnValue.intValue();
	}

	/**
	 * Implementation of SOAP stub method invalidateTemplateCache().
	 */
	@Override
	public int invalidateTemplateCache(String aSiteID) throws RemoteException
	{
		// Mirrors invalidatePageCache step for step, including the aSiteID element name and the
		// primitive int reply; only the operation name differs.
		StringBuffer bodyBlock = new StringBuffer();
		bodyBlock.append("<").append("m").append(":").append("invalidateTemplateCache");
		bodyBlock.append(" xmlns:").append("m").append("=\"").append(BODYBLOCK_NAMESPACE_URI).append("\" xmlns:").append("SOAP-ENC").append("=\"").append("http://schemas.xmlsoap.org/soap/encoding/").append("\">");

		try
		{
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			ObjectOutputStream objectStream  = new ObjectOutputStream(byteStream);
			objectStream.writeObject(aSiteID);
			objectStream.flush();
			byte[] byteArray = byteStream.toByteArray();
			objectStream.close();
			bodyBlock.append("<").append("aSiteID").append(" xsi:type=\"").append("SOAP-ENC").append(":base64").append("\">");
			if( byteArray.length > 0 )
			{
				bodyBlock.append(Base64.encode(byteArray));
			}
			bodyBlock.append("</").append("aSiteID").append(">");
		}
		catch( IOException ex )
		{
			throw new SOAPException("DomainService_SOAPStub: encoding of parameters failed", "SOAP-ENV:Client", ex);
		}

		bodyBlock.append("</").append("m").append(":").append("invalidateTemplateCache").append(">");
	
		URLConnection soapConnection = dispatchMethodCall("DomainService", bodyBlock);
		Element payload = getPayload(soapConnection);
		Element resultElement = null;
		try
		{
			resultElement = getResultElement(payload);
		}
		catch( Exception ex )
		{
			if( ex instanceof RemoteException )
			{
				throw (RemoteException) ex;
			}
			else
			{
				throw new SOAPException("DomainService_SOAPStub: decoding of SOAP response message failed", "SOAP-ENV:Client", ex);
			}
		}

		Integer returnValue = null;

		try
		{
			resultElement.normalize();
			Node child = resultElement.getFirstChild();
			byte[] byteArray = null;

			if ( child != null && child.getNodeType() == Node.TEXT_NODE )
			{
				byteArray = Base64.decode(child.getNodeValue());
				ByteArrayInputStream byteStream = new ByteArrayInputStream(byteArray);
				ObjectInputStream objectStream  = new ObjectInputStream(byteStream);
				// Same raw-int decoding as invalidatePageCache; a reply holding a serialized
				// Integer object instead of primitive data would not be read as intended here.
				returnValue = new Integer(objectStream.readInt());
			}
			else
			{
				throw new SOAPException("DomainService_SOAPStub: malformed SOAP response message", "SOAP-ENV:Client");
			}
		}
		catch( IOException ex )
		{
			throw new SOAPException("DomainService_SOAPStub: decoding of SOAP response message failed", "SOAP-ENV:Client", ex);
		}
		// Returns the primitive value, which cannot be null here for the same reason as in
		// invalidatePageCache.
		return returnValue.intValue();
	}

	/**
	 * Implementation of SOAP stub method updateDomain().
	 */
	@Override
	public EntityResultCtnr updateDomain(DomainCtnr aDomainCtnr) throws RemoteException
	{
		// The only method that sends a container rather than identifiers; the whole DomainCtnr
		// object goes over the wire.
		StringBuffer bodyBlock = new StringBuffer();
		bodyBlock.append("<").append("m").append(":").append("updateDomain");
		bodyBlock.append(" xmlns:").append("m").append("=\"").append(BODYBLOCK_NAMESPACE_URI).append("\" xmlns:").append("SOAP-ENC").append("=\"").append("http://schemas.xmlsoap.org/soap/encoding/").append("\">");

		try
		{
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			ObjectOutputStream objectStream  = new ObjectOutputStream(byteStream);
			// Writes the full object graph reachable from aDomainCtnr. Every referenced object
			// must be Serializable, or writeObject throws NotSerializableException, an IOException
			// reported as an encoding failure.
			objectStream.writeObject(aDomainCtnr);
			objectStream.flush();
			byte[] byteArray = byteStream.toByteArray();
			objectStream.close();
			bodyBlock.append("<").append("aDomainCtnr").append(" xsi:type=\"").append("SOAP-ENC").append(":base64").append("\">");
			if( byteArray.length > 0 )
			{
				bodyBlock.append(Base64.encode(byteArray));
			}
			bodyBlock.append("</").append("aDomainCtnr").append(">");
		}
		catch( IOException ex )
		{
			throw new SOAPException("DomainService_SOAPStub: encoding of parameters failed", "SOAP-ENV:Client", ex);
		}

		bodyBlock.append("</").append("m").append(":").append("updateDomain").append(">");
	
		// The request is dispatched only after the full container has been encoded, so no partial
		// update is sent when serialization fails.
		URLConnection soapConnection = dispatchMethodCall("DomainService", bodyBlock);
		Element payload = getPayload(soapConnection);
		Element resultElement = null;
		try
		{
			resultElement = getResultElement(payload);
		}
		catch( Exception ex )
		{
			if( ex instanceof RemoteException )
			{
				throw (RemoteException) ex;
			}
			else
			{
				throw new SOAPException("DomainService_SOAPStub: decoding of SOAP response message failed", "SOAP-ENV:Client", ex);
			}
		}

		EntityResultCtnr returnValue = null;

		try
		{
			resultElement.normalize();
			Node child = resultElement.getFirstChild();
			byte[] byteArray = null;

			if ( child != null && child.getNodeType() == Node.TEXT_NODE )
			{
				byteArray = Base64.decode(child.getNodeValue());
				ByteArrayInputStream byteStream = new ByteArrayInputStream(byteArray);
				ObjectInputStream objectStream  = new ObjectInputStream(byteStream);
				// The result is deserialized as EntityResultCtnr from the bos.util package, not as
				// a domain-specific type.
				returnValue = (EntityResultCtnr) objectStream.readObject();
			}
			else
			{
				throw new SOAPException("DomainService_SOAPStub: malformed SOAP response message", "SOAP-ENV:Client");
			}
		}
		catch( IOException ex )
		{
			throw new SOAPException("DomainService_SOAPStub: decoding of SOAP response message failed", "SOAP-ENV:Client", ex);
		}
		catch( ClassNotFoundException ex )
		{
			throw new SOAPException("DomainService_SOAPStub: decoding of SOAP response message failed", "SOAP-ENV:Client", ex);
		}

		// As in the other object-returning methods, null is returned only when the server
		// serialized a null reference.
		return returnValue;
	}

}
