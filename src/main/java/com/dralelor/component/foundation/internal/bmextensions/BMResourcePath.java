package com.dralelor.component.foundation.internal.bmextensions;

import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.component.foundation.acl.Permission;
import com.dralelor.component.foundation.acl.ResourceConstants;
import com.dralelor.component.foundation.acl.ResourcePath;
import com.dralelor.component.organization.capi.Organization;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * Implementation of {@link ResourcePath} for B&M menu actions.
 * </p>
 * <p>
 * The resource class is always
 * {@link ResourceConstants.ResourceClass#BUSINESSMGR}. The resource type is
 * either "SystemMenu" or "CustomMenu". The sub path is a plain string of
 * format '<code>&lt;site id&gt;/&lt;menu action id&gt;</code>'.
 * </p>
 * <p>
 * For more information about the mapping of the sub path see
 * {@link #isValidSubPath(String, Organization, List)}
 * </p>
 */
public class BMResourcePath extends ResourcePath {

    // /////////////////////////////////////////////////////
    // public constants

    /**
     * Identifier for system menu actions, to be used as resourceType
     */
    public static final String SYSTEM_MENU = "SystemMenu";

    /**
     * Identifier for custom menu actions, to be used as resourceType
     */
    public static final String CUSTOM_MENU = "CustomMenu";

    // /////////////////////////////////////////////////////
    // public methods

    /**
     * <p>
     * Creates an empty resource path for B&M resources.
     * </p>
     * <p>
     * Use
     * {@link #BMResourcePath(MenuAction, Organization, String)} in case you
     * require a resource path to a dedicated resource.
     * </p>
     */
    public BMResourcePath() {
        setResourceClass(ResourceConstants.ResourceClass.BUSINESSMGR);
    }

    /**
     * <p>
     * Initializes the resource path for a B&M resource.
     * </p>
     * <p>
     * The parameters <code>site</code> is interpreted according to the site
     * information defined by the given {@link MenuAction}
     * </p>
     * 
     * @param action
     *            The menu action for which the resource path is to be created.
     *            MUST NOT be <code>null</code>.
     * @param org
     *            The organization of the site the menu action is assigned to.
     *            MUST NOT be <code>null</code>.
     * @param site
     *            Site to apply ACL to. MUST NOT be <code>null</code> in case the
     *            given B&M menu action is site specific.
     * 
     * @throws IllegalArgumentException
     *             <ul>
     *             <li>If the parameter <code>menuAction</code> is
     *             <code>null</code>.</li>
     *             <li>If <code>menuAction</code> represents a B&M
     *             internal module</li>
     *             <li>If the organization is <code>null</code></li>
     *             </ul>
     */
    public BMResourcePath(MenuAction action, Organization org, String site) {

        this();

        if (action == null) {
            throw new IllegalArgumentException("Passed menu action is null!");
        }

        if (org == null) {
            throw new IllegalArgumentException("Passed organization is null!");
        }

        if (action.isDWSupport()) {
            throw new IllegalArgumentException(
                    "Passed menu action is a Dw internal module! "
                            + "Such modules are not subject for permission check and therefore no "
                            + "subject for resource path!");
        }

        if (action.isDWSystem()) {
            setResourceType(SYSTEM_MENU);
        } else {
            setResourceType(CUSTOM_MENU);
        }

        setOrganization(org);

        // Non-site menu actions always use "-" as the site part, which isValidSubPath requires.
        // For a site menu, a null site yields "null/<id>".
        String sitestr = action.isSiteMenu() ? site : "-";

        String path = sitestr + "/" + action.getId();

        setSubPath(path);

    }

    /**
     * <p>
     * Creates a resource path for the given site in the given organization.
     * </p>
     * <p>
     * If a site is given the created resource path is intended to denote the
     * ACLs for all site specific menu actions to the given site. <br>
     * If no site is given the created resource path is intended to denote the
     * ACLs for all org-specific menu actions.
     * </p>
     * 
     * @param org
     *            The organization of the site the menu action is assigned to.
     *            MUST NOT be <code>null</code>.
     * @param site
     *            Site to apply ACL to. SHOULD be given to denote the ACLs (org
     *            + site + sitespecific modules). If not given, the path denotes
     *            the ACL to org modules only.
     * @param systemModules
     *            If <code>true</code> the resource path is defined for dw
     *            system modules, otherwise the resource path is defined for
     *            custom modules.
     * 
     * @throws IllegalArgumentException
     *             If the organization is <code>null</code>
     */
    public BMResourcePath(Organization org, String site, boolean systemModules) {

        this();

        if (org == null) {
            throw new IllegalArgumentException("Passed organization is null!");
        }

        if (systemModules) {
            setResourceType(SYSTEM_MENU);
        } else {
            setResourceType(CUSTOM_MENU);
        }

        setOrganization(org);

        // A blank site leaves the sub path unset. Unlike the other constructor, this path has no
        // "/<menu action id>" part, so getMenuActionID on it would throw.
        if (!StringUtils.isBlank(site)) {
            setSubPath(site);
        }

    }

    // /////////////////////////////////////////////////////
    // ResourcePath implementation

    @Override
    public boolean isValidResourceClass(ResourceConstants.ResourceClass rc) {
        return ResourceConstants.ResourceClass.BUSINESSMGR.equals(rc);
    }

    @Override
    public boolean isValidResourceType(String resourceType) {
        return SYSTEM_MENU.equals(resourceType)
                || CUSTOM_MENU.equals(resourceType);
    }

    /**
     * <p>
     * Checks the given sub-path for validity.
     * </p>
     * <p>
     * The given subPath is considered as valid if and only if:
     * <ul>
     * <li>The subPath has the format '&lt;site id&gt;/&lt;menu action id&gt;'.</li>
     * <li>Site id exists if menu action id references site specific B&M menu
     * action in the given organization</li>
     * <li>'<code>-</code>' is entered as site id, if menu action id references
     * non-site specific B&M menu action in the given organization</li>
     * <li>The B&M menu action id exists in the given organization.</li>
     * <li>If the B&M menu is organization-specific the site-id must not
     * exist.</li>
     * </ul>
     * </p>
     * 
     * @param subPath
     *            The string to be checked for compliance with this implemtation
     *            of {@link ResourcePath}.
     * @param org
     *            The organization the sub path MUST be valid for.
     * @param errorMsg
     *            The container the validation logic stores
     *            language-independent error messages to. It's up to the caller
     *            how the can interpret these messages.
     * @returns <code>true</code> in case the given sub path is valid for the
     *          organization
     * 
     */
    @Override
    public boolean isValidSubPath(String subPath, Organization org,
            List<String> errorMsg) {

        // A trailing empty part is dropped by split, so "site/" gives 1 element and fails. "a/b/c"
        // gives 3 elements and also fails: exactly two elements are required, despite the message.
        String[] elements = subPath.split("/");

        if (elements.length != 2) {
            String msg = "Invalid sub path '" + subPath
                    + "'! Sub path must contain at least 2 elements!";
            errorMsg.add(msg);
            return false;
        }

        // check if given modul id exists
        final ExtensionMgr extensionMgr = (ExtensionMgr) NamingMgr
                .getInstance().lookupManager("ExtensionMgr");

        MenuAction menuAction = null;

        // The lookup depends on the resource type already being set. A system action checked
        // against a CUSTOM_MENU path is not found.
        if (SYSTEM_MENU.equals(getResourceType())) {
            menuAction = extensionMgr.getSystemMenuAction(elements[1], org
                    .getOrganizationDomain().getSite());
        } else {
            menuAction = extensionMgr.getCustomMenuAction(elements[1], org
                    .getOrganizationDomain().getSite());
        }
        if (menuAction == null) {
            String msg = "Invalid sub path '"
                    + subPath
                    + "'! No BM menu action found for id '"
                    + elements[1]
                    + "' in organization '"
                    + LegacyUtils.safeGet(org.getID())
                    + "'! Maybe the menu action is defined in a system cartridge, "
                    + "but the resource path denotes a resource of class '"
                    + CUSTOM_MENU + "'!";
            errorMsg.add(msg);
            return false;
        }

        // check if site exists and is in same org if BMMenu is site specific
        if (menuAction.isSiteMenu()) {
            if (elements[0].equals("-")) { // '-' is used for no site given
                String msg = "Invalid sub path '" + subPath
                        + "'! BM menu action '" + elements[1]
                        + "' is site specific, but no site is " +
                        "provided in resource path!";
                errorMsg.add(msg);
                return false;
            }
            final DomainMgr domainMgr = (DomainMgr) NamingMgr.getInstance()
                    .lookupManager("DomainMgr");
            // Site domains are looked up by name as "<org domain name>-<site id>". For example,
            // org domain "Acme" and site "US" give "Acme-US".
            final String siteName = org.getOrganizationDomain().getDomainName()
                    + "-" + elements[0];
            if (null == domainMgr.getDomainByName(siteName)) {
                String msg = "Invalid sub path '" + subPath + "'! Site '"
                        + elements[0] + "' does not exist!";
                errorMsg.add(msg);
                return false;
            }
        } else {
            if (!elements[0].equals("-")) {
                String msg = "Invalid sub path '" + subPath
                        + "'! BM menu action '" + elements[1]
                        + "' is not site specific, but a site is " +
                        "provided in resource path!";
                errorMsg.add(msg);
                return false;
            }
        }

        return true;
    }

    /**
     * <p>
     * Evaluates the given permission for a given resource.
     * </p>
     * <p>
     * The given permission is valid for the BM resources if it is the plain
     * access permission.
     * </p>
     * 
     * @param permission
     *            The permission to be evaluated.
     * @returns <code>true</code> in case the given permission is the access
     *          permission, otherwise <code>false</code>.
     */
    @Override
    public boolean isValidPermission(String permission) {

        // The superclass check runs first, so this class can only narrow which permissions are
        // accepted, never widen them.
        if (!super.isValidPermission(permission)) {
            return false;
        }

        return MenuAction.ACCESS.getValue().equals(permission);

    }

    /**
     * <p>
     * Evaluates the given permission for a given resource.
     * </p>
     * <p>
     * The given permission is valid for the BM resources if it is the plain
     * access permission.
     * </p>
     * 
     * @param permission
     *            The permission to be evaluated.
     * @returns <code>true</code> in case the given permission is the access
     *          permission, otherwise <code>false</code>.
     */
    @Override
    public boolean isValidPermission(Permission permission) {

        if (!super.isValidPermission(permission)) {
            return false;
        }

        // A Permission object is reduced to its string value so both overloads apply the same
        // access-only rule.
        return isValidPermission(permission.getValue());

    }

    @Override
    public List<String> getApplicableResourceTypes() {
        // A new list is built on each call, so callers may modify it without affecting other
        // calls.
        List<String> result = new ArrayList<String>();
        result.add(SYSTEM_MENU);
        result.add(CUSTOM_MENU);
        return result;
    }

    // /////////////////////////////////////////////////////
    // public methods

    /**
     * <p>
     * Provides the ID of the menu action denoted by this resource path.
     * </p>
     * <p>
     * This method is a convenience for:
     * </p>
     * 
     * <pre>
     * resourcePath.getSubPath().split(&quot;/&quot;)[1]
     * </pre>
     * 
     * And returns <code>null</code> if
     * <code>getSubPath()</code> is <code>null</code>
     * 
     * @return Returns the ID of the referenced menu action in case the current
     *         object state is valid, otherwise <code>null</code>.
     */
    public String getMenuActionID() {

        String subPath = getSubPath();
        if (subPath == null) {
            return null;
        }

        String[] elements = subPath.split("/");

        // Throws ArrayIndexOutOfBoundsException when the sub path has no "/", as with a path built
        // from only a site.
        return elements[1];

    }

}
