package com.dralelor.beehive.core.internal.soap;

import com.dralelor.beehive.core.rapi.soap.SOAPEnvelope;
import com.dralelor.beehive.core.rapi.soap.SOAPException;

import org.w3c.dom.Element;

/**
 * Base of the server side SOAP skeletons. The SOAP endpoint hands each incoming method element to
 * the skeleton of the called service; the skeleton's dispatch decodes the arguments, calls the
 * service implementation and returns the encoded result element. A method that no skeleton of the
 * chain knows ends here and is refused with a client fault.
 */
public abstract class SOAPSkeleton
{
    /**
     * Dispatches a method call. The subclasses handle their service's methods and pass the others
     * up; here every method is unknown.
     *
     * @param service
     *            the service implementation
     * @param bodyBlockElement
     *            the method element of the request, holding the arguments
     * @param methodName
     *            the local name of the method element
     * @return the encoded result element
     * @throws SOAPException
     *             always, as the method is not provided by the service
     */
    public StringBuffer dispatch(Object service, Element bodyBlockElement, String methodName) throws SOAPException
    {
        // Subclasses pass names they do not handle up to here. The caller named a method the
        // service lacks, so this is a client fault.
        throw new SOAPException("method '" + methodName + "' is not provided by service "
                                + service.getClass().getName(), SOAPException.FAULT_CODE_CLIENT);
    }

    /**
     * Returns the element of the first argument of a method call.
     *
     * @param methodElement
     *            the method element
     * @return the first child element
     * @throws SOAPException
     *             if the method element holds no argument
     */
    protected Element getFirstArgument(Element methodElement) throws SOAPException
    {
        // A missing argument is the caller's error, hence FAULT_CODE_CLIENT.
        final Element argument = SOAPEnvelope.firstElement(methodElement);
        if (argument == null)
        {
            throw new SOAPException("argument missing in method call <" + methodElement.getTagName() + ">",
                                    SOAPException.FAULT_CODE_CLIENT);
        }
        return argument;
    }

    /**
     * Returns the element of the argument following the given one.
     *
     * @param argumentElement
     *            the element of an argument
     * @return the next sibling element
     * @throws SOAPException
     *             if no argument follows
     */
    protected Element getNextArgument(Element argumentElement) throws SOAPException
    {
        // Used after getFirstArgument, once for each further parameter. A call with too few
        // arguments fails at the first one missing.
        final Element argument = SOAPEnvelope.nextElement(argumentElement);
        if (argument == null)
        {
            throw new SOAPException("argument missing after <" + argumentElement.getTagName() + ">",
                                    SOAPException.FAULT_CODE_CLIENT);
        }
        return argument;
    }
}
