package com.dralelor.beehive.core.bos.util;

import com.dralelor.beehive.core.rapi.soap.SOAPException;

import org.w3c.dom.Element;

/**
 * Skeleton instances are used by the SOAP engine to delegate incoming SOAP requests
 * to the service implementation.
 *
 */
public class CoreService_SOAPSkeleton
    extends BOService_SOAPSkeleton
{

    /**
     * @see com.dralelor.beehive.core.bos.util.BOService_SOAPSkeleton#dispatch(java.lang.Object, org.w3c.dom.Element, java.lang.String)
     */
    public StringBuffer dispatch(Object service, Element xml, String methodName)
        throws SOAPException
    {
        // Adds no behaviour of its own; requests go through the BOService skeleton.
        return super.dispatch(service, xml, methodName);
    }
}
