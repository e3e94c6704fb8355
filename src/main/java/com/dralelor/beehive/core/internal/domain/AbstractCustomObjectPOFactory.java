package com.dralelor.beehive.core.internal.domain;

import com.dralelor.beehive.core.capi.domain.PersistentObjectPOFactory;

import java.util.Collection;

public class AbstractCustomObjectPOFactory extends PersistentObjectPOFactory<AbstractCustomObjectPO>
{

    /**
     * Returns the custom objects of the given type.
     * 
     * @param value the type value
     * @return objects of that type
     */
    public Collection<AbstractCustomObjectPO> getObjectsByType(String value)
    {
        // Matches every custom object whose type attribute equals the given value exactly.
        return getEngine().getPersistenceManager().getObjectsByAttribute(value,
                        AbstractCustomObjectPO.type.getAttributeDescription(), getClassDescription());
    }

}
