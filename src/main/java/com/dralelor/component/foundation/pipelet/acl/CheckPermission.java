package com.dralelor.component.foundation.pipelet.acl;

import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.user.User;
import com.dralelor.component.foundation.acl.AccessControlMgr;
import com.dralelor.component.foundation.acl.Permission;
import com.dralelor.component.foundation.acl.ResourcePath;

/**
 * Checks if a user has a specific permission for a resource path.
 * The pipelet checks the access permission by calling
 * {@link AccessControlMgr#authorize(User, ResourcePath, Permission)}.
 */
public class CheckPermission extends Pipelet {

    /**
     * The ACL manager.
     */
    private AccessControlMgr mgr;
    /**
     * Dictionary key of the permission to check.
     */
    public static final String DN_PERMISSION = "Permission";
    /**
     * Dictionary key of the user to check.
     */
    public static final String DN_USER = "User";
    /**
     * Dictionary key of the resource path to check.
     */
    public static final String DN_RESOURCE_PATH = "ResourcePath";

    /**
     * Looks up the ACL manager.
     */
    @Override
    public void init() {
        // The manager is looked up once at init and shared by every execution of this pipelet.
        mgr = (AccessControlMgr) NamingMgr.getInstance()
                .lookupManager("AccessControlMgr");
    }

    /**
     * Called by the pipeline manager to execute this pipelet.
     * 
     * @param dict The pipeline dictionary passed by the pipeline manager.
     * 
     * @return PIPELET_NEXT if the permission check did run and
     * the return code is true else PIPELET_ERROR.
     * @throws PipeletExecutionException
     */
    @Override
    public int execute(PipelineDictionary dict)
            throws PipeletExecutionException {
        // in
        final Permission permission = (Permission) dict.get(DN_PERMISSION);

        // check the presence of the mandatory parameter
        if (null == permission) {
            throw new PipeletExecutionException("Mandatory input parameter '"
                    + DN_PERMISSION
                    + "' not available in pipeline dictionary.");
        }

        // in
        final ResourcePath resourcePath = (ResourcePath) dict.get(DN_RESOURCE_PATH);

        // check the presence of the mandatory parameter
        if (null == resourcePath) {
            throw new PipeletExecutionException("Mandatory input parameter '"
                    + DN_RESOURCE_PATH
                    + "' not available in pipeline dictionary.");
        }

        // check the presence of the mandatory parameter
        final User user = (User) dict.get(DN_USER);
        if (user == null) {
            throw new PipeletExecutionException("Mandatory input parameter '"
                    + DN_USER
                    + "' not available in pipeline dictionary.");
        }
        
        // A permission not defined for this resource path is an exception, not a denial, so the
        // error exit means only an actual refusal.
        if (!resourcePath.isValidPermission(permission)) {
            throw new PipeletExecutionException("Not a valid permission:" +
                    permission);
        }

        // do the actual call
        if (mgr.authorize(user, resourcePath, permission)) {
            // 1 is the next exit, taken when access is granted; 2 is the error exit for a refused
            // permission.
            return PIPELET_NEXT;
        }
        // else
        return PIPELET_ERROR;
    }

}
