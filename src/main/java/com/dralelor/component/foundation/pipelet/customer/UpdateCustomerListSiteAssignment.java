package com.dralelor.component.foundation.pipelet.customer;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.component.foundation.customer.list.CustomerList;
import com.dralelor.component.foundation.customer.list.CustomerListMgr;

/**
 * UpdateCustomerListSiteAssignment Pipelet
 */
public class UpdateCustomerListSiteAssignment extends Pipelet
{	
	/**
	 * Determines if the assignment is added or removed.
	 */
    public static final String CN_MODE = "Mode" ;
    /**
	 * Configuration mode
	 */
    private String cfg_mode = "" ;
	
	/** CustomerList object */
	public static final String DN_CUSTOMER_LIST = "CustomerList";
	/** Site object */
	public static final String DN_SITE = "Site";

	/** Customer List manager object. */
	private CustomerListMgr mgr;
	
    /**
     * Site and CustomerList are both mandatory and are checked in that order, so with both missing
     * the error names Site. A Mode other than "Assign" or "Unassign" passes both checks and
     * returns PIPELET_NEXT without binding or unbinding.
     */
    public int execute( final PipelineDictionary dict ) throws PipeletExecutionException
    {
        // retrieve the site from the input dictionary
        final Domain site = (Domain) dict.get( DN_SITE );
        // sanity check: site must be set
        if (null == site)
        {
            throw new PipeletExecutionException( "Mandatory input parameter " + "'" + DN_SITE + "'" + " not available in pipeline dictionary." );
        }
    	
    	// retrieve the customerList from the incoming dictionary
        final CustomerList customerList = (CustomerList) dict.get( DN_CUSTOMER_LIST );
        // sanity check: customerList must be set
        if (null == customerList)
        {
            throw new PipeletExecutionException( "Mandatory input parameter " + "'" + DN_CUSTOMER_LIST + "'" + " not available in pipeline dictionary." );
        }

        // check the mode 
		if( "Assign".equals( cfg_mode ))
		{
			// The mode strings are compared case-sensitively, so "assign" matches neither branch.
			this.mgr.bind( customerList, site );
		}
		
		// This is a separate if rather than an else, but the two literals cannot both match, so at
		// most one of bind or unbind runs.
		if( "Unassign".equals( cfg_mode ))
		{
			this.mgr.unbind( customerList, site );
		}
        
        return PIPELET_NEXT;
    }

    /**
     * {@inheritDoc}
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#init()
     */
    @Override
    public void init() throws PipelineInitializationException 
    {
    	// A missing Mode fails at initialization, before any execution; an empty or unknown Mode
    	// is accepted here and later does nothing in execute.
    	this.cfg_mode = (String) getConfiguration().get( CN_MODE );
		if( null == this.cfg_mode )
		{
			throw new PipelineInitializationException( "Mandatory attribute " + "'" + CN_MODE + "'" + " not found in pipelet configuration." );
		}
        // lookup the manager        
    	this.mgr =  (CustomerListMgr) NamingMgr.getInstance().lookupManager( "CustomerListMgr" );
    }

}
