package com.dralelor.beehive.core.dbinit.preparer.domain;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.domain.DomainProvider;
import com.dralelor.beehive.core.capi.file.FileStructures;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.series.SeriesNumberMgr;
import com.dralelor.beehive.core.dbinit.capi.Preparer;
import com.dralelor.component.organization.capi.OrganizationConstants;
import com.dralelor.component.organization.capi.OrganizationMgr;

/**
 * Preparer to create the system domain and the sites named by its parameters:
 * <code>root</code> is the root site, created with the organization
 * <code>Sites</code> that owns the objects of the sites (its import/export directory is served by
 * WebDAV) and has the customer number series of the sites without a customer list, any other name (for example <code>Sites-Demo-Site</code>) a site below it. Domains that
 * exist already are kept. A site named <code>X-Site</code> also gets its data unit <code>X</code>.
 * The back-office site <code>Sites-Site</code> has the organization domain <code>Sites</code> for it.
 * Each new domain gets its file structure (with the active version
 * file the start checks, and the import/export folders). Sites are created after the site preference definitions, which their
 * creation sets.
 */
public class PrepareDomains extends Preparer
{
    @Override
    public boolean prepare()
    {
        DomainMgr domainMgr = (DomainMgr)NamingMgr.getInstance().lookupManager(DomainMgr.REGISTRY_NAME);
        try
        {
            // The system domain is created only when it is missing, so rerunning the preparer
            // keeps the existing one.
            if (domainMgr.getDomainByName("system") == null)
            {
                domainMgr.createSystemDomain();
            }
            // Parameters are handled in order, and each non-root site is created below the root
            // site found at that moment, so root is listed before the other sites.
            for (int i = 0; i < getNumberOfParameters(); i++)
            {
                String name = getParameter(i);
                // A domain that exists already is skipped as a whole: no file structure,
                // organization or data unit is added for it.
                if (domainMgr.getDomainByName(name) == null)
                {
                    boolean root = "root".equals(name);
                    Domain site = root ? domainMgr.createRootSite() : domainMgr.createSite(name, domainMgr.getRootSite());
                    FileStructures.createDomainFileStructure(site, true);
                    // the objects of the "Sites..." domains belong to the organization "Sites"
                    if (root)
                    {
                        OrganizationMgr organizationMgr = (OrganizationMgr)NamingMgr.getInstance().lookupManager("OrganizationMgr");
                        Domain organization = organizationMgr.createOrganization(site, OrganizationConstants.SITES,
                            OrganizationConstants.B2B_ENTERPRISE_ORGANIZATION_TYPECODE).getOrganizationDomain();
                        FileStructures.createDomainFileStructure(organization, true);
                        ((SeriesNumberMgr)NamingMgr.getInstance().lookupManager("SeriesNumberMgr")).createSeries(organization,
                            SeriesNumberMgr.CUSTOMER_NUMBER_SERIES);
                    }
                    // the site's data unit is named like the site without the suffix (for the
                    // back-office site Sites-Site that is the organization domain Sites, which exists)
                    String unit = name.substring(0, Math.max(0, name.length() - DomainProvider.SITE_NAME_SUFFIX.length()));
                    // The cut name is computed for every parameter. Math.max keeps a name shorter
                    // than the suffix from giving a negative end index. The unit is made only for
                    // suffixed names with no domain of that name.
                    if (name.endsWith(DomainProvider.SITE_NAME_SUFFIX) && domainMgr.getDomainByName(unit) == null)
                    {
                        FileStructures.createDomainFileStructure(domainMgr.createAttachedUnit(unit, site), true);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // The first failure returns false, and the remaining parameters are not processed.
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", ex);
            return false;
        }
        return true;
    }
}
