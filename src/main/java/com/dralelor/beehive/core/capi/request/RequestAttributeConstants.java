package com.dralelor.beehive.core.capi.request;

/**
 * Request attribute constants.
 */
public interface RequestAttributeConstants
{

    /**
     * This attribute of type <code>String</code> specifies the current cluster server group, if one
     * is available
     */
    public static final String SERVER_GROUP = "dralelor.serverGroup";
}
