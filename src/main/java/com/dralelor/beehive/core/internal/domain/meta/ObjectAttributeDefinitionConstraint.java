package com.dralelor.beehive.core.internal.domain.meta;

import java.util.Collection;

/**
 * ObjectAttributeDefinitionConstraint is a constraint
 * that limits the number of object attributes for an object type.
 */
public class ObjectAttributeDefinitionConstraint extends AbstractObjectAttributeDefinitionConstraint
{
    @Override
    @SuppressWarnings("unchecked")
    protected int filterAttributes(ObjectTypeDefinitionPO parent, Collection<?> objects)
    {
        int count = 0;
        
        // Internal attributes and those marked for deletion are not counted towards the limit.
        for (ObjectAttributeDefinitionPO obj : (Collection<ObjectAttributeDefinitionPO>)objects)
        {
            if (obj.isInternal())
                continue;

			// don't count removed attributes
			if (obj.isToBeDeleted())
				continue;

            ++count;
        }

        return count;
    }
}
