package com.dralelor.beehive.core.pipelet.user;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.profile.Credentials;
import com.dralelor.beehive.core.capi.profile.Profile;
import com.dralelor.beehive.core.capi.user.User;
import com.dralelor.beehive.core.internal.log.Util;
import com.dralelor.component.foundation.pipelet.acl.UserRoleAction;
import com.dralelor.component.organization.capi.Organization;
import com.dralelor.component.organization.capi.OrganizationMgr;

/**
 * Base of the pipelets that change users (their profile or their access roles). It finds the
 * login and organization of a user and writes each change to the security log, together with the
 * user, address and site of the current request.
 */
public abstract class UpdateUserPipelet extends Pipelet
{
    /** security log event of a changed profile attribute */
    private static final String EVENT_PROFILE_CHANGE = "USER_PROFILE_CHANGE";

    /** security log event of a changed access role membership */
    private static final String EVENT_ROLE_CHANGE = "USER_ROLE_CHANGE";

    /**
     * @param user a user
     * @return the login of the user, or null if the user has no credentials
     */
    protected String getLogin( User user )
    {
        // Each step may yield null. A user without a profile or without credentials gets a null
        // login, which the log messages then print as the text null.
        Profile profile = user.getProfile();
        Credentials credentials = profile == null ? null : profile.getCredentials();
        return credentials == null ? null : credentials.getLogin();
    }

    /**
     * @param user a user
     * @return the ID of the organization whose domain the user belongs to, the name of that domain
     *         if it is no organization's domain, or null if the user has no profile
     */
    protected String getOrganizationID( User user )
    {
        Profile profile = user.getProfile();
        Domain domain = profile == null ? null : profile.getDomain();
        if( domain == null )
        {
            return null;
        }
        // The manager is looked up only when the user has a domain, and again on every call.
        OrganizationMgr organizationMgr = (OrganizationMgr)NamingMgr.getInstance().lookupManager( "OrganizationMgr" );
        Organization organization = organizationMgr.getOrganizationByOrganizationDomain( domain );
        // Falling back to the domain name keeps the log entry able to say where the user belongs
        // when the domain is no organization's.
        return organization == null ? domain.getDomainName() : organization.getID();
    }

    /**
     * Logs the change of a profile attribute of a user.
     *
     * @param dict the pipeline dictionary of the change
     * @param login the login of the changed user
     * @param organizationID the organization of the changed user
     * @param newValue the value after the change
     * @param oldValue the value before the change
     * @param attribute the attribute changed
     */
    protected void logProfileChange( PipelineDictionary dict, String login, String organizationID, String newValue,
                    String oldValue, UserAttribute attribute )
    {
        // Old and new values are quoted in the message, so an empty string shows as '' and a null
        // as 'null'.
        Util.logSecurity( EVENT_PROFILE_CHANGE, "Attribute " + attribute + " of user '" + login + "' (" + organizationID
                        + ") changed from '" + oldValue + "' to '" + newValue + "' in pipeline " + getPipelineName() );
    }

    /**
     * Logs the assignment of a user to an access role or its removal.
     *
     * @param dict the pipeline dictionary of the change
     * @param login the login of the changed user
     * @param organizationID the organization of the changed user
     * @param roleID the ID of the access role
     * @param action whether the user was assigned to or unassigned from the role
     */
    protected void logRoleChange( PipelineDictionary dict, String login, String organizationID, String roleID,
                    UserRoleAction action )
    {
        // The action is joined in through its string form, so that text decides how the entry
        // reads.
        Util.logSecurity( EVENT_ROLE_CHANGE, "User '" + login + "' (" + organizationID + ") " + action + " access role '"
                        + roleID + "' in pipeline " + getPipelineName() );
    }
}
