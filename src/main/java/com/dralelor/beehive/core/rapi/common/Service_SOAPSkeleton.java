/*
 * Abstract SOAP skeleton for Service; dispatch only forwards the target object, body block and
 * method name unchanged to the SOAPSkeleton base.
 */
package com.dralelor.beehive.core.rapi.common;

abstract public class Service_SOAPSkeleton extends com.dralelor.beehive.core.internal.soap.SOAPSkeleton
{

	public java.lang.StringBuffer dispatch(java.lang.Object targetObject, org.w3c.dom.Element bodyBlockElement, java.lang.String methodName) throws com.dralelor.beehive.core.rapi.soap.SOAPException
	{
        return super.dispatch(targetObject, bodyBlockElement, methodName);
    }
       
}
