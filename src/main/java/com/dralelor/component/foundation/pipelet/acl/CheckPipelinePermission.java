package com.dralelor.component.foundation.pipelet.acl;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.capi.user.User;
import com.dralelor.component.foundation.internal.bmextensions.ExtensionMgr;
import com.dralelor.component.organization.capi.Organization;

/**
 * Checks if a user is allowed to access a pipeline and a specific
 * start node within that pipeline.
 */
public class CheckPipelinePermission extends Pipelet {
	
	/* the manager instance */
	private ExtensionMgr extMgr;

	/** constant for input parameter name. */
    public static final String DN_PIPELINE_NAME = "PipelineName";

	/** constant for input parameter name. */
    public static final String DN_START_NODE_NAME = "StartNodeName";

	/** constant for input parameter name. */
    public static final String DN_USER = "User";
    
	/** constant for input parameter name. */
    public static final String DN_SITE = "Site";
    
	/** constant for input parameter name. */
    public static final String DN_ORGANIZATION = "Organization";

    /**
     * Looks up the extension manager.
     * @throws PipelineInitializationException
     * @throws SystemException
     */
	public void init() throws PipelineInitializationException, SystemException {
	    // The superclass init runs first so its setup is in place before the extension manager is
	    // looked up.
	    super.init();
	    this.extMgr = (ExtensionMgr)NamingMgr.getInstance().lookupManager("ExtensionMgr");
	}

	public int execute(PipelineDictionary dict)
	throws PipeletExecutionException
	{   
        // check dictionary entry for the Site parameter - optional
        final String site = (String) dict.get(DN_SITE);

        // check dictionary entry for the Organization parameter
        final Organization organization = (Organization) dict.get(DN_ORGANIZATION);
        if (null == organization) {
            throw new PipeletExecutionException("Mandatory input parameter '"
                    + DN_ORGANIZATION
                    + "' not available in pipeline dictionary.");
        }
        
        final User user = (User)dict.get(DN_USER);
        if (null == user) {
            throw new PipeletExecutionException("Mandatory input parameter '"
                    + DN_USER
                    + "' not available in pipeline dictionary.");
        }
        
        final String startNodeName = (String)dict.get(DN_START_NODE_NAME);
        if (null == startNodeName) {
            throw new PipeletExecutionException("Mandatory input parameter '"
                    + DN_START_NODE_NAME
                    + "' not available in pipeline dictionary.");
        }

        final String pipelineName = (String) dict.get(DN_PIPELINE_NAME);
        if (null == pipelineName) {
            throw new PipeletExecutionException("Mandatory input parameter '"
                    + DN_PIPELINE_NAME
                    + "' not available in pipeline dictionary.");
        }
        
		// Returns 1 when the user may call this pipeline start node and 2 otherwise; lookup errors
		// are not mapped to the error exit.
		if (this.extMgr.authorize(organization, site, user, pipelineName, startNodeName)) {
			return PIPELET_NEXT;
		}
		else {
			return PIPELET_ERROR;
		}
	}
	
}
