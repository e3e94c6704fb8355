package com.dralelor.beehive.core.capi.request;

import com.dralelor.beehive.core.capi.common.Manager;
import com.dralelor.component.foundation.abtest.ABTestGroupIdentifier;
import com.dralelor.component.foundation.customer.group.CustomerGroup;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Personalization manager provides basic utility functionality mostly related to the hash codes 
 * for presentation and caching evaluations.
 */
public interface PersonalizationMgr extends Manager
{
	/**
	 * This is the name under which the manager is registered and looked up; changing it breaks
	 * lookups by the old name.
	 */
	public static final String REGISTRY_NAME = "PersonalizationMgr";

	/**
	 * Calculate a presentation Hash based on given customer groups and a given joker.  This hash is useful for putting 
	 * different presentations in the cache based on the personalization parameters.
	 * @param groups
	 * 		iterator over customer group instances
	 * @param testGroupIdentifiers
	 * 		collection of a/b test group identifiers
	 * @param joker
	 * 		An extra parameter required for uniqueness. This uniquness is often needded because customer groups 
	 * 		aren't always relevant for the presentation in which case the caller sets a constant depending 
	 * 		on his presentation needs.
	 * @return
	 * 		The current presentation hash
	 */
	public String calculatePersonalizationGroupHash(Iterator<? extends CustomerGroup> groups, Collection<ABTestGroupIdentifier> testGroupIdentifiers, char joker);
	
	/**
     * Calculate a presentation Hash based on given details and a given joker.  This hash is useful for putting 
     * different presentations in the cache based on the personalization parameters.
     * @param details
     * 		An ordered list of stings that should be taken into account for the presentation hash calculation
     * @param joker
     * 		An extra parameter required for uniqueness. This uniquness is often needded because customer groups 
     * 		aren't always relevant for the presentation in which case the caller sets a constant depending 
     * 		on his presentation needs.
     * @return
     * 		The current presentation hash
     */
    public String calculatePersonalizationDetailsHash(List<String> details, char joker);
    
}
