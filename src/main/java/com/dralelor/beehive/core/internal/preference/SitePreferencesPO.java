/*
 * Audited preference object for a site, whose audit ID is a fixed string and whose audit paths are
 * built from the site name of its domain.
 */
package com.dralelor.beehive.core.internal.preference;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.preference.SitePreferences;
import com.dralelor.beehive.core.internal.audit.AuditUtils;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.audit.AuditPath;

import java.util.List;

@ORMClass(factoryClass = SitePreferencesPOFactory.class, audited = true)
public class SitePreferencesPO extends PreferencesPO implements SitePreferences
{

    protected String createAuditID()
    {
        return "SitePreferences";
    }

    /**
     * With a domain, the site name is paired with each of two numeric path levels to form the base
     * path. AuditUtils then combines that path with this object. Without a domain an empty list is
     * returned, so no path is recorded.
     */
    protected List<AuditPath> createAuditPaths()
    {
        Domain domain = getDomain();
        if (domain != null)
        {
            String id = AuditUtils.getSiteName(domain.getDomainName());
            List<AuditPath> basePaths = AuditUtils.createAuditPath( 1200, id, 
                                                                     1001, id);
            return AuditUtils.createAuditPathsKeepNamespace( this, basePaths );
        }
        
        return AuditUtils.createEmptyAuditPathList();
    }
}
