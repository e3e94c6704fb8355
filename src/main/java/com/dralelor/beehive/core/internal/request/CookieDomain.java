package com.dralelor.beehive.core.internal.request;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.environment.PropertyMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.preference.PreferenceException;
import com.dralelor.beehive.core.capi.preference.PreferenceMgr;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.foundation.util.URLUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.StringTokenizer;

import javax.servlet.http.Cookie;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.Assert;

/**
 * General utility class to calculate session cookie domain based on
 * currently set site preference Cookie.DomainLevel and
 * current http request host (intercepted by WA).
 * 
 * Attention: If a site has cookie domain level = x, ALL(AA and OS) cookies
 * are shifted to domain level x.
 * 
 * The host name must have at least as many labels as the configured domain level.
 * 
 * Calculation of cookie domain works for TopLevel = com, org, net org and cc by counting 
 * dot ('.') from the end of hostname in request.
 * http://www.dev.shop.example, domainLevel=2   --> .shop.example
 * http://www.dev.shop.example, domainLevel=3   --> .dev.shop.example
 * 
 * http://www.store.co.example, domainLevel=2   --> .co.example - WRONG, but not solvable
 * 
 * http://www.host1.region.store.example, domainLevel=2   --> .store.example
 * http://www.host1.region.store.example, domainLevel=3   --> .region.store.example
 */
public class CookieDomain
{
    
    public static final String PROPERTY_SHARINGBLACKLIST= "session.cookie.sharingblacklist";
    public static final String DEFAULT_SHARING_BLACKLIST= "dralelor.net";

    private static final int PREF_VALUE_DOMAIN_LEVEL_DEFAULT = 0; // no domain level
    
    /**
     * Filled once at class load; a later property change needs a restart.
     */
    private static Collection<String> SHARING_BLACKLIST = new HashSet<String>();
    
    static
    {
        String sharingBlacklist= PropertyMgr.getInstance().getProperty(PROPERTY_SHARINGBLACKLIST, DEFAULT_SHARING_BLACKLIST);
        // Entries are separated by whitespace and lowercased.
        StringTokenizer tokenizer= new StringTokenizer(sharingBlacklist);
        
        while(tokenizer.hasMoreTokens()) {
            final String domainEntry= tokenizer.nextToken().toLowerCase();
            
            SHARING_BLACKLIST.add(domainEntry);
        }
    }
    
    /**
     * Applies the calculated cookie domain name for via the current
     * site preference to the given cookie. If no cookie domain can be determined
     * (for example no preferences, missing request, cookie domain level = 0 or detected
     * host-name is part of blacklist) no cookie domain will be set.
     * <br>
     * A <code>null</code>  cookie domain can be overridden by using the
     * {@link Cookie#setDomain(String)} method with any desired, for example
     * a domain of empty string, to exclude domain detection
     * @param cookie the cookie to apply domain name for
     */
    public static void applyCookieDomain(final Cookie cookie) 
    {
        // Throws IllegalArgumentException on a null cookie.
        Assert.notNull(cookie, "Cookie to apply domain name must not be null");
        
        CookieDomain cookieDomain= new CookieDomain();
        
        // Leaves the cookie domain unchanged if none can be determined.
        if(cookieDomain.isDomainNameAvailable()) {
            cookie.setDomain(cookieDomain.getDomainName());
        }
    }

    private int domainLevelPref;
    private String requestHost;
    private StringBuilder cookieDomainName=null;


    /**
     * Contructor, creates a new instance with calculated cookie domain
     * name based on preference settings and request url.
     */
    public CookieDomain()
    {
        // 1. load cookie preferences 
        loadCookiePreferences();

        // 2. detect host name 
        determineRequestHost(Request.getCurrent());
        
        // 3. calculate and set cookie domain name based on supp. infos
        setupCookieDomain();
    }


    /**
     * Loads cookie preferences and its values of current site.
     */
    private void loadCookiePreferences()
    {
        this.domainLevelPref = PREF_VALUE_DOMAIN_LEVEL_DEFAULT;
        
        try {
            Domain prefDomain = this.getSitePreferenceDomain();
            
            if (prefDomain != null)  {
                // determine pref value
                PreferenceMgr preferenceMgr= (PreferenceMgr) NamingMgr.getInstance().lookupManager("PreferenceMgr");
                this.domainLevelPref = preferenceMgr.getIntPreference("Cookie.DomainLevel", prefDomain);
            }
        } catch (PreferenceException preferenceException) {
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", preferenceException);
        } catch (SystemException systemException) {
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", systemException);
        }
    }

    /**
     * Detects current host name of request url intercepted by WA.
     * @param request current request
     */
    private void determineRequestHost(final Request request)
    {
        // Without a current request the host is null and no domain is produced.
        this.requestHost = request != null ? URLUtils.getRequestHost(request) : null;
    }

    /**
     * Boils down the privided domain name to the length specified by 
     * current site preference, but refuses host names with fewer labels
     * than that length and black listed host names.  
     */
    private void setupCookieDomain()
    {
        // assumption: determine cookie setting requires always a running request.
        this.cookieDomainName = null;

        if (this.requestHost != null) 
        {
            String[] domainNames = this.requestHost.split("\\.");
            
            // check pref domain level and target domain
            if ((this.domainLevelPref != 0) && (domainNames.length >= this.domainLevelPref) && !isBlacklisted())
            {
                // apply domain pref
                this.cookieDomainName = new StringBuilder("");
                
                for (int level = 1; level <= this.domainLevelPref; level++)
                {
                    this.cookieDomainName.insert(0, domainNames[domainNames.length-level]);
                    this.cookieDomainName.insert(0, ".");
                }
            }
        }
    }
    
    /**
     * Tests whether the detected <code>requestHost</code> is part of the
     * configured black list. If no requestHost has been detected, this
     * check denies cookie domain detection.
     * @return <code>true</code> if black listed or request host is not detectable; else <code>false</code>
     */
    private boolean isBlacklisted()
    {
        boolean blacklisted= false;

        if(this.requestHost == null)
        {
            blacklisted= true;
        }
        else {
            for(final String blacklistEntry : SHARING_BLACKLIST)
            {
                // Plain suffix match; it is case sensitive against the lowercased entries and also
                // matches hosts that merely end with the same text.
                if(this.requestHost.endsWith(blacklistEntry))
                {
                    blacklisted= true;
                    break;
                }
            }
        }
        
        return blacklisted;
    }

    /**
     * Test whether the different parts of the needed information are available.
     * @return <code>true</code> if a domain name has been calculated; else <code>false</code>
     */
    public boolean isDomainNameAvailable()
    {
        return (this.cookieDomainName != null);
    }
    
    public String getDomainName()
    {
        return this.cookieDomainName != null ? this.cookieDomainName.toString() : null;
    }

    /**
     * Returns the current site / domain as site preference level.
     * @return the current site / domain for site preference access. Null if no site / domain has been detected
     */
    private Domain getSitePreferenceDomain()
    {
        Domain pDomain = null;
        Request request= Request.getCurrent();
        
        if(request != null)
        {
            String requestDomainName= (String) Request.getCurrent().getObject("DomainName");
            
            if(StringUtils.isNotBlank(requestDomainName))
            {
                // Only request domain names ending in "-Site" with a non-empty prefix map to a
                // site; the prefix is the site domain name.
                int end= requestDomainName.lastIndexOf("-Site");
    
                if(end > 0)
                {
                    pDomain= this.getDomainMgr().getDomainByName(requestDomainName.substring(0, end));
                }
            }
        }
        
        return pDomain;
    }
    
    @Override
    public String toString()
    {
        return getDomainName();
    }
    
    
    /**
     * Returns the domain manager from naming manager.
     * For convenience in <code>getSitePreferenceDomain</code> 
     */
    private DomainMgr getDomainMgr()
        throws SystemException
    {
        return (DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr");
    }
}
