package com.dralelor.beehive.core.pipelet.customobject;

import com.dralelor.beehive.core.capi.domain.CustomObjectMgr;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.paging.PageableIterator;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

/**
 * Gets a {@link PageableIterator} of {@link CustomObject} instances from the {@link Domain} of the given
 * {@link CustomObject} type from the {@link Domain}.
 * 
 */
public class GetCustomObjects extends Pipelet
{
    /**
     * Input parameter name designating the {@link Domain} to get the {@link CustomObject} from
     */
    public static final String DN_DOMAIN = "Domain";

    /**
     * Input parameter name designating the {@link CustomObject} type
     */
    public static final String DN_TYPE = "Type";

    /**
     * Output parameter name designating the {@link PageableIterator} over the {@link CustomObject} instances
     */
    public static final String DN_CUSTOM_OBJECTS = "CustomObjects";

    /**
     * Configuration parameter name for the size of each page returned by the {@link PageableIterator}
     */
    public static final String CN_PAGE_SIZE = "PageSize";

    // configuration parameters

    /**
     * The default page size for any iterator returned
     */
    private int pageSize = 0;

    /**
     * Runs once per pipelet configuration, not per execution, so pageSize is shared by every call.
     */
    @Override
    public void init()
    {
        // see if the config has a PageSize entry setting the pageSize to
        // something different than 0. Log a debug message if we fail parsing
        // the string which likely is caused by invalid configuration.
        String cfg_pageSize = (String) this.getConfiguration().get( CN_PAGE_SIZE );
        if ( cfg_pageSize != null )
        {
            try
            {
                // Any parseable value is stored, including zero or negatives, which execute then
                // ignores.
                this.pageSize = Integer.parseInt( cfg_pageSize );
            }
            catch ( NumberFormatException nfe )
            {
                // An unparsable value leaves pageSize at 0 and is logged only at debug level.
                Logger.log( LogScope.DEBUG, "core", this, "core.StdInfo1", "could not parse "
                            + CN_PAGE_SIZE + " parameter (" + cfg_pageSize + ") using default of 0." );
            }
        }
    }

    @Override
    public int execute( PipelineDictionary dict ) throws PipeletExecutionException
    {
        String type = (String) dict.get( DN_TYPE );
        if ( null == type )
        {
            throw new PipeletExecutionException(
                    "Mandatory input parameter '" + DN_TYPE + "' not available in pipeline dictionary." );
        }

        Domain domain = (Domain) dict.get( DN_DOMAIN );
        if ( null == domain )
        {
            throw new PipeletExecutionException(
                    "Mandatory input parameter '" + DN_DOMAIN + "' not available in pipeline dictionary." );
        }

        CustomObjectMgr coMgr = (CustomObjectMgr) NamingMgr.getInstance()
                .lookupManager( "CustomObjectMgr" );

        // get the iterator over all custom objects of the type
        PageableIterator customObjects = coMgr.getAllCustomObjects( domain, type );

        // set the page size of the iterator
        if ( this.pageSize > 0 )
        {
            customObjects.setPageSize( this.pageSize );
        }

        // The iterator is handed out lazily, so the objects are read as the caller pages through
        // it.
        dict.put( DN_CUSTOM_OBJECTS, customObjects );
        return PIPELET_NEXT;
    }
}
