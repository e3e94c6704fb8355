/*
 * Repository and factory for source-code groups. It looks groups up by UUID primary key, by the
 * pair of domain ID and group id, or lists a domain's groups ordered by id. It also creates new
 * persistent groups, setting the key, domain and id before postCreate runs.
 */
package com.dralelor.beehive.core.internal.sourcecode;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOFactory;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;
import com.dralelor.beehive.core.capi.sourcecode.SourceCodeGroup;
import com.dralelor.beehive.core.capi.sourcecode.SourceCodeGroupRepository;
import com.dralelor.beehive.core.capi.util.UUIDMgr;

import java.util.Collection;

public class SourceCodeGroupPOFactory
    extends PersistentObjectPOFactory<SourceCodeGroupPO>
    implements SourceCodeGroupRepository
{
    @Override
    public SourceCodeGroup getObjectByUUID(String UUID)
    {
        return getObjectByPrimaryKey(UUID);
    }

    @Override
    public SourceCodeGroup getObjectByID(String domainID, String id)
    {
        // The secondary-key lookup binds domainID and id in that order to the two placeholders.
        return (SourceCodeGroup) getObjectBySecondaryKey("DOMAINID=? and ID=?", new Object[] { domainID, id });
    }

    public Collection getSortedObjectsByDomainID(String domainID)
    {
        // The ORDER BY clause is appended to the WHERE fragment, so callers get the domain's
        // groups sorted by id; the collection is returned without a type parameter.
        return getObjectsBySQLWhere("DOMAINID=? ORDER BY ID", new Object[] { domainID });
    }

    public SourceCodeGroupPO create(String UUID, String domainID, String id)
    {
        PersistentObjectPOKey key = new PersistentObjectPOKey(UUID);
        // domainID and id are set after the engine creates the object and before postCreate, so
        // the creation hook sees them.
        SourceCodeGroupPO instance = (SourceCodeGroupPO) getEngine().getPersistenceManager().createObject(key, getClassDescription());

        SourceCodeGroupPO.domainID.set(instance, domainID);
        SourceCodeGroupPO.id.set(instance, id);

        instance.postCreate();

        return instance;
    }

    public SourceCodeGroupPO create(Domain domain, String id)
    {
        // Generates a fresh UUID and uses the domain's UUID as the stored domainID.
        return create(UUIDMgr.getInstance().createUUIDString(), domain.getUUID(), id);
    }

}
