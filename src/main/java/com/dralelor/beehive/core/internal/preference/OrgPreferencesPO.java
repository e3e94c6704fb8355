/*
 * Persistent, audited organization preferences object, created through OrgPreferencesPOFactory.
 * Its audit entries use a fixed audit ID. Its audit paths come from a base path that is passed to
 * AuditUtils together with this object while keeping its namespace.
 */
package com.dralelor.beehive.core.internal.preference;

import com.dralelor.beehive.core.capi.preference.OrgPreferences;
import com.dralelor.beehive.core.internal.audit.AuditUtils;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.audit.AuditPath;

import java.util.List;

@ORMClass(factoryClass=OrgPreferencesPOFactory.class, audited = true)
public class OrgPreferencesPO extends PreferencesPO implements OrgPreferences
{
    protected String createAuditID()
    {
        return "GlobalPreferences";
    }
    
    protected List<AuditPath> createAuditPaths()
    {
        List<AuditPath> basePaths = AuditUtils.createAuditPath(1000,
            "Sites", 1000, "Sites");

        return AuditUtils.createAuditPathsKeepNamespace(this, basePaths);
    }
}
