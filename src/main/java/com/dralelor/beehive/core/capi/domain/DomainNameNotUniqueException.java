package com.dralelor.beehive.core.capi.domain;

/**
 * This exception is thrown when a site or unit with a duplicate name is being created.
 */
public class DomainNameNotUniqueException extends Exception
{

    /**
     * Thrown by createSite and createAttachedUnit when the requested name is already in use.
     */
    public DomainNameNotUniqueException( String messageText )
    {
        super( messageText );
    }
}
