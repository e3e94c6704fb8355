package com.dralelor.component.foundation.pipelet.customer;

import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.localization.LocaleMgr;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.component.foundation.customer.list.CustomerList;

/**
 * UpdateCustomerList Pipelet
 */
public class UpdateCustomerList extends Pipelet
{
	/** Description. */
	public static final String DN_DESCRIPTION = "Description";    
    
	/** CustomerList object */
	public static final String DN_CUSTOMER_LIST = "CustomerList";
	
    /**
     * Requires a CustomerList in the dictionary; Description may be absent, and a null description
     * is passed on unchanged to setDescription. The description is always written for the locale
     * with ID "default", never for the request locale.
     */
    public int execute( final PipelineDictionary dict ) throws PipeletExecutionException
    {
    	// retrieve the description from the incoming dictionary
    	final String description = (String)dict.get(DN_DESCRIPTION);
    	
    	// retrieve the customerList from the incoming dictionary
        final CustomerList customerList = (CustomerList)dict.get(DN_CUSTOMER_LIST);

    	// if customer list not there, throw an exception since it is mandatory
        if( null == customerList )
        {
			// A missing list is a pipeline wiring error, so this throws rather than returning
			// PIPELET_ERROR.
			throw new PipeletExecutionException( "Mandatory input parameter " + "'" + DN_CUSTOMER_LIST + "'" + " not available in pipeline dictionary." );
        }

        // get the locale manager
        final LocaleMgr localeMgr = (LocaleMgr)NamingMgr.getInstance().lookupManager( "LocaleMgr" );
        // get the default locale
        final LocaleInformation defaultLocale = localeMgr.getLocaleByID( "default" );
        // update the description
        customerList.setDescription( description, defaultLocale );
        
        // return with success
        return PIPELET_NEXT;
    }
}
