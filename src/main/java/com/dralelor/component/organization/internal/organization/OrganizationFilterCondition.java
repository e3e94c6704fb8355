/*
 * Filters organizations for a management context. An organization passes only if its domain lies
 * in the current site. When a current organization domain is set, the organization must also be in
 * a different domain, and it must not be in one of the related domains unless related domains are
 * included. Domains are compared by domain name throughout. The context comes either from
 * positional input parameters plus configuration tokens, or from the direct constructor.
 */
package com.dralelor.component.organization.internal.organization;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.foundation.util.FilterCondition;
import com.dralelor.component.organization.capi.Organization;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class OrganizationFilterCondition extends FilterCondition
{
	private static final long serialVersionUID = 1946412097L;
	private Domain currentSite = null;
    private Domain currentOrganizationDomain = null;
    private boolean includeRelatedDomains = false;
    /**
     * Holds domain name strings, not Domain objects, because isValid looks up
     * organizationDomain.getDomainName(). Callers of the direct constructor must fill the set the
     * same way.
     */
    private Set relatedDomains = null;
    
    
    /**
     * Initialize filter condition - current site should be the first
     * parameter, optionally the organization domain the second and an
     * iterator of related domains the third parameter
     * @param inputParams
     * @param configParams
     * @throws com.dralelor.beehive.core.capi.common.SystemException
     */
    public OrganizationFilterCondition(Object[] inputParams, String[] configParams) throws SystemException
    {
        if (inputParams == null || inputParams.length < 1)
        {
            throw new IllegalArgumentException("current site not provided");
        }
        this.currentSite = (Domain)inputParams[0];
        if (inputParams.length > 1)
        {
            this.currentOrganizationDomain = (Domain)inputParams[1];
        }
        // The third parameter must be an Iterator of Domain. It is drained here and only the
        // domain names are kept.
        if (inputParams.length > 2) 
        {
          this.relatedDomains = new HashSet();
          Iterator iter = (Iterator)inputParams[2];
          while (iter.hasNext()) 
          {
        	  this.relatedDomains.add(((Domain)iter.next()).getDomainName());
          }
        }
        if(configParams != null && configParams.length > 0) 
        {
        	// Tokens are trimmed and matched case-insensitively, and unknown tokens are ignored.
        	// When both appear the later one wins; when neither appears, related domains stay
        	// excluded.
        	for(int i = 0; i < configParams.length; i++) 
        	{
        		if(configParams[i] != null) 
        		{
        			if(configParams[i].trim().equalsIgnoreCase("excludeRelatedDomains"))
        				this.includeRelatedDomains = false;
        			else if(configParams[i].trim().equalsIgnoreCase("includeRelatedDomains"))
        				this.includeRelatedDomains = true;
        		}
        	}
        }
    }
    
    /**
     * Use this constructor directly to provide organizations filtering relevant to current management context
     * @param organizationDomain management context
     */
    public OrganizationFilterCondition(Domain currentSite, Domain organizationDomain, Set relatedDomains, boolean includeRelatedDomains)
    {
        this.currentSite = currentSite;
        this.currentOrganizationDomain = organizationDomain;
        this.relatedDomains = relatedDomains;
        this.includeRelatedDomains = includeRelatedDomains;
    }
    
	public boolean isValid(Object obj)
	{
        try
        {
            Organization org = (Organization)obj;
            Domain organizationDomain = org.getDomain();
            // The site check comes first, so an organization on another site fails even when no
            // organization context is set.
            if (! organizationDomain.getSite().getDomainName().equals(this.currentSite.getDomainName()))
                return false;
            if (currentOrganizationDomain == null)
                return true;
            // Example: with current organization domain OrgA, related domains {OrgB} and
            // includeRelatedDomains false, an organization in OrgB fails here, one in OrgA fails
            // on the final check, and one in OrgC passes.
            if( relatedDomains != null && relatedDomains.size() > 0)
            {
            	if( relatedDomains.contains(organizationDomain.getDomainName()) && ! this.includeRelatedDomains)
            	{
            		return false;
            	}
            }
            	
            return !organizationDomain.getDomainName().equals(currentOrganizationDomain.getDomainName());
        }
        catch(SystemException rx)
        {
            // Errors while reading domains are logged and the object is rejected.
            Logger.log(LogScope.ERROR, "core", this, "core.Error", rx.getMessage() );
        }
		return false;
	}

}
