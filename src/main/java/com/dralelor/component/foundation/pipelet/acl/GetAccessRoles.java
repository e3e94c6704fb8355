/*
 * Puts an iterator over access roles into the dictionary, taken either from a domain or from a
 * user. At least one of Domain and User must be present, or execute throws. When both are given,
 * the domain is used and the user is ignored. Execute always returns PIPELET_NEXT, even when the
 * manager returns an empty collection.
 */
package com.dralelor.component.foundation.pipelet.acl;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.capi.user.User;
import com.dralelor.component.foundation.acl.AccessControlMgr;
import com.dralelor.component.foundation.acl.AccessRole;

import java.util.Collection;

public class GetAccessRoles extends Pipelet {

    /**
     * The ACL Mgr.
     */
    private AccessControlMgr mgr;

    /**
     * The domain to get the roles from.
     */
    public static final String DN_DOMAIN = "Domain";
    
    /**
     * The iterator of the found roles.
     */
    public static final String DN_ACCESS_ROLES = "AccessRoles";

    /**
     * The user to get the roles for.
     */
    public static final String DN_USER = "User";
    
    @Override
    public void init() throws PipelineInitializationException {
        mgr = (AccessControlMgr)NamingMgr.getInstance().lookupManager("AccessControlMgr");
    }

    public int execute(PipelineDictionary dict) throws PipeletExecutionException
    {
    	final User user = (User)dict.get(DN_USER);
    	final Domain domain = (Domain)dict.get(DN_DOMAIN);
    	// Only the case with neither input fails. For example, User alone passes this check and
    	// leads to the user branch below.
    	if (user == null && domain == null) {
    	    throw new PipeletExecutionException("Neither 'User' nor 'Domain' is " +
    	            "available in pipeline dictionary!");
    	}
    	// Domain takes priority: with Domain and User both set, the roles of the domain are
    	// returned, not those of the user.
    	if (domain != null) {
        	final Collection<AccessRole> result = mgr.getAccessRoles(domain);
        	// An iterator is stored rather than the collection, so whoever reads "AccessRoles" can
        	// walk the roles only once.
        	dict.put(DN_ACCESS_ROLES, result.iterator());
    	}
    	else if (user != null){
       	    final Collection<AccessRole> result = mgr.getAccessRoles(user);
       	    dict.put(DN_ACCESS_ROLES, result.iterator());
    	}

    	return PIPELET_NEXT;
    }
}
