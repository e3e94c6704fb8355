/*
 * Authenticates an agent user against the organization domain and checks the 'Login_Agent'
 * functional permission for the organization and the current site. On success it logs the user in,
 * swaps any logged-in customer for an anonymous one and marks the request session's user as logged
 * in. Logout issues a new session ID cookie and builds a fresh storefront session, which supplies
 * an anonymous customer and the storefront-access flag. It then clears the current session and
 * resets it to an anonymous, logged-out user. The other managers are looked up from NamingMgr by
 * name on every call; only the permission definition is kept in a field.
 */
package com.dralelor.beehive.core.internal.user;

import com.dralelor.beehive.core.capi.common.ManagerImpl;
import com.dralelor.beehive.core.capi.common.Status;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainProvider;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.capi.request.SessionMgr;
import com.dralelor.beehive.core.capi.user.AgentUserMgr;
import com.dralelor.beehive.core.capi.user.AuthenticationStatus;
import com.dralelor.beehive.core.capi.user.User;
import com.dralelor.beehive.core.capi.user.UserMgr;
import com.dralelor.beehive.core.internal.request.SessionMgrImpl;
import com.dralelor.beehive.core.internal.request.StorefrontSession;
import com.dralelor.component.foundation.acl.AccessControlMgr;
import com.dralelor.component.foundation.acl.AccessRole;
import com.dralelor.component.foundation.acl.objpermission.FunctionalPermissionDefinition;
import com.dralelor.component.foundation.acl.objpermission.PermissionRegistry;
import com.dralelor.component.foundation.customer.Customer;
import com.dralelor.component.foundation.customer.CustomerMgr;
import com.dralelor.component.organization.capi.Organization;
import com.dralelor.component.organization.capi.OrganizationMgr;

/**
 * <p>Implementation of AgentUserMgr
 */
public class AgentUserMgrImpl extends ManagerImpl implements AgentUserMgr
{
    /**
     * Created lazily by getInstance; that method is synchronized so concurrent first calls cannot
     * build two instances.
     */
    private static AgentUserMgr instance;

    /**
     * The singleton for accessing agent user functions.
     */
    private AgentUserMgrImpl ()
    {
    }

    /**
     * Returns the singleton instance, creating it on first use.
     */
    public static synchronized AgentUserMgr getInstance ()
    {
        if (instance == null)
        {
            instance = new AgentUserMgrImpl();
        }
        return instance;
    }

    /**
     * Logs an agent user into the application, provided the user holds the
     * 'Login_Agent' functional permission.
     * The function automatically logs out a customer, if one is currently logged in to the system.
     *
     * @param   login     login
     * @param   password  password
     *
     * @return  Status the status of the login
     *
     * @see com.dralelor.beehive.core.capi.user.AgentUserMgr#loginAgentUser(String, String)
     */
    public Status loginAgentUser (String login, String password)
    {
        // The organization domain is the registration domain for authenticate, getUserByLogin and
        // login, so all three resolve the same login.
        Domain registrationDomain = DomainProvider.getInstance().getOrganizationDomain();

        // authenticate user
        AuthenticationStatus authStatus = userMgr().authenticate(registrationDomain, login, password);

        // Any status other than SUCCESS returns here, before the permission check or any session
        // change, and calculateErrorStatus maps it to an agent status code.
        if (AuthenticationStatus.SUCCESS != authStatus)
        {
            return calculateErrorStatus(authStatus);
        }

        // check agent user has the permission to login as an agent
        User user = userMgr().getUserByLogin(login, registrationDomain);

        // The resource path for the check is built from the organization owning the registration
        // domain plus this site ID, the same two inputs grantAgentUserPermission passes to
        // getResourcePath.
        String site = DomainProvider.getInstance().getSiteID();
        Organization org = orgMgr().getOrganizationByOrganizationDomain(
                registrationDomain);

        // Throws SystemException if no 'Login_Agent' definition is registered, so login cannot
        // proceed without it.
        FunctionalPermissionDefinition perm = getAgentUserPermission();

        // A user whose password is correct but who lacks the permission gets
        // INSUFFICIENT_PERMISSION, and no login, customer logout or session update takes place.
        if (!authMgr().authorize(user, perm.getResourcePath(org, site),
                perm.getPermission()))
        {
            return new Status(Status.ERROR,
                    AgentUserMgr.AgentUserStatusCodes.INSUFFICIENT_PERMISSION.toString(),
                    "The agent user does not have permission account 'Login_Agent'",
                    null);
        }

        // login user
        userMgr().login(registrationDomain, login);

        // logout customer if one is logged in
        logoutCustomer();

        // valid agent user: set user to logged in
        userMgr().setUserAsLoggedIn(Request.getCurrent().getSession(), user, null);
        // Reached only after the order login, customer logout, then setUserAsLoggedIn on the
        // current request's session has completed.
        return new Status(Status.OK,
                AgentUserMgr.AgentUserStatusCodes.LOGIN_SUCCESSFUL.toString(),
                "The agent user login was successful.",
                null);
    }

    /**
     * @see com.dralelor.beehive.core.capi.user.AgentUserMgr#logoutAgentUser()
     */
    public void logoutAgentUser ()
    {
        StorefrontSession newSession = null;

        // This is the session that ends up cleared and reset below; the newly created storefront
        // session only donates its anonymous customer and, if set, the access flag.
        Session session = sessionMgr().getCurrentSession();

        Request currentRequest = Request.getCurrent();
        // The new ID is derived from the current request's session ID and written as a cookie; the
        // legacy SID cookie then carries the same new ID.
        String newSID = sessionMgr().setNewSessionIDCookie(
                currentRequest.getServletRequest(), currentRequest.getServletResponse(),
                currentRequest.getSession().getSessionID());
        sessionMgr().setLegacySIDCookie(newSID, currentRequest.getServletRequest(),
            currentRequest.getServletResponse());

        // The new storefront session keeps the domain ID of the session being logged out.
        newSession = sessionMgr().createStorefrontSession(newSID, session.getDomainID());

        // carry storefront access over to the new session
        if (((StorefrontSession) session).isStorefrontAccessAllowed())
        {
            // The flag is read from the old session before clearAll runs; the cast requires the
            // current session to be a StorefrontSession, otherwise a ClassCastException is thrown.
            newSession.setStorefrontAccessAllowed(true);
        }

        // release all resources held for the session, set user back to anonymous etc.
        session.clearAll();

        // set anonymous customer to new session
        Customer anonymous = newSession.getCustomer();
        // The old session receives the anonymous customer that the new storefront session created.
        session.setCustomer(anonymous);
        sessionMgr().setAnonymousIDCookie(true);
        // A fresh User replaces the agent, and the logged-in flag is cleared below, so later
        // requests on this session act as anonymous.
        User newUser = new User();
        session.setUser(newUser);

        session.setUserLoggedIn(false);
    }

    /**
     * Always replaces the session customer with a newly created anonymous customer; the previous
     * customer's cookie for the site domain is removed only when there was a previous customer.
     */
    private void logoutCustomer()
    {
        Session session = sessionMgr().getCurrentSession();

        Customer authenticatedCustomer = session.getCustomer();

        // set anonymous customer to session
        Customer anonymous = customerMgr().createAnonymousCustomer();
        session.setCustomer(anonymous);

        if (authenticatedCustomer != null)
        {
            customerMgr().removeCustomerCookie(authenticatedCustomer,
                    DomainProvider.getInstance().getSiteDomain());
        }
    }

    /**
     * Maps USER_LOCKED, USER_DISABLED and PWD_EXPIRED to their agent codes; every other failure
     * status falls through to CREDENTIALS_INVALID, so any unmapped status is reported as bad
     * credentials.
     */
    private Status calculateErrorStatus (AuthenticationStatus errorCode)
    {
        if (AuthenticationStatus.USER_LOCKED == errorCode)
        {
            return new Status(Status.ERROR,
                    AgentUserMgr.AgentUserStatusCodes.USER_LOCKED.toString(),
                    "The agent user account is locked.",
                    null);
        }
        else
            if (AuthenticationStatus.USER_DISABLED == errorCode)
            {
                return new Status(Status.ERROR,
                        AgentUserMgr.AgentUserStatusCodes.USER_DISABLED.toString(),
                        "The agent user account is disabled.",
                        null);
        }
        else
            if (AuthenticationStatus.PWD_EXPIRED == errorCode)
            {
                return new Status(Status.ERROR,
                        AgentUserMgr.AgentUserStatusCodes.PASSWORD_EXPIRED.toString(),
                        "The agent user password has expired and needs to be changed.",
                        null);
        }
        return new Status(Status.ERROR,
                AgentUserMgr.AgentUserStatusCodes.CREDENTIALS_INVALID.toString(),
                "Specified agent user login or password invalid.",
                null);
        }


    /**
     * @see com.dralelor.beehive.core.capi.user.AgentUserMgr#getAgentUserPermission()
     */
    public FunctionalPermissionDefinition getAgentUserPermission()
    {
        // The definition is cached after the first successful lookup; if the registry returns null
        // nothing is cached and every later call looks it up again and throws.
        if (permission == null)
        {
            PermissionRegistry permMgr = (PermissionRegistry) NamingMgr
                    .getInstance().lookupManager("PermissionRegistry");
            permission = permMgr
                    .getFunctionalPermissionDefinition("Login_Agent");

            if (permission == null)
            {
                throw new SystemException(
                        "Functional permission definition 'Login_Agent' is not registered at the system!");
            }
        }

        return permission;
    }


    /**
     * @see com.dralelor.beehive.core.capi.user.AgentUserMgr#grantAgentUserPermission(com.dralelor.component.foundation.acl.AccessRole)
     */
    public void grantAgentUserPermission (AccessRole agentUserRole)
    {
        // Grants the permission on the resource path for the organization and site, the same kind
        // of path loginAgentUser authorizes against, so roles granted here pass that check.
        Organization org = DomainProvider.getInstance().getOrganizationDomain()
                .getOrganization();

        String site = DomainProvider.getInstance().getSiteID();

        FunctionalPermissionDefinition perm = getAgentUserPermission();
        authMgr().grant(agentUserRole, perm.getResourcePath(org, site),
                perm.getPermission());
    }


    // ---------------------------------------------
    // handling of manager references
    // ---------------------------------------------

    private SessionMgr sessionMgr ()
    {
        // The registered manager must be a SessionMgrImpl, or this cast throws ClassCastException.
        return (SessionMgrImpl) NamingMgr.getInstance().lookupManager(
                "SessionMgr");
    }

    private UserMgr userMgr ()
    {
        return (UserMgr) NamingMgr.getInstance().lookupManager("UserMgr");
    }

    private OrganizationMgr orgMgr ()
    {
        return (OrganizationMgr) NamingMgr.getInstance().lookupManager(
                "OrganizationMgr");
    }

    private AccessControlMgr authMgr ()
    {
        return (AccessControlMgr) NamingMgr.getInstance().lookupManager(
                "AccessControlMgr");
    }

    private CustomerMgr customerMgr()
   	{
   		return (CustomerMgr) NamingMgr.getInstance().lookupManager("CustomerMgr");
   	}

    /**
     * Holds the 'Login_Agent' definition once getAgentUserPermission has found it; null until
     * then.
     */
    private FunctionalPermissionDefinition permission;
}
