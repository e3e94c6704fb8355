/*
 * Reads context ID strings whose site part follows the last "@", and maps them to site Domains. It
 * builds the domain name "<organization ID>-<site ID>-Site" and looks it up through DomainMgr. An
 * ID is site-specific when something follows its last "@". isValid accepts any other non-empty ID,
 * and accepts site IDs only when their domain resolves.
 */
package com.dralelor.beehive.core.capi.domain;

import com.dralelor.beehive.core.capi.naming.NamingMgr;

import org.apache.commons.lang3.StringUtils;

public class AVContextUtils
{

    public static final String CONTEXT_SEPARATOR = "@";

    private static final String SITE_SEPARATOR = "-";

    private static final String SITE_SUFFIX = "Site";

    private static final AVContextUtils instance = new AVContextUtils(); 

    private AVContextUtils()
    {
    }

    public static AVContextUtils getInstance()
    {
        return instance;
    }
    
    public static String getSiteID(String contextID)
    {
        if (null == contextID)
            return null;
        
        // Uses the last "@". For example, "a@b@Shop" gives "Shop", while "a@" and "a" both give
        // null.
        int index = contextID.lastIndexOf(CONTEXT_SEPARATOR);
        if (index ==-1 || index + 1 == contextID.length())
            return null;
        
        return contextID.substring(index + 1);
    }

    public Domain getSiteDomain(ExtensibleObject eo, String contextID)
    {
        if (eo == null || StringUtils.isEmpty(contextID)) 
            return null;

        String siteID = getSiteID(contextID);
        if (null == siteID)
            return null;

        // For an organization ID "Org1" and context "x@Shop", the name looked up is
        // "Org1-Shop-Site".
        StringBuilder builder = new StringBuilder(32);
        builder.append(eo.getOrganization().getID());
        builder.append(SITE_SEPARATOR);
        builder.append(siteID);
        builder.append(SITE_SEPARATOR);
        builder.append(SITE_SUFFIX);
        return getDomainMgr().getDomainByName(builder.toString());
    }
    
    public boolean isValid(ExtensibleObject eo, String contextID)
    {
        if (StringUtils.isEmpty(contextID)) 
            return false;
        
        return isSiteSpecific(contextID) ? getSiteDomain(eo, contextID) != null : true;
    }

    public boolean isSiteSpecific(String contextID)
    {
        return !StringUtils.isEmpty(contextID) ? getSiteID(contextID) != null : false;
    }

    private DomainMgr getDomainMgr()
    {
        // DomainMgr is looked up through NamingMgr on every call rather than held in a field.
        return (DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr");
    }
}
