package com.dralelor.beehive.core.internal.cartridge;

import com.dralelor.beehive.core.capi.cache.CacheListenerException;
import com.dralelor.beehive.core.capi.cartridge.Cartridge;
import com.dralelor.beehive.core.capi.cartridge.CartridgeMgr;
import com.dralelor.beehive.core.capi.cartridge.CodeVersion;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.environment.LifecycleListenerException;
import com.dralelor.beehive.core.capi.environment.PropertyMgr;
import com.dralelor.beehive.core.capi.file.FileUtils;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pagecache.PageCacheMgr;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.capi.request.SessionMgr;
import com.dralelor.beehive.core.capi.template.TemplateMgr;
import com.dralelor.beehive.core.capi.user.User;
import com.dralelor.beehive.core.dbinit.capi.DBInit;
import com.dralelor.beehive.core.internal.environment.VersionSelectionProviderImpl;
import com.dralelor.beehive.core.internal.event.EventMgrImpl;
import com.dralelor.beehive.core.internal.pipeline.PipelineMgr;
import com.dralelor.beehive.core.internal.pipeline.PipelineMgrImpl;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletSetIdentifier;
import com.dralelor.beehive.orm.capi.transaction.ORMCallable;
import com.dralelor.core.script.capi.Engine;
import com.dralelor.kernel.Kernel;
import com.dralelor.kernel.quota.Quota;
import com.dralelor.kernel.version.Version;
import com.dralelor.kernel.version.VersionSelectionMgr;
import com.dralelor.kernel.version.VersionSelectionProvider;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.apache.commons.lang3.StringUtils;

/**
 * This class is responsible for locating and loading cartridges, for
 * calling the relevant lifecycle hooks on the cartridges, for preventing
 * a cartridge from being loaded repeatedly and for managing code versions.
 */

public class CartridgeMgrImpl implements CartridgeMgr {
    private static CartridgeMgrImpl instance;
    private final Map<String, Cartridge> cartridgeInstances;
    private Map<String, Long> dynamicCartridgeNames;
    private Map<String, Long> missingCartridgeNames;
    private boolean dynamicCartridgesEnabled = false;
    private long dynamicCartridgeCheckInterval = -1;
    private final String sCartridgeListFile = FileUtils.getFileFromSystemAsString(
            "CATRIDGELIST_PROP_FILE_ENTITY");
    private final List<String> cartridgePaths;
    private File sCartridgesDirInPublic;

    private static final String CARTRIDGE_PROPERTY_PRREFIX = "dralelor.cartridges.";

    /**
     * Private constructor, contains logic specific to the instance creation.
     */
    private CartridgeMgrImpl() {
        cartridgeInstances = Collections.synchronizedMap(new HashMap<String, Cartridge>());
        cartridgePaths = new ArrayList<String>();

        initialize();

        PropertyMgr propertyMgr = PropertyMgr.getInstance();

        // Dynamic cartridge support is on unless the property is set to something other than
        // "true", case ignored.
        String property = propertyMgr.getProperty("dralelor.cartridges.dynamic.enabled", "true");
        dynamicCartridgesEnabled = Boolean.valueOf(property);

        if (dynamicCartridgesEnabled) {
            // The check interval is only read when dynamic cartridges are enabled; otherwise it
            // keeps -1.
            property = propertyMgr.getProperty("dralelor.cartridges.dynamic.checkinterval", "-1");
            try {
                // The property holds seconds and is stored in milliseconds, e.g. "30" gives 30000.
                // Any negative value, including the default -1, turns off the periodic re-check in
                // getCartridge while dynamic loading itself stays enabled.
                dynamicCartridgeCheckInterval = Integer.parseInt(property) * 1000;
            } catch (NumberFormatException exc) {
                Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1",
                        "Illegal value for 'dralelor.cartridges.dynamic.checksource'; must be number.");
                dynamicCartridgeCheckInterval = -1;
            }
        }

    }

    /**
     * Initialize code version folder and dynamic cartridge support.
     */
    private void initialize() {
        sCartridgesDirInPublic = CartridgeFileUtils.getInstance().getActiveVersionDirectory();
        dynamicCartridgeNames = Collections.synchronizedMap(new HashMap<String, Long>());
        missingCartridgeNames = Collections.synchronizedMap(new HashMap<String, Long>());
    }

    /**
     * Returns the only existing instance of this class (singleton pattern).
     *
     * @return CartridgeMgrImpl The only existing instance of this class.
     */
    public synchronized static CartridgeMgrImpl getInstance() {
        if (instance == null) {
            instance = new CartridgeMgrImpl();
        }
        return instance;
    }

    /**
     * Retrieves a collection of names for the cartridges currently loaded.
     *
     * @return Collection A collection of cartridge names (Strings).
     */
    @Override
    public Collection<String> getCartridgeNames() {
        return cartridgeInstances.keySet();
    }

    /**
     * Retrieves a collection of cartridges that the cartridge manager currently points to.
     *
     * @return Collection A collection of cartridges the CartridgeMgr currently
     *                      contains in its cache.
     */
    @Override
    public Collection<Cartridge> getCartridges() {
        return cartridgeInstances.values();
    }

    /**
     * Finds and returns the cartridge corresponding to cartridge name
     * passed. If no cartridge is found, it returns null.
     *
     * @param aCartridgeName String The name of the cartridge being searched for.
     * @return Cartridge The cartridge instance corresponding to the
     *          cartridge name passed.
     */
    @Override
    public Cartridge getCartridge(String aCartridgeName) {

        // Fast path: the map is read without holding the lock across the lookup, so the dynamic
        // re-check below only takes the lock when a check is due.
        long now = System.currentTimeMillis();
        Cartridge cartridge = cartridgeInstances.get(aCartridgeName);

        if (cartridge != null) {
            // Only non-system cartridges registered as dynamic are re-checked; system cartridges
            // and statically listed ones are returned as they are.
            if (!cartridge.isSystemCartridge() && dynamicCartridgesEnabled &&
                    dynamicCartridgeCheckInterval >= 0 &&
                    dynamicCartridgeNames.get(aCartridgeName) != null) {
                long lastCheck = dynamicCartridgeNames.get(aCartridgeName).longValue();
                // A re-check is due once the last check is older than the interval, e.g. last
                // check at 10000 with interval 30000 is due after 40000.
                if ((lastCheck + dynamicCartridgeCheckInterval) < now) {
                    synchronized (cartridgeInstances) {
                        // The check time is stamped first, so a cartridge whose directory still
                        // exists is not checked again until the next interval.
                        dynamicCartridgeNames.put(aCartridgeName, new Long(now));
                        // With no active code version directory, every dynamic cartridge counts as
                        // gone.
                        if (sCartridgesDirInPublic == null) {
                            /*
                             * Remove the cartridge if currently no code version
                             * is activated.
                             */
                            Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
                                    "Dynamically remove cartridge " + aCartridgeName);
                            // Removal order matters: the cartridge leaves both the instance and
                            // dynamic maps and is marked missing, so later lookups take the
                            // missing path and wait one interval before trying to load it again.
                            cartridgeInstances.remove(aCartridgeName);
                            dynamicCartridgeNames.remove(aCartridgeName);
                            missingCartridgeNames.put(aCartridgeName, new Long(now));
                            try {
                                // Shutdown hook errors are ignored; the cartridge is already
                                // unregistered and null is returned either way.
                                cartridge.onShutdownHook();
                            } catch (LifecycleListenerException exc) {}
                            return null;
                        }
                        File cartridgesDir = new File(sCartridgesDirInPublic, aCartridgeName);
                        // The cartridge stays loaded as long as its folder exists under the active
                        // version directory.
                        if (cartridgesDir.exists()) {
                            return cartridge;
                        }

                        Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
                                "Dynamically remove cartridge " + aCartridgeName);
                        cartridgeInstances.remove(aCartridgeName);
                        dynamicCartridgeNames.remove(aCartridgeName);
                        missingCartridgeNames.put(aCartridgeName, new Long(now));
                        try {
                            cartridge.onShutdownHook();
                        } catch (LifecycleListenerException exc) {}
                        return null;
                    }
                }
            }
            return cartridge;
        }

        /* If already not found, check again if dynamic cartridges are activated */
        if (dynamicCartridgesEnabled && dynamicCartridgeCheckInterval >= 0) {

            Long lastCheck = missingCartridgeNames.get(aCartridgeName);
            // Negative cache: a name seen missing within the last interval returns null without
            // touching the file system or the lock.
            if (lastCheck != null && ((lastCheck + dynamicCartridgeCheckInterval) > now)) {
                return null;
            }

            synchronized (cartridgeInstances) {

                // Checked again under the lock because another thread may have loaded the
                // cartridge between the unlocked read and here.
                cartridge = cartridgeInstances.get(aCartridgeName);
                if (cartridge != null) {
                    return cartridge;
                }

                if (sCartridgesDirInPublic != null) {
                    File cartridgeDir = new File(sCartridgesDirInPublic, aCartridgeName);
                    if (cartridgeDir.exists() && cartridgeDir.isDirectory()) {
                        // A folder only counts as a cartridge when it holds
                        // cartridge/<name>.properties; a bare directory is treated as missing.
                        File propFile = new File(cartridgeDir,
                                "/cartridge/" + aCartridgeName + ".properties");
                        if (propFile.exists()) {
                            Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
                                    "Dynamically added cartridge " + aCartridgeName);

                            cartridge = loadCartridge(aCartridgeName, cartridgePaths);
                            if (cartridge == null) {
                                Logger.log(LogScope.WARN, "core", this, "ISH-CORE-2174",
                                        aCartridgeName);
                            } else {
                                try {
                                    // A dynamically found cartridge gets both the startup and
                                    // ready hooks here, because it missed the manager-wide startup
                                    // and ready phases.
                                    cartridge.onStartupHook();
                                    cartridge.onReadyHook();
                                } catch (LifecycleListenerException ex) {
                                    Logger.log(LogScope.ERROR, "core", this, "ISH-CORE-2175", ex,
                                            ex, aCartridgeName);
                                    // A failing lifecycle hook makes the call return null, but the
                                    // cartridge stays registered by loadCartridge and is still
                                    // recorded as dynamic below.
                                    cartridge = null;
                                }
                                dynamicCartridgeNames.put(aCartridgeName, new Long(now));
                                missingCartridgeNames.remove(aCartridgeName);
                            }
                            return cartridge;
                        }
                    }
                }

                // The first miss time is kept rather than refreshed, so the retry window runs from
                // the first failed lookup.
                if (missingCartridgeNames.get(aCartridgeName) == null) {
                    missingCartridgeNames.put(aCartridgeName, new Long(now));
                }
                return null;
            }
        }

        return null;

    }

    /**
     * Loads all cartridges based on names and paths stored within this class.
     */
    private void loadAllCartridges() throws LifecycleListenerException {
        // Loads in list order: the cartridge list file entries first, then dynamic folders, then
        // db-init names in db-init mode.
        for (String cartridgeName : createCartridgesToLoadIterator()) {
            Cartridge cartridge = loadCartridge(cartridgeName, cartridgePaths);
            // Call the onStartupHook() method of the loaded cartridge.
            if (cartridge == null) {
                Logger.log(LogScope.WARN, "core", this, "ISH-CORE-2174", cartridgeName);
            } else {
                try {
                    cartridge.onStartupHook();
                    if (!cartridge.isSystemCartridge()) {
                        // Non-system cartridges are tracked as dynamic so getCartridge re-checks
                        // them and a version activation unloads them.
                        dynamicCartridgeNames.put(cartridgeName, new Long(System.currentTimeMillis()));
                        missingCartridgeNames.remove(cartridgeName);
                    }
                } catch (LifecycleListenerException ex) {
                    Logger.log(LogScope.ERROR, "core", this, "ISH-CORE-2175", ex, ex, cartridgeName);
                    // One failing startup hook aborts the whole startup; cartridges loaded before
                    // it stay registered.
                    throw new LifecycleListenerException(
                        "There was a fatal error during loading Cartridge: " + cartridgeName);
                }
            }
        }
    }

    /**
     * Loads the indicated cartridge.
     *
     * @param aCartridgeName String The name of the cartridge to be loaded.
     * @param aPathList      List The base directories for the cartridge to be loaded.
     */
    @SuppressWarnings("unchecked")
	@Override
    public Cartridge loadCartridge(String aCartridgeName, List<String> aPathList) {

        // Blank or whitespace-only names are rejected before any lookup.
        if (aCartridgeName == null || aCartridgeName.trim().length() == 0) {
            Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", "Illegal Cartridge name specified.");
            return null;
        }

        // check for a valid list of Base directories
        if (aPathList == null || aPathList.isEmpty()) {
            Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", "Illegal Cartridge directory specified.");
            return null;
        }

        // Loading is idempotent: an already registered cartridge is returned as is, and only
        // non-system ones log a warning.
        Cartridge retCartridge = cartridgeInstances.get(aCartridgeName);
        if (retCartridge != null) {
            if (!retCartridge.isSystemCartridge()) {
                Logger.log(LogScope.WARN, "core", this, "core.StdInfo1",
                    "Attempt to load cartridge " + aCartridgeName
                    + " multiple times.");
            }

            return retCartridge;
        }

        // the directory the cartridge is found in
        String cartridgeDir = null;

        // iterate through all specified search locations. when the cartridge is
        // found then we have found it.
        String path;
        // The first listed path holding a directory of that name wins, so the order of the path
        // list sets precedence.
        for (String pathIter : aPathList) {
            path = pathIter;
            String dirName = path + File.separator + aCartridgeName;
            File dirFile = new File(dirName);
            if (dirFile.exists() && dirFile.isDirectory()) {
                cartridgeDir = dirName;
                break;
            }
        }

        if (cartridgeDir == null) {
            Logger.log(LogScope.WARN, "core", this, "core.StdInfo1",
                "Base directory for Cartridge " + aCartridgeName
                + " does not exists in " + aPathList);
            return null;
        }

        // read the cartridge properties into the property manager
        readCartridgeProperties(aCartridgeName, cartridgeDir);

        // instantiate a main cartridge class per the class name (or the default class
        // when no class is defined).
        String className = "";
        PropertyMgr propertyMgr = PropertyMgr.getInstance();
        try {
            // Attempt to get the cartridge class name from the properties.
            className = propertyMgr.getProperty(CARTRIDGE_PROPERTY_PRREFIX + aCartridgeName + ".classname");

            // if there is no class specified, then just use the default class
            if (className == null || className.trim().length() == 0) {
                // To make sure that we can always load cartridges, even when the property is not set
                // fall back to use the default cartridge class.
                className = "com.dralelor.beehive.core.capi.cartridge.Cartridge";
                Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "The cartridge '" + aCartridgeName + "' could not be created because the main cartridge class could not be instantiated.\n" + "Please check whether the property '" + CARTRIDGE_PROPERTY_PRREFIX + aCartridgeName + ".classname' is set correctly. The current value is: '" + className +"'.");
            }

            // The class is loaded by name and built through its public no-argument constructor.
            Class<?> cartridgeClass = Class.forName(className.trim());
            Object classObject = cartridgeClass.newInstance();


            // confirm that the main class implements the Cartridge interface,
            // otherwise the class is invalid... fail fast
            if (!(classObject instanceof Cartridge)) {
                return null;
            }
            retCartridge = (Cartridge) classObject;

            // now set the cartridge's properties
            retCartridge.setName(aCartridgeName);
            // A cartridge counts as a system cartridge when its directory does not start with the
            // public shared directory; only non-system cartridges are re-checked and unloaded
            // dynamically.
            retCartridge.setSystemCartridge(
                    !cartridgeDir.startsWith(FileUtils.getDirectoryFromShareDataAsString(
                            "PUBLIC_DIR_ENTITY")));

            // The chosen directory is published as the dralelor.cartridges.<name>.directory
            // property before the init hook, so the hook can read it.
            propertyMgr.setProperty(CARTRIDGE_PROPERTY_PRREFIX + aCartridgeName + ".directory", cartridgeDir);

            retCartridge.onInitHook(propertyMgr.getProperties());

            // add the newly loaded class to the registry of loaded cartridges
            cartridgeInstances.put(aCartridgeName, retCartridge);

            return retCartridge;
        } catch (ClassNotFoundException ex) {
            Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", "The cartridge '" + aCartridgeName + "' could not be created because the main cartridge class could not be found.\n" + "Please check whether the property '" + CARTRIDGE_PROPERTY_PRREFIX + aCartridgeName + ".classname' is set correctly. The current value is: '" + className +"'.");
            return null;
        } catch (InstantiationException ex) {
            Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", "The cartridge '" + aCartridgeName + "' could not be created because the main cartridge class could not be instantiated.\n" + "Please check whether the property '" + CARTRIDGE_PROPERTY_PRREFIX + aCartridgeName + ".classname' is set correctly. The current value is: '" + className +"'.");
            return null;
        } catch (IllegalAccessException ex) {
            Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", "The cartridge '" + aCartridgeName + "' could not be created because the main cartridge class could not be accessed.\n" + "Please check whether the property '" + CARTRIDGE_PROPERTY_PRREFIX + aCartridgeName + ".classname' is set correctly. The current value is: '" + className +"'.");
            return null;
        } catch (LifecycleListenerException ex) {
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", ex.getMessage());
            return null;
        }
    }

    /**
     * Registers the pipelets defined in all the cartridges at the pipeline manager.
     */
    @Override
	public void registerPipelets() {
        PipelineMgr pipelineMgr = PipelineMgrImpl.getInstance();

        // iterate through all cartridge instances and load their pipelets
        Cartridge currentCartridge;
        DPipeletSetIdentifier pipeletSetIdentifier;

        // Registers pipelets for every registered cartridge, so it must run after the cartridges
        // are loaded.
        for (Iterator<Cartridge> it = cartridgeInstances.values().iterator(); it.hasNext();) {
            currentCartridge = it.next();

            pipeletSetIdentifier = new DPipeletSetIdentifier();
            pipeletSetIdentifier.setId(currentCartridge.getName());

            Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
                "CartridgeMgrImpl: Registering all pipelets for cartridge "
                    + currentCartridge.getName()
                    +
                    " at the pipeline manager.");

            pipelineMgr.registerPipelets(pipeletSetIdentifier,
                currentCartridge.getPipeletClassNames());
        }
    }

    /**
     * Defines behavior of the cartridge manager
     * when initializing. The paths in which cartridges
     * can reside are stored in a list for later loading.
     *
     * @param theProperties The properties the cartridge manager
     *                      consults for initiating.
     */
    public void onInitHook(Properties theProperties) throws LifecycleListenerException {
        Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "CartridgeMgr onInitHook starts.");

        if (theProperties == null) {
            throw new LifecycleListenerException(
                "onInitHook was called with an empty properties parameter.");
        }


        // Stage the cartridge list name.
        if (sCartridgeListFile == null || sCartridgeListFile.trim().length() == 0) {
            throw new LifecycleListenerException("No system shared directory specified.");
        }

        //
        // Stage the initial Cartridge paths, however make sure we
        // are able to do this with the directory tree being
        // setup!
        //
        String mainCartridgePath = FileUtils.getDirectoryFromSystemAsString(
            "CARTRIDGES_DIR_ENTITY");

        // Search path order is main cartridges directory, then target directory, then the active
        // code version directory. loadCartridge takes the first match, so the earlier paths shadow
        // later ones.
        File dirFile = new File(mainCartridgePath);
        if (dirFile.exists() && dirFile.isDirectory()) {
            cartridgePaths.add(mainCartridgePath);
        }

        // Add the target directory
        String targetCartridgePath = FileUtils.getTargetDirectory();

        dirFile = new File(targetCartridgePath);
        if (dirFile.exists() && dirFile.isDirectory()) {
            cartridgePaths.add(targetCartridgePath);
        }

        if (sCartridgesDirInPublic != null) {
            File target = new File(targetCartridgePath);

            // The active version directory is skipped when it is the same as the target directory,
            // so it is not listed twice.
            if ((target.compareTo(sCartridgesDirInPublic) != 0) &&
                    sCartridgesDirInPublic.exists()) {
                if (sCartridgesDirInPublic.isDirectory()) {
                    cartridgePaths.add(sCartridgesDirInPublic.getAbsolutePath());
                }
            }
        }

        // Fails when none of the candidate directories exist.
        if (cartridgePaths.size() == 0) {
            throw new LifecycleListenerException(
                "At least one Cartridge path must be specified.");
        }

        Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "CartridgeMgr onInitHook ends.");
    }

    /**
     * Defines behavior of the cartridge manager during lifecycle startup life
     * cycle hook. In this method, the cartridge manager iterates through the
     * list of cartridges, loads them, and calls their respective startup hooks.
     * After the cartridges are thus loaded, the pipelets defined within
     * the cartridges are registered at the pipeline manager to be available
     * in pipelines.
     */
    public void onStartupHook() throws LifecycleListenerException {
        Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
            "CartridgeMgr onStartupHook starts.");

        // Pipelets are registered only after all cartridges are loaded, so every loaded cartridge
        // contributes.
        loadAllCartridges();
        registerPipelets();

        Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
            "CartridgeMgr onStartupHook ends.");
    }

    /**
     * Defines behavior of the cartridge manager
     * during application ready life cycle hook.
     * Sets the compatibility mode required by the active code version
     * and notifies all cartridges about this event.
     */
    public void onReadyHook() throws LifecycleListenerException {
        Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
            "CartridgeMgr onReadyHook starts.");

        String activeCodeVersionID = CartridgeFileUtils.getInstance().getActiveVersionName();
        // With no active code version the API version check is skipped and only the cartridge
        // ready hooks run.
        if (activeCodeVersionID != null) {
            CodeVersion activeCodeVersion = CartridgeFileUtils.getInstance()
                    .createCodeVersion(activeCodeVersionID);

            if (activeCodeVersion != null) {
                String message = "Active code version set to " + activeCodeVersion.getID();
                Logger.log(LogScope.SYSEVENT, "core", this, "core.StdInfo1", message);
                System.out.println("INFO: " + message);

                // Check if compatibility mode matches mode required by active code version
                Version requiredAPIVersion = activeCodeVersion.getAPIVersion();
                VersionSelectionProvider provider = new VersionSelectionProviderImpl();
                VersionSelectionMgr mgr = Kernel.getInstance().getBean(
                        VersionSelectionMgr.class);

                // The selection provider must be set before the active API version is read.
                mgr.initVersionSelectionProvider(provider);

                Version currentAPIVersion = mgr.getActiveAPIVersion();
                // The compatibility mode is switched to the code version's required API version.
                // Its result is not checked here, so the mode is logged as read back afterwards.
                if (requiredAPIVersion.compareTo(currentAPIVersion) != 0) {

                    mgr.setSelectedAPIVersion(requiredAPIVersion);
                    message = "Update compatibility mode to " + requiredAPIVersion
                            + " required by active code version.";
                    Logger.log(LogScope.SYSEVENT, "core", this, "core.StdInfo1", message);
                    System.out.println("INFO: " + message);
                }

                // Display active compatibility mode
                currentAPIVersion = mgr.getActiveAPIVersion();
                message = "Compatibility mode is " + currentAPIVersion;
                Logger.log(LogScope.SYSEVENT, "core", this, "core.StdInfo1", message);
                System.out.println("INFO: " + message);

            }
        }

        // Iterate through all loaded cartridges and call their onReadyHook() methods.
        for (Cartridge cartridge : cartridgeInstances.values()) {
            try {
                cartridge.onReadyHook();
            } catch (LifecycleListenerException ex) {
                Logger.log(LogScope.ERROR, "core", this, "ISH-CORE-2176", ex, ex, cartridge.getName());
                // The first failing ready hook aborts; cartridges after it do not get their ready
                // hook.
                throw new LifecycleListenerException(
                    "There was a fatal error during loading Cartridge: " + cartridge.getName());
            }
        }

        Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
            "CartridgeMgr onReadyHook ends.");
    }

    /**
     * Defines behavior of the cartridge manager during cache preload event.
     * Calls the cache preload hook of all cartridges.
     */
    public void onPreloadCacheHook() {
        Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
            "CartridgeMgr onPreloadCacheHook starts.");

        // An explicit iterator is needed so a failing cartridge can be removed while iterating
        // through the map values.
        for (Iterator<Cartridge> it = cartridgeInstances.values().iterator(); it.hasNext();) {
            Cartridge cartridge = it.next();
            try {
                cartridge.onPreloadCacheHook();
            } catch (CacheListenerException ex) {
                // we remove the cartridge from the list and do not
                // consider it further as it broke during preloading
                // its cache.
                Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", ex.getMessage());
                // The cartridge is unregistered, so every later lifecycle hook and lookup skips it
                // until it is loaded again.
                it.remove();
            }
        }

        Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
            "CartridgeMgr onPreloadCacheHook ends.");
    }

    /**
     * Defines behavior of the cartridge manager during
     * cache preload event for a subset of entity beans. The parameters
     * are not evaluated; the cache preload hook of all cartridges is called.
     *
     * @param aType the type of the preload event
     * @param theAffectedEntityBeans the affected entity beans
     */
    public void onPreloadCacheHook(String aType, String[] theAffectedEntityBeans) {
        Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
            "CartridgeMgr onPreloadCacheHook starts.");

        for (Iterator<Cartridge> it = cartridgeInstances.values().iterator(); it.hasNext();) {
            Cartridge cartridge = it.next();
            try {
                cartridge.onPreloadCacheHook();
            } catch (CacheListenerException ex) {
                // we remove the cartridge from the list and do not
                // consider it further as it broke during preloading
                // its cache.
                Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", ex.getMessage());
                it.remove();
            }
        }

        Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
            "CartridgeMgr onPreloadCacheHook ends.");
    }

    /**
     * Defines behavior of the cartridge manager during the cache flush event.
     * Calls the cache flush hook of all cartridges.
     */
    public void onFlushCacheHook() {
        Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
            "CartridgeMgr onFlushCacheHook starts.");

        // Flush errors are only logged; unlike preload, the cartridge stays registered.
        for (Cartridge cartridge : cartridgeInstances.values()) {
            try {
                cartridge.onFlushCacheHook();
            } catch (CacheListenerException ex) {
                // the error is logged, the cartridge stays loaded
                Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", ex.getMessage());
            }
        }

        Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
            "CartridgeMgr onFlushCacheHook ends.");
    }

    /**
     * Defines behavior of the cartridge manager during pre shutdown
     * event. Calls the pre shutdown hook of all cartridges.
     */
    public void onPreShutdownHook() {
        Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
            "CartridgeMgr onPreShutdownHook starts.");

        for (Cartridge cartridge : cartridgeInstances.values()) {
            try {
                cartridge.onPreShutdownHook();
            } catch (LifecycleListenerException exc) {
                Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", exc.getMessage());
            }
        }
        Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
            "CartridgeMgr onPreShutdownHook ends.");
    }

    /**
     * Defines behavior of the cartridge manager during shutdown
     * event. Calls the shutdown hook of all cartridges.
     */
    public void onShutdownHook() {
        Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
            "CartridgeMgr onShutdownHook starts.");

        for (Cartridge cartridge : cartridgeInstances.values()) {
            try {
                cartridge.onShutdownHook();
            } catch (LifecycleListenerException exc) {
                Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", exc.getMessage());
            }
        }
        Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
            "CartridgeMgr onShutdownHook ends.");
    }

    /**
     * Runs the database initialization of the given cartridges.
     *
     * @param aDBInit A Datbase initializing class.
     * @param aCartridgeList A list of the cartridge names to be initialized.
     * @return false as soon as a cartridge initialization failed, true otherwise
     */
    @Override
    public boolean onDBInit(final DBInit aDBInit, List<String> aCartridgeList) {

        Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
            "CartridgeMgrImpl.onDBInit()");

        boolean result = true;

        for (String sCartridgeName : aCartridgeList) {

            // Goes through getCartridge, so a db-init run may also load a dynamic cartridge on
            // demand.
            final Cartridge cartridge = getCartridge(sCartridgeName);

            if (cartridge != null) {

                try {
                    // Each cartridge's db-init runs in its own ORMCallable. A non-strict & keeps
                    // any earlier false result.
                    result = result &
                             ORMCallable.call(
                                 new Callable<Boolean>() {
                                     @Override
                                     public Boolean call() {
                                         return new Boolean(
                                             cartridge.onDBInit(aDBInit));
                                     }
                                 });

                } catch (Throwable e) {
                    // An exception counts as a failed initialization of the cartridge.
                    e.printStackTrace();
                    result = false;
                }
                // Stops at the first cartridge that reports failure; later cartridges are not
                // initialized.
                if (!result) {
                    return result;
                }

            } else {
                // Unknown cartridge names are skipped and do not change the result.
                System.out.println(
                    "Dbinit - cartridge does not exist -> " + sCartridgeName);
            }
        } // end for

        return result;
    }

    /**
     * @return List of cartridges which are loaded for db-init
     */
    @Override
    public List<String> getDBInitCartridgeNames() {

        return getCartridgeNames(sCartridgeListFile, "cartridges.dbinit");
    }

    /**
     * Returns those of the given cartridge names that are cartridges to load, in load order, so that
     * each cartridge comes after the cartridges loaded before it; names of no such cartridge are
     * dropped.
     *
     * @param cartridgeNames the cartridge names to order
     * @return the known names in load order
     */
    @Override
    public Iterator<String> createOrderedDependentCartridgeNamesIterator(Iterator<String> cartridgeNames) {
        List<String> requested = new ArrayList<String>();
        while (cartridgeNames.hasNext()) {
            requested.add(cartridgeNames.next());
        }
        List<String> ordered = new ArrayList<String>();
        for (String name : createCartridgesToLoadIterator()) {
            if (requested.contains(name)) {
                ordered.add(name);
            }
        }
        return ordered.iterator();
    }

    /**
     * @return List of cartridges which should be initialized
     */
    @Override
    public Collection<String> createCartridgesToLoadIterator() {
        // Duplicates are avoided at each stage: the list file is de-duplicated, and dynamic and
        // db-init names are only added when not already present.
        List<String> cartridgeNames = getCartridgeNames(sCartridgeListFile, "cartridges");

        if (dynamicCartridgesEnabled) {
            addDynamicCartridgeNames(cartridgeNames);
        }

        // The db-init extras come from a JVM system property, not from PropertyMgr.
        if (System.getProperty("dbInitMode", "false").equalsIgnoreCase("true")) {
            addDBInitCatridgeNames(cartridgeNames);
        }

        return cartridgeNames;
    }

    /**
     * Add cartridge names which are found for DB-INIT to given list.
     *
     * @param cartridgeNames List
     */
    private void addDBInitCatridgeNames(List<String> cartridgeNames) {
        if (cartridgeNames == null) {
            Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", "Invalid input parameters!");
            return;
        }

        // get cartridges which are loaded for db-init
        List<String> dbInitCartridgeNames = getCartridgeNames(sCartridgeListFile,
                "cartridges.dbinit");

        for (String sDBInitCatridgeName : dbInitCartridgeNames) {
            // insert just cartridges which are not already loaded
            if (!cartridgeNames.contains(sDBInitCatridgeName)) {
                cartridgeNames.add(sDBInitCatridgeName);
            }
        }
    }

    private void addDynamicCartridgeNames(List<String> cartridgeNames) {
        long currentTime = System.currentTimeMillis();

        if ((sCartridgesDirInPublic != null) && sCartridgesDirInPublic.exists()) {
            // Every subfolder of the active version directory is a candidate, even one without a
            // properties file; loadCartridge then decides.
            File[] files = sCartridgesDirInPublic.listFiles((FileFilter) DirectoryFileFilter.DIRECTORY);
            for (int i = 0; i < files.length; i++) {
                String cartridgeName = files[i].getName();

                // insert just cartridges which are not already loaded
                if (!cartridgeNames.contains(cartridgeName)) {
                    cartridgeNames.add(cartridgeName);
                    // Names added here are stamped as dynamic before they are loaded, so a folder
                    // that fails to load still sits in the dynamic map.
                    dynamicCartridgeNames.put(cartridgeName, new Long(currentTime));
                    Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
                        "CartridgeMgrImpl: added dynamic cartridge " + cartridgeName);
                }
            }
        }

    }

    /**
     * This method is responsible for reading in the list of the files representing
     * a cartridge.
     *
     * @param sFile         A filename.
     * @param sPropertyType Property to deal with.
     * @return List A list containing names of the cartridges that need to be
     *         loaded.
     */
    private List<String> getCartridgeNames(String sFile, String sPropertyType) {
        Properties properties = new Properties();
        List<String> cartridgeNamesVec = new ArrayList<String>();

        // Every error path returns an empty list rather than null, so callers can iterate without
        // checks.
        if (sFile == null || sPropertyType == null) {
            Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", "Invalid input parameters!");
            return cartridgeNamesVec;
        }

        if (!loadProperties(properties, sFile)) {
            Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1",
                "Can not load the cartridge list properties.");
            return cartridgeNamesVec;
        }

        // The cartridge list must exist.
        String sCartridgeList = properties.getProperty(sPropertyType, "");

        if (sCartridgeList.length() == 0) {
            Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", "The cartridge list is empty!");
            return cartridgeNamesVec;
        }

        // Process cartridge list.
        StringTokenizer cartridgeTokenizer = new StringTokenizer(sCartridgeList.trim());

        while (cartridgeTokenizer.hasMoreTokens()) {
            String cartridgeName = cartridgeTokenizer.nextToken();
            if (!cartridgeNamesVec.contains(cartridgeName)) {
                cartridgeNamesVec.add(cartridgeName);
            }

        }

        return cartridgeNamesVec;
    }

    /**
     * Load properties from file.
     *
     * @param aFileName A filename.
     * @return true if the properties were loaded
     */
    private boolean loadProperties(Properties theProperties, String aFileName) {

        boolean result = false;

        File file = new File(aFileName);

        // A missing file or a directory gives false without logging.
        if (file.exists() && file.isFile()) {
            try {
                FileInputStream fis = new FileInputStream(file);

                theProperties.load(fis);
                // The stream is not closed when load throws.
                fis.close();
                result = true;

            } catch (IOException e) {
                Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", e.getMessage());
            }
        }

        return result;
    }

    /**
     * This method is responsible for reading in the properties of the cartridge, which are default cartridge properties.
     *
     * @param cartridgeName the name of the cartridge
     * @param cartridgeDir the directory of the cartridge
     */
    @SuppressWarnings("unchecked")
	private void readCartridgeProperties(String cartridgeName, String cartridgeDir) {

        Properties properties = new Properties();

        File pFile = new File(cartridgeDir + File.separator + "cartridge" + File.separator + cartridgeName + ".properties");

        Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "Searching cartridge properties for cartridge '" + cartridgeName + "' in '" + pFile.getAbsolutePath() + "'.");

        // Looks in cartridge/<name>.properties first and falls back to release/<name>.properties.
        if (!pFile.exists() || pFile.isDirectory()) {
            pFile = new File(cartridgeDir + File.separator + "release" + File.separator + cartridgeName + ".properties");
            Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "Searching cartridge properties for cartridge '" + cartridgeName + "' in '" + pFile.getAbsolutePath() + "'.");
        }

        if (pFile.exists() && pFile.isFile()) {

            Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "Loading cartridge properties for cartridge '" + cartridgeName + "' from '" + pFile.getAbsolutePath() + "'.");

            // Read errors are dropped silently, which leaves the properties empty and the class
            // name unset; loadCartridge then falls back to the default class.
            try {
                FileInputStream fis = new FileInputStream(pFile);
                properties.load(fis);
                fis.close();
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            }
        } else {
            // Without a properties file, the base Cartridge class is set as the class name.
            properties.setProperty(CARTRIDGE_PROPERTY_PRREFIX + cartridgeName + ".classname", "com.dralelor.beehive.core.capi.cartridge.Cartridge");
            Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "Couldn't find cartridge properties for '" + cartridgeName + "'. Using default properties.");
        }

        /*
         * Check if all properties follows the convention to starte with
         * dralelor.cartridges.<cartridge name>
         * Filter out properties which does not follow this pattern
         */
        Properties filteredProperties = new Properties();
        Enumeration keys = properties.keys();
        while (keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            // Only keys under dralelor.cartridges.<name>. are kept, so a cartridge cannot set
            // other cartridges' or global properties.
            if (!key.startsWith(CARTRIDGE_PROPERTY_PRREFIX + cartridgeName + ".")) {
                Logger.log(LogScope.WARN, "core", this, "core.StdInfo1", "Skip invalid property for cartridge '" + cartridgeName + "': '" + key + "' not allowed here.");
            } else {
                filteredProperties.put(key, properties.get(key));
            }
        }
        PropertyMgr.getInstance().setProperties(filteredProperties);
    }

    /**
     * @return Returns a collection of all installed code versions.
     */
    @Override
    public Collection<CodeVersion> getCodeVersions() {
        return CartridgeFileUtils.getInstance().getInstalledVersions();
    }

    /**
     * Returns the currently activated code version
     */
    @Override
    public CodeVersion getActiveCodeVersion() {
        return getCodeVersion(CartridgeFileUtils.getInstance().getActiveVersionName());
    }

    /**
     * Returns the code version for a given id.
     * @param versionID the version id
     */
    @Override
    public CodeVersion getCodeVersion(String versionID) {
        if (StringUtils.isEmpty(versionID)) {
            return null;
        }

        // Returns null for a version without a folder, before any code version object is created.
        File dir = CartridgeFileUtils.getInstance().getVersionFolder(versionID);

        if (dir == null) {
            return null;
        }
        return CartridgeFileUtils.getInstance().createCodeVersion(versionID);
    }


    /**
     * Returns a collection of API versions which are applicable for a given code version.
     * If code version is null the method returns a collection of applicable API version for the current user.
     *
     * @param codeVersion code version object, may be null.
     * @return collection of API versions.The result collection must not be modified.
     */

    @SuppressWarnings("unchecked")
	@Override
    public Collection<Version> getApplicableAPIVersions(CodeVersion codeVersion) {
        VersionSelectionMgr mgr = Kernel.getInstance().getBean(
                VersionSelectionMgr.class);

        if (mgr == null) {
            throw new SystemException("The VersionSelectionMgr mustn't be null");
        }

        // Support users may choose from all available API versions; others only get the selected
        // version and younger ones.
        Set<Version> availableVersions = isSupportUser()?mgr.getAvailableVersions():mgr.getSelectedAPIVersionAndYounger();
        Version apiVersion = codeVersion != null ? codeVersion.getAPIVersion() : null;

        if (apiVersion != null) {
            // The code version's own API version is added to the set that the manager returned.
            availableVersions.add(apiVersion);
        }

        return availableVersions;
    }

    /**
     * Returns true if the current session has a ``support`` user.
     *
     *
     * @return true if the current request has a support user, false otherwise.
     */
    private boolean isSupportUser() {
        Request r = Request.getCurrent();

        if (r != null) {
            Session s = r.getSession();

            if (s != null) {
                User u = s.getUser();

                if (u != null && u.isSupportUser()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * @return File object to the "active" directory containing the active code version.
     */
    @Override
    public File getActiveVersionDirectory() {
        return CartridgeFileUtils.getInstance().getActiveVersionDirectory();
    }

    /**
     * @param versionID a version id
     * @return The directory for a given <code>versionID</code> or null if not exist
     */
    @Override
    public File getVersionDirectory(String versionID) {
        return CartridgeFileUtils.getInstance().getVersionFolder(versionID);
    }

    /**
     * @param anArchive the archive file pointing to the code version to extract and validate
     */
    @Override
    public boolean extractVersionArchiv(File anArchive) {
        return CartridgeFileUtils.getInstance().extractVersionArchiv(anArchive);
    }

    /**
     * @param aDirectory the directory containing the new version to add
     * @return the new version ID which the source directory was added,
     */
    @Override
    public String addVersionDirectory(File aDirectory) {
        // The quota is checked against the count after adding, e.g. 5 installed versions check 6,
        // before anything is written.
        Quota.get("api.object.maxCodeVersion").check(
                                getCodeVersions().size() + 1);

        return CartridgeFileUtils.getInstance().addVersionDirectory(aDirectory);
    }

    @Override
    public String addVersionDirectory(String aVersionName) {
        Quota.get("api.object.maxCodeVersion").check(
            getCodeVersions().size() + 1);

        return CartridgeFileUtils.getInstance().addVersionDirectory(aVersionName);
    }

    /**
     * @param versionID code version to delete
     */
    @Override
    public boolean deleteCodeVersion(String versionID) {
        return CartridgeFileUtils.getInstance().deleteVersion(versionID);
    }

    /**
     * @param oldVersionID the id for the code version to be renamed.
     * @param newVersionID the new id for the code version
     */
    @Override
    public boolean renameCodeVersion(String oldVersionID, String newVersionID) {
        return CartridgeFileUtils.getInstance().renameVersion(oldVersionID, newVersionID);
    }

    /**
     * Activates the code version passed.
     *
     * @param versionID the version to activate.
     * @param staging true if the activation is triggered by replication.
     * @return false if the code version could not be activated
     */
    @Override
    public boolean activateCodeVersion(String versionID, boolean staging) {

        if (!CartridgeFileUtils.getInstance().versionExist(versionID)) {
            Logger.log(LogScope.ERROR, "core", this, "ISH-CORE-3500", versionID);
            return false;
        }

        CodeVersion cv = CartridgeFileUtils.getInstance().createCodeVersion(versionID);
        Version requiredAPIVersion = cv.getAPIVersion();
        VersionSelectionMgr mgr = Kernel.getInstance().getBean(
                VersionSelectionMgr.class);
        Version currentAPIVersion = mgr.getActiveAPIVersion();

        // The required API mode must be selectable and actually active before the files are
        // switched; either failure leaves the active version unchanged.
        if (requiredAPIVersion.compareTo(currentAPIVersion) != 0) {
            if (!mgr.setSelectedAPIVersion(requiredAPIVersion)) {
                Logger.log(LogScope.ERROR, "core", this, "ISH-CORE-3501", requiredAPIVersion, versionID);
                return false;
            }

            currentAPIVersion = mgr.getActiveAPIVersion();
            if (requiredAPIVersion.compareTo(currentAPIVersion) != 0) {
                Logger.log(LogScope.ERROR, "core", this, "ISH-CORE-3502", requiredAPIVersion, versionID);
                return false;
            }
        }

        if (CartridgeFileUtils.getInstance().activateVersion(versionID)) {

            String login;

            // Replicated activations are logged as the system; otherwise the acting session user
            // is named.
            if (!staging) {
                SessionMgr sMgr = (SessionMgr) NamingMgr.getInstance().lookupManager("SessionMgr");
                Session session = sMgr.getCurrentSession();

                if (session == null) {
                    login = "System";
                } else {
                    login = "User " + session.getUserName();
                }
            } else {
                login = "System (replication)";
            }

            Logger.log(
                LogScope.SYSLOG,
                "core",
                this,
                "core.StdInfo1",
                login + " activates code version '" + versionID + "'.");

            // The activation event and cache refresh only happen after the version folder has been
            // switched.
            distributeCodeVersionActivation(staging);

            return true;
        }

        return false;
    }

    /**
     * Distributes the cartridge activation event and refreshes the page caches.
     *
     * @param staging passed on to the page cache invalidation.
     */
    void distributeCodeVersionActivation(boolean staging) {
        EventMgrImpl eventMgr = (EventMgrImpl) NamingMgr.getInstance().lookupManager("EventMgr");

        try {
            // The event triggers onActivateVersionHook. The pause gives receivers time before the
            // page caches are invalidated.
            eventMgr.distributeEvent(new CartridgeEvent("activation"), "cartridge");
            Thread.sleep(1000);
        } catch (Exception ex) {
            Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1",
                "Exception distributing cartridge event " + ex.getMessage());
        }
        refreshWACaches(staging);
    }

    /**
     * Activates the code version which was activated last.
     *
     * @return true if the previous code version was activated.
     */
    @Override
    public boolean rollbackCodeVersion(boolean staging) {
        String lastVersionID = CartridgeFileUtils.getInstance().getPreviousVersion();
        // Returns false when no previous version is recorded.
        return lastVersionID == null ? false : activateCodeVersion(lastVersionID, staging);
    }

    /**
     * Reloads the cartridges of the newly activated code version.
     *
     * @param event CartridgeEvent
     */
    public void onActivateVersionHook(CartridgeEvent event) {

        // Holds the same lock as getCartridge's dynamic path, so lookups cannot reload cartridges
        // while the set is being swapped.
        synchronized (cartridgeInstances) {

            CartridgeFileUtils.getInstance().onActivateCodeVersion();
            // Only dynamic cartridges are unloaded, and their cached directories are dropped;
            // system and listed cartridges stay. Their shutdown hooks are not called here.
            for (String cartridgeName : dynamicCartridgeNames.keySet()) {
                cartridgeInstances.remove(cartridgeName);
                cartridgeRootDirs.remove(cartridgeName);
                cartridgeMainDirs.remove(cartridgeName);
            }

            if (sCartridgesDirInPublic != null) {
                // The old version path is removed before initialize() points the active directory
                // at the new version and clears the dynamic and missing maps.
                cartridgePaths.remove(sCartridgesDirInPublic.getAbsolutePath());
            }
            initialize();
            if ((sCartridgesDirInPublic != null) && sCartridgesDirInPublic.exists()) {
                cartridgePaths.add(sCartridgesDirInPublic.getAbsolutePath());
            }

            List<String> cartridgeNames = getCartridgeNames(sCartridgeListFile, "cartridges");
            addDynamicCartridgeNames(cartridgeNames);

            for (String name : cartridgeNames) {
                // Registered names are skipped; the rest load from the refreshed paths with only
                // the init hook run, not the startup or ready hooks.
                if (!cartridgeInstances.containsKey(name)) {
                    loadCartridge(name, cartridgePaths);
                }
            }

            // Pipelines, templates and scripts are cleared so they are re-read from the new
            // version's cartridges.
            getPipelineMgr().reset();
            getTemplateMgr().reloadTemplates();
            Kernel.getInstance().getBean(Engine.class).clearScriptCache();

            VersionSelectionMgr mgr = Kernel.getInstance().getBean(
                VersionSelectionMgr.class);
            mgr.initVersionSelectionProvider(new VersionSelectionProviderImpl());
            CodeVersion codeVersion = getActiveCodeVersion();
            Version requiredAPIVersion = codeVersion.getAPIVersion();
            Version currentAPIVersion = mgr.getActiveAPIVersion();

            // A failed mode switch is only logged; the activation still completes.
            if (requiredAPIVersion.compareTo(currentAPIVersion) != 0) {
                mgr.setSelectedAPIVersion(requiredAPIVersion);
                currentAPIVersion = mgr.getActiveAPIVersion();
                if (requiredAPIVersion.compareTo(currentAPIVersion) != 0) {
                    Logger.log(LogScope.ERROR, "core", this, "ISH-CORE-3503", requiredAPIVersion,
                        codeVersion.getID());
                }
            }
            Logger.log(
                LogScope.SYSLOG,
                "core",
                this,
                "core.StdInfo1",
                "Code version '" + codeVersion.getID() + "' activated.");
        }
    }

    /**
     * Static caches keyed by cartridge name, filled lazily; they are only cleared for dynamic
     * cartridges on version activation.
     */
    private static Map<String, String> cartridgeMainDirs = new ConcurrentHashMap<String, String>();
    private static Map<String, String> cartridgeRootDirs = new ConcurrentHashMap<String, String>();

    /**
     * Returns the cartridge root directory of a cartridge, or <code>null</code>
     * if <code>aCartridgeName</code> is not a valid cartridge name.
     * @param aCartridgeName name of the cartridge.
     * @return the cartridge root directory
     */
    @Override
    public String getCartridgeRootDirectory(String aCartridgeName) {
        String aCartridgeDirectory;

        if ((aCartridgeName == null) || (aCartridgeName.length() == 0)) {
            Logger.log(LogScope.ERROR, "core", null, "core.StdInfo1",
                "Invalid cartridge name. The name should not be null or empty.");

            return null;
        }

        // Cached answers skip the cartridge lookup, including the dynamic re-check in
        // getCartridge.
        if (cartridgeRootDirs.containsKey(aCartridgeName)) {
            return cartridgeRootDirs.get(aCartridgeName);
        }

        Cartridge cartridge = getCartridge(aCartridgeName);
        if (cartridge == null) {
            return null;
        }
        aCartridgeDirectory = cartridge.getCartridgeDirectory();

        //----------------------------------------------------------------------
        // Adjust the separator to the appropriate format of the platform
        //----------------------------------------------------------------------
        aCartridgeDirectory = FileUtils.adjustSeparator(aCartridgeDirectory);

        cartridgeRootDirs.put(aCartridgeName, aCartridgeDirectory);

        return aCartridgeDirectory;
    }

    /**
     * Search order for the main directory: source/<name>/staticfiles/cartridge, then
     * source/<name>/cartridge, then <root>/cartridge, otherwise <root>/release. The first found is
     * cached.
     */
    @Override
    public String getCartridgeMainDirectory(String cartridge) {
        String cartridgeRoot = getCartridgeRootDirectory(cartridge);

        // The root is resolved first, so unknown or unloadable cartridges give null and are never
        // cached.
        if (cartridgeRoot == null) {
            return null;
        }
        if (cartridgeMainDirs.containsKey(cartridge)) {
            return cartridgeMainDirs.get(cartridge);
        }
        File mainDir;
        // Check the cartridge source directory
        String sourceDir = FileUtils.getSourceDirectory();

        if (sourceDir != null) {
            mainDir = new File(sourceDir, cartridge + File.separator + "staticfiles"
                    + File.separator + "cartridge");

            if (mainDir.exists() && mainDir.isDirectory()) {
                String result = mainDir.getAbsolutePath().toString();
                cartridgeMainDirs.put(cartridge, result);
                return result;
            }

            mainDir = new File(sourceDir, cartridge + File.separator + "cartridge");

            if (mainDir.exists() && mainDir.isDirectory()) {
                String result = mainDir.getAbsolutePath().toString();
                cartridgeMainDirs.put(cartridge, result);
                return result;
            }
        }
        File cartridgeDir = new File(cartridgeRoot, "cartridge");

        if (cartridgeDir.exists() && cartridgeDir.isDirectory()) {
            String result = cartridgeDir.getAbsoluteFile().toString();
            cartridgeMainDirs.put(cartridge, result);
            return result;
        } else {
            // The release path is returned and cached without checking that it exists.
            String result = cartridgeRoot + File.separator + "release";
            cartridgeMainDirs.put(cartridge, result);
            return result;
        }
    }

    private void refreshWACaches(boolean staging) {
        PageCacheMgr pageCacheMgr = getPageCacheMgr();

        // Every site's page cache is invalidated, passing on the staging flag.
        for (Domain site : getDomainMgr().getSites()) {
            pageCacheMgr.invalidatePageCache(site, staging);
        }
    }

    private DomainMgr getDomainMgr() {
        return (DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr");
    }

    private PipelineMgr getPipelineMgr() {
        return (PipelineMgr) NamingMgr.getInstance().lookupManager("PipelineMgr");
    }

    private TemplateMgr getTemplateMgr() {
        return (TemplateMgr) NamingMgr.getInstance().lookupManager("TemplateMgr");
    }

    private PageCacheMgr getPageCacheMgr() {
        return (PageCacheMgr) NamingMgr.getInstance().lookupManager("PageCacheMgr");
    }

}
