package com.dralelor.beehive.core.pipelet.customobject;

import com.dralelor.beehive.core.capi.domain.CustomObject;
import com.dralelor.beehive.core.capi.domain.CustomObjectMgr;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataConstants;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataException;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataMgr;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;
import com.dralelor.beehive.core.capi.domain.meta.ObjectTypeDefinition;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

/**
 * Creates a new {@link CustomObject}.
 * 
 * <p>
 * The key value has to be of type {@link String} or {@link Integer} as specified by the {@link ObjectTypeDefinition}.
 * </p>
 * 
 */
public class CreateCustomObject extends Pipelet
{
    /**
     * Input parameter name designating the {@link Domain} to create the {@link CustomObject} in
     */
    public static final String DN_DOMAIN = "Domain";

    /**
     * Input parameter name designating the {@link CustomObject} type
     */
    public static final String DN_TYPE = "Type";

    /**
     * Output parameter name designating the new {@link CustomObject}
     */
    public static final String DN_CUSTOM_OBJECT = "CustomObject";

    /**
     * Input parameter name designating the key value of the new {@link CustomObject}
     */
    public static final String DN_KEY_VALUE = "KeyValue";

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

        // A missing key value goes to exit 2 instead of throwing, unlike the missing type or
        // domain.
        Object keyValue = dict.get( DN_KEY_VALUE );
        if ( keyValue == null )
        {
            return PIPELET_ERROR;
        }

        CustomObjectMgr coMgr = (CustomObjectMgr) NamingMgr.getInstance()
                .lookupManager( "CustomObjectMgr" );
        MetaDataMgr metaMgr = (MetaDataMgr) NamingMgr.getInstance().lookupManager( "MetaDataMgr" );

        // Get the ObjectTypeDefinition using the CustomObject type
        Domain typeDomain = metaMgr.getTypeDefinitionDomain( domain );
        // The type definition is looked up in the domain that holds type definitions for the given
        // domain, not in the domain itself.
        ObjectTypeDefinition typeDef = metaMgr.getCustomObjectTypeDefinition( typeDomain, type );

        // If the ObjectTypeDefinition is null, we cannot create the CustomObject
        if ( null == typeDef )
        {
            // All failures in this pipelet, including an unknown type, missing key definition,
            // existing object, unsupported key type or bad number, share exit 2, so callers cannot
            // tell them apart.
            return PIPELET_ERROR;
        }

        // Get the key AttributeTypeDefinition from the ObjectTypeDefinition.
        ObjectAttributeDefinition keyDef = typeDef.getKeyAttributeDefinition();
        if ( null == keyDef )
        {
            return PIPELET_ERROR;
        }
        
        CustomObject customObject = null; 
        try
        {
            // Try to get the CustomObject to see if it already exists.
            // Value type code 1 is an integer key, any other is looked up as a string key.
            CustomObject existing = keyDef.getValueTypeCode() == MetaDataConstants.VALUE_TYPE_INT
                    ? coMgr.getCustomObject( domain, type, Integer.valueOf( keyValue.toString() ).intValue() )
                    : coMgr.getCustomObject( domain, type, keyValue.toString() );

            // If the existing CustomObject is not null we cannot create a new CustomObject with the same key.
            if ( existing != null )
            {
                // Duplicate keys are refused instead of overwriting or returning the existing
                // object.
                return PIPELET_ERROR;
            }

            // Create a new CustomObject using key attribute's value type
            // and handling differently for each possible type (1 = integer, 3 = string).
            switch ( keyDef.getValueTypeCode() )
            {
            case MetaDataConstants.VALUE_TYPE_INT:
                customObject = coMgr.createCustomObject( domain, type,
                        Integer.valueOf( keyValue.toString() ).intValue() );
                break;
            case MetaDataConstants.VALUE_TYPE_STRING:
                customObject = coMgr.createCustomObject( domain, type, keyValue.toString() );
                break;
            // Key value types other than 1 or 3 cannot be created, although the lookup above
            // treats them as string keys.
            default:
                return PIPELET_ERROR;
            }
        }
        catch ( MetaDataException ex )
        {
            return PIPELET_ERROR;
        }
        catch ( NumberFormatException ex )
        {
            return PIPELET_ERROR;
        }

        // Reached only from case 1 or 3, so customObject is set here.
        dict.put( DN_CUSTOM_OBJECT, customObject );
        return PIPELET_NEXT;
    }
}
