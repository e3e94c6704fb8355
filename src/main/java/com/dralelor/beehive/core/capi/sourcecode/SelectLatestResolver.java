package com.dralelor.beehive.core.capi.sourcecode;

import java.util.List;

/**
 *  Implementation of the <code>DuplicateResolver</code> interface that simply selects the
 *  source code group with the latest creation date.  This is the default behavior if no
 *  alternate <code>DuplicateResolver</code> is set. 
 *  
 * @see DuplicateResolver#resolve(List)
 */
public class SelectLatestResolver
    implements DuplicateResolver
{

    /**
     * {@inheritDoc}
     */
    @Override
    public SourceCodeGroup resolve( List<SourceCodeGroup> list )
    {
        // An empty list fails here only with assertions enabled; otherwise get(0) throws.
        assert ( list.size() > 0 );

        SourceCodeGroup ret = list.get( 0 );

        for ( SourceCodeGroup g : list )
        {
            // Strict after keeps the earliest-listed group on equal creation dates.
            if ( g.getCreationDate().after( ret.getCreationDate() ) )
            {
                ret = g;
            }
        }

        return ret;
    }

}
