/*
 * Turns SOAP method calls on a pipeline service into direct Java calls and writes their answers as
 * XML fragments. dispatch matches the requested method name against ten known operations and hands
 * the method element to a private handler; any other name goes to the inherited dispatch. Each
 * handler reads the argument elements in a fixed order, decodes them with an XMLReader, casts the
 * service object to PipelineService, invokes the matching operation and writes the outcome into a
 * StringWriter through an XMLWriter. Missing, misnamed or undecodable arguments become
 * SOAPExceptions with the client fault code, while failures during invocation or encoding use the
 * server fault code.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.rapi.common.Service_SOAPSkeleton;
import com.dralelor.beehive.core.rapi.soap.SOAPException;
import com.dralelor.beehive.foundation.xmlutil.DecodeException;
import com.dralelor.beehive.foundation.xmlutil.EncodeException;
import com.dralelor.beehive.foundation.xmlutil.XMLReader;
import com.dralelor.beehive.foundation.xmlutil.XMLWriter;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.w3c.dom.Element;

/**
 * Class PipelineService_SOAPSkeleton is a skeleton implementation of 
 * remote service interface com.dralelor.beehive.core.rapi.pipeline.PipelineService.
 **/

public class PipelineService_SOAPSkeleton extends Service_SOAPSkeleton 
{

    /**
     * Skeleton dispatch.
     */
    public StringBuffer dispatch (Object service, Element xml, String methodName)
            throws SOAPException
    {
        // Names are compared case-sensitively and in sequence, and the first match returns at
        // once, so an operation name listed twice would only ever reach its first handler.
        if ( methodName.equals("getPipelineSetInfos")         ) return getPipelineSetInfos(service, xml);
        if ( methodName.equals("getPipelineInfos")             ) return getPipelineInfos(service, xml);
        if ( methodName.equals("getPipeline")                 ) return getPipeline(service, xml);
        if ( methodName.equals("setPipeline")                 ) return setPipeline(service, xml);
        if ( methodName.equals("deletePipeline")             ) return deletePipeline(service, xml);
        if ( methodName.equals("reloadPipeline")             ) return reloadPipeline(service, xml);
        if ( methodName.equals("reloadPipelines")             ) return reloadPipelines(service, xml);
        if ( methodName.equals("getPipeletSetInfos")         ) return getPipeletSetInfos(service, xml);
        if ( methodName.equals("getPipelets")                 ) return getPipelets(service, xml);
        if ( methodName.equals("reloadPipelets")             ) return reloadPipelets(service, xml);
        
        // Any name not matched above is passed to the inherited dispatch unchanged, with the same
        // service object and XML element.
        return super.dispatch(service, xml, methodName);
    }

    /**
     * Skeleton method: getPipelineSetInfos
     */
    private StringBuffer getPipelineSetInfos(Object service, Element methodElement)
            throws SOAPException
    {
        // A new reader is created for every call rather than kept in a field.
        XMLReader xmlreader = new XMLReader();
        
// Arguments are matched by position, not by searching: the first child element must be named
// domainName and the one after it localeId, so a request that sends them in the opposite order is
// rejected even though both names are valid.
Element paramElement = getFirstArgument(methodElement);
String xyz0;
// Only the local name is compared, so a namespace prefix on the element does not matter here; the
// error below reports the full tag name, prefix included.
if (paramElement.getLocalName().equals("domainName")) {
    try {
        xyz0 = xmlreader.readStringAsElement(paramElement);
    } catch (DecodeException dec) {
        // A decoding problem is treated as the caller's fault through the SOAP client fault code,
        // and the DecodeException is kept as the cause.
        throw new SOAPException("PipelineService_SOAPSkeleton::getPipelineSetInfos(): decoding of method argument 'domainName' failed","SOAP-ENV:Client",dec);
    }

} else {
    // An element with another name is refused rather than skipped; for example, a first argument
    // <localeId> produces a client fault naming <localeId>.
    throw new SOAPException("PipelineService_SOAPSkeleton::getPipelineSetInfos(): not supported parameter element <"+paramElement.getTagName()+"> encountered","SOAP-ENV:Client");
}
// The second argument is located relative to the first argument element, not relative to the
// method element.
paramElement = getNextArgument(paramElement);
String xyz1;
if (paramElement.getLocalName().equals("localeId")) {
    try {
        xyz1 = xmlreader.readStringAsElement(paramElement);
    } catch (DecodeException dec) {
        throw new SOAPException("PipelineService_SOAPSkeleton::getPipelineSetInfos(): decoding of method argument 'localeId' failed","SOAP-ENV:Client",dec);
    }

} else {
    throw new SOAPException("PipelineService_SOAPSkeleton::getPipelineSetInfos(): not supported parameter element <"+paramElement.getTagName()+"> encountered","SOAP-ENV:Client");
}

        // The service object is cast only after both arguments are decoded, so a malformed request
        // is rejected before the service is touched.
        PipelineService myService =(PipelineService)service;
        
        // The reply is built in memory: XMLWriter wraps a PrintWriter around a StringWriter, and
        // that StringWriter's buffer becomes the return value.
        StringWriter xmlResult = new StringWriter();
        XMLWriter out = new XMLWriter(new PrintWriter(xmlResult));
        try {
            
DPipelineSetInfo[] result = myService.getPipelineSetInfos(xyz0,xyz1);
// The returned array is encoded as one element named result; EncodeException is caught before the
// general Exception clause so an encoding failure gets its own message.
out.printAsElement("result", result, true);
        } catch (EncodeException ex) {
            throw new SOAPException("PipelineService_SOAPSkeleton::getPipelineSetInfos(): encoding of return value failed","SOAP-ENV:Server",ex);
        } catch (Exception run) {
            // Any other Exception from the service call, checked or unchecked, is wrapped as a
            // server fault with its cause attached, so service exceptions reach the caller only
            // inside a SOAPException.
            throw new SOAPException("PipelineService_SOAPSkeleton::getPipelineSetInfos(): exception occured during method invocation","SOAP-ENV:Server",run);
        }        if (out.checkError()) {
            // The writer's error flag is not an exception, so it is checked after the try block;
            // even when the service call succeeded, a failed write turns the reply into a server
            // fault instead of returning a partial buffer.
            throw new SOAPException("PipelineService_SOAPSkeleton::getPipelineSetInfos(): encoding of return value failed","SOAP-ENV:Server");
        }
        // getBuffer hands back the StringWriter's own StringBuffer, not a copy; the writer is
        // local, so nothing writes to it after this point.
        return xmlResult.getBuffer();
    }    
    /**
     * Skeleton method: getPipelineInfos
     */
    private StringBuffer getPipelineInfos(Object service, Element methodElement)
            throws SOAPException
    {
        XMLReader xmlreader = new XMLReader();
        
// Same positional rule as in getPipelineSetInfos, but the first element must be
// pipelineSetIdentifier and is decoded as an object; localeId must follow it.
Element paramElement = getFirstArgument(methodElement);
DPipelineSetIdentifier xyz0;
if (paramElement.getLocalName().equals("pipelineSetIdentifier")) {
    try {
        // readObjectAsElement yields a general object that is cast to the identifier type; the
        // element name checked above decides which argument is being read.
        xyz0 = (DPipelineSetIdentifier)xmlreader.readObjectAsElement(paramElement);
    } catch (DecodeException dec) {
        throw new SOAPException("PipelineService_SOAPSkeleton::getPipelineInfos(): decoding of method argument 'pipelineSetIdentifier' failed","SOAP-ENV:Client",dec);
    }

} else {
    throw new SOAPException("PipelineService_SOAPSkeleton::getPipelineInfos(): not supported parameter element <"+paramElement.getTagName()+"> encountered","SOAP-ENV:Client");
}
paramElement = getNextArgument(paramElement);
String xyz1;
if (paramElement.getLocalName().equals("localeId")) {
    try {
        xyz1 = xmlreader.readStringAsElement(paramElement);
    } catch (DecodeException dec) {
        throw new SOAPException("PipelineService_SOAPSkeleton::getPipelineInfos(): decoding of method argument 'localeId' failed","SOAP-ENV:Client",dec);
    }

} else {
    throw new SOAPException("PipelineService_SOAPSkeleton::getPipelineInfos(): not supported parameter element <"+paramElement.getTagName()+"> encountered","SOAP-ENV:Client");
}

        PipelineService myService =(PipelineService)service;
        
        StringWriter xmlResult = new StringWriter();
        XMLWriter out = new XMLWriter(new PrintWriter(xmlResult));
        try {
            
DPipelineInfo[] result = myService.getPipelineInfos(xyz0,xyz1);
// Every value-returning handler writes under the same element name result, so callers read the
// answer from result whatever the operation.
out.printAsElement("result", result, true);
        } catch (EncodeException ex) {
            throw new SOAPException("PipelineService_SOAPSkeleton::getPipelineInfos(): encoding of return value failed","SOAP-ENV:Server",ex);
        } catch (Exception run) {
            throw new SOAPException("PipelineService_SOAPSkeleton::getPipelineInfos(): exception occured during method invocation","SOAP-ENV:Server",run);
        }        if (out.checkError()) {
            throw new SOAPException("PipelineService_SOAPSkeleton::getPipelineInfos(): encoding of return value failed","SOAP-ENV:Server");
        }
        return xmlResult.getBuffer();
    }    
    /**
     * Skeleton method: getPipeline
     */
    private StringBuffer getPipeline(Object service, Element methodElement)
            throws SOAPException
    {
        XMLReader xmlreader = new XMLReader();
        
// Single-argument operation: only the first child is checked, and nothing after identifier is
// examined.
Element paramElement = getFirstArgument(methodElement);
DPipelineIdentifier xyz0;
if (paramElement.getLocalName().equals("identifier")) {
    try {
        xyz0 = (DPipelineIdentifier)xmlreader.readObjectAsElement(paramElement);
    } catch (DecodeException dec) {
        throw new SOAPException("PipelineService_SOAPSkeleton::getPipeline(): decoding of method argument 'identifier' failed","SOAP-ENV:Client",dec);
    }

} else {
    throw new SOAPException("PipelineService_SOAPSkeleton::getPipeline(): not supported parameter element <"+paramElement.getTagName()+"> encountered","SOAP-ENV:Client");
}

        PipelineService myService =(PipelineService)service;
        
        StringWriter xmlResult = new StringWriter();
        XMLWriter out = new XMLWriter(new PrintWriter(xmlResult));
        try {
            
DPipeline result = myService.getPipeline(xyz0);
// A single DPipeline, not an array, is encoded under result.
out.printAsElement("result", result, true);
        } catch (EncodeException ex) {
            throw new SOAPException("PipelineService_SOAPSkeleton::getPipeline(): encoding of return value failed","SOAP-ENV:Server",ex);
        } catch (Exception run) {
            throw new SOAPException("PipelineService_SOAPSkeleton::getPipeline(): exception occured during method invocation","SOAP-ENV:Server",run);
        }        if (out.checkError()) {
            throw new SOAPException("PipelineService_SOAPSkeleton::getPipeline(): encoding of return value failed","SOAP-ENV:Server");
        }
        return xmlResult.getBuffer();
    }    
    /**
     * Skeleton method: setPipeline
     */
    private StringBuffer setPipeline(Object service, Element methodElement)
            throws SOAPException
    {
        XMLReader xmlreader = new XMLReader();
        
// Two objects are decoded before any change is requested, the pipeline identifier and the
// DPipeline to pass with it; a decode error on either aborts the call before the service runs.
Element paramElement = getFirstArgument(methodElement);
DPipelineIdentifier xyz0;
if (paramElement.getLocalName().equals("identifier")) {
    try {
        xyz0 = (DPipelineIdentifier)xmlreader.readObjectAsElement(paramElement);
    } catch (DecodeException dec) {
        throw new SOAPException("PipelineService_SOAPSkeleton::setPipeline(): decoding of method argument 'identifier' failed","SOAP-ENV:Client",dec);
    }

} else {
    throw new SOAPException("PipelineService_SOAPSkeleton::setPipeline(): not supported parameter element <"+paramElement.getTagName()+"> encountered","SOAP-ENV:Client");
}
paramElement = getNextArgument(paramElement);
DPipeline xyz1;
if (paramElement.getLocalName().equals("pipeline")) {
    try {
        xyz1 = (DPipeline)xmlreader.readObjectAsElement(paramElement);
    } catch (DecodeException dec) {
        throw new SOAPException("PipelineService_SOAPSkeleton::setPipeline(): decoding of method argument 'pipeline' failed","SOAP-ENV:Client",dec);
    }

} else {
    throw new SOAPException("PipelineService_SOAPSkeleton::setPipeline(): not supported parameter element <"+paramElement.getTagName()+"> encountered","SOAP-ENV:Client");
}

        PipelineService myService =(PipelineService)service;
        
        StringWriter xmlResult = new StringWriter();
        XMLWriter out = new XMLWriter(new PrintWriter(xmlResult));
        try {
            
// setPipeline returns nothing, so there is no value to encode and no EncodeException clause in
// this try block.
myService.setPipeline(xyz0,xyz1);

// The literal empty result element keeps the reply shape the same as for value-returning
// operations.
out.write("<result/>");
        } catch (Exception run) {
            throw new SOAPException("PipelineService_SOAPSkeleton::setPipeline(): exception occured during method invocation","SOAP-ENV:Server",run);
        }        if (out.checkError()) {
            // The message speaks of encoding even though only the literal <result/> was written;
            // it is raised whenever the writer reports an error.
            throw new SOAPException("PipelineService_SOAPSkeleton::setPipeline(): encoding of return value failed","SOAP-ENV:Server");
        }
        return xmlResult.getBuffer();
    }    
    /**
     * Skeleton method: deletePipeline
     */
    private StringBuffer deletePipeline(Object service, Element methodElement)
            throws SOAPException
    {
        XMLReader xmlreader = new XMLReader();
        
// The identifier is decoded the same way as in getPipeline and setPipeline, and the service is
// only asked to delete once decoding has succeeded.
Element paramElement = getFirstArgument(methodElement);
DPipelineIdentifier xyz0;
if (paramElement.getLocalName().equals("identifier")) {
    try {
        xyz0 = (DPipelineIdentifier)xmlreader.readObjectAsElement(paramElement);
    } catch (DecodeException dec) {
        throw new SOAPException("PipelineService_SOAPSkeleton::deletePipeline(): decoding of method argument 'identifier' failed","SOAP-ENV:Client",dec);
    }

} else {
    throw new SOAPException("PipelineService_SOAPSkeleton::deletePipeline(): not supported parameter element <"+paramElement.getTagName()+"> encountered","SOAP-ENV:Client");
}

        PipelineService myService =(PipelineService)service;
        
        StringWriter xmlResult = new StringWriter();
        XMLWriter out = new XMLWriter(new PrintWriter(xmlResult));
        try {
            
myService.deletePipeline(xyz0);

// Success is signalled only by the empty result element; any exception from deletePipeline
// surfaces as the server fault below instead.
out.write("<result/>");
        } catch (Exception run) {
            throw new SOAPException("PipelineService_SOAPSkeleton::deletePipeline(): exception occured during method invocation","SOAP-ENV:Server",run);
        }        if (out.checkError()) {
            throw new SOAPException("PipelineService_SOAPSkeleton::deletePipeline(): encoding of return value failed","SOAP-ENV:Server");
        }
        return xmlResult.getBuffer();
    }    
    /**
     * Skeleton method: reloadPipeline
     */
    private StringBuffer reloadPipeline(Object service, Element methodElement)
            throws SOAPException
    {
        XMLReader xmlreader = new XMLReader();
        
// Takes a single pipeline identifier, unlike reloadPipelines, which takes a set identifier.
Element paramElement = getFirstArgument(methodElement);
DPipelineIdentifier xyz0;
if (paramElement.getLocalName().equals("identifier")) {
    try {
        xyz0 = (DPipelineIdentifier)xmlreader.readObjectAsElement(paramElement);
    } catch (DecodeException dec) {
        throw new SOAPException("PipelineService_SOAPSkeleton::reloadPipeline(): decoding of method argument 'identifier' failed","SOAP-ENV:Client",dec);
    }

} else {
    throw new SOAPException("PipelineService_SOAPSkeleton::reloadPipeline(): not supported parameter element <"+paramElement.getTagName()+"> encountered","SOAP-ENV:Client");
}

        PipelineService myService =(PipelineService)service;
        
        StringWriter xmlResult = new StringWriter();
        XMLWriter out = new XMLWriter(new PrintWriter(xmlResult));
        try {
            
myService.reloadPipeline(xyz0);

// As with the other operations without a return value, an empty result element confirms that the
// call returned normally.
out.write("<result/>");
        } catch (Exception run) {
            throw new SOAPException("PipelineService_SOAPSkeleton::reloadPipeline(): exception occured during method invocation","SOAP-ENV:Server",run);
        }        if (out.checkError()) {
            throw new SOAPException("PipelineService_SOAPSkeleton::reloadPipeline(): encoding of return value failed","SOAP-ENV:Server");
        }
        return xmlResult.getBuffer();
    }    
    /**
     * Skeleton method: reloadPipelines
     */
    private StringBuffer reloadPipelines(Object service, Element methodElement)
            throws SOAPException
    {
        XMLReader xmlreader = new XMLReader();
        
Element paramElement = getFirstArgument(methodElement);
DPipelineSetIdentifier xyz0;
// This element must be named setIdentifier, not pipelineSetIdentifier as in getPipelineInfos,
// although both decode to DPipelineSetIdentifier; a client has to use the name each operation
// expects.
if (paramElement.getLocalName().equals("setIdentifier")) {
    try {
        xyz0 = (DPipelineSetIdentifier)xmlreader.readObjectAsElement(paramElement);
    } catch (DecodeException dec) {
        throw new SOAPException("PipelineService_SOAPSkeleton::reloadPipelines(): decoding of method argument 'setIdentifier' failed","SOAP-ENV:Client",dec);
    }

} else {
    throw new SOAPException("PipelineService_SOAPSkeleton::reloadPipelines(): not supported parameter element <"+paramElement.getTagName()+"> encountered","SOAP-ENV:Client");
}

        PipelineService myService =(PipelineService)service;
        
        StringWriter xmlResult = new StringWriter();
        XMLWriter out = new XMLWriter(new PrintWriter(xmlResult));
        try {
            
// The single set identifier is the only input passed to reloadPipelines.
myService.reloadPipelines(xyz0);

out.write("<result/>");
        } catch (Exception run) {
            throw new SOAPException("PipelineService_SOAPSkeleton::reloadPipelines(): exception occured during method invocation","SOAP-ENV:Server",run);
        }        if (out.checkError()) {
            throw new SOAPException("PipelineService_SOAPSkeleton::reloadPipelines(): encoding of return value failed","SOAP-ENV:Server");
        }
        return xmlResult.getBuffer();
    }    
    /**
     * Skeleton method: getPipeletSetInfos
     */
    private StringBuffer getPipeletSetInfos(Object service, Element methodElement)
            throws SOAPException
    {
        XMLReader xmlreader = new XMLReader();
        
Element paramElement = getFirstArgument(methodElement);
String xyz0;
// Only domainName is read here, unlike getPipelineSetInfos, which also requires a localeId element
// after it.
if (paramElement.getLocalName().equals("domainName")) {
    try {
        xyz0 = xmlreader.readStringAsElement(paramElement);
    } catch (DecodeException dec) {
        throw new SOAPException("PipelineService_SOAPSkeleton::getPipeletSetInfos(): decoding of method argument 'domainName' failed","SOAP-ENV:Client",dec);
    }

} else {
    throw new SOAPException("PipelineService_SOAPSkeleton::getPipeletSetInfos(): not supported parameter element <"+paramElement.getTagName()+"> encountered","SOAP-ENV:Client");
}

        PipelineService myService =(PipelineService)service;
        
        StringWriter xmlResult = new StringWriter();
        XMLWriter out = new XMLWriter(new PrintWriter(xmlResult));
        try {
            
DPipeletSetInfo[] result = myService.getPipeletSetInfos(xyz0);
// The DPipeletSetInfo array is encoded under result just as the other array results are.
out.printAsElement("result", result, true);
        } catch (EncodeException ex) {
            throw new SOAPException("PipelineService_SOAPSkeleton::getPipeletSetInfos(): encoding of return value failed","SOAP-ENV:Server",ex);
        } catch (Exception run) {
            throw new SOAPException("PipelineService_SOAPSkeleton::getPipeletSetInfos(): exception occured during method invocation","SOAP-ENV:Server",run);
        }        if (out.checkError()) {
            throw new SOAPException("PipelineService_SOAPSkeleton::getPipeletSetInfos(): encoding of return value failed","SOAP-ENV:Server");
        }
        return xmlResult.getBuffer();
    }    
    /**
     * Skeleton method: getPipelets
     */
    private StringBuffer getPipelets(Object service, Element methodElement)
            throws SOAPException
    {
        XMLReader xmlreader = new XMLReader();
        
Element paramElement = getFirstArgument(methodElement);
DPipeletSetIdentifier xyz0;
// The pipelet set identifier is the sole argument and must be the first child element.
if (paramElement.getLocalName().equals("pipeletSetIdentifier")) {
    try {
        xyz0 = (DPipeletSetIdentifier)xmlreader.readObjectAsElement(paramElement);
    } catch (DecodeException dec) {
        throw new SOAPException("PipelineService_SOAPSkeleton::getPipelets(): decoding of method argument 'pipeletSetIdentifier' failed","SOAP-ENV:Client",dec);
    }

} else {
    throw new SOAPException("PipelineService_SOAPSkeleton::getPipelets(): not supported parameter element <"+paramElement.getTagName()+"> encountered","SOAP-ENV:Client");
}

        PipelineService myService =(PipelineService)service;
        
        StringWriter xmlResult = new StringWriter();
        XMLWriter out = new XMLWriter(new PrintWriter(xmlResult));
        try {
            
DPipelet[] result = myService.getPipelets(xyz0);
// The DPipelet array returned for that identifier is encoded under result.
out.printAsElement("result", result, true);
        } catch (EncodeException ex) {
            throw new SOAPException("PipelineService_SOAPSkeleton::getPipelets(): encoding of return value failed","SOAP-ENV:Server",ex);
        } catch (Exception run) {
            throw new SOAPException("PipelineService_SOAPSkeleton::getPipelets(): exception occured during method invocation","SOAP-ENV:Server",run);
        }        if (out.checkError()) {
            throw new SOAPException("PipelineService_SOAPSkeleton::getPipelets(): encoding of return value failed","SOAP-ENV:Server");
        }
        return xmlResult.getBuffer();
    }    
    /**
     * Skeleton method: reloadPipelets
     */
    private StringBuffer reloadPipelets(Object service, Element methodElement)
            throws SOAPException
    {
        // No argument is decoded and no XMLReader is created: the method element is not read at
        // all, so any child elements sent with reloadPipelets are ignored.
        PipelineService myService =(PipelineService)service;
        
        StringWriter xmlResult = new StringWriter();
        XMLWriter out = new XMLWriter(new PrintWriter(xmlResult));
        try {
            
myService.reloadPipelets();

// An empty result element confirms completion, as in the other operations without a return value.
out.write("<result/>");
        } catch (Exception run) {
            throw new SOAPException("PipelineService_SOAPSkeleton::reloadPipelets(): exception occured during method invocation","SOAP-ENV:Server",run);
        }        if (out.checkError()) {
            throw new SOAPException("PipelineService_SOAPSkeleton::reloadPipelets(): encoding of return value failed","SOAP-ENV:Server");
        }
        return xmlResult.getBuffer();
    }    
}
