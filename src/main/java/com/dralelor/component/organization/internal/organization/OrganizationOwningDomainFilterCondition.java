/*
 * Accepts or rejects objects by whether they are organizations owned by a given domain, compared
 * by domain ID. A "negate" configuration flips every result.
 */
package com.dralelor.component.organization.internal.organization;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.foundation.util.FilterCondition;
import com.dralelor.component.organization.capi.Organization;

/**Filter condition which looks if Organization is owned by given domain */
public class OrganizationOwningDomainFilterCondition extends FilterCondition
{
	private static final long serialVersionUID = 1946412097L;
	private Boolean include = Boolean.TRUE;
    private Domain filterDomain = null;
    
    /**
     * inParams[0] supplies the domain. Only configParams[0] is checked for "negate", matched
     * case-insensitively and without trimming.
     */
    public OrganizationOwningDomainFilterCondition(Object[] inParams, String[] configParams) throws SystemException
    {
        if (inParams != null && inParams.length > 0)
        {
			if (inParams[0] != null) 
            {
                this.filterDomain = (Domain)inParams[0];
            }
        }
        if (configParams != null && configParams.length > 0) 
		{
			if (configParams[0] != null && configParams[0].equalsIgnoreCase("negate"))
			{
                this.include = Boolean.FALSE;
			}
		}
    }
    
	public boolean isValid(Object obj)
	{
		// Objects that are not organizations take the no-match result: rejected normally, accepted
		// when negated.
		if ( ! (obj instanceof Organization))
			return ! include.booleanValue();
        Organization org = (Organization)obj;
        try
        {
			// Needs filterDomain to have been set by the constructor. A SystemException is logged
			// at DEBUG and treated as no match.
			if (org.getOwningDomain().getDomainID().equals(filterDomain.getDomainID()))
			{
				return this.include.booleanValue();
			}
        }
        catch(SystemException rx)
        {
            Logger.log(LogScope.DEBUG, "core", this, "core.Exception", rx);
        }
        return !include.booleanValue();
	}


}
