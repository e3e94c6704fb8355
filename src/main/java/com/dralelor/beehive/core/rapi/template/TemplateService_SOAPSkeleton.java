/*
 * Turns a SOAP method element into a call on a TemplateService implementation and returns the
 * encoded reply. dispatch picks a handler by exact method name and passes any other name to the
 * superclass. Each handler walks the argument elements with getFirstArgument and getNextArgument,
 * checks each local name in a fixed order, decodes it with XMLReader, calls the service, and
 * writes the return value as a "result" element into an in-memory buffer. Unexpected argument
 * elements and decoding failures become SOAPExceptions with fault code SOAP-ENV:Client. Failures
 * in the service call or in encoding the result use SOAP-ENV:Server.
 */
package com.dralelor.beehive.core.rapi.template;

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
 * SOAP skeleton that dispatches incoming calls to a TemplateService implementation.
 */
public class TemplateService_SOAPSkeleton extends Service_SOAPSkeleton {

    /**
     * @see com.dralelor.beehive.core.rapi.common.Service_SOAPSkeleton#dispatch(Object,Element,String)
     */
    @Override
    public StringBuffer dispatch(final Object service, final Element xml, final String methodName) throws SOAPException {
        
        // Matching is exact and case-sensitive, and equals is called on methodName itself, so a
        // null name throws NullPointerException before any handler runs.
        if (methodName.equals("getTemplateSets")) {
            return getTemplateSets(service, xml);
        }
        if (methodName.equals("getTemplateSet")) {
            return getTemplateSet(service, xml);
        }
        if (methodName.equals("getLocalizedTemplateSet")) {
            return getLocalizedTemplateSet(service, xml);
        }
        if (methodName.equals("lookupTemplate")) {
            return lookupTemplate(service, xml);
        }
        
       // Any name not matched above reaches the superclass dispatch unchanged, so this class only
       // adds the four template methods.
       return super.dispatch(service, xml, methodName);
    }
    
    /**
     * dispatches the service.getTemplateSets(String domainName) method to the implementing instance
     */
    private StringBuffer getTemplateSets(final Object service, final Element methodElement) throws SOAPException {
        // A fresh reader is created for each request, so handlers share no decoding state between
        // calls.
        XMLReader xmlreader = new XMLReader();
        Element paramElement = getFirstArgument(methodElement);
        // The check uses the local name, so a prefixed and an unprefixed domainName element both
        // match. The error branch reports getTagName, which includes any prefix.
        if (paramElement.getLocalName().equals("domainName")) {
            String domainName;
            try {
                domainName = xmlreader.readStringAsElement(paramElement);
            } catch (DecodeException dec) {
                throw new SOAPException("TemplateService_SOAPSkeleton::getTemplateSets(): decoding of method argument 'domainName' failed", "SOAP-ENV:Client", dec);
            }
            // The cast happens after decoding, so a malformed argument is reported as a client
            // fault before the service is touched. It sits outside every try block, so a service
            // object of another type escapes as an unwrapped ClassCastException.
            TemplateService myService = (TemplateService)service;
            StringWriter xmlResult = new StringWriter();
            // PrintWriter does not throw on write errors, which is why out.checkError is consulted
            // after encoding instead of relying on exceptions.
            XMLWriter out = new XMLWriter(new PrintWriter(xmlResult));
            try {
                DTemplateSetInfo[] result = myService.getTemplateSets(domainName);
                out.printAsElement("result", result, true);
            }
            catch(EncodeException ex) {
                throw new SOAPException("TemplateService_SOAPSkeleton::getTemplateSets(): encoding of return value failed", "SOAP-ENV:Server", ex);
            } catch(Exception exception) {
                // Everything else thrown by the service, including its own declared exceptions, is
                // wrapped as a Server fault with the original exception kept as the cause.
                throw new SOAPException("TemplateService_SOAPSkeleton::getTemplateSets(): exception occured during method invocation", "SOAP-ENV:Server", exception);
            }
            // An error flagged by the writer after printAsElement returned normally is still
            // turned into a Server fault, but with no cause attached.
            if (out.checkError()) {
                throw new SOAPException("TemplateService_SOAPSkeleton::getTemplateSets(): encoding of return value failed", "SOAP-ENV:Server");
            }
            // StringWriter.getBuffer returns the writer's own buffer, not a copy, holding only the
            // single result element.
            return xmlResult.getBuffer();
        } else {
            // A first argument with any other local name is rejected as a client fault before
            // anything is decoded or invoked.
            throw new SOAPException("TemplateService_SOAPSkeleton::getTemplateSets(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
        }
    }    
    
    /**
     * dispatches the service.getTemplateSet(DTemplateSetIdentifier templateSetIdentifier) method to the implementing instance
     */
    private StringBuffer getTemplateSet(final Object service, final Element methodElement) throws SOAPException {
        XMLReader xmlreader = new XMLReader();
        Element paramElement = getFirstArgument(methodElement);
        if (paramElement.getLocalName().equals("templateSetIdentifier")) {
            DTemplateSetIdentifier templateSetIdentifier;
            try {
                // readObjectAsElement returns an Object. If the element decodes to another type,
                // the cast throws ClassCastException, which the DecodeException catch does not
                // intercept.
                templateSetIdentifier = (DTemplateSetIdentifier)xmlreader.readObjectAsElement(paramElement);
            } catch (DecodeException dec) {
                throw new SOAPException("TemplateService_SOAPSkeleton::getTemplateSet(): decoding of method argument 'templateSetIdentifier' failed", "SOAP-ENV:Client", dec);
            }
            // As in getTemplateSets, the service cast comes only after the argument decoded
            // successfully.
            TemplateService myService = (TemplateService)service;
            StringWriter xmlResult = new StringWriter();
            XMLWriter out = new XMLWriter(new PrintWriter(xmlResult));
            try {
                DTemplateSet result = myService.getTemplateSet(templateSetIdentifier);
                out.printAsElement("result", result, true);
            }
            catch(EncodeException ex) {
                throw new SOAPException("TemplateService_SOAPSkeleton::getTemplateSet(): encoding of return value failed", "SOAP-ENV:Server", ex);
            } catch(Exception exception) {
                throw new SOAPException("TemplateService_SOAPSkeleton::getTemplateSet(): exception occured during method invocation", "SOAP-ENV:Server", exception);
            }
            // Covers write errors that the PrintWriter swallowed during encoding of the
            // DTemplateSet.
            if (out.checkError()) {
                throw new SOAPException("TemplateService_SOAPSkeleton::getTemplateSet(): encoding of return value failed", "SOAP-ENV:Server");
            }
            return xmlResult.getBuffer();
        } else {
            throw new SOAPException("TemplateService_SOAPSkeleton::getTemplateSet(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
        }
    }    
    
    /**
     * dispatches the service.getLocalizedTemplateSet(DTemplateSetIdentifier templateSetIdentifier, String localeId) method to the implementing instance
     */
    private StringBuffer getLocalizedTemplateSet(final Object service, final Element methodElement) throws SOAPException {
        XMLReader xmlreader = new XMLReader();
        Element paramElement = getFirstArgument(methodElement);
        // Arguments are positional: templateSetIdentifier must come first and localeId second,
        // because the second is found only relative to the first.
        if (paramElement.getLocalName().equals("templateSetIdentifier")) {
            DTemplateSetIdentifier templateSetIdentifier;
            try {
                templateSetIdentifier = (DTemplateSetIdentifier)xmlreader.readObjectAsElement(paramElement);
            } catch (DecodeException dec) {
                throw new SOAPException("TemplateService_SOAPSkeleton::getLocalizedTemplateSet(): decoding of method argument 'templateSetIdentifier' failed", "SOAP-ENV:Client", dec);
            }
            // Reusing paramElement moves the cursor forward. From here on, error messages report
            // the element that followed templateSetIdentifier.
            paramElement = getNextArgument(paramElement);
            if (paramElement.getLocalName().equals("localeId")) {
                String localeId;
                try {
                    localeId = xmlreader.readStringAsElement(paramElement);
                } catch (DecodeException dec) {
                    throw new SOAPException("TemplateService_SOAPSkeleton::getLocalizedTemplateSet(): decoding of method argument 'localeId' failed", "SOAP-ENV:Client", dec);
                }
                // The service is reached only once both arguments have decoded, so a bad localeId
                // never causes a partial call.
                TemplateService myService = (TemplateService)service;
                StringWriter xmlResult = new StringWriter();
                XMLWriter out = new XMLWriter(new PrintWriter(xmlResult));
                try {
                    DTemplateSet result = myService.getLocalizedTemplateSet(templateSetIdentifier, localeId);
                    out.printAsElement("result", result, true);
                }
                catch(EncodeException ex) {
                    throw new SOAPException("TemplateService_SOAPSkeleton::getLocalizedTemplateSet(): encoding of return value failed", "SOAP-ENV:Server", ex);
                } catch(Exception exception) {
                    throw new SOAPException("TemplateService_SOAPSkeleton::getLocalizedTemplateSet(): exception occured during method invocation", "SOAP-ENV:Server", exception);
                }
                if (out.checkError()) {
                    throw new SOAPException("TemplateService_SOAPSkeleton::getLocalizedTemplateSet(): encoding of return value failed", "SOAP-ENV:Server");
                }
                return xmlResult.getBuffer();
            } else {
                // Rejects a second argument that is not localeId, for example a swapped order in
                // which the second element is templateSetIdentifier.
                throw new SOAPException("TemplateService_SOAPSkeleton::getLocalizedTemplateSet(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
            }
        } else {
            // Rejects a first argument that is not templateSetIdentifier. The message text matches
            // the inner branch, so only the reported tag tells them apart.
            throw new SOAPException("TemplateService_SOAPSkeleton::getLocalizedTemplateSet(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
        }
    }    
    
    /**
     * dispatches the service.lookupTemplate(String name, String[] path, String domainName, String localeId) method to the implementing instance
     */
    private StringBuffer lookupTemplate(final Object service, final Element methodElement) throws SOAPException {
        // Four arguments are read in the fixed order name, path, domainName, localeId, one nesting
        // level each. For example, a call whose second element is domainName fails at the path
        // check with a client fault naming <domainName>.
        XMLReader xmlreader = new XMLReader();
        Element paramElement = getFirstArgument(methodElement);
        if (paramElement.getLocalName().equals("name")) {
            String name;
            try {
                name = xmlreader.readStringAsElement(paramElement);
            } catch (DecodeException dec) {
                throw new SOAPException("TemplateService_SOAPSkeleton::lookupTemplate(): decoding of method argument 'name' failed", "SOAP-ENV:Client", dec);
            }
            paramElement = getNextArgument(paramElement);
            if (paramElement.getLocalName().equals("path")) {
                String[] path;
                try {
                    // path arrives as a generic decoded object and is cast to String[]. A value of
                    // another type throws ClassCastException, which is not wrapped as a SOAP
                    // fault.
                    path = (String[])xmlreader.readObjectAsElement(paramElement);
                } catch (DecodeException dec) {
                    throw new SOAPException("TemplateService_SOAPSkeleton::lookupTemplate(): decoding of method argument 'path' failed", "SOAP-ENV:Client", dec);
                }
                paramElement = getNextArgument(paramElement);
                if (paramElement.getLocalName().equals("domainName")) {
                    String domainName;
                    try {
                        domainName = xmlreader.readStringAsElement(paramElement);
                    } catch (DecodeException dec) {
                        throw new SOAPException("TemplateService_SOAPSkeleton::lookupTemplate(): decoding of method argument 'domainName' failed", "SOAP-ENV:Client", dec);
                    }
                    paramElement = getNextArgument(paramElement);
                    if (paramElement.getLocalName().equals("localeId")) {
                        String localeId;
                        try {
                            localeId = xmlreader.readStringAsElement(paramElement);
                        } catch (DecodeException dec) {
                            throw new SOAPException("TemplateService_SOAPSkeleton::lookupTemplate(): decoding of method argument 'localeId' failed", "SOAP-ENV:Client", dec);
                        }
                        // The service is invoked only after all four arguments have decoded, so
                        // any earlier mismatch leaves the service untouched.
                        TemplateService myService = (TemplateService)service;
                        StringWriter xmlResult = new StringWriter();
                        XMLWriter out = new XMLWriter(new PrintWriter(xmlResult));
                        try {
                            DTemplateInfo result = myService.lookupTemplate(name, path, domainName, localeId);
                            out.printAsElement("result", result, true);
                        }
                        catch(EncodeException ex) {
                            throw new SOAPException("TemplateService_SOAPSkeleton::lookupTemplate(): encoding of return value failed", "SOAP-ENV:Server", ex);
                        } catch(Exception exception) {
                            throw new SOAPException("TemplateService_SOAPSkeleton::lookupTemplate(): exception occured during method invocation", "SOAP-ENV:Server", exception);
                        }
                        // Same post-encoding error check as the other handlers, applied to the
                        // DTemplateInfo result.
                        if (out.checkError()) {
                            throw new SOAPException("TemplateService_SOAPSkeleton::lookupTemplate(): encoding of return value failed", "SOAP-ENV:Server");
                        }
                        return xmlResult.getBuffer();
                    } else {
                        // The innermost else handles the fourth element not being localeId. Each
                        // enclosing else handles an earlier position, working outward to the
                        // first.
                        throw new SOAPException("TemplateService_SOAPSkeleton::lookupTemplate(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
                    }
                } else {
                    throw new SOAPException("TemplateService_SOAPSkeleton::lookupTemplate(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
                }
            } else {
                throw new SOAPException("TemplateService_SOAPSkeleton::lookupTemplate(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
            }
        } else {
            // The outermost branch handles a first argument that is not name.
            throw new SOAPException("TemplateService_SOAPSkeleton::lookupTemplate(): not supported parameter element <" + paramElement.getTagName() + "> encountered", "SOAP-ENV:Client");
        }
    }    
    
 } //TemplateService_SOAPSkeleton
