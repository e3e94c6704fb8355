package com.dralelor.beehive.core.pipelet.paging;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.paging.PageableIterator;
import com.dralelor.beehive.core.capi.paging.PagingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

/**
 * Pipelet to determine a pageable. Checks the pipeline dictionary for a
 * pageable ID using key [PageableID].
 * <p>
 * If it finds such a pageable ID, then it looks up the corresponding
 * pageable using the pageable manager (PagingMgr). If it
 * finds the pageable, it gets the associated object and places it in the
 * pipeline dictionary using the would-be alias name (PageableName).
 * 
 */

public class DeterminePageable extends Pipelet
{
    /**
     * Name of the current page number. Key to use to retrieve current page
     * number from pipeline dictionary (form data only).
     */
    public final static String DN_CURRENT_PAGE_NUMBER = "CurrentPageNumber";
    
    /**
     * {@inheritDoc}
     */
    @Override
    public int execute( final PipelineDictionary pipelineDictionary )
    throws SystemException
    {
        final String pageableID = (String) pipelineDictionary.get ( "PageableID" );

        // Unlike the name, an empty ID string is not rejected here and is passed to the lookup.
        if ( pageableID == null )
        {
            Logger.log ( LogScope.DEBUG, "core", this, "core.PageableIDNotFound" ); //$NON-NLS-1$
            return PIPELET_ERROR;
        }

        // The name is read from form data only, then used as the dictionary key for the pageable.
        final String pageableName =
            pipelineDictionary.getFormValue ( "PageableName" );

        if ( pageableName == null
             || pageableName.length ( ) == 0 )
        {
            Logger.log ( LogScope.DEBUG, "core", this, "core.PageableNameNotFound" ); //$NON-NLS-1$
            return PIPELET_ERROR;
        }

        final PagingMgr pagingMgr = (PagingMgr) NamingMgr.getInstance().lookupManager ( "PagingMgr" );

        final PageableIterator pageable =
            pagingMgr.lookupPageable ( pageableID );

        if ( pageable == null )
        {
            Logger.log ( LogScope.DEBUG, "core", this, "core.PageableNotFound", pageableID ); //$NON-NLS-1$ //$NON-NLS-2$
            // Removes any stale object under this name so later steps do not use an outdated
            // pageable.
            pipelineDictionary.uncheckedRemove ( pageableName );
            return PIPELET_ERROR;
        }

        // user requested to paginate, so set the page accordingly
        final String pageNumber =
            pipelineDictionary.getFormValue ( DN_CURRENT_PAGE_NUMBER );

        // Without a page number the pageable keeps its current page.
        if ( pageNumber != null
             && pageNumber.trim ( ).length ( ) > 0 )
        {
            try
            {
                // Only the number's format is checked; range handling is left to setPage.
                final int page = Integer.valueOf ( pageNumber.trim ( ) );
                pageable.setPage ( page );
            }
            catch ( final NumberFormatException nfe )
            {
                // A malformed page number is logged, but the pipelet still continues without
                // putting the pageable into the dictionary.
                Logger.log ( LogScope.ERROR, "core", this, "core.Exception", nfe ); //$NON-NLS-1$ //$NON-NLS-2$
                return PIPELET_NEXT;
            }

        }

        // The unchecked put allows a key taken from form data instead of a declared name.
        pipelineDictionary.uncheckedPut ( pageableName, pageable );

        return PIPELET_NEXT;

    }
}
