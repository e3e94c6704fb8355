/*
 * Base class for the preference wrappers, holding two pieces of state: whether the wrapped
 * metadata belongs to the organization or the site preferences type, and a deleted flag. The
 * constructor derives the first from the type definition's object class. Subclasses call
 * checkState at the start of their operations and setDeleted after a successful removal.
 */
package com.dralelor.beehive.core.internal.preference;

import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataException;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataMgr;
import com.dralelor.beehive.core.capi.domain.meta.ObjectTypeDefinition;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.component.organization.capi.Organization;

public class MetaDataBasedPreferenceSupport
{
    public static final String SYSOBJECT_NAME_ORG_PREFS = "OrganizationPreferences";
    public static final String SYSOBJECT_NAME_SITE_PREFS = "SitePreferences";

    protected final boolean isForOrgPreferences;

    private boolean deleted = false;

    /**
     * Only the two preferences object classes are accepted. A type whose class is
     * "OrganizationPreferences" sets the flag true, "SitePreferences" sets it false, and anything
     * else throws MetaDataException.
     */
    public MetaDataBasedPreferenceSupport(ObjectTypeDefinition typeDef)
    {
        if (SYSOBJECT_NAME_ORG_PREFS.equals(LegacyUtils.safeGet(typeDef.getObjectClass())))
            isForOrgPreferences = true;
        else if (SYSOBJECT_NAME_SITE_PREFS.equals(LegacyUtils.safeGet(typeDef.getObjectClass())))
            isForOrgPreferences = false;
        else
            throw new MetaDataException("Not a preference container: " + (typeDef ==null? null: LegacyUtils.safeGet(typeDef.getObjectClass())));
    }

    protected static MetaDataMgr getMetaDataMgr()
    {
        // Looked up by name from NamingMgr on each call rather than kept in a field.
        return (MetaDataMgr)NamingMgr.getInstance().lookupManager("MetaDataMgr");
    }

    protected static ObjectTypeDefinition getPreferencesTypeDefinition(Organization org, boolean forOrgPreferences)
    {
        // Picks the system object name from the flag and resolves that type within the
        // organization's domain.
        String sysObjectName = forOrgPreferences ? SYSOBJECT_NAME_ORG_PREFS : SYSOBJECT_NAME_SITE_PREFS;
        return getMetaDataMgr().getSystemObjectTypeDefinition(org.getDomain(), sysObjectName);
    }

    protected void checkState()
    {
        if(deleted)
            throw new IllegalStateException("Object was already removed.");
    }
    
    protected void setDeleted()
    {
        deleted = true;
    }

}
