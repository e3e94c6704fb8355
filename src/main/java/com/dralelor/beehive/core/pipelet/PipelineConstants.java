/*
 * Holds the string keys that pipelets share for entries in the pipeline dictionary, plus a few
 * form, error and menu-selection keys; the class is abstract and only declares constants, so it is
 * never instantiated itself.
 */
package com.dralelor.beehive.core.pipelet;

/**
 * Common constants for all system pipelets.
 */
public abstract class PipelineConstants
{
    // pipeline dictionary constants
    public static final String DN_CURRENT_DOMAIN = "CurrentDomain";
    public static final String DN_CURRENT_PIPELINE_SEARCH_DOMAIN = "CurrentPipelineSearchDomain";
    public static final String DN_CURRENT_SESSION = "CurrentSession";
    public static final String DN_CURRENT_REQUEST = "CurrentRequest";
    public static final String DN_CURRENT_USER = "CurrentUser";
    public static final String DN_CURRENT_USER_NAME = "CurrentUserName";
    public static final String DN_CURRENT_CUSTOMER = "CurrentCustomer";
    public static final String DN_CURRENT_PIPELINE_NAME = "CurrentPipelineName";
    public static final String DN_CURRENT_STARTNODE_NAME = "CurrentStartNodeName";
    public static final String DN_CURRENT_VERSION = "CurrentVersion";
    public static final String DN_EXCEPTION = "Exception";
    public static final String FD_UNIT_NAME = "UnitName";
    public static final String ER_USER = "ERROR_User";
    public static final String DN_LAST_USER = "LastUser";
    public static final String FD_PAGEABLEID = "PageableID";
    public static final String FD_PAGEABLE_NAME = "PageableName";
    public static final String DN_WEB_FORM = "WebForm";
    public static final String DN_QUERY_TASK = "QueryTask";
    /**
     * The key text is "Matches", not the constant's name, so any lookup written with the literal
     * string must use "Matches".
     */
    public static final String DN_MATCH_ITERATOR = "Matches";
    public static final String DN_PROFILE = "Profile";
    public static final String DN_DOMAIN = "Domain";
    public static final String DN_ERROR_STATUS = "ErrorStatus";
    public static final String SELECTED_MENU_ITEM_KEY = "SelectedMenuItem";
    /**
     * The key text is "OldSelectedMenuItem", so literal lookups must use the "Old" form rather
     * than "LastSelected".
     */
    public static final String LAST_SELECTED_MENU_ITEM_KEY = "OldSelectedMenuItem";
}
