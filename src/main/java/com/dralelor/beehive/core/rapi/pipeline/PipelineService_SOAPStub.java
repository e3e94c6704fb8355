/*
 * Client-side calls to a remote pipeline and pipelet service, sent as SOAP messages. Each public
 * method does the same four steps. It writes a body element named after the operation, with one
 * child element per argument, into an in-memory buffer. It hands that buffer to the inherited
 * dispatchMethodCall. It takes the result element out of the reply with getPayload and
 * getResultElement. Methods with a return value then decode that element with an XMLReader and
 * cast it, while void methods only let failures propagate. No state is shared between calls, so
 * each call is independent of the others.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.rapi.common.Service_SOAPStub;
import com.dralelor.beehive.core.rapi.soap.ConnectionProperties;
import com.dralelor.beehive.core.rapi.soap.SOAPException;
import com.dralelor.beehive.foundation.xmlutil.DecodeException;
import com.dralelor.beehive.foundation.xmlutil.EncodeException;
import com.dralelor.beehive.foundation.xmlutil.XMLReader;
import com.dralelor.beehive.foundation.xmlutil.XMLWriter;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLConnection;
import java.rmi.RemoteException;

import org.w3c.dom.Element;

/**
 * Client side stub implementation for the rpc-encoded SOAP binding of PipelineService.
 * 
 */
public class PipelineService_SOAPStub extends Service_SOAPStub implements PipelineService
{
	/**
	 * Bound to the prefix "m" on each request's outer element, so the operation element and every
	 * argument child inside it fall in this namespace; all ten operations use the same value.
	 */
	private final static String BODYBLOCK_NAMESPACE_URI="http://dralelor.dralelor.com/namespaces/soap/com/dralelor/beehive/core/rapi/pipeline";
	
	/*
	 * Constructors
	 */

	
	public PipelineService_SOAPStub(ConnectionProperties connProps) {
		// The connection properties go only to the superclass; this class adds no instance fields,
		// so every call builds its own writer, connection and reader.
		super(connProps);
	}

/* (non-Javadoc)
 * @see com.dralelor.beehive.core.rapi.pipeline.PipelineService#getPipelineSetInfos(java.lang.String, java.lang.String)
 */
public DPipelineSetInfo[] getPipelineSetInfos(String domainName, String localeId) throws RemoteException {
		StringWriter tmpSw;
		XMLWriter tmpXw;
		URLConnection tmpConn;
		Element tmpEl;
		Element tmpResultEl;
			
		// The whole request body is built in memory before any network step, so an encoding
		// failure leaves before anything is dispatched.
		tmpSw = new StringWriter();
		tmpXw = new XMLWriter(new PrintWriter(tmpSw));
		// For example, these seven writes yield <m:getPipelineSetInfos xmlns:m="…"> with the
		// namespace constant in the quotes; the closing writes further down must repeat the same
		// prefix and name for the element to be well formed.
		tmpXw.write("<");
		tmpXw.write("m");
		tmpXw.write(":getPipelineSetInfos xmlns:");
		tmpXw.write("m");
		tmpXw.write("=\"");
		tmpXw.write(BODYBLOCK_NAMESPACE_URI);
		tmpXw.write("\">");

		try {
				// Each argument becomes a child element named after its parameter, written in
				// parameter order, here domainName then localeId; renaming or reordering these
				// changes the message the server receives.
				tmpXw.printAsElement("domainName", domainName,true);
		
				tmpXw.printAsElement("localeId", localeId,true);
		} catch (EncodeException e) {
			// Both encoding and decoding failures use the fault code "SOAP-ENV:Client", the SOAP
			// code for a fault on the sending side, rather than one for the server.
			throw new SOAPException("PipelineService_SOAPStub: encoding of arguments failed",
					"SOAP-ENV:Client", e);
		}
		
		// Closes the body element opened above; the prefix "m" here must match the one declared in
		// the start tag.
		tmpXw.write("</");
		tmpXw.write("m");
		tmpXw.write(":getPipelineSetInfos>");
	
		// Every operation passes the same name "PipelineServiceImpl"; the methods differ only in
		// the body element they write.
		tmpConn = dispatchMethodCall("PipelineServiceImpl", tmpSw.getBuffer());
		// The returned connection is turned into a DOM element by the inherited getPayload, and
		// getResultElement then picks out the element decoded below as the return value.
		tmpEl = getPayload(tmpConn);
		// Assigned up front so the variable is definitely assigned; the try below either sets it
		// or leaves by throwing.
		tmpResultEl=null;

		try {
			tmpResultEl = getResultElement(tmpEl);
		}catch (Exception e) {
			// RemoteException, the one checked exception this method declares, is rethrown as it
			// is; any other exception is wrapped in one.
			if (e instanceof RemoteException) {
				throw (RemoteException) e;
			}
			throw new RemoteException("PipelineService_SOAPStub: remote call failed", e);
		}
		try {
			// A fresh XMLReader decodes each reply; readObjectAsElement returns a plain object, so
			// if the reply decodes to another type the cast throws ClassCastException, which
			// nothing here catches.
			XMLReader tmpRe = new XMLReader();
			return (DPipelineSetInfo[]) tmpRe.readObjectAsElement(tmpResultEl);
		}catch (DecodeException e) {
			throw new SOAPException("PipelineService_SOAPStub: decoding of return value failed",
			"SOAP-ENV:Client", e);
		}
	}
	
/* (non-Javadoc)
 * @see com.dralelor.beehive.core.rapi.pipeline.PipelineService#getPipelineInfos(com.dralelor.beehive.core.rapi.pipeline.DPipelineSetIdentifier, java.lang.String)
 */
public DPipelineInfo[] getPipelineInfos(DPipelineSetIdentifier pipelineSetIdentifier, String localeId) throws RemoteException {
		StringWriter tmpSw;
		XMLWriter tmpXw;
		URLConnection tmpConn;
		Element tmpEl;
		Element tmpResultEl;
			
		tmpSw = new StringWriter();
		tmpXw = new XMLWriter(new PrintWriter(tmpSw));
		tmpXw.write("<");
		tmpXw.write("m");
		tmpXw.write(":getPipelineInfos xmlns:");
		tmpXw.write("m");
		tmpXw.write("=\"");
		tmpXw.write(BODYBLOCK_NAMESPACE_URI);
		tmpXw.write("\">");

		try {
				// The identifier object is handed whole to XMLWriter, which decides its nested
				// element layout; localeId follows as a second sibling child.
				tmpXw.printAsElement("pipelineSetIdentifier", pipelineSetIdentifier,true);
		
				tmpXw.printAsElement("localeId", localeId,true);
		} catch (EncodeException e) {
			throw new SOAPException("PipelineService_SOAPStub: encoding of arguments failed",
					"SOAP-ENV:Client", e);
		}
		
		tmpXw.write("</");
		tmpXw.write("m");
		tmpXw.write(":getPipelineInfos>");
	
		tmpConn = dispatchMethodCall("PipelineServiceImpl", tmpSw.getBuffer());
		tmpEl = getPayload(tmpConn);
		tmpResultEl=null;

		try {
			tmpResultEl = getResultElement(tmpEl);
		}catch (Exception e) {
			// Same handling as in getPipelineSetInfos: RemoteException passes through unchanged
			// and every other exception is wrapped.
			if (e instanceof RemoteException) {
				throw (RemoteException) e;
			}
			throw new RemoteException("PipelineService_SOAPStub: remote call failed", e);
		}
		try {
			XMLReader tmpRe = new XMLReader();
			// The decoded object must be a DPipelineInfo array or the cast fails with
			// ClassCastException.
			return (DPipelineInfo[]) tmpRe.readObjectAsElement(tmpResultEl);
		}catch (DecodeException e) {
			throw new SOAPException("PipelineService_SOAPStub: decoding of return value failed",
			"SOAP-ENV:Client", e);
		}
	}
	
/* (non-Javadoc)
 * @see com.dralelor.beehive.core.rapi.pipeline.PipelineService#getPipeline(com.dralelor.beehive.core.rapi.pipeline.DPipelineIdentifier)
 */
public DPipeline getPipeline(DPipelineIdentifier identifier) throws RemoteException {
		StringWriter tmpSw;
		XMLWriter tmpXw;
		URLConnection tmpConn;
		Element tmpEl;
		Element tmpResultEl;
			
		tmpSw = new StringWriter();
		tmpXw = new XMLWriter(new PrintWriter(tmpSw));
		tmpXw.write("<");
		tmpXw.write("m");
		tmpXw.write(":getPipeline xmlns:");
		tmpXw.write("m");
		tmpXw.write("=\"");
		tmpXw.write(BODYBLOCK_NAMESPACE_URI);
		tmpXw.write("\">");

		try {
				// Single argument, so the body holds exactly one child element, named identifier.
				tmpXw.printAsElement("identifier", identifier,true);
		} catch (EncodeException e) {
			throw new SOAPException("PipelineService_SOAPStub: encoding of arguments failed",
					"SOAP-ENV:Client", e);
		}
		
		tmpXw.write("</");
		tmpXw.write("m");
		tmpXw.write(":getPipeline>");
	
		tmpConn = dispatchMethodCall("PipelineServiceImpl", tmpSw.getBuffer());
		tmpEl = getPayload(tmpConn);
		tmpResultEl=null;

		try {
			tmpResultEl = getResultElement(tmpEl);
		}catch (Exception e) {
			if (e instanceof RemoteException) {
				throw (RemoteException) e;
			}
			throw new RemoteException("PipelineService_SOAPStub: remote call failed", e);
		}
		try {
			XMLReader tmpRe = new XMLReader();
			// A single DPipeline object is expected here, not an array as in the info lookups.
			return (DPipeline) tmpRe.readObjectAsElement(tmpResultEl);
		}catch (DecodeException e) {
			throw new SOAPException("PipelineService_SOAPStub: decoding of return value failed",
			"SOAP-ENV:Client", e);
		}
	}
	
/* (non-Javadoc)
 * @see com.dralelor.beehive.core.rapi.pipeline.PipelineService#setPipeline(com.dralelor.beehive.core.rapi.pipeline.DPipelineIdentifier, com.dralelor.beehive.core.rapi.pipeline.DPipeline)
 */
public void setPipeline(DPipelineIdentifier identifier, DPipeline pipeline) throws RemoteException, PipelineModificationException {
		StringWriter tmpSw;
		XMLWriter tmpXw;
		URLConnection tmpConn;
		Element tmpEl;
		Element tmpResultEl;
			
		tmpSw = new StringWriter();
		tmpXw = new XMLWriter(new PrintWriter(tmpSw));
		tmpXw.write("<");
		tmpXw.write("m");
		tmpXw.write(":setPipeline xmlns:");
		tmpXw.write("m");
		tmpXw.write("=\"");
		tmpXw.write(BODYBLOCK_NAMESPACE_URI);
		tmpXw.write("\">");

		try {
				// If encoding pipeline fails after identifier was written, the half-built buffer
				// is simply dropped, because the exception leaves before dispatch.
				tmpXw.printAsElement("identifier", identifier,true);
		
				tmpXw.printAsElement("pipeline", pipeline,true);
		} catch (EncodeException e) {
			throw new SOAPException("PipelineService_SOAPStub: encoding of arguments failed",
					"SOAP-ENV:Client", e);
		}
		
		tmpXw.write("</");
		tmpXw.write("m");
		tmpXw.write(":setPipeline>");
	
		tmpConn = dispatchMethodCall("PipelineServiceImpl", tmpSw.getBuffer());
		tmpEl = getPayload(tmpConn);
		tmpResultEl=null;

		try {
			// setPipeline returns nothing, yet the result element is still fetched so that any
			// exception from getResultElement reaches the caller; the element itself is never
			// read.
			tmpResultEl = getResultElement(tmpEl);
		}catch (Exception e) {
			// PipelineModificationException is the second checked exception this method declares.
			// The casts let it and RemoteException be rethrown from a catch of Exception, and any
			// other type is wrapped.
			if (e instanceof PipelineModificationException) {
				throw (PipelineModificationException) e;
			}
			if (e instanceof RemoteException) {
				throw (RemoteException) e;
			}
			throw new RemoteException("PipelineService_SOAPStub: remote call failed", e);
		}
	}
	
/* (non-Javadoc)
 * @see com.dralelor.beehive.core.rapi.pipeline.PipelineService#deletePipeline(com.dralelor.beehive.core.rapi.pipeline.DPipelineIdentifier)
 */
public void deletePipeline(DPipelineIdentifier identifier) throws RemoteException, PipelineModificationException {
		StringWriter tmpSw;
		XMLWriter tmpXw;
		URLConnection tmpConn;
		Element tmpEl;
		Element tmpResultEl;
			
		tmpSw = new StringWriter();
		tmpXw = new XMLWriter(new PrintWriter(tmpSw));
		tmpXw.write("<");
		tmpXw.write("m");
		tmpXw.write(":deletePipeline xmlns:");
		tmpXw.write("m");
		tmpXw.write("=\"");
		tmpXw.write(BODYBLOCK_NAMESPACE_URI);
		tmpXw.write("\">");

		try {
				// Only the identifier is sent; deleting needs no pipeline body, unlike
				// setPipeline.
				tmpXw.printAsElement("identifier", identifier,true);
		} catch (EncodeException e) {
			throw new SOAPException("PipelineService_SOAPStub: encoding of arguments failed",
					"SOAP-ENV:Client", e);
		}
		
		tmpXw.write("</");
		tmpXw.write("m");
		tmpXw.write(":deletePipeline>");
	
		tmpConn = dispatchMethodCall("PipelineServiceImpl", tmpSw.getBuffer());
		tmpEl = getPayload(tmpConn);
		tmpResultEl=null;

		try {
			tmpResultEl = getResultElement(tmpEl);
		}catch (Exception e) {
			// Same three-way handling as setPipeline, since this method declares the same two
			// checked exceptions.
			if (e instanceof PipelineModificationException) {
				throw (PipelineModificationException) e;
			}
			if (e instanceof RemoteException) {
				throw (RemoteException) e;
			}
			throw new RemoteException("PipelineService_SOAPStub: remote call failed", e);
		}
	}
	
/* (non-Javadoc)
 * @see com.dralelor.beehive.core.rapi.pipeline.PipelineService#reloadPipeline(com.dralelor.beehive.core.rapi.pipeline.DPipelineIdentifier)
 */
public void reloadPipeline(DPipelineIdentifier identifier) throws RemoteException {
		StringWriter tmpSw;
		XMLWriter tmpXw;
		URLConnection tmpConn;
		Element tmpEl;
		Element tmpResultEl;
			
		tmpSw = new StringWriter();
		tmpXw = new XMLWriter(new PrintWriter(tmpSw));
		tmpXw.write("<");
		tmpXw.write("m");
		tmpXw.write(":reloadPipeline xmlns:");
		tmpXw.write("m");
		tmpXw.write("=\"");
		tmpXw.write(BODYBLOCK_NAMESPACE_URI);
		tmpXw.write("\">");

		try {
				// Encoded exactly like the identifier in getPipeline and deletePipeline; only the
				// operation element name differs.
				tmpXw.printAsElement("identifier", identifier,true);
		} catch (EncodeException e) {
			throw new SOAPException("PipelineService_SOAPStub: encoding of arguments failed",
					"SOAP-ENV:Client", e);
		}
		
		tmpXw.write("</");
		tmpXw.write("m");
		tmpXw.write(":reloadPipeline>");
	
		tmpConn = dispatchMethodCall("PipelineServiceImpl", tmpSw.getBuffer());
		tmpEl = getPayload(tmpConn);
		tmpResultEl=null;

		try {
			// This method declares only RemoteException, so any other exception, whatever its
			// type, comes out wrapped in a new RemoteException.
			tmpResultEl = getResultElement(tmpEl);
		}catch (Exception e) {
			if (e instanceof RemoteException) {
				throw (RemoteException) e;
			}
			throw new RemoteException("PipelineService_SOAPStub: remote call failed", e);
		}
	}
	
/* (non-Javadoc)
 * @see com.dralelor.beehive.core.rapi.pipeline.PipelineService#reloadPipelines(com.dralelor.beehive.core.rapi.pipeline.DPipelineSetIdentifier)
 */
public void reloadPipelines(DPipelineSetIdentifier setIdentifier) throws RemoteException {
		StringWriter tmpSw;
		XMLWriter tmpXw;
		URLConnection tmpConn;
		Element tmpEl;
		Element tmpResultEl;
			
		tmpSw = new StringWriter();
		tmpXw = new XMLWriter(new PrintWriter(tmpSw));
		tmpXw.write("<");
		tmpXw.write("m");
		tmpXw.write(":reloadPipelines xmlns:");
		tmpXw.write("m");
		tmpXw.write("=\"");
		tmpXw.write(BODYBLOCK_NAMESPACE_URI);
		tmpXw.write("\">");

		try {
				// The child element is named setIdentifier, after this parameter, not
				// pipelineSetIdentifier as in getPipelineInfos.
				tmpXw.printAsElement("setIdentifier", setIdentifier,true);
		} catch (EncodeException e) {
			throw new SOAPException("PipelineService_SOAPStub: encoding of arguments failed",
					"SOAP-ENV:Client", e);
		}
		
		tmpXw.write("</");
		tmpXw.write("m");
		tmpXw.write(":reloadPipelines>");
	
		tmpConn = dispatchMethodCall("PipelineServiceImpl", tmpSw.getBuffer());
		tmpEl = getPayload(tmpConn);
		tmpResultEl=null;

		try {
			tmpResultEl = getResultElement(tmpEl);
		}catch (Exception e) {
			if (e instanceof RemoteException) {
				throw (RemoteException) e;
			}
			throw new RemoteException("PipelineService_SOAPStub: remote call failed", e);
		}
	}
	
/* (non-Javadoc)
 * @see com.dralelor.beehive.core.rapi.pipeline.PipelineService#getPipeletSetInfos(java.lang.String)
 */
public DPipeletSetInfo[] getPipeletSetInfos(String domainName) throws RemoteException {
		StringWriter tmpSw;
		XMLWriter tmpXw;
		URLConnection tmpConn;
		Element tmpEl;
		Element tmpResultEl;
			
		tmpSw = new StringWriter();
		tmpXw = new XMLWriter(new PrintWriter(tmpSw));
		tmpXw.write("<");
		tmpXw.write("m");
		tmpXw.write(":getPipeletSetInfos xmlns:");
		tmpXw.write("m");
		tmpXw.write("=\"");
		tmpXw.write(BODYBLOCK_NAMESPACE_URI);
		tmpXw.write("\">");

		try {
				// Only domainName is sent. Unlike getPipelineSetInfos, no localeId child is
				// written.
				tmpXw.printAsElement("domainName", domainName,true);
		} catch (EncodeException e) {
			throw new SOAPException("PipelineService_SOAPStub: encoding of arguments failed",
					"SOAP-ENV:Client", e);
		}
		
		tmpXw.write("</");
		tmpXw.write("m");
		tmpXw.write(":getPipeletSetInfos>");
	
		tmpConn = dispatchMethodCall("PipelineServiceImpl", tmpSw.getBuffer());
		tmpEl = getPayload(tmpConn);
		tmpResultEl=null;

		try {
			// The result element is needed here because it is decoded below into the returned
			// array.
			tmpResultEl = getResultElement(tmpEl);
		}catch (Exception e) {
			if (e instanceof RemoteException) {
				throw (RemoteException) e;
			}
			throw new RemoteException("PipelineService_SOAPStub: remote call failed", e);
		}
		try {
			XMLReader tmpRe = new XMLReader();
			return (DPipeletSetInfo[]) tmpRe.readObjectAsElement(tmpResultEl);
		}catch (DecodeException e) {
			throw new SOAPException("PipelineService_SOAPStub: decoding of return value failed",
			"SOAP-ENV:Client", e);
		}
	}
	
/* (non-Javadoc)
 * @see com.dralelor.beehive.core.rapi.pipeline.PipelineService#getPipelets(com.dralelor.beehive.core.rapi.pipeline.DPipeletSetIdentifier)
 */
public DPipelet[] getPipelets(DPipeletSetIdentifier pipeletSetIdentifier) throws RemoteException {
		StringWriter tmpSw;
		XMLWriter tmpXw;
		URLConnection tmpConn;
		Element tmpEl;
		Element tmpResultEl;
			
		tmpSw = new StringWriter();
		tmpXw = new XMLWriter(new PrintWriter(tmpSw));
		tmpXw.write("<");
		tmpXw.write("m");
		tmpXw.write(":getPipelets xmlns:");
		tmpXw.write("m");
		tmpXw.write("=\"");
		tmpXw.write(BODYBLOCK_NAMESPACE_URI);
		tmpXw.write("\">");

		try {
				// A pipelet set identifier, a different type from the pipeline set identifier used
				// in getPipelineInfos, encoded as one child element.
				tmpXw.printAsElement("pipeletSetIdentifier", pipeletSetIdentifier,true);
		} catch (EncodeException e) {
			throw new SOAPException("PipelineService_SOAPStub: encoding of arguments failed",
					"SOAP-ENV:Client", e);
		}
		
		tmpXw.write("</");
		tmpXw.write("m");
		tmpXw.write(":getPipelets>");
	
		tmpConn = dispatchMethodCall("PipelineServiceImpl", tmpSw.getBuffer());
		tmpEl = getPayload(tmpConn);
		tmpResultEl=null;

		try {
			tmpResultEl = getResultElement(tmpEl);
		}catch (Exception e) {
			if (e instanceof RemoteException) {
				throw (RemoteException) e;
			}
			throw new RemoteException("PipelineService_SOAPStub: remote call failed", e);
		}
		try {
			XMLReader tmpRe = new XMLReader();
			// The decoded object must be a DPipelet array, otherwise the cast throws
			// ClassCastException.
			return (DPipelet[]) tmpRe.readObjectAsElement(tmpResultEl);
		}catch (DecodeException e) {
			throw new SOAPException("PipelineService_SOAPStub: decoding of return value failed",
			"SOAP-ENV:Client", e);
		}
	}
	
/* (non-Javadoc)
 * @see com.dralelor.beehive.core.rapi.pipeline.PipelineService#reloadPipelets()
 */
public void reloadPipelets() throws RemoteException {
		StringWriter tmpSw;
		XMLWriter tmpXw;
		URLConnection tmpConn;
		Element tmpEl;
		Element tmpResultEl;
			
		tmpSw = new StringWriter();
		tmpXw = new XMLWriter(new PrintWriter(tmpSw));
		tmpXw.write("<");
		tmpXw.write("m");
		tmpXw.write(":reloadPipelets xmlns:");
		tmpXw.write("m");
		tmpXw.write("=\"");
		tmpXw.write(BODYBLOCK_NAMESPACE_URI);
		tmpXw.write("\">");

		// With no arguments there is no encoding step and no EncodeException to catch; the body
		// element is an open tag followed directly by its close tag.
		tmpXw.write("</");
		tmpXw.write("m");
		tmpXw.write(":reloadPipelets>");
	
		tmpConn = dispatchMethodCall("PipelineServiceImpl", tmpSw.getBuffer());
		tmpEl = getPayload(tmpConn);
		tmpResultEl=null;

		try {
			// As in the other void methods, the result is fetched only so its failures propagate;
			// non-RemoteException failures are wrapped.
			tmpResultEl = getResultElement(tmpEl);
		}catch (Exception e) {
			if (e instanceof RemoteException) {
				throw (RemoteException) e;
			}
			throw new RemoteException("PipelineService_SOAPStub: remote call failed", e);
		}
	}
	
}
