/*
 * Turns SOAP calls on a domain service into Java calls and back again. dispatch picks a private
 * handler by method name and passes any name it does not list to the inherited dispatcher. Each
 * handler reads its argument elements in their declared order, decodes each one's text as Base64,
 * deserializes it against a class whitelist, casts the untyped service object to DomainService and
 * calls the matching method. The return value is Java-serialized, Base64-encoded and wrapped in
 * one result element, which is returned to the caller. Problems with the request become
 * SOAP-ENV:Client faults, while failures inside the service or while encoding the result become
 * SOAP-ENV:Server faults; no state outlives a single call.
 */
package com.dralelor.beehive.core.internal.bos.domain;

import com.dralelor.beehive.core.bos.util.AttributeCtnr;
import com.dralelor.beehive.core.bos.util.CoreService_SOAPSkeleton;
import com.dralelor.beehive.core.bos.util.EntityCtnr;
import com.dralelor.beehive.core.bos.util.EntityResultCtnr;
import com.dralelor.beehive.core.bos.util.EntityStateCtnr;
import com.dralelor.beehive.core.rapi.soap.SOAPException;
import com.dralelor.beehive.foundation.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

import org.apache.commons.io.serialization.ValidatingObjectInputStream;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
*   SOAP skeleton for classes implementing the {@link DomainService} interface.
**/
public class DomainService_SOAPSkeleton extends CoreService_SOAPSkeleton 
{
	/**
	 * Returns the encoded result for methodName, or whatever the superclass dispatcher returns for
	 * names not listed here. methodName must be non-null, because equals is called on it. Matching
	 * is exact and case-sensitive, so "getdomain" falls through to the superclass.
	 */
	public StringBuffer dispatch(Object service, Element xml, String methodName) throws SOAPException 
	{
		// A linear chain of exact comparisons. A new DomainService operation needs both a branch
		// here and a handler below; without the branch, its calls reach the superclass dispatcher
		// instead.
		if ( methodName.equals("getDomain") == true )
			return getDomain(service, xml);
		else if ( methodName.equals("getDomainByName") == true )
			return getDomainByName(service, xml);
		else if ( methodName.equals("getDomains") == true )
			return getDomains(service, xml);
		else if ( methodName.equals("getDomainPreferences") == true )
			return getDomainPreferences(service, xml);
		else if ( methodName.equals("getPreferenceGroups") == true )
			return getPreferenceGroups(service, xml);
		else if ( methodName.equals("getRelationDefinitions") == true )
			return getRelationDefinitions(service, xml);
		else if ( methodName.equals("getSubSites") == true )
			return getSubSites(service, xml);
		else if ( methodName.equals("getSystemDomainCtnr") == true )
			return getSystemDomainCtnr(service, xml);
		else if ( methodName.equals("getUnits") == true )
			return getUnits(service, xml);
		else if ( methodName.equals("getURLs") == true )
			return getURLs(service, xml);
		else if ( methodName.equals("invalidatePageCache") == true )
			return invalidatePageCache(service, xml);
		else if ( methodName.equals("invalidateTemplateCache") == true )
			return invalidateTemplateCache(service, xml);
		else if ( methodName.equals("updateDomain") == true )
			return updateDomain(service, xml);
		
		// Reached only when none of the thirteen names above matched; the inherited dispatcher
		// decides what happens to the name.
		return super.dispatch(service, xml, methodName);
	}
	
	
	/**
	*	SOAP skeleton method for
	*		public DomainCtnr getDomain(String aDomainUUID, String aLocaleID);
	**/
	private StringBuffer getDomain(Object service, Element methodElement) throws SOAPException 
	{
		// Arguments are consumed strictly in order: the first child must be aDomainUUID and the
		// next one aLocaleID. Swapping them in the request makes the name check fail with a client
		// fault, even though both values are present.
		Element paramElement = getFirstArgument(methodElement);
		
		
		//	aDomainUUID
		String domainUUID;
		// The match is on the local name, so a namespace prefix on the argument element makes no
		// difference. Any other name is rejected below, with the element's full tag name in the
		// message.
		if ( paramElement.getLocalName().equals("aDomainUUID") == true )
		{
			try 
			{
				// Merges adjacent text nodes so the whole Base64 string sits in the first child.
				// Without this, a value that the parser split into several text nodes would be
				// decoded only up to the first break.
				paramElement.normalize();
				Node child = paramElement.getFirstChild();
				// An empty element has no child. An element whose first child is a comment or a
				// nested element fails the type test. Both cases are client errors, because the
				// value must arrive as plain text.
				if ( child == null ||  child.getNodeType() != Node.TEXT_NODE )
				{
					throw new SOAPException("DomainService_SOAPSkeleton::getDomain(): decoding of parameter 'aDomainUUID' failed - malformed XML representation", "SOAP-ENV:Client");
				}
				
				// The text must be the Base64 form of a Java serialization stream whose first
				// object is a String.
				byte[] param = Base64.decode(child.getNodeValue());
				ByteArrayInputStream byteStream = new ByteArrayInputStream(param);
				// Only java.lang.String may be resolved. A stream naming any other class makes
				// class resolution throw InvalidClassException, which is an IOException, so the
				// catch below reports a client fault before any such object is built.
				ObjectInputStream objectStream = new ValidatingObjectInputStream(byteStream).accept(String.class);
				// Only the first object in the stream is read; any bytes after it are ignored. A
				// serialized null passes the whitelist and is handed on as a null domainUUID.
				domainUUID = (String) objectStream.readObject();
			}
			catch ( IOException ex ) { throw new SOAPException("DomainService_SOAPSkeleton::getDomain(): decoding of parameter 'aDomainUUID' failed", "SOAP-ENV:Client", ex); }
			catch ( ClassNotFoundException ex ) { throw new SOAPException("DomainService_SOAPSkeleton::getDomain(): decoding of parameter 'aDomainUUID' failed", "SOAP-ENV:Client", ex); }
		}
		else throw new SOAPException("DomainService_SOAPSkeleton::getDomain(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
		

		//	aLocaleID
		paramElement = getNextArgument(paramElement);
		String localeID;
		// getNextArgument starts from the previous argument element, so the locale is taken from
		// the argument that follows aDomainUUID, not searched for by name.
		if ( paramElement.getLocalName().equals("aLocaleID") == true )
		{
			try 
			{
				// The locale goes through the same text-only decoding and the same single-class
				// whitelist as the domain UUID, with failures reported under the aLocaleID name.
				paramElement.normalize();
				Node child = paramElement.getFirstChild();
				if ( child == null ||  child.getNodeType() != Node.TEXT_NODE )
				{
					throw new SOAPException("DomainService_SOAPSkeleton::getDomain(): decoding of parameter 'aLocaleID' failed - malformed XML representation", "SOAP-ENV:Client");
				}
				
				byte[] param = Base64.decode(child.getNodeValue());
				ByteArrayInputStream byteStream = new ByteArrayInputStream(param);
				ObjectInputStream objectStream = new ValidatingObjectInputStream(byteStream).accept(String.class);
				// After this point both values are known. No service work has been done yet, so
				// any decoding fault leaves the domain untouched.
				localeID = (String) objectStream.readObject();
			}
			catch ( IOException ex ) { throw new SOAPException("DomainService_SOAPSkeleton::getDomain(): decoding of parameter 'aLocaleID' failed", "SOAP-ENV:Client", ex); }
			catch ( ClassNotFoundException ex ) { throw new SOAPException("DomainService_SOAPSkeleton::getDomain(): decoding of parameter 'aLocaleID' failed", "SOAP-ENV:Client", ex); }
		}
		else throw new SOAPException("DomainService_SOAPSkeleton::getDomain(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
		

		// service method invocation
		DomainService myService = (DomainService) service;
		// The DomainService cast above lies outside every try block, so a service object of the
		// wrong type surfaces as ClassCastException rather than as a SOAP fault.
		StringBuffer retStr = new StringBuffer();
		DomainCtnr returnValue;
		try 
		{
			// Any exception from the service, checked or unchecked, is wrapped as a
			// SOAP-ENV:Server fault with the original as its cause, so callers see one exception
			// type for every service-side failure.
			returnValue = myService.getDomain(domainUUID, localeID);
		}
		catch ( Exception e ) { throw new SOAPException("DomainService_SOAPSkeleton::getDomain(): exception occured during method invocation", "SOAP-ENV:Server", e); }
		

		// encoding of result
		try 
		{
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			// The ObjectOutputStream constructor writes the serialization stream header at once,
			// so the buffer already holds those bytes before the value is written.
			ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);
			// A null return value is written as the serialization null marker, so the client still
			// receives a payload it can decode. Every object reachable from the value must be
			// Serializable; otherwise NotSerializableException, an IOException, ends the call with
			// a server fault.
			objectStream.writeObject(returnValue);
			// ObjectOutputStream buffers data internally. Flushing before toByteArray moves the
			// last bytes into byteStream; without it, the payload could be cut short.
			objectStream.flush();
			byte[] byteArray = byteStream.toByteArray();
			// Builds an element of the form result with xsi:type set to SOAP-ENC:base64. The xsi
			// and SOAP-ENC prefixes are not declared here, so they must be bound in the envelope
			// this fragment is placed into.
			retStr.append("<result xsi:type=\"");
			retStr.append("SOAP-ENC");
			retStr.append(":base64\">");
			// If there were zero bytes, the element would be left with no text. A client would
			// then see the same condition this skeleton rejects as malformed on input.
			if ( byteArray.length > 0 )
			{
				retStr.append(Base64.encode(byteArray));
			}
			retStr.append("</result>");
		}
		catch ( IOException ex ) { throw new SOAPException("DomainService_SOAPSkeleton::getDomain(): encoding response message failed", "SOAP-ENV:Server", ex); }
		
		// The caller receives only the result element, not a complete envelope.
		return retStr;
	}
	
	
	/**
	*	SOAP skeleton method for
	*		public DomainBaseCtnr getDomainByName(String aDomainName);
	**/
	private StringBuffer getDomainByName(Object service, Element methodElement) throws SOAPException 
	{
		// Exactly one argument, aDomainName, is read; any elements after it are never examined.
		Element paramElement = getFirstArgument(methodElement);
		
		
		//	aDomainName
		String domainName;
		// The request must name this argument aDomainName. A value sent under aDomainUUID, as for
		// getDomain, is rejected with a client fault.
		if ( paramElement.getLocalName().equals("aDomainName") == true )
		{
			try 
			{
				paramElement.normalize();
				Node child = paramElement.getFirstChild();
				if ( child == null ||  child.getNodeType() != Node.TEXT_NODE )
				{
					throw new SOAPException("DomainService_SOAPSkeleton::getDomainByName(): decoding of parameter 'aDomainName' failed - malformed XML representation", "SOAP-ENV:Client");
				}
				
				byte[] param = Base64.decode(child.getNodeValue());
				ByteArrayInputStream byteStream = new ByteArrayInputStream(param);
				ObjectInputStream objectStream = new ValidatingObjectInputStream(byteStream).accept(String.class);
				// A serialized null gets through the String-only whitelist and reaches the service
				// as a null name.
				domainName = (String) objectStream.readObject();
			}
			catch ( IOException ex ) { throw new SOAPException("DomainService_SOAPSkeleton::getDomainByName(): decoding of parameter 'aDomainName' failed", "SOAP-ENV:Client", ex); }
			catch ( ClassNotFoundException ex ) { throw new SOAPException("DomainService_SOAPSkeleton::getDomainByName(): decoding of parameter 'aDomainName' failed", "SOAP-ENV:Client", ex); }
		}
		else throw new SOAPException("DomainService_SOAPSkeleton::getDomainByName(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
		

		// service method invocation
		DomainService myService = (DomainService) service;
		StringBuffer retStr = new StringBuffer();
		DomainBaseCtnr returnValue;
		try 
		{
			// The name is passed on exactly as decoded. This layer does no trimming or case
			// folding.
			returnValue = myService.getDomainByName(domainName);
		}
		catch ( Exception e ) { throw new SOAPException("DomainService_SOAPSkeleton::getDomainByName(): exception occured during method invocation", "SOAP-ENV:Server", e); }
		

		// encoding of result
		try 
		{
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);
			// The declared type is DomainBaseCtnr, but the whole runtime object graph is
			// serialized. An instance of a subclass therefore travels with its subclass fields,
			// and the client needs those classes to read it back.
			objectStream.writeObject(returnValue);
			objectStream.flush();
			byte[] byteArray = byteStream.toByteArray();
			retStr.append("<result xsi:type=\"");
			retStr.append("SOAP-ENC");
			retStr.append(":base64\">");
			if ( byteArray.length > 0 )
			{
				retStr.append(Base64.encode(byteArray));
			}
			retStr.append("</result>");
		}
		catch ( IOException ex ) { throw new SOAPException("DomainService_SOAPSkeleton::getDomainByName(): encoding response message failed", "SOAP-ENV:Server", ex); }
		
		return retStr;
	}
	
	
	/**
	*	SOAP skeleton method for
	*		public DomainBaseCtnr[] getDomains(String[] domainUUIDs);
	**/
	private StringBuffer getDomains(Object service, Element methodElement) throws SOAPException 
	{
		// One argument, domainUUIDs, carries the whole list as a single serialized array rather
		// than as repeated elements.
		Element paramElement = getFirstArgument(methodElement);
		
		
		//	domainUUIDs
		String[] domainUUIDs;
		if ( paramElement.getLocalName().equals("domainUUIDs") == true )
		{
			try 
			{
				paramElement.normalize();
				Node child = paramElement.getFirstChild();
				if ( child == null ||  child.getNodeType() != Node.TEXT_NODE )
				{
					throw new SOAPException("DomainService_SOAPSkeleton::getDomains(): decoding of parameter 'domainUUIDs' failed - malformed XML representation", "SOAP-ENV:Client");
				}
				
				byte[] param = Base64.decode(child.getNodeValue());
				ByteArrayInputStream byteStream = new ByteArrayInputStream(param);
				// The array class String[] is whitelisted alongside String. An array of any other
				// component type, or any other class in the stream, is rejected during class
				// resolution.
				ObjectInputStream objectStream = new ValidatingObjectInputStream(byteStream).accept(String.class, String[].class);
				// A JDK filter caps every array length at the decoded byte count, so no array can
				// claim more elements than the payload has bytes. For example, a 300-byte payload
				// allows arrays of up to 300 elements; a larger declared length is rejected with
				// InvalidClassException before the array is allocated. The filter must be
				// installed before readObject is called.
				objectStream.setObjectInputFilter(ObjectInputFilter.Config.createFilter("maxarray=" + param.length));
				// The first object in the stream must be the array itself.
				domainUUIDs = (String[]) objectStream.readObject();
			}
			catch ( IOException ex ) { throw new SOAPException("DomainService_SOAPSkeleton::getDomains(): decoding of parameter 'domainUUIDs' failed", "SOAP-ENV:Client", ex); }
			catch ( ClassNotFoundException ex ) { throw new SOAPException("DomainService_SOAPSkeleton::getDomains(): decoding of parameter 'domainUUIDs' failed", "SOAP-ENV:Client", ex); }
		}
		else throw new SOAPException("DomainService_SOAPSkeleton::getDomains(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
		

		// service method invocation
		DomainService myService = (DomainService) service;
		StringBuffer retStr = new StringBuffer();
		DomainBaseCtnr[] returnValue;
		try 
		{
			// domainUUIDs is handed over as decoded, so a null array or null entries reach the
			// service unchanged.
			returnValue = myService.getDomains(domainUUIDs);
		}
		catch ( Exception e ) { throw new SOAPException("DomainService_SOAPSkeleton::getDomains(): exception occured during method invocation", "SOAP-ENV:Server", e); }
		

		// encoding of result
		try 
		{
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);
			// The DomainBaseCtnr[] is written as a single array object, which keeps its length and
			// element order for the client.
			objectStream.writeObject(returnValue);
			objectStream.flush();
			byte[] byteArray = byteStream.toByteArray();
			retStr.append("<result xsi:type=\"");
			retStr.append("SOAP-ENC");
			retStr.append(":base64\">");
			if ( byteArray.length > 0 )
			{
				retStr.append(Base64.encode(byteArray));
			}
			retStr.append("</result>");
		}
		catch ( IOException ex ) { throw new SOAPException("DomainService_SOAPSkeleton::getDomains(): encoding response message failed", "SOAP-ENV:Server", ex); }
		
		return retStr;
	}
	
	
	/**
	*	SOAP skeleton method for
	*		public PreferenceCtnr[] getDomainPreferences(String aDomainID);
	**/
	private StringBuffer getDomainPreferences(Object service, Element methodElement) throws SOAPException 
	{
		// One argument, named aDomainID rather than aDomainUUID like the other domain lookups.
		Element paramElement = getFirstArgument(methodElement);
		
		
		//	aDomainID
		String domainID;
		if ( paramElement.getLocalName().equals("aDomainID") == true )
		{
			try 
			{
				paramElement.normalize();
				Node child = paramElement.getFirstChild();
				if ( child == null ||  child.getNodeType() != Node.TEXT_NODE )
				{
					throw new SOAPException("DomainService_SOAPSkeleton::getDomainPreferences(): decoding of parameter 'aDomainID' failed - malformed XML representation", "SOAP-ENV:Client");
				}
				
				byte[] param = Base64.decode(child.getNodeValue());
				ByteArrayInputStream byteStream = new ByteArrayInputStream(param);
				ObjectInputStream objectStream = new ValidatingObjectInputStream(byteStream).accept(String.class);
				// A single String is expected here; no array filter is installed, because the
				// whitelist admits no array class for this argument.
				domainID = (String) objectStream.readObject();
			}
			catch ( IOException ex ) { throw new SOAPException("DomainService_SOAPSkeleton::getDomainPreferences(): decoding of parameter 'aDomainID' failed", "SOAP-ENV:Client", ex); }
			catch ( ClassNotFoundException ex ) { throw new SOAPException("DomainService_SOAPSkeleton::getDomainPreferences(): decoding of parameter 'aDomainID' failed", "SOAP-ENV:Client", ex); }
		}
		else throw new SOAPException("DomainService_SOAPSkeleton::getDomainPreferences(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
		

		// service method invocation
		DomainService myService = (DomainService) service;
		StringBuffer retStr = new StringBuffer();
		PreferenceCtnr[] returnValue;
		try 
		{
			// The preferences come back exactly as the service returns them; this layer does no
			// sorting or filtering.
			returnValue = myService.getDomainPreferences(domainID);
		}
		catch ( Exception e ) { throw new SOAPException("DomainService_SOAPSkeleton::getDomainPreferences(): exception occured during method invocation", "SOAP-ENV:Server", e); }
		

		// encoding of result
		try 
		{
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);
			// The PreferenceCtnr[] is written together with its component class descriptor, so the
			// reading side must have PreferenceCtnr available to deserialize it.
			objectStream.writeObject(returnValue);
			objectStream.flush();
			byte[] byteArray = byteStream.toByteArray();
			retStr.append("<result xsi:type=\"");
			retStr.append("SOAP-ENC");
			retStr.append(":base64\">");
			if ( byteArray.length > 0 )
			{
				retStr.append(Base64.encode(byteArray));
			}
			retStr.append("</result>");
		}
		catch ( IOException ex ) { throw new SOAPException("DomainService_SOAPSkeleton::getDomainPreferences(): encoding response message failed", "SOAP-ENV:Server", ex); }
		
		return retStr;
	}
	
	
	/**
	*	SOAP skeleton method for
	*		public PreferenceGroupCtnr[] getPreferenceGroups(String aLocaleID);
	**/
	private StringBuffer getPreferenceGroups(Object service, Element methodElement) throws SOAPException 
	{
		// The only argument is a locale ID. The request shape matches getRelationDefinitions and
		// differs only in the method name that dispatch selected.
		Element paramElement = getFirstArgument(methodElement);
		
		
		//	aLocaleID
		String localeID;
		// The parameter is named aLocaleID, like the second argument of getDomain, but here it is
		// the first and only one.
		if ( paramElement.getLocalName().equals("aLocaleID") == true )
		{
			try 
			{
				paramElement.normalize();
				Node child = paramElement.getFirstChild();
				if ( child == null ||  child.getNodeType() != Node.TEXT_NODE )
				{
					throw new SOAPException("DomainService_SOAPSkeleton::getPreferenceGroups(): decoding of parameter 'aLocaleID' failed - malformed XML representation", "SOAP-ENV:Client");
				}
				
				byte[] param = Base64.decode(child.getNodeValue());
				ByteArrayInputStream byteStream = new ByteArrayInputStream(param);
				ObjectInputStream objectStream = new ValidatingObjectInputStream(byteStream).accept(String.class);
				localeID = (String) objectStream.readObject();
			}
			catch ( IOException ex ) { throw new SOAPException("DomainService_SOAPSkeleton::getPreferenceGroups(): decoding of parameter 'aLocaleID' failed", "SOAP-ENV:Client", ex); }
			catch ( ClassNotFoundException ex ) { throw new SOAPException("DomainService_SOAPSkeleton::getPreferenceGroups(): decoding of parameter 'aLocaleID' failed", "SOAP-ENV:Client", ex); }
		}
		else throw new SOAPException("DomainService_SOAPSkeleton::getPreferenceGroups(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
		

		// service method invocation
		DomainService myService = (DomainService) service;
		StringBuffer retStr = new StringBuffer();
		PreferenceGroupCtnr[] returnValue;
		try 
		{
			// The decoded locale ID goes to the service unchanged; its format is not checked here.
			returnValue = myService.getPreferenceGroups(localeID);
		}
		catch ( Exception e ) { throw new SOAPException("DomainService_SOAPSkeleton::getPreferenceGroups(): exception occured during method invocation", "SOAP-ENV:Server", e); }
		

		// encoding of result
		try 
		{
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);
			// The array of preference groups is serialized as a single object graph, so groups
			// shared between entries are written once and stay shared after deserialization.
			objectStream.writeObject(returnValue);
			objectStream.flush();
			byte[] byteArray = byteStream.toByteArray();
			retStr.append("<result xsi:type=\"");
			retStr.append("SOAP-ENC");
			retStr.append(":base64\">");
			if ( byteArray.length > 0 )
			{
				retStr.append(Base64.encode(byteArray));
			}
			retStr.append("</result>");
		}
		catch ( IOException ex ) { throw new SOAPException("DomainService_SOAPSkeleton::getPreferenceGroups(): encoding response message failed", "SOAP-ENV:Server", ex); }
		
		return retStr;
	}
	
	
	/**
	*	SOAP skeleton method for
	*		public RelationDefinitionCtnr[] getRelationDefinitions(String aLocaleID);
	**/
	private StringBuffer getRelationDefinitions(Object service, Element methodElement) throws SOAPException 
	{
		// One aLocaleID argument, decoded in exactly the same way as in getPreferenceGroups.
		Element paramElement = getFirstArgument(methodElement);
		
		
		//	aLocaleID
		String localeID;
		if ( paramElement.getLocalName().equals("aLocaleID") == true )
		{
			try 
			{
				paramElement.normalize();
				Node child = paramElement.getFirstChild();
				if ( child == null ||  child.getNodeType() != Node.TEXT_NODE )
				{
					throw new SOAPException("DomainService_SOAPSkeleton::getRelationDefinitions(): decoding of parameter 'aLocaleID' failed - malformed XML representation", "SOAP-ENV:Client");
				}
				
				byte[] param = Base64.decode(child.getNodeValue());
				ByteArrayInputStream byteStream = new ByteArrayInputStream(param);
				ObjectInputStream objectStream = new ValidatingObjectInputStream(byteStream).accept(String.class);
				// The first object in the stream must be a String, or null; nothing else passes
				// the whitelist.
				localeID = (String) objectStream.readObject();
			}
			catch ( IOException ex ) { throw new SOAPException("DomainService_SOAPSkeleton::getRelationDefinitions(): decoding of parameter 'aLocaleID' failed", "SOAP-ENV:Client", ex); }
			catch ( ClassNotFoundException ex ) { throw new SOAPException("DomainService_SOAPSkeleton::getRelationDefinitions(): decoding of parameter 'aLocaleID' failed", "SOAP-ENV:Client", ex); }
		}
		else throw new SOAPException("DomainService_SOAPSkeleton::getRelationDefinitions(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
		

		// service method invocation
		DomainService myService = (DomainService) service;
		StringBuffer retStr = new StringBuffer();
		RelationDefinitionCtnr[] returnValue;
		try 
		{
			// Relation definitions are requested for the given locale only; the domain is not part
			// of this request.
			returnValue = myService.getRelationDefinitions(localeID);
		}
		catch ( Exception e ) { throw new SOAPException("DomainService_SOAPSkeleton::getRelationDefinitions(): exception occured during method invocation", "SOAP-ENV:Server", e); }
		

		// encoding of result
		try 
		{
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);
			// An empty array from the service is serialized as an array of length zero, which the
			// client can tell apart from a null result.
			objectStream.writeObject(returnValue);
			objectStream.flush();
			byte[] byteArray = byteStream.toByteArray();
			retStr.append("<result xsi:type=\"");
			retStr.append("SOAP-ENC");
			retStr.append(":base64\">");
			if ( byteArray.length > 0 )
			{
				retStr.append(Base64.encode(byteArray));
			}
			retStr.append("</result>");
		}
		catch ( IOException ex ) { throw new SOAPException("DomainService_SOAPSkeleton::getRelationDefinitions(): encoding response message failed", "SOAP-ENV:Server", ex); }
		
		return retStr;
	}
	
	
	/**
	*	SOAP skeleton method for
	*		public DomainBaseCtnr[] getSubSites(String aSiteUUID);
	**/
	private StringBuffer getSubSites(Object service, Element methodElement) throws SOAPException 
	{
		// getSubSites and getUnits accept the same request, a single aSiteUUID argument, and
		// differ only in the service method they call.
		Element paramElement = getFirstArgument(methodElement);
		
		
		//	aSiteUUID
		String siteUUID;
		if ( paramElement.getLocalName().equals("aSiteUUID") == true )
		{
			try 
			{
				paramElement.normalize();
				Node child = paramElement.getFirstChild();
				if ( child == null ||  child.getNodeType() != Node.TEXT_NODE )
				{
					throw new SOAPException("DomainService_SOAPSkeleton::getSubSites(): decoding of parameter 'aSiteUUID' failed - malformed XML representation", "SOAP-ENV:Client");
				}
				
				byte[] param = Base64.decode(child.getNodeValue());
				ByteArrayInputStream byteStream = new ByteArrayInputStream(param);
				ObjectInputStream objectStream = new ValidatingObjectInputStream(byteStream).accept(String.class);
				// The site UUID is taken as decoded. No UUID syntax check happens here, so a
				// malformed value is left for the service to reject.
				siteUUID = (String) objectStream.readObject();
			}
			catch ( IOException ex ) { throw new SOAPException("DomainService_SOAPSkeleton::getSubSites(): decoding of parameter 'aSiteUUID' failed", "SOAP-ENV:Client", ex); }
			catch ( ClassNotFoundException ex ) { throw new SOAPException("DomainService_SOAPSkeleton::getSubSites(): decoding of parameter 'aSiteUUID' failed", "SOAP-ENV:Client", ex); }
		}
		else throw new SOAPException("DomainService_SOAPSkeleton::getSubSites(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
		

		// service method invocation
		DomainService myService = (DomainService) service;
		StringBuffer retStr = new StringBuffer();
		DomainBaseCtnr[] returnValue;
		try 
		{
			// Service exceptions become server faults, so a client cannot tell "unknown site" from
			// an internal error by the fault code alone.
			returnValue = myService.getSubSites(siteUUID);
		}
		catch ( Exception e ) { throw new SOAPException("DomainService_SOAPSkeleton::getSubSites(): exception occured during method invocation", "SOAP-ENV:Server", e); }
		

		// encoding of result
		try 
		{
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);
			// The sub-sites are written as a DomainBaseCtnr[] array, with the same array encoding
			// as getDomains.
			objectStream.writeObject(returnValue);
			objectStream.flush();
			byte[] byteArray = byteStream.toByteArray();
			retStr.append("<result xsi:type=\"");
			retStr.append("SOAP-ENC");
			retStr.append(":base64\">");
			if ( byteArray.length > 0 )
			{
				retStr.append(Base64.encode(byteArray));
			}
			retStr.append("</result>");
		}
		catch ( IOException ex ) { throw new SOAPException("DomainService_SOAPSkeleton::getSubSites(): encoding response message failed", "SOAP-ENV:Server", ex); }
		
		return retStr;
	}
	
	
	/**
	*	SOAP skeleton method for
	*		public DomainBaseCtnr getSystemDomainCtnr();
	**/
	private StringBuffer getSystemDomainCtnr(Object service, Element methodElement) throws SOAPException 
	{
		// service method invocation
		DomainService myService = (DomainService) service;
		// No argument element is read and methodElement is never used, so any children sent with
		// the call are ignored and the service is invoked at once.
		StringBuffer retStr = new StringBuffer();
		DomainBaseCtnr returnValue;
		try 
		{
			// Takes no input, so the only failures possible here come from the service itself or
			// from encoding its result.
			returnValue = myService.getSystemDomainCtnr();
		}
		catch ( Exception e ) { throw new SOAPException("DomainService_SOAPSkeleton::getSystemDomainCtnr(): exception occured during method invocation", "SOAP-ENV:Server", e); }
		

		// encoding of result
		try 
		{
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);
			// The system domain container is encoded like any other single-object result.
			objectStream.writeObject(returnValue);
			objectStream.flush();
			byte[] byteArray = byteStream.toByteArray();
			retStr.append("<result xsi:type=\"");
			retStr.append("SOAP-ENC");
			retStr.append(":base64\">");
			if ( byteArray.length > 0 )
			{
				retStr.append(Base64.encode(byteArray));
			}
			retStr.append("</result>");
		}
		catch ( IOException ex ) { throw new SOAPException("DomainService_SOAPSkeleton::getSystemDomainCtnr(): encoding response message failed", "SOAP-ENV:Server", ex); }
		
		return retStr;
	}
	
	
	/**
	*	SOAP skeleton method for
	*		public DomainBaseCtnr[] getUnits(String aSiteUUID);
	**/
	private StringBuffer getUnits(Object service, Element methodElement) throws SOAPException 
	{
		// Same aSiteUUID request shape as getSubSites. Any argument element with a different name
		// is rejected before the service is called.
		Element paramElement = getFirstArgument(methodElement);
		
		
		//	aSiteUUID
		String siteUUID;
		if ( paramElement.getLocalName().equals("aSiteUUID") == true )
		{
			try 
			{
				paramElement.normalize();
				Node child = paramElement.getFirstChild();
				if ( child == null ||  child.getNodeType() != Node.TEXT_NODE )
				{
					throw new SOAPException("DomainService_SOAPSkeleton::getUnits(): decoding of parameter 'aSiteUUID' failed - malformed XML representation", "SOAP-ENV:Client");
				}
				
				byte[] param = Base64.decode(child.getNodeValue());
				ByteArrayInputStream byteStream = new ByteArrayInputStream(param);
				ObjectInputStream objectStream = new ValidatingObjectInputStream(byteStream).accept(String.class);
				// As with every String argument here, a serialized null is accepted and handed
				// through.
				siteUUID = (String) objectStream.readObject();
			}
			catch ( IOException ex ) { throw new SOAPException("DomainService_SOAPSkeleton::getUnits(): decoding of parameter 'aSiteUUID' failed", "SOAP-ENV:Client", ex); }
			catch ( ClassNotFoundException ex ) { throw new SOAPException("DomainService_SOAPSkeleton::getUnits(): decoding of parameter 'aSiteUUID' failed", "SOAP-ENV:Client", ex); }
		}
		else throw new SOAPException("DomainService_SOAPSkeleton::getUnits(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
		

		// service method invocation
		DomainService myService = (DomainService) service;
		StringBuffer retStr = new StringBuffer();
		DomainBaseCtnr[] returnValue;
		try 
		{
			// Units are asked for by site UUID. Their result type is the same as for sub-sites.
			returnValue = myService.getUnits(siteUUID);
		}
		catch ( Exception e ) { throw new SOAPException("DomainService_SOAPSkeleton::getUnits(): exception occured during method invocation", "SOAP-ENV:Server", e); }
		

		// encoding of result
		try 
		{
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);
			// The units array is written with the same encoding as the sub-sites array.
			objectStream.writeObject(returnValue);
			objectStream.flush();
			byte[] byteArray = byteStream.toByteArray();
			retStr.append("<result xsi:type=\"");
			retStr.append("SOAP-ENC");
			retStr.append(":base64\">");
			if ( byteArray.length > 0 )
			{
				retStr.append(Base64.encode(byteArray));
			}
			retStr.append("</result>");
		}
		catch ( IOException ex ) { throw new SOAPException("DomainService_SOAPSkeleton::getUnits(): encoding response message failed", "SOAP-ENV:Server", ex); }
		
		return retStr;
	}
	
	
	/**
	*	SOAP skeleton method for
	*		public Hashtable getURLs();
	**/
	private StringBuffer getURLs(Object service, Element methodElement) throws SOAPException 
	{
		// service method invocation
		DomainService myService = (DomainService) service;
		// No arguments are read; methodElement is ignored.
		StringBuffer retStr = new StringBuffer();
		Hashtable returnValue;
		try 
		{
			// The raw Hashtable type tells the compiler nothing about its keys and values. The
			// only demand this layer makes on them comes from serialization below.
			returnValue = myService.getURLs();
		}
		catch ( Exception e ) { throw new SOAPException("DomainService_SOAPSkeleton::getURLs(): exception occured during method invocation", "SOAP-ENV:Server", e); }
		

		// encoding of result
		try 
		{
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);
			// The Hashtable is serialized with every key and value. If any entry is not
			// Serializable, writeObject throws and the call ends in a server fault rather than
			// returning part of the map.
			objectStream.writeObject(returnValue);
			objectStream.flush();
			byte[] byteArray = byteStream.toByteArray();
			retStr.append("<result xsi:type=\"");
			retStr.append("SOAP-ENC");
			retStr.append(":base64\">");
			if ( byteArray.length > 0 )
			{
				retStr.append(Base64.encode(byteArray));
			}
			retStr.append("</result>");
		}
		catch ( IOException ex ) { throw new SOAPException("DomainService_SOAPSkeleton::getURLs(): encoding response message failed", "SOAP-ENV:Server", ex); }
		
		return retStr;
	}
	
	
	/**
	*	SOAP skeleton method for
	*		public int invalidatePageCache(String aSiteID);
	**/
	private StringBuffer invalidatePageCache(Object service, Element methodElement) throws SOAPException 
	{
		Element paramElement = getFirstArgument(methodElement);
		
		
		//	aSiteID
		String siteID;
		// The argument is named aSiteID, not aSiteUUID as in getSubSites and getUnits. A request
		// using the other name is rejected here.
		if ( paramElement.getLocalName().equals("aSiteID") == true )
		{
			try 
			{
				paramElement.normalize();
				Node child = paramElement.getFirstChild();
				if ( child == null ||  child.getNodeType() != Node.TEXT_NODE )
				{
					throw new SOAPException("DomainService_SOAPSkeleton::invalidatePageCache(): decoding of parameter 'aSiteID' failed - malformed XML representation", "SOAP-ENV:Client");
				}
				
				byte[] param = Base64.decode(child.getNodeValue());
				ByteArrayInputStream byteStream = new ByteArrayInputStream(param);
				ObjectInputStream objectStream = new ValidatingObjectInputStream(byteStream).accept(String.class);
				siteID = (String) objectStream.readObject();
			}
			catch ( IOException ex ) { throw new SOAPException("DomainService_SOAPSkeleton::invalidatePageCache(): decoding of parameter 'aSiteID' failed", "SOAP-ENV:Client", ex); }
			catch ( ClassNotFoundException ex ) { throw new SOAPException("DomainService_SOAPSkeleton::invalidatePageCache(): decoding of parameter 'aSiteID' failed", "SOAP-ENV:Client", ex); }
		}
		else throw new SOAPException("DomainService_SOAPSkeleton::invalidatePageCache(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
		

		// service method invocation
		DomainService myService = (DomainService) service;
		StringBuffer retStr = new StringBuffer();
		int returnValue;
		try 
		{
			// The service returns a primitive int, so there is no null case to encode.
			returnValue = myService.invalidatePageCache(siteID);
		}
		catch ( Exception e ) { throw new SOAPException("DomainService_SOAPSkeleton::invalidatePageCache(): exception occured during method invocation", "SOAP-ENV:Server", e); }
		

		// encoding of result
		try 
		{
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);
			// The int is written as primitive block data, not as an Integer object, so the client
			// must read it with readInt; readObject on this payload would fail. For example, 4
			// header bytes, a 2-byte block header and the 4 bytes of the int give a payload of 10
			// bytes.
			objectStream.writeInt(returnValue);
			// Without this flush, the int would stay in the stream's block buffer and the payload
			// would contain only the stream header.
			objectStream.flush();
			byte[] byteArray = byteStream.toByteArray();
			retStr.append("<result xsi:type=\"");
			retStr.append("SOAP-ENC");
			retStr.append(":base64\">");
			if ( byteArray.length > 0 )
			{
				retStr.append(Base64.encode(byteArray));
			}
			retStr.append("</result>");
		}
		catch ( IOException ex ) { throw new SOAPException("DomainService_SOAPSkeleton::invalidatePageCache(): encoding response message failed", "SOAP-ENV:Server", ex); }
		
		return retStr;
	}
	
	
	/**
	*	SOAP skeleton method for
	*		public int invalidateTemplateCache(String aSiteID);
	**/
	private StringBuffer invalidateTemplateCache(Object service, Element methodElement) throws SOAPException 
	{
		// The request shape is identical to invalidatePageCache: one aSiteID argument holding a
		// serialized String.
		Element paramElement = getFirstArgument(methodElement);
		
		
		//	aSiteID
		String siteID;
		if ( paramElement.getLocalName().equals("aSiteID") == true )
		{
			try 
			{
				paramElement.normalize();
				Node child = paramElement.getFirstChild();
				if ( child == null ||  child.getNodeType() != Node.TEXT_NODE )
				{
					throw new SOAPException("DomainService_SOAPSkeleton::invalidateTemplateCache(): decoding of parameter 'aSiteID' failed - malformed XML representation", "SOAP-ENV:Client");
				}
				
				byte[] param = Base64.decode(child.getNodeValue());
				ByteArrayInputStream byteStream = new ByteArrayInputStream(param);
				ObjectInputStream objectStream = new ValidatingObjectInputStream(byteStream).accept(String.class);
				siteID = (String) objectStream.readObject();
			}
			catch ( IOException ex ) { throw new SOAPException("DomainService_SOAPSkeleton::invalidateTemplateCache(): decoding of parameter 'aSiteID' failed", "SOAP-ENV:Client", ex); }
			catch ( ClassNotFoundException ex ) { throw new SOAPException("DomainService_SOAPSkeleton::invalidateTemplateCache(): decoding of parameter 'aSiteID' failed", "SOAP-ENV:Client", ex); }
		}
		else throw new SOAPException("DomainService_SOAPSkeleton::invalidateTemplateCache(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
		

		// service method invocation
		DomainService myService = (DomainService) service;
		StringBuffer retStr = new StringBuffer();
		int returnValue;
		try 
		{
			// Only the service method called differs from invalidatePageCache; failures are mapped
			// to the same fault codes.
			returnValue = myService.invalidateTemplateCache(siteID);
		}
		catch ( Exception e ) { throw new SOAPException("DomainService_SOAPSkeleton::invalidateTemplateCache(): exception occured during method invocation", "SOAP-ENV:Server", e); }
		

		// encoding of result
		try 
		{
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);
			// The count is encoded with writeInt, as in invalidatePageCache, so both results need
			// readInt on the client side.
			objectStream.writeInt(returnValue);
			objectStream.flush();
			byte[] byteArray = byteStream.toByteArray();
			retStr.append("<result xsi:type=\"");
			retStr.append("SOAP-ENC");
			retStr.append(":base64\">");
			if ( byteArray.length > 0 )
			{
				retStr.append(Base64.encode(byteArray));
			}
			retStr.append("</result>");
		}
		catch ( IOException ex ) { throw new SOAPException("DomainService_SOAPSkeleton::invalidateTemplateCache(): encoding response message failed", "SOAP-ENV:Server", ex); }
		
		return retStr;
	}
	
	
	/**
	*	SOAP skeleton method for
	*		public EntityResultCtnr updateDomain(DomainCtnr aDomainCtnr);
	**/
	private StringBuffer updateDomain(Object service, Element methodElement) throws SOAPException 
	{
		// The single argument is a whole serialized container rather than a String, so this
		// handler uses the widest whitelist in the class.
		Element paramElement = getFirstArgument(methodElement);
		
		
		//	aDomainCtnr
		DomainCtnr domainCtnr;
		// The element must be named aDomainCtnr. Its text is the Base64 form of one serialized
		// DomainCtnr object graph.
		if ( paramElement.getLocalName().equals("aDomainCtnr") == true )
		{
			try 
			{
				paramElement.normalize();
				Node child = paramElement.getFirstChild();
				if ( child == null ||  child.getNodeType() != Node.TEXT_NODE )
				{
					throw new SOAPException("DomainService_SOAPSkeleton::updateDomain(): decoding of parameter 'aDomainCtnr' failed - malformed XML representation", "SOAP-ENV:Client");
				}
				
				byte[] param = Base64.decode(child.getNodeValue());
				ByteArrayInputStream byteStream = new ByteArrayInputStream(param);
				// The whitelist covers the classes that may appear in a serialized DomainCtnr
				// graph. Each serializable superclass in a class descriptor chain is resolved as
				// well, so it needs its own entry. If the container gains a field of a new type,
				// that class must be added here; otherwise a container carrying such a value is
				// rejected as a client fault.
				ObjectInputStream objectStream = new ValidatingObjectInputStream(byteStream).accept(DomainCtnr.class, DomainBaseCtnr.class,
						EntityStateCtnr.class, EntityCtnr.class, Hashtable.class, AttributeCtnr.class, String.class, String[].class,
						PreferenceCtnr.class, PreferenceCtnr[].class, RelationCtnr.class, RelationCtnr[].class);
				// Array lengths are capped at the payload size, as in getDomains. The cap applies
				// to every array in the graph, including the preference and relation arrays.
				objectStream.setObjectInputFilter(ObjectInputFilter.Config.createFilter("maxarray=" + param.length));
				// The top-level object must be a DomainCtnr. The whitelist only decides which
				// classes may be resolved, not which one appears first.
				domainCtnr = (DomainCtnr) objectStream.readObject();
			}
			catch ( IOException ex ) { throw new SOAPException("DomainService_SOAPSkeleton::updateDomain(): decoding of parameter 'aDomainCtnr' failed", "SOAP-ENV:Client", ex); }
			catch ( ClassNotFoundException ex ) { throw new SOAPException("DomainService_SOAPSkeleton::updateDomain(): decoding of parameter 'aDomainCtnr' failed", "SOAP-ENV:Client", ex); }
		}
		else throw new SOAPException("DomainService_SOAPSkeleton::updateDomain(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
		

		// service method invocation
		DomainService myService = (DomainService) service;
		StringBuffer retStr = new StringBuffer();
		EntityResultCtnr returnValue;
		try 
		{
			// The service receives a freshly deserialized container. Changes it makes to
			// domainCtnr are invisible to the client, except as reported through the returned
			// EntityResultCtnr.
			returnValue = myService.updateDomain(domainCtnr);
		}
		catch ( Exception e ) { throw new SOAPException("DomainService_SOAPSkeleton::updateDomain(): exception occured during method invocation", "SOAP-ENV:Server", e); }
		

		// encoding of result
		try 
		{
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);
			// The EntityResultCtnr is encoded like the query results, so the client decodes it
			// with the same Base64 decoding followed by readObject.
			objectStream.writeObject(returnValue);
			objectStream.flush();
			byte[] byteArray = byteStream.toByteArray();
			retStr.append("<result xsi:type=\"");
			retStr.append("SOAP-ENC");
			retStr.append(":base64\">");
			if ( byteArray.length > 0 )
			{
				retStr.append(Base64.encode(byteArray));
			}
			retStr.append("</result>");
		}
		catch ( IOException ex ) { throw new SOAPException("DomainService_SOAPSkeleton::updateDomain(): encoding response message failed", "SOAP-ENV:Server", ex); }
		
		// The handler returns only after both the update and the encoding have succeeded. If
		// encoding fails, the caller gets a server fault even though the service call has already
		// returned.
		return retStr;
	}
	
	
}
