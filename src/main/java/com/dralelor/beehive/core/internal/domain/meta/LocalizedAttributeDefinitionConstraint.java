/*
 * Counts a type's localizable attribute definitions for a limit check, leaving out removed and
 * internal ones. filterAttributes counts the matching entries of a collection. getConstrainedValue
 * gives 0 for any excluded attribute definition and defers to the parent class otherwise.
 */
package com.dralelor.beehive.core.internal.domain.meta;

import java.util.Collection;

/**
 * Constraint counting the non-internal localizable attribute definitions.
 */
public class LocalizedAttributeDefinitionConstraint extends
        AbstractObjectAttributeDefinitionConstraint
{
    @Override
    protected int filterAttributes(ObjectTypeDefinitionPO parent, Collection<?> objects)
    {
        // Counts only non-internal attributes that are localizable; removed attributes are
        // excluded here.
        int count = 0;

        for (Object obj : objects)
            {
            ObjectAttributeDefinitionPO attrDef = (ObjectAttributeDefinitionPO) obj;

            // The removed and internal checks come before the localizable check, so a localizable
            // attribute that is removed or internal is never counted.
            if (attrDef.isRemoved() || attrDef.isInternal())
                {
                continue;
                }
            else if (attrDef.isLocalizable())
                {
                count++;
                }
            }

        return count;
    }

    @Override
    public int getConstrainedValue(Object obj)
    {
        // Objects that are not ObjectAttributeDefinitionPO skip these checks and go straight to
        // the parent class.
        if (obj instanceof ObjectAttributeDefinitionPO)
            {
            ObjectAttributeDefinitionPO attr = (ObjectAttributeDefinitionPO) obj;

            // ensures this constraint never applies to a removed attribute
            if (attr.isRemoved())
                {
                return 0;
                }
            else if (attr.isInternal())
                {
                return 0;
                }
            else if (!attr.isLocalizable())
                {
                return 0;
                }
            }

        // Reached only by a non-removed, non-internal, localizable attribute or by a non-attribute
        // object.
        return super.getConstrainedValue(obj);
    }
}
