package com.dralelor.component.foundation.pipelet.domain;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;

/**
 * GetDomainByUUID pipelet tries to load a domain by a given uuid.
 */
public class GetDomainByUUID extends Pipelet
{
    /**
     * Name of the domain uuid as input parameter.
     */
    public static final String IO_DOMAINUUID_NAME = "DomainUUID";
    
    /**
     * Name of the domain as output parameter.
     */
    public static final String IO_DOMAIN_NAME = "Domain";

    /**
     * A reference to the domain manager.
     */
    DomainMgr domainMgr = null;

    /**
     * {@inheritDoc}
     *
     * Gets the domain manager.
     * @throws SystemException 
     */
    public void init() throws PipelineInitializationException, SystemException
    {
        // get the domain manager
        this.domainMgr = (DomainMgr)NamingMgr.getInstance().lookupManager( "DomainMgr" );
    }

    /**
     * {@inheritDoc}
     *
     * Gets a domain by using the domain manager and gives the result to the output dictionary.
     * 
     * @return PIPELET_NEXT if no error occured, PIPELET_ERROR otherwise
     * @throws PipeletExecutionException
     *             if some problem occurs
     * @throws SystemException
     *             in case of an ORM or JDBC error occurs
     */
    public int execute( final PipelineDictionary dictionary ) throws PipeletExecutionException, SystemException
    {
        // get uuid and sanity check it       
        final String domainUUID = (String)dictionary.get( IO_DOMAINUUID_NAME );
        // A null UUID is a wiring error and throws; an unknown UUID takes the error exit below.
        if( domainUUID == null )
        {
            throw new PipeletExecutionException( "Mandatory input parameter " + "'" + IO_DOMAINUUID_NAME + "'"
                            + " not available in pipeline dictionary." );
        }

        // get domain by domain uuid
        final Domain domain = this.domainMgr.getDomainByUUID( domainUUID );
        // A lookup miss is logged only at DEBUG and returns PIPELET_ERROR, leaving Domain unset in
        // the dictionary.
        if ( domain == null ) 
        {
            Logger.log( LogScope.DEBUG, "core", this, "core.Debug", "No domain object found with uuid '" + domainUUID + "'" );
            return PIPELET_ERROR;
        }
        
        // store the domain in the dictionary
        dictionary.put( IO_DOMAIN_NAME, domain );

        return PIPELET_NEXT;
    }

}
