/*
 * Declares a record tied to one Domain, exposing its name, ID and a settable last-modified date.
 */
package com.dralelor.beehive.core.capi.domain;

import com.dralelor.beehive.core.capi.common.SystemException;

import java.util.Date;

public interface DomainInformation
{
    /**
     * Only the date getter and setter declare SystemException.
     */
    Date getLastModified()
        throws SystemException;
    
    void setLastModified( final Date theDate )
        throws SystemException;
    
    String getDomainName();
    
    String getDomainID();
    
    Domain getDomain();
    
    void setDomain( final Domain theDomain );
}
