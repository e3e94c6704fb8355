/*
 * Fetches a custom object by its type definition and UUID through the custom object manager. It
 * stores the object under "CustomObject". Missing inputs throw PipeletExecutionException. An
 * unknown UUID is logged at debug level and takes the error exit instead of throwing.
 */
package com.dralelor.beehive.core.pipelet.customobject;

import com.dralelor.beehive.core.capi.domain.CustomObject;
import com.dralelor.beehive.core.capi.domain.CustomObjectMgr;
import com.dralelor.beehive.core.capi.domain.meta.ObjectTypeDefinition;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

/**
 * Gets a {@link CustomObject} instance of the given {@link ObjectTypeDefinition} by its UUID.
 * 
 */
public class GetCustomObjectByUUID extends Pipelet
{
    /**
     * Input parameter name designating the UUID value of the {@link CustomObject}
     */
    public static final String DN_CUSTOM_OBJECT_UUID = "CustomObjectUUID";

    /**
     * Output parameter name designating the {@link CustomObject}
     */
    public static final String DN_CUSTOM_OBJECT = "CustomObject";

    /**
     * Input parameter name designating the {@link ObjectTypeDefinition}
     */
    public static final String DN_OBJECT_TYPE_DEFINITION = "ObjectTypeDefinition";

    @Override
    public int execute( PipelineDictionary dict ) throws PipeletExecutionException
    {
        ObjectTypeDefinition objectTypeDefinition = (ObjectTypeDefinition) dict.get( DN_OBJECT_TYPE_DEFINITION );
        if ( null == objectTypeDefinition )
        {
            throw new PipeletExecutionException( "Mandatory input parameter '" + DN_OBJECT_TYPE_DEFINITION
                    + "' not available in pipeline dictionary." );
        }

        String customObjectUUID = (String) dict.get( DN_CUSTOM_OBJECT_UUID );
        // Only null is rejected. An empty string passes and goes on to the lookup.
        if ( null == customObjectUUID )
        {
            throw new PipeletExecutionException(
                    "Mandatory input parameter '" + DN_CUSTOM_OBJECT_UUID + "' not available in pipeline dictionary." );
        }

        CustomObjectMgr coMgr = (CustomObjectMgr) NamingMgr.getInstance()
                .lookupManager( "CustomObjectMgr" );

        // get the CustomObject
        CustomObject co = coMgr.getCustomObject( objectTypeDefinition, customObjectUUID );

        // On not-found nothing is written under DN_CUSTOM_OBJECT, so any earlier value under that
        // key remains in the dictionary.
        if ( co == null )
        {
            Logger.log( LogScope.DEBUG, "core", this, "core.StdInfo1",
                        "No custom object found for UUID: " + customObjectUUID );
            return PIPELET_ERROR;
        }

        // The object is published only after the null check, so the next exit always sees a
        // non-null CustomObject.
        dict.put( DN_CUSTOM_OBJECT, co );
        return PIPELET_NEXT;
    }
}
