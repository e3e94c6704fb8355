package com.dralelor.beehive.core.rapi.common;

/**
 * <code>Service</code> is the super interface of all domain service
 * components for use with SOAP.
 */
public interface Service
{
    /**
     * Name constant declared by the common service interface.
     */
    public final static String SERVICE_NAME = "Service";
}
