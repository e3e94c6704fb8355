package com.dralelor.beehive.orm.capi.common.accessor;

import com.dralelor.beehive.orm.capi.description.RelationDescription;

/**
 * Common view of the relation accessors.
 */
public interface RelationAccessor
{
    /**
     * @return the description of the relation
     */
    RelationDescription getRelationDescription();
}
