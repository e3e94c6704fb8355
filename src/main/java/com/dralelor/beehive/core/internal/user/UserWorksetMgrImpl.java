/*
 * Manages saved worksets per organization domain: listing all for a domain, looking one up by
 * name, creator and content type, creating and removing. Each operation resolves
 * UserWorksetPOFactory through NamingMgr and works on UserWorksetPO objects, which are handed out
 * as UserWorkset.
 */
package com.dralelor.beehive.core.internal.user;

import com.dralelor.beehive.core.capi.common.ManagerImpl;
import com.dralelor.beehive.core.capi.common.NullArgumentException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.user.UserWorkset;
import com.dralelor.beehive.core.capi.user.UserWorksetMgr;
import com.dralelor.worksetsvc.client.WorksetType;

import java.util.ArrayList;
import java.util.Collection;

public class UserWorksetMgrImpl extends ManagerImpl implements UserWorksetMgr {

    private static UserWorksetMgr instance;

    private UserWorksetMgrImpl() {
    }

    /**
     * Lazily creates the single instance; synchronized so concurrent first callers share one
     * object.
     */
    public static synchronized UserWorksetMgr getInstance() {
        if (instance == null) {
            instance = new UserWorksetMgrImpl();
        }
        return instance;
    }

    /**
     * Copies the factory result into a new ArrayList, so the caller gets its own list of the same
     * workset objects.
     */
    @Override
    public Collection<UserWorkset> getAllWorksetsByDomain(Domain organizationDomain) {
        NullArgumentException.assertArgs("UserWorksetMgrImpl.getAllWorksetsByDomain", organizationDomain);
        UserWorksetPOFactory factory = NamingMgr.getInstance().lookupFactory(UserWorksetPO.class);
        return new ArrayList<UserWorkset>(factory.getObjectsByDomainID(organizationDomain.getUUID()));
    }

    /**
     * Builds the filter from each attribute's mapped column name rather than literal column names,
     * so a change in the ORM mapping carries into this query.
     */
    @Override
    public UserWorkset getWorkset(Domain organizationDomain, String name, String createdBy, String contentType) {
        NullArgumentException.assertArgs("UserWorksetMgrImpl.getWorkset", organizationDomain, name, createdBy, contentType);
        UserWorksetPOFactory factory = NamingMgr.getInstance().lookupFactory(UserWorksetPO.class);
        return factory.getObjectBySecondaryKey(
          UserWorksetPO.domainID.getAttributeDescription().getColumnName() + "=? AND "
                          + UserWorksetPO.name.getAttributeDescription().getColumnName() + "=? AND "
                          + UserWorksetPO.createdBy.getAttributeDescription().getColumnName() + "=? AND "
                          + UserWorksetPO.contentType.getAttributeDescription().getColumnName() + "=?",
          new Object[] {organizationDomain.getUUID(), name, createdBy, contentType});
    }

    /**
     * Passes the enum itself; the factory stores its constant name, which getWorksetType turns
     * back into the enum.
     */
    @Override
    public UserWorkset createWorkset(Domain organizationDomain, String name, String createdBy, String contentType,
                                     WorksetType worksetType) {
        NullArgumentException.assertArgs("UserWorksetMgrImpl.createWorkset", organizationDomain, name, createdBy,
          contentType, worksetType);
        UserWorksetPOFactory factory = NamingMgr.getInstance().lookupFactory(UserWorksetPO.class);
        return factory.create(organizationDomain, name, createdBy, worksetType, contentType);
    }

    /**
     * The cast means only UserWorksetPO instances can be removed; any other UserWorkset
     * implementation fails with ClassCastException.
     */
    @Override
    public void removeWorkset(UserWorkset workset) {
        NullArgumentException.assertArgs("UserWorksetMgrImpl.removeWorkset", workset);
        UserWorksetPO worksetPO = (UserWorksetPO)workset;
        worksetPO.remove();
    }
}
