package com.dralelor.beehive.orm.internal.engine;

import com.dralelor.beehive.orm.capi.description.RelationDescription;
import com.dralelor.beehive.orm.internal.state2.ObjectInstanceState;

/**
 * Receives changes the engine cannot see itself (e.g. of a relation whose foreign key is held by
 * the related objects), so that the owner is updated and audited at the next write.
 */
public class Auditor
{
    /**
     * Records a change of a relation of an object.
     *
     * @param state the state of the owner
     * @param rd the changed relation
     * @param value the new related value, or null when unknown
     */
    public void onStateChange(ObjectInstanceState state, RelationDescription rd, Object value)
    {
        // Only the relation name is recorded; the value is not read, so passing null behaves the
        // same as passing the new value.
        state.addChangedRelation(rd.getRelationName());
    }
}
