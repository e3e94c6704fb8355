/*
 * Abstract client-side SOAP stub for the Service interface; its constructor only passes the
 * connection properties to the SOAPStub base, and it fixes the body-block namespace URI for this
 * package.
 */
package com.dralelor.beehive.core.rapi.common;

abstract public class Service_SOAPStub
    extends com.dralelor.beehive.core.rapi.soap.SOAPStub 
    implements com.dralelor.beehive.core.rapi.common.Service

{

    public Service_SOAPStub(com.dralelor.beehive.core.rapi.soap.ConnectionProperties connectionProperties)
    { 
        super(connectionProperties); 
    }

    private final static String BODYBLOCK_NAMESPACE_URI = "http://soap.example/namespaces/soap/com/dralelor/beehive/core/rapi/common";
}
