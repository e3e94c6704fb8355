/*
 * Quota constraint that turns an object type or attribute definition into a number for the quota
 * framework. init reads comma-separated "include" and "exclude" lists of type names from the
 * configuration. getConstrainedValue resolves the object's type definition and maps it to a type
 * key. If that key passes both lists, the subclass's filterAttributes computes the value from the
 * type's attribute definitions. Any object that fails these checks yields 0.
 */
package com.dralelor.beehive.core.internal.domain.meta;

import com.dralelor.kernel.quota.ConstraintedValueProvider;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.configuration.AbstractConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang3.StringUtils;

/**
 * Limit or extend the range of values of an object attribute definition.
 * In general a value of "0" means we do not cleanup such objects,
 * whereas a value greater than 0 allows for a cleanup.
 */
public abstract class AbstractObjectAttributeDefinitionConstraint implements ConstraintedValueProvider
{
    protected Set<String> includedTypes;
    protected Set<String> excludedTypes;

    /*
     * (non-Javadoc)
     * 
     * @see com.dralelor.kernel.quota.ConstraintedValueProvider#init(org.apache.commons.configuration.Configuration
     * )
     */
    @Override
    public void init( Configuration config )
    {
        if ( config != null )
        {
            ((AbstractConfiguration) config).setDelimiterParsingDisabled( true );
            // Delimiter parsing is switched off just before this, so the whole comma list arrives
            // as one string. StringUtils.split drops empty tokens, so a missing or empty value
            // gives an empty set, and "Product,Custom" gives {Product, Custom}.
            String include = config.getString( "include", "" );
            includedTypes = new HashSet<>( Arrays.asList( StringUtils.split( include, ',' ) ) );
            String exclude = config.getString( "exclude", "" );
            excludedTypes = new HashSet<>( Arrays.asList( StringUtils.split( exclude, ',' ) ) );
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dralelor.kernel.quota.ConstraintedValueProvider#getConstrainedValue(java.lang.Object)
     */
    @Override
    public int getConstrainedValue( Object obj )
    {
    	ObjectTypeDefinitionPO objDef = null;
    	if ( obj instanceof ObjectTypeDefinitionPO ) {
    		objDef = (ObjectTypeDefinitionPO) obj;
    	} else {
    		// Anything that is not a type definition must be an attribute definition, otherwise
    		// this cast throws; an attribute marked for deletion counts as 0 without its type
    		// being checked.
    		ObjectAttributeDefinitionPO oad = (ObjectAttributeDefinitionPO) obj;
    		if ( oad.isToBeDeleted() ) {
    			return 0;
    		}
    		objDef = oad.getTypeDefinition();
    	}
        if ( objDef != null )
        {
            String type;
            if ( objDef.isCustomType() )
            {
                // Every custom type shares the key "Custom", so one include or exclude entry
                // covers all of them.
                type = "Custom";
            }
            else
            {
                type = objDef.getObjectClass();
            }

            // An empty include set admits every type, and exclusion wins over inclusion, so a type
            // named in both lists yields 0.
            if ( ( includedTypes.isEmpty() || includedTypes.contains( type ) ) && !excludedTypes.contains( type ) )
            {
                return filterAttributes( objDef, objDef.getAttributeDefinitions() );
            }
        }
        return 0;
    }

    protected abstract int filterAttributes( ObjectTypeDefinitionPO objDef, Collection<?> attributes );
}
