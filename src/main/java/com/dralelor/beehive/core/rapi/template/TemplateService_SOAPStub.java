/*
 * Implements TemplateService on the caller's side by writing each call as an XML element in a
 * fixed namespace, with one child element per argument. It sends that element through the
 * inherited dispatchMethodCall and decodes the "result" element of the reply. Every method follows
 * the same sequence: open the call element under prefix m, encode the arguments in the order
 * TemplateService_SOAPSkeleton reads them, close the element, dispatch, get the payload, extract
 * the result element, and decode it. Exceptions raised while extracting the result are rethrown as
 * they are when the method declares their type, and otherwise wrapped in RemoteException.
 */
package com.dralelor.beehive.core.rapi.template;

import com.dralelor.beehive.core.rapi.common.NoSuchDomainException;
import com.dralelor.beehive.core.rapi.common.NoSuchLocaleException;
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
 * SOAP stub that forwards TemplateService calls to a remote service.
 */
public class TemplateService_SOAPStub extends Service_SOAPStub implements TemplateService {

    /**
     * The namespace bound to prefix m on every call element this stub writes.
     */
    private static final String BODYBLOCK_NAMESPACE_URI = "http://dralelor.dralelor.com/namespaces/soap/com/dralelor/beehive/core/rapi/template";

    /**
     * creates the SOAP stub which points to the remote service defined by the props argument
     * @param props the connection properties
     */
    public TemplateService_SOAPStub(ConnectionProperties props) {
        // The stub keeps no state of its own; the connection properties are handed to the
        // superclass, which owns the connection used by dispatchMethodCall.
        super(props);
    }

    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.rapi.template.TemplateService#getTemplateSets(java.lang.String)
     */
    @Override
    public DTemplateSetInfo[] getTemplateSets(final String domainName) throws RemoteException, NoSuchDomainException {

        // The opening tag is assembled piecewise into <m:getTemplateSets xmlns:m="...">, so the
        // element's local name is the method name the skeleton's dispatch compares.
        StringWriter xmlCall = new StringWriter();
        XMLWriter xmlwriter = new XMLWriter(new PrintWriter(xmlCall));
        xmlwriter.write("<");
        xmlwriter.write("m");
        xmlwriter.write(":getTemplateSets xmlns:");
        xmlwriter.write("m");
        xmlwriter.write("=\"");
        xmlwriter.write(TemplateService_SOAPStub.BODYBLOCK_NAMESPACE_URI);
        xmlwriter.write("\">");
        
        try {
        // The element name must match the local name the skeleton checks for the first argument.
        xmlwriter.printAsElement("domainName", domainName, true);
        }
        catch(EncodeException ex) {
            // A failure to encode the argument is reported as a client fault, before anything is
            // sent.
            throw new SOAPException("TemplateService_SOAPStub: encoding of arguments failed", "SOAP-ENV:Client", ex);
        }
        xmlwriter.write("</");
        xmlwriter.write("m");
        xmlwriter.write(":getTemplateSets>");

        // The call goes to the service registered as TemplateServiceImpl, with the complete call
        // element in the StringWriter's own buffer.
        URLConnection soapConnection = dispatchMethodCall("TemplateServiceImpl", xmlCall.getBuffer());
        Element payload = getPayload(soapConnection);
        Element resultElement = null;
        try {
            // Any exception raised while extracting the result from the reply is sorted below.
            resultElement = getResultElement(payload);
        } catch (Exception ex) {
            // A NoSuchDomainException is passed through unchanged so callers can catch the
            // declared type, and a RemoteException likewise. Anything else is wrapped in
            // RemoteException with the original exception as its cause.
            if (ex instanceof NoSuchDomainException) {
                throw ((NoSuchDomainException)ex);
            }
            if (ex instanceof RemoteException) {
                throw ((RemoteException)ex);
            }
            throw new RemoteException("TemplateService_SOAPStub: remote call failed", ex);
        }
        try {
            XMLReader reader = new XMLReader();
            // A decoded value of another type makes the cast throw ClassCastException, which the
            // DecodeException catch does not handle.
            return (DTemplateSetInfo[])reader.readObjectAsElement(resultElement);
        }
        catch(DecodeException ex) {
            throw new SOAPException("TemplateService_SOAPStub: decoding of return value failed", "SOAP-ENV:Client", ex);
        }
    }
    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.rapi.template.TemplateService#getTemplateSet(com.dralelor.beehive.core.rapi.template.DTemplateSetIdentifier)
     */
    @Override
    public DTemplateSet getTemplateSet(final DTemplateSetIdentifier templateSetIdentifier) throws RemoteException, NoSuchDomainException {

        StringWriter xmlCall = new StringWriter();
        XMLWriter xmlwriter = new XMLWriter(new PrintWriter(xmlCall));
        xmlwriter.write("<");
        xmlwriter.write("m");
        xmlwriter.write(":getTemplateSet xmlns:");
        xmlwriter.write("m");
        xmlwriter.write("=\"");
        xmlwriter.write(TemplateService_SOAPStub.BODYBLOCK_NAMESPACE_URI);
        xmlwriter.write("\">");
        
        try {
        // The argument name matches the local name the skeleton's getTemplateSet expects.
        xmlwriter.printAsElement("templateSetIdentifier", templateSetIdentifier, true);
        }
        catch(EncodeException ex) {
            throw new SOAPException("TemplateService_SOAPStub: encoding of arguments failed", "SOAP-ENV:Client", ex);
        }
        xmlwriter.write("</");
        xmlwriter.write("m");
        xmlwriter.write(":getTemplateSet>");

        URLConnection soapConnection = dispatchMethodCall("TemplateServiceImpl", xmlCall.getBuffer());
        Element payload = getPayload(soapConnection);
        Element resultElement = null;
        try {
            // Extraction errors are filtered as in getTemplateSets: declared types pass through,
            // and others become RemoteException.
            resultElement = getResultElement(payload);
        } catch (Exception ex) {
            if (ex instanceof NoSuchDomainException) {
                throw ((NoSuchDomainException)ex);
            }
            if (ex instanceof RemoteException) {
                throw ((RemoteException)ex);
            }
            throw new RemoteException("TemplateService_SOAPStub: remote call failed", ex);
        }
        try {
            XMLReader reader = new XMLReader();
            return (DTemplateSet)reader.readObjectAsElement(resultElement);
        }
        catch(DecodeException ex) {
            throw new SOAPException("TemplateService_SOAPStub: decoding of return value failed", "SOAP-ENV:Client", ex);
        }
    }
    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.rapi.template.TemplateService#getLocalizedTemplateSet(com.dralelor.beehive.core.rapi.template.DTemplateSetIdentifier, java.lang.String)
     */
    @Override
    public DTemplateSet getLocalizedTemplateSet(final DTemplateSetIdentifier templateSetIdentifier, final String localeId) throws RemoteException, NoSuchDomainException, NoSuchLocaleException {

        StringWriter xmlCall = new StringWriter();
        XMLWriter xmlwriter = new XMLWriter(new PrintWriter(xmlCall));
        xmlwriter.write("<");
        xmlwriter.write("m");
        xmlwriter.write(":getLocalizedTemplateSet xmlns:");
        xmlwriter.write("m");
        xmlwriter.write("=\"");
        xmlwriter.write(TemplateService_SOAPStub.BODYBLOCK_NAMESPACE_URI);
        xmlwriter.write("\">");
        
        try {
        // Order matters: the skeleton reads templateSetIdentifier first and reaches localeId
        // through getNextArgument, so swapping these lines makes every call fail as a client
        // fault.
        xmlwriter.printAsElement("templateSetIdentifier", templateSetIdentifier, true);
        xmlwriter.printAsElement("localeId", localeId, true);
        }
        catch(EncodeException ex) {
            throw new SOAPException("TemplateService_SOAPStub: encoding of arguments failed", "SOAP-ENV:Client", ex);
        }
        xmlwriter.write("</");
        xmlwriter.write("m");
        xmlwriter.write(":getLocalizedTemplateSet>");

        URLConnection soapConnection = dispatchMethodCall("TemplateServiceImpl", xmlCall.getBuffer());
        Element payload = getPayload(soapConnection);
        Element resultElement = null;
        try {
            resultElement = getResultElement(payload);
        } catch (Exception ex) {
            if (ex instanceof NoSuchDomainException) {
                throw ((NoSuchDomainException)ex);
            }
            // This method also declares NoSuchLocaleException, so that type is passed through here
            // as well, instead of being wrapped.
            if (ex instanceof NoSuchLocaleException) {
                throw ((NoSuchLocaleException)ex);
            }
            if (ex instanceof RemoteException) {
                throw ((RemoteException)ex);
            }
            throw new RemoteException("TemplateService_SOAPStub: remote call failed", ex);
        }
        try {
            XMLReader reader = new XMLReader();
            return (DTemplateSet)reader.readObjectAsElement(resultElement);
        }
        catch(DecodeException ex) {
            throw new SOAPException("TemplateService_SOAPStub: decoding of return value failed", "SOAP-ENV:Client", ex);
        }
    }
    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.rapi.template.TemplateService#lookupTemplate(java.lang.String, java.lang.String[], java.lang.String, java.lang.String)
     */
    @Override
    public DTemplateInfo lookupTemplate(final String name, String[] path, final String domainName, final String localeId) throws RemoteException, NoSuchDomainException {

        StringWriter xmlCall = new StringWriter();
        XMLWriter xmlwriter = new XMLWriter(new PrintWriter(xmlCall));
        xmlwriter.write("<");
        xmlwriter.write("m");
        xmlwriter.write(":lookupTemplate xmlns:");
        xmlwriter.write("m");
        xmlwriter.write("=\"");
        xmlwriter.write(TemplateService_SOAPStub.BODYBLOCK_NAMESPACE_URI);
        xmlwriter.write("\">");
        
        try {
        // These four calls write the order name, path, domainName, localeId that the skeleton's
        // nested checks require; reordering them makes the server reject the call.
        xmlwriter.printAsElement("name", name, true);
        // The String[] is written through the same object-encoding call, and the skeleton decodes
        // it back with readObjectAsElement.
        xmlwriter.printAsElement("path", path, true);
        xmlwriter.printAsElement("domainName", domainName, true);
        xmlwriter.printAsElement("localeId", localeId, true);
        }
        catch(EncodeException ex) {
            throw new SOAPException("TemplateService_SOAPStub: encoding of arguments failed", "SOAP-ENV:Client", ex);
        }
        xmlwriter.write("</");
        xmlwriter.write("m");
        xmlwriter.write(":lookupTemplate>");

        URLConnection soapConnection = dispatchMethodCall("TemplateServiceImpl", xmlCall.getBuffer());
        Element payload = getPayload(soapConnection);
        Element resultElement = null;
        try {
            // Only NoSuchDomainException and RemoteException pass through; a locale-related
            // exception raised here would be wrapped in RemoteException, since this method does
            // not declare NoSuchLocaleException.
            resultElement = getResultElement(payload);
        } catch (Exception ex) {
            if (ex instanceof NoSuchDomainException) {
                throw ((NoSuchDomainException)ex);
            }
            if (ex instanceof RemoteException) {
                throw ((RemoteException)ex);
            }
            throw new RemoteException("TemplateService_SOAPStub: remote call failed", ex);
        }
        try {
            XMLReader reader = new XMLReader();
            // A decoding failure of the reply is reported as a SOAPException with fault code
            // SOAP-ENV:Client, and the decode error is kept as its cause.
            return (DTemplateInfo)reader.readObjectAsElement(resultElement);
        }
        catch(DecodeException ex) {
            throw new SOAPException("TemplateService_SOAPStub: decoding of return value failed", "SOAP-ENV:Client", ex);
        }
    }
 } //TemplateService_SOAPStub
