package com.dralelor.component.foundation.internal.bmextensions;

import com.dralelor.beehive.core.capi.cartridge.Cartridge;
import com.dralelor.beehive.core.capi.cartridge.CartridgeMgr;
import com.dralelor.beehive.core.capi.cartridge.CodeVersion;
import com.dralelor.beehive.core.capi.common.ManagerImpl;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.domain.DomainProvider;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.user.User;
import com.dralelor.beehive.core.internal.cartridge.CartridgeMgrImpl;
import com.dralelor.beehive.core.internal.file.cache.FileHandle;
import com.dralelor.beehive.core.internal.naming.NamingMgrImpl;
import com.dralelor.component.foundation.acl.AccessControlMgr;
import com.dralelor.component.foundation.acl.AccessRole;
import com.dralelor.component.foundation.acl.ResourcePath;
import com.dralelor.component.foundation.internal.bmextensions.binding.Extensions;
import com.dralelor.component.foundation.internal.bmextensions.deprecated.ExtensionLoader;
import com.dralelor.component.foundation.xml.XMLBindingHandler;
import com.dralelor.component.foundation.xml.XMLSchemaUtils;
import com.dralelor.component.foundation.xml.XMLValidationErrorHandler;
import com.dralelor.component.organization.capi.Organization;
import com.google.common.collect.Collections2;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.validation.Schema;

public class ExtensionMgr extends ManagerImpl
{
    public static final String REGISTRY_NAME = "ExtensionMgr";
    public static final String NO_PERMISSION_CHECK = "NoPermissionCheck";
    // filename of the bm extensions descriptor
    public static final String DESCRIPTOR_FIlE_NAME = "bm_extensions.xml";
    public static final String SCHEMA_FIlE_NAME = "bmext.xsd";

    private Map<String,ExtensionContainer> domainContainerMap;
    private Map<String,Collection<Cartridge>> domainCartridgeMap;
    private Map<Cartridge,FileHandle> extensionFileMap;
    private String activeCodeVersionID;
    private static ExtensionMgr instance;
    private Schema schema;

    private ExtensionMgr()
    {
        super();
    }

    public static ExtensionMgr getInstance()
    {
        // Lazy creation is not synchronized, so two threads calling first at the same time may
        // each create an instance.
        if(instance == null) instance = new ExtensionMgr();
        return instance;
    }

    public List<MenuItem> getMenuItems(Domain domain)
    {
        return getMenuItems(domain, true);
    }

    public List<MenuItem> getMenuItems(Domain domain, boolean filterFeatures)
    {
        ExtensionContainer extensions = obtainContainer(domain, filterFeatures);
        return extensions.getMenuItems(domain);
    }

    public Collection<MenuItem> getBMMenuItems(Domain domain)
    {
        List<MenuItem> menuItems = getMenuItems(domain);
        return Collections2.filter(menuItems, new BMMenuItemFilter());
    }

    public MenuAction getSystemMenuAction(String actionId, Domain domain) {
        ExtensionContainer extensions = obtainContainer(domain);
        return extensions.getSystemMenuAction(actionId, domain);
    }

    public MenuAction getCustomMenuAction(String actionId, Domain domain) {
        ExtensionContainer extensions = obtainContainer(domain);
        return extensions.getCustomMenuAction(actionId, domain);
    }

    public List<?> getDialogActions(String xpId, Domain domain)
    {
        ExtensionContainer extensions = obtainContainer(domain);
        List<DialogAction> allActions = extensions.getDialogActions(xpId, domain);

        // Callers always get a list; an absent entry becomes an empty list.
        if (allActions == null)
        {
            return new LinkedList<DialogAction>();
        }
        else
        {
            return allActions;
        }
    }

    public FormExtension getFormExtensionPerId(String extId)
    {
        // Uses the site of the current organization domain; returns null when that organization
        // has no site.
        Domain domain = DomainProvider.getInstance().getOrganizationDomain().getSite();
        if( domain != null )
        {
            ExtensionContainer extensions = obtainContainer(domain);
            return extensions.getFormExtensionPerId(extId);
        }
        return null;
    }

    public List<MenuAction> getMenuActions(String pipelineName, String startNode) {
        Domain domain = DomainProvider.getInstance().getOrganizationDomain().getSite();
        ExtensionContainer cont = obtainContainer(domain);
        return cont.getMenuActions(pipelineName,startNode);
    }

    public List<MenuAction> getPermittedMenuActions(Organization organization, User user, String site, MenuItem item)
    {
        Collection<MenuAction> menuActions = item.getBMMenuActions();
        List<MenuAction> permittedActions = new LinkedList<>();
        // Support users get every BM action plus the internal actions without any ACL check.
        if (user.isSupportUser())
        {
            permittedActions.addAll(menuActions);
            permittedActions.addAll(item.getInternalMenuActions());
        }
        else
        {
            for (MenuAction action : menuActions)
            {
                if (this.authorize(organization, site, user, action))
                {
                    permittedActions.add(action);
                }
            }
        }

        return permittedActions;
    }

    /**
     * Permission check for navigating to a pipeline start node.<br/>
     * The check is successful if the given user has permissions to at least one of the
     * menu actions registered for the pipeline start node.
     *
     * @param org the organization to which the user is related
     * @param site the site to which the user is related or null if no current site is used
     * @param user the user to be checked
     * @param pipelineName the name of the pipeline to be checked
     * @param startNode the start node of the BM menu action
     * @return true if the user is authorized, false otherwise
     */
    public boolean authorize(Organization org, String site, User user, String pipelineName, String startNode)
    {
        // backoffice access for 'support' users is always allowed
        if (user.isSupportUser()) return true;

        ExtensionContainer cont = obtainContainer(org.getOrganizationDomain().getSite());
        List<MenuAction> result = cont.getMenuActions(pipelineName,startNode);
        // With no actions registered for the start node, access is denied.
        if ((result != null) && (result.size() > 0))
        {
            for (MenuAction action : result)
            {
                // A single action with the NoPermissionCheck id opens the start node to every
                // user.
                if (NO_PERMISSION_CHECK.equals(action.getId()))
                    return true;

                // The site-specific resource path is tried first; the organization-level path is
                // used only when no site path exists.
                ResourcePath r = action.getResourcePath(org,site);
                if (r == null) r = action.getResourcePath(org);
                if (r != null)
                {
                    if (getAccessControlMgr().authorize(user,r,MenuAction.ACCESS))
                        return true;
                }
            }
        }
        return false;
    }


    /**
     * Permission check of the given user for the given menu action.
     *
     * @param org the organization to which the user is related
     * @param site the site to which the user is related or null if no current site is used
     * @param user the user to be checked
     * @param action the MenuAction to be checked
     * @return true if the user is authorized, false otherwise
     */
    public boolean authorize(Organization org, String site, User user, MenuAction action)
    {
        ResourcePath r = action.getResourcePath(org,site);
        if (r == null) r = action.getResourcePath(org);
        if (r != null)
        {
            return getAccessControlMgr().authorize(user,r,MenuAction.ACCESS);
        }
        else
        {
            // An action without any resource path can never be authorized.
            return false;
        }
    }

    /**
     * Grants access if the user holds ACCESS on any system or any custom BM menu resource of the
     * organization and site.
     */
    public boolean authorize(Organization org, String site, User user)
    {
        // check on system BM menu resources
        BMResourcePath systemBMMenus = new BMResourcePath(org, site, true);
        if( getAccessControlMgr().isAuthorizedByGroupOfACLs(user, systemBMMenus.toString(), MenuAction.ACCESS) == true )
        {
            return true;
        }
        // check on custom BM menu resources
        BMResourcePath customBMMenus = new BMResourcePath(org, site, false);
        if( getAccessControlMgr().isAuthorizedByGroupOfACLs(user, customBMMenus.toString(), MenuAction.ACCESS) == true )
        {
            return true;
        }
        return false;
    }

    /**
     * Permission check of the given role for the given menu action.
     *
     * @param org the organization to which the role is related
     * @param site the site to which the role is related
     * @param role the AccessRole to be checked
     * @param action the MenuAction to be checked
     * @return true if the role is permitted, false otherwise
     */
    public boolean authorize(Organization org, String site, AccessRole role, MenuAction action)
    {
        ResourcePath r = action.getResourcePath(org,site);
        if (r == null) r = action.getResourcePath(org);
        if (r == null)
        {
            return false;
        }
        else
        {
            return getAccessControlMgr().authorize(role,r,MenuAction.ACCESS);
        }
    }

    public void grantPermissionOnAllSiteMenues(AccessRole role, Organization organization, String site)
    {
        grantPermissionOnAllSystemModules(role, organization, site);
    }

    public void removePermissionFromAllSiteMenues(AccessRole role, Organization organization, String site)
    {
        removePermissionFromAllModules(role, organization, site);
    }

    public void grantPermissionOnAllAdminMenues(AccessRole role, Organization organization)
    {
        grantPermissionOnAllSystemModules(role, organization, null);
    }

    /**
     * Resets all cached data and loads the XML schema of the extension descriptors.
     */
    private synchronized void initialize()
    {
        // The recorded id is cleared when no code version is active.
        CodeVersion cv = CartridgeMgrImpl.getInstance().getActiveCodeVersion();
        if (cv != null)
        {
            // the id of the active code version when the content was parsed/compiled
            activeCodeVersionID = cv.getID();
        }
        else
        {
            activeCodeVersionID = null;
        }

        // the domain container map
        domainContainerMap = Collections.synchronizedMap(new HashMap<String,ExtensionContainer>());

        // the domain cartridge map
        domainCartridgeMap = Collections.synchronizedMap(new HashMap<String,Collection<Cartridge>>());

        // the extension map
        extensionFileMap = Collections.synchronizedMap(new HashMap<Cartridge,FileHandle>());

        try{
            schema=XMLSchemaUtils.getXMLSchema(SCHEMA_FIlE_NAME);
        }catch (SystemException sysex){
            // A schema that cannot be loaded aborts initialization; the maps are already reset at
            // that point.
            Logger.log(LogScope.ERROR, "createExtensionLists", this, "core.Exception", "Error while loading XML schema "+SCHEMA_FIlE_NAME);
            throw new SystemException(sysex);
        }
    }

    /**
     * Loads the extension descriptors of the domain's cartridges into the given container.
     *
     * @param domain the domain whose cartridges should be loaded
     * @param container the container to put it into
     * @param filterFeatures should feature filtering be performed?
     * @return true if all found extension files could be loaded
     */
    private boolean loadExtensions(Domain domain, ExtensionContainer container, boolean filterFeatures)
    {

        Collection<Cartridge> cartridges = getEffectiveCartridges(domain);

        // put it into the cartridge map
        domainCartridgeMap.put(domain.getDomainID(),cartridges);

        boolean allExtensionFilesValid = true;
        boolean oldStyleFile = false;

        for (Cartridge cartridge : cartridges)
        {

            // determine the file
            FileHandle fileHandle = extensionFileMap.get(cartridge);
            // Descriptor handles are cached per cartridge; a cartridge without the file is skipped
            // and looked up again on the next load.
            if (fileHandle == null)
            {
                String dir = getCartridgeMgr().getCartridgeMainDirectory(cartridge.getName());
                fileHandle = new FileHandle(new File(dir,DESCRIPTOR_FIlE_NAME));
                if (!fileHandle.exists()) continue;
                extensionFileMap.put(cartridge,fileHandle);
            }

            try{
                Extensions result = null;

                // try to parse the configuration file with the new libs
                XMLValidationErrorHandler handler = new XMLValidationErrorHandler();
                // Schema-valid files are bound with the current binding; invalid ones fall back to
                // the old-style loader, and only a null result from that loader marks the load as
                // incomplete.
                XMLSchemaUtils.validate(fileHandle.toFile(), schema, handler);
                if (handler.isValidXML()){
                    result = XMLBindingHandler.secureUnmarshal(Extensions.class, schema, fileHandle.toFile());
                } else {
                    // try to parse with the old style module
                    result = ExtensionLoader.getInstance().loadBMExtention(fileHandle.toFile());

                    // log a WARN if the file was loadable with the old style module
                    if (result != null){
                        Logger.log(LogScope.WARN, "core", this, "core.OldStyleBMFile", fileHandle.toFile().getAbsolutePath(), cartridge.getName());
                        oldStyleFile = true;
                    }
                }

                if(result != null) {
                    container.addExtensions(result, cartridge.isSystemCartridge(), fileHandle.toFile().getAbsolutePath(), filterFeatures);
                } else {
                    allExtensionFilesValid = false;
                }

            }catch (Exception jaxbex){
                Logger.log(LogScope.ERROR, "createExtensionLists", this, "core.Exception", jaxbex);
                allExtensionFilesValid = false;
            }

        }
        // if we found one old style file we will perform some checks on this files
        if (oldStyleFile){
            ExtensionLoader.getInstance().postProcessing(domain, cartridges, container.getNoPermissionDummyMenuAction());
        }

        // clean up some values
        container.createIndexes();

        return allExtensionFilesValid;
    }

    /**
     * Gets the existing cartridges of the domain in the order of the domain's cartridge names.
     *
     * @param domain the domain to use
     * @return the list
     */
    private Collection<Cartridge> getEffectiveCartridges(Domain domain)
    {
        Collection<Cartridge> actualCartridgeList = new LinkedList<Cartridge>();
        Collection<String> cartridgeList = getDomainMgr().getCartridgeNames(domain);
        for (String cartridgeName : cartridgeList)
        {
            Cartridge c = getCartridgeMgr().getCartridge(cartridgeName);
            if (c != null) actualCartridgeList.add(c);
        }

        return actualCartridgeList;
    }

    /**
     * Obtains the container.
     *
     * @param domain the domain
     * @return the container
     */
    private ExtensionContainer obtainContainer(Domain domain)
    {
        return obtainContainer(domain, true);
    }

    /**
     * Obtains the container.
     *
     * @param domain the domain
     * @param filterFeatures should feature filtering be performed?
     * @return the container
     */
    private ExtensionContainer obtainContainer(Domain domain, boolean filterFeatures)
    {
        // handle trivial cases
        if (domain == null) return null;

        synchronized (this)
        {
            // The cache is rebuilt as a whole when the code version, the domain's cartridge list
            // or a cached descriptor file changed; initialize() replaces all three maps, so
            // containers of every domain are dropped, not just this one.
            if (configurationChanged(domain))
            {
                initialize();
            }
        }

        // see if container is directly available
        ExtensionContainer container = null;
        if (filterFeatures)
        {
            container = domainContainerMap.get(domain.getDomainID());
        }
        // Double-checked lookup: the map is synchronized, but only the lock on this stops two
        // threads from loading the same domain at once; the second thread finds the container
        // stored by the first.
        if (container == null)
        {
            // wait until the container is created
            synchronized (this)
            {
                if (filterFeatures)
                {
                    container = domainContainerMap.get(domain.getDomainID());
                }
                if (container == null)
                {
                    container = new ExtensionContainer();
                    // A container is cached only when feature filtering is on and every descriptor
                    // loaded; otherwise it is rebuilt on each call, so a broken bm_extensions.xml
                    // keeps costing a reload until it is corrected.
                    if (loadExtensions(domain, container, filterFeatures) && filterFeatures)
                    {
                        domainContainerMap.put(domain.getDomainID(),container);
                    }
                }
            }
        }
        return container;
    }

    /**
     * Helper to check if configuration has changed. A change is defined by checking if a different
     * extensionFile is available for the domain, or if existing file has been updated. In this case - a new
     * configuration is calculated.
     *
     * @param domain domain for which configuration has to be checked.
     * @return true, if a different file is available or existing one has been modified.
     */
    private boolean configurationChanged(Domain domain)
    {
        // for the first time the extension map will be empty. in this case the content
        // for domain definitely needs (re)loading
        if (domainContainerMap == null && domainCartridgeMap == null && extensionFileMap == null)
        {
            return true;
        }
        // check if the currently active code version has changed since the last initialization
        CodeVersion cv = getCartridgeMgr().getActiveCodeVersion();
        // Any difference in the active code version, including one side being null, counts as a
        // change.
        if (activeCodeVersionID == null && cv != null)
        {
            // something got activated
            return true;
        }
        if (activeCodeVersionID != null && cv == null)
        {
            return true;
        }
        if (activeCodeVersionID != null && cv != null && !activeCodeVersionID.equals(cv.getID()))
        {
            // the active code version has changed inbetween
            return true;
        }
        // compare the cached cartridge list with the current one of the domain
        Collection<Cartridge> oldCartridgeList = domainCartridgeMap.get(domain.getDomainID());
        Collection<Cartridge> newCartridgeList = getEffectiveCartridges(domain);

        // lists differ in size or contents
        if (oldCartridgeList == null || newCartridgeList == null
            || oldCartridgeList.size() != newCartridgeList.size()
            || !oldCartridgeList.containsAll(newCartridgeList))
        {
            return true;
        }

        // only do these checks for cartridges established earlier
        for (Cartridge cartridge : extensionFileMap.keySet())
        {
            if (newCartridgeList.contains(cartridge))
            {
                // get its corresponding underlying file handle
                FileHandle xmlFile = extensionFileMap.get(cartridge);
                // check in the file handle if the file has been modified
                if (xmlFile == null || xmlFile.hasBeenModified())
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Grants access on all system menu actions to the given role.
     *
     * @param role the BM role to be permitted
     * @param organization the organization
     * @param site the site, set to null for admin menues
     */
    private void grantPermissionOnAllSystemModules(AccessRole role, Organization organization, String site)
    {
        ResourcePath r;

        // use the organization's domain for this
        List<MenuItem> menuItems = getMenuItems(organization.getOrganizationDomain().getSite(), false);

        for (MenuItem item : menuItems)
        {
            // Site menus are handled only when a site is given and admin menus only when site is
            // null, so one call never touches both kinds.
            if ((item.isSiteMenu() && site != null) || (!item.isSiteMenu() && site == null))
            {
                List<MenuAction> menuActions = item.getMenuActions();
                for (MenuAction action : menuActions)
                {
                    // do this for system default actions only
                    if (!action.isDWSystem()) continue;

                    if (action.isSiteMenu())
                        r = action.getResourcePath(organization,site);
                    else
                        r = action.getResourcePath(organization);

                    getAccessControlMgr().grant(role,r,MenuAction.ACCESS);
                }
            }
        }
    }

    /**
     * Remove the give permission from all MenuActions for a given role.
     *
     * @param role the role
     * @param organization the organization
     * @param site the site, set to null for admin menues
     */
    private void removePermissionFromAllModules(AccessRole role, Organization organization, String site)
    {
        ResourcePath r;

        // use the organization's domain for this
        List<MenuItem> menuItems = getMenuItems(organization.getOrganizationDomain().getSite(), false);

        for (MenuItem item : menuItems)
        {
            if ((item.isSiteMenu() && site != null) || (!item.isSiteMenu() && site == null))
            {
                List<MenuAction> menuActions = item.getMenuActions();
                for (MenuAction action : menuActions)
                {
                    if (action.isSiteMenu())
                        r = action.getResourcePath(organization,site);
                    else
                        r = action.getResourcePath(organization);

                    getAccessControlMgr().removeACL(role,r,MenuAction.ACCESS);
                }
            }
        }
    }

    private CartridgeMgr getCartridgeMgr()
    {
        return (CartridgeMgr)NamingMgrImpl.getInstance().lookupManager("CartridgeMgr");
    }

    private DomainMgr getDomainMgr()
    {
        return (DomainMgr)NamingMgr.getInstance().lookupManager("DomainMgr");
    }

    private AccessControlMgr getAccessControlMgr()
    {
        return (AccessControlMgr)NamingMgr.getInstance().lookupManager("AccessControlMgr");
    }

}
