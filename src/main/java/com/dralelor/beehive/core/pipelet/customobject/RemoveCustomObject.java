package com.dralelor.beehive.core.pipelet.customobject;

import com.dralelor.beehive.core.capi.domain.CustomObject;
import com.dralelor.beehive.core.capi.domain.CustomObjectMgr;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

/**
 * Removes a {@link CustomObject} from its {@link Domain}.
 * 
 */
public class RemoveCustomObject extends Pipelet
{
    /**
     * Input parameter name designating the {@link CustomObject} that should be deleted from the system
     */
    public static final String DN_CUSTOM_OBJECT = "CustomObject";

    @Override
    public int execute( PipelineDictionary dict ) throws PipeletExecutionException
    {
        // A present value of another type fails with a ClassCastException rather than the
        // missing-parameter error.
        CustomObject customObject = (CustomObject) dict.get( DN_CUSTOM_OBJECT );
        if ( null == customObject )
        {
            throw new PipeletExecutionException(
                    "Mandatory input parameter '" + DN_CUSTOM_OBJECT + "' not available in pipeline dictionary." );
        }

        CustomObjectMgr coMgr = (CustomObjectMgr) NamingMgr.getInstance()
                .lookupManager( "CustomObjectMgr" );

        // remove the CustomObject
        coMgr.remove( customObject );

        // Always exit 1; errors from the removal itself propagate to the caller.
        return PIPELET_NEXT;
    }
}
