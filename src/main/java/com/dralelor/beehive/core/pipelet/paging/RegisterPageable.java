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
 * Pipelet to register pageables. Uses the NamingMgr to resolve the PagingMgr
 * internally and uses it to register the pageable data structure for a given
 * pageableID. The pipelet searches for the pageableID within the
 * pipelet dictionary using key PageableID. A pageableID
 * is required to register the pageable data structure, which is looked up
 * in the dictionary using the name included within the form data under the key
 * [PageableName].
 * 
 */
public class RegisterPageable extends Pipelet
{
    /** The paging manager used by this pipelet. */
    private static PagingMgr pagingMgr = null;

    /**
     * {@inheritDoc}
     */    
    @Override
    public void init() throws SystemException
    {
        // Stored in a static field, so every instance shares the manager from the most recent
        // init.
        pagingMgr = (PagingMgr) NamingMgr.getInstance().lookupManager ( "PagingMgr" );
    }

    /**
     * {@inheritDoc}
     */    
    @Override
    public int execute( final PipelineDictionary dictionary )
    throws SystemException
    {
        // The name comes from form data and names the dictionary entry that holds the pageable to
        // register.
        final String pageableName =
            dictionary.getFormValue ( "PageableName" );

        if ( pageableName == null
             || pageableName.length ( ) == 0 )
        {
            Logger.log ( LogScope.DEBUG, "core", this, "core.PageableNameNotFound" ); //$NON-NLS-1$
            return PIPELET_ERROR;
        }

        final String pageableID = (String) dictionary.get ( "PageableID" );

        // Both null and empty IDs are rejected before any lookup.
        if ( pageableID == null
             || pageableID.length ( ) == 0 )
        {
            Logger.log( LogScope.DEBUG, "core", this, "core.PageableIDNotFound" ); //$NON-NLS-1$ 
            return PIPELET_ERROR;
        }

        // Throws ClassCastException if the named entry exists but is not a PageableIterator.
        final PageableIterator pageable =
            (PageableIterator) dictionary.uncheckedGet ( pageableName );

        if ( pageable == null )
        {
            Logger.log ( LogScope.DEBUG, "core", this, "core.PageableNotFound", pageableName ); //$NON-NLS-1$ //$NON-NLS-2$
            return PIPELET_ERROR;
        }

        // Registered under the ID so that DeterminePageable can later retrieve it with the same
        // ID.
        pagingMgr.registerPageable ( pageableID, pageable );

        return PIPELET_NEXT;
    }
}
