package com.dralelor.beehive.core.internal.naming;

import com.dralelor.beehive.core.capi.common.Factory;
import com.dralelor.beehive.core.capi.common.Manager;
import com.dralelor.beehive.core.capi.common.Provider;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.internal.cartridge.CartridgeMgrImpl;
import com.dralelor.beehive.orm.capi.common.ORMObject;
import com.dralelor.beehive.orm.capi.deployment.DeploymentManager;
import com.dralelor.beehive.orm.capi.deployment.DeploymentUtils;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Singleton that builds every provider and manager once, in the private constructor, from
 * per-cartridge property files. After construction both lookup maps are read-only, so registration
 * is only possible during class initialization.
 */
public class NamingMgrImpl extends NamingMgr
{
    /** Names of the core cartridges. */
    private static final HashSet<String> POCARTRIDGES = new HashSet<String>(Arrays.asList("core", "bc_search", "bc_catalog", "bc_transaction"));
    /** Cache for the manager class instances. */
    private Map<String, Manager> managerInstanceCache = new HashMap<String, Manager>();
    /** Cache for the provider class instances. */
    private Map<String, Provider> providerInstanceCache = new HashMap<String, Provider>();
    /** The single instance of <code>NamingMgr</code>. */
    private static final NamingMgrImpl instance = new NamingMgrImpl();
    /**
     * Hidden constructor.
     */
    private NamingMgrImpl()
    {
        // initialize
        for (String cartridge : CartridgeMgrImpl.getInstance().createCartridgesToLoadIterator())
        {
            // Providers are loaded before managers for each cartridge. A later cartridge that uses
            // an id already registered silently replaces the earlier instance, because the map put
            // overwrites.
            this.loadProviders(cartridge);
            this.loadManagers(cartridge);
            // NOTE     Factories are loaded all in one go below.
        }
        // Factories are deployed once, after all cartridges are processed. The per-cartridge
        // variant is not called here.
        this.loadFactories();
        // replace caches with read-only (immutable) versions
        this.providerInstanceCache = Collections.unmodifiableMap(this.providerInstanceCache);
        // Any later put on either map throws UnsupportedOperationException. The maps are only
        // written while the constructor runs, before the instance is published through the static
        // field.
        this.managerInstanceCache = Collections.unmodifiableMap(this.managerInstanceCache);
    }
    /**
     * Returns a cached instance of <code>NamingMgr</code>.
     * @return the cached instance
     */
    public static NamingMgr getInstance()
    {
        // check manager
        if (instance != null)
            return instance;
        // problem
        throw new SystemException("Naming manager not initialized yet.");
    }
    @Override
    public Manager lookupManager(String name)
    {
        // Returns null for an unknown name. Names were trimmed on registration, so a lookup with
        // surrounding blanks misses.
        return this.managerInstanceCache.get(name);
    }
    @SuppressWarnings("unchecked")
    @Override
    public Factory<?,?> lookupFactory(String persistentClassName)
    {
        // Factories are not cached here. Every call delegates to the ORM engine.
        return (Factory<?, ?>) ORMEngine.getInstance().getFactory(persistentClassName);
    }
    @SuppressWarnings("unchecked")
    @Override
    public <T extends ORMObject, F extends Factory<?, ?>> F lookupFactory(Class<T> persistentClass)
    {
        return (F) ORMEngine.getInstance().getFactory(persistentClass);
    }
    @Override
    public Provider lookupProvider(String name)
    {
        // Returns null for an unknown name. As with managers, ids are stored trimmed.
        return this.providerInstanceCache.get(name);
    }
    /**
     * Retrieves the <code>Class</code> object associated with the given
     * class name.
     * @param className     the name of the class to retrieve
     * @return the <code>Class</code> object associated with the given
     *              class name
     */
    private Class<?> getClass(String className)
    {
        try
        {
            // Resolves through this class's own loader, so the configured class must be visible to
            // it. A missing class yields null rather than an exception, and the callers turn that
            // null into a SystemException.
            return this.getClass().getClassLoader().loadClass(className);
        }
        catch (ClassNotFoundException ex)
        {
            return null;
        }
    }
    /**
     * Attempts to create a new instance using the given
     * <code>Class</code> object.
     * @param objectClass   the <code>Class</code> to use for creation of the
     *                      new instance
     * @return the created instance or <code>null</code> if the instance could
     *                      not be created
     */
    private Object createInstance(Class<?> objectClass)
    {
        // define return value
        Object object = null;
        // try to create instance
        try
        {
            // Requires an accessible no-arg constructor. Failures are logged only at DEBUG and
            // reported as null, which loadProviders then rejects.
            object = objectClass.newInstance();
        }
        catch (InstantiationException ex)
        {
            Logger.log(LogScope.DEBUG, "core",this,"ISH-CORE-14",ex);
        }
        catch (IllegalAccessException ex)
        {
            Logger.log(LogScope.DEBUG, "core",this,"ISH-CORE-15",ex);
        }
        // return
        return object;
    }

    /**
     * Attempts to create a new instance using the given
     * <code>Class</code> object.<BR>
     * The <code>Class</code> must have a default-constructor
     * or an 'getInstance' method which can be called.<BR>
     * @param clazz     the <code>Class</code> to use for creation of the
     *                      new instance
     * @return the created instance or <code>null</code> if the instance could
     *                      not be created
     */
    private Object createManagerInstance(Class<?> clazz)
    {
        // try to create instance

        Object object = null;

        // Tries a public no-arg constructor first. Only when none exists does it fall back to a
        // public static getInstance(). Any other failure, including an exception thrown inside the
        // constructor or in getInstance, is logged at ERROR and gives null.
        try
        {
            try
            {
                // look for a default constructor
                Constructor<?> con = clazz.getConstructor((Class[]) null);
                // create the class
                object = con.newInstance((Object[]) null);
            }
            // if no default constructor exists, look for getInstance
            catch (NoSuchMethodException ne)
            {
                // look for the getInstance method
                Method method = clazz.getMethod("getInstance");
                // call getInstance to create the object
                object = method.invoke(null);
            }
        }
        // log exception
        catch (Exception ex)
        {
            // The error is swallowed here. The caller throws on the null result, so one bad
            // manager aborts construction of the whole naming manager.
            Logger.log(LogScope.ERROR, "core", this, "ISH-CORE-16", ex); //$NON-NLS-1$
        }
        // return
        return object;
    }

    /**
     * Loads the managers for the provided cartridge. If the manager
     * configuration file cannot be found or is empty then no managers are
     * loaded.
     * @param cartridge     the cartridge for which to load the managers
     */
    private void loadManagers(String cartridge)
    {
        // build file name
        String fileName = "resources/" + cartridge + "/naming/managers.properties"; //$NON-NLS-1$ //$NON-NLS-2$
        // load the file
        Properties mgrs = this.loadClassAssignments(cartridge, fileName);
        // if properties are not empty
        if (mgrs != null && !mgrs.isEmpty())
        {
            // iterate over property names
            Iterator<String> iter = mgrs.stringPropertyNames().iterator();
            // Property order is not defined, so managers within one cartridge are created in no
            // guaranteed order. A manager whose constructor looks up another manager may therefore
            // see null.
            while (iter.hasNext())
            {
                // get manager id
                String mgrName = iter.next();
                // get manager class name
                String mgrClassName = (String) mgrs.get(mgrName);
                // check if no manager class is given
                if (StringUtils.isEmpty(mgrClassName))
                {
                    // A blank-but-nonempty value such as "  " passes this check. After trimming it
                    // then fails in class loading.
                    throw new SystemException("Invalid manager class name for manager id '" + mgrName + "'");
                }
                // try to load the manager class
                Class<?> clazz = this.getClass(mgrClassName.trim());
                // check successful load
                if (clazz == null)
                {
                    // The class name is trimmed before loading, but the untrimmed value appears in
                    // this message.
                    throw new SystemException("Failed to load manager class '" + mgrClassName + "'");
                }
                // try to get a manager instance
                Manager mgr = (Manager)this.createManagerInstance(clazz);
                // check if a manager instance is returned
                if (mgr == null)
                {
                    // A class that is not a Manager fails with a ClassCastException in the cast
                    // above, before reaching this check.
                    throw new SystemException("Failed to initialize manager class '" + mgrClassName + "'");
                }
                // register the manager instance
                this.managerInstanceCache.put(mgrName.trim(), mgr);
                // The id is registered trimmed, for example " orderMgr " becomes "orderMgr", but
                // it is logged as read.
                Logger.log(LogScope.DEBUG,"core",this,"ISH-CORE-2014",
                        "Manager '"+mgrName+"' has been registered at the NamingMgr instance with the class '"+mgrClassName+"'.",
                        mgrName, mgrClassName);
            }
        }
        else
        {
            // no usable configuration file
            Logger.logDebug("core", this, "No managers found for cartridge '" + cartridge + "'.");
        }
    }
    /**
     * Loads the providers for the provided cartridge. If the provider
     * configuration file cannot be found or is empty then no providers are
     * loaded.
     * @param cartridge     the cartridge for which to load the providers
     */
    private void loadProviders(String cartridge)
    {
        // build file name
        String fileName = "resources/" + cartridge + "/naming/providers.properties"; //$NON-NLS-1$ //$NON-NLS-2$
        // load the file
        Properties provs = this.loadClassAssignments(cartridge, fileName);
        // if properties are not empty
        if (provs != null && !provs.isEmpty())
        {
            // iterate over property names
            Iterator<String> iter = provs.stringPropertyNames().iterator();
            // Iteration order of property names is unspecified, so provider creation order within
            // a cartridge is not fixed.
            while (iter.hasNext())
            {
                // get provider id
                String provName = iter.next();
                // get provider class name
                String provClassName = (String) provs.get(provName);
                // check if no provider class is given
                if (StringUtils.isEmpty(provClassName))
                {
                    // Same blank-value rule as for managers: only null or "" is rejected here.
                    throw new SystemException("Invalid provider class name for provider id '" + provName + "'");
                }
                // try to load the provider class
                Class<?> clazz = this.getClass(provClassName.trim());
                // check successful load
                if (clazz == null)
                {
                    // The lookup uses the trimmed name but the message shows the raw value.
                    throw new SystemException("Failed to load provider class '" + provClassName + "'");
                }
                // try to get a provider instance
                Provider pdr = (Provider)this.createInstance(clazz);
                // check if a provider instance is returned
                if (pdr == null)
                {
                    // Providers are only created through a no-arg constructor. A getInstance()
                    // fallback is not tried, unlike for managers.
                    throw new SystemException("Failed to initialize provider class '" + provClassName + "'");
                }
                // register the provider instance
                this.providerInstanceCache.put(provName.trim(), pdr);
                // Registration key is the trimmed id. A duplicate id across cartridges keeps the
                // last one loaded.
                Logger.log(LogScope.DEBUG,"core",this,"ISH-CORE-2018",
                        "Provider '"+provName+"' has been registered at the NamingMgr as class '"+provClassName+"'.",
                        provName, provClassName);
            }
        }
        else
        {
            // no usable configuration file
            Logger.logDebug("core", this, "No providers found for cartridge '" + cartridge + "'.");
        }
    }

    /**
     * Deploys the factories of the core cartridges all at once.
     */
    private void loadFactories()
    {
        // Get the deployment manager
        DeploymentManager manager = ORMEngine.getInstance().getDeploymentManager();
        // Without a deployment manager the ORM engine is taken as not ready. Factories are skipped
        // with a warning instead of failing start-up.
        if (manager == null)
        {
            // Only the presence of the deployment manager is checked. The deployment itself goes
            // through DeploymentUtils with a fixed jar list.
            Logger.log(LogScope.WARN, "core",this,"ORM engine not initialized. Skipping loading of factories.");
        }
        else
        {
            // run deployment
            DeploymentUtils.deploy(new String[] {"core.jar", "bc_search.jar", "bc_catalog.jar", "bc_transaction.jar"});
        }
    }

    /**
     * Loads the factories for the provided cartridge. If the factory
     * configuration file cannot be found or is empty then no factories are
     * loaded.
     * @param cartridge     the cartridge for which to load the factories
     */
    @SuppressWarnings("unused")
    private void loadFactories(String cartridge)
    {
        // get deployment manager
        DeploymentManager manager = ORMEngine.getInstance().getDeploymentManager();
        // check if a manager is returned
        if (manager == null)
        {
            // Returns early so that no resource is read when the ORM engine is not ready.
            Logger.log(LogScope.WARN, "core",this,"ORM engine not initialized. Skipping loading of factories.");
            // Nothing is deployed in this case and no error is raised.
            return;
        }

        // get file name of resource file
        String fileName = "resources/" + cartridge + "/orm/orm.resource";

        // get the stream to the resource file
        InputStream in = this.getResourceStream(fileName);

        // only process if there is a resource file
        if (in != null)
        {
            // This debug message is emitted when the stream was found.
            Logger.logDebug("core", this,"The resource file '" + fileName + "' for the cartridge '" + cartridge
                    + "' was not found or is empty.");

            // The stream is read to the end but not closed here.
            Logger.logDebug("core", this,"Loading resource file '" + fileName + "' for the cartridge '" + cartridge + "'.");

            // try to open and read the stream
            try
            {
                // read all entries from the file
                Iterator<?> lines = IOUtils.readLines(in).iterator();
                // iterate
                while (lines.hasNext())
                {
                    // Lines are trimmed, so indented comments and blank lines are skipped as well.
                    String line = lines.next().toString().trim();

                    // skip empty lines and comments
                    if ((line.length() == 0) || (line.charAt(0) == '#'))
                    {
                        // A line counts as a comment only when '#' is its first non-blank
                        // character.
                        continue;
                    }

                    // convert to file name
                    String orm = line.replace('.', '/') + ".orm";

                    // A dotted name maps to a resource path. For example "a.b.Order" becomes
                    // "a/b/Order.orm".
                    Logger.logDebug("core", this,"Deploying '" + orm + "'.");

                    // load orm
                    manager.addDeployment(orm);
                }
            }
            catch(IOException ex)
            {
                // throw exception
                throw new SystemException("Failed loading factories for cartridge '"+cartridge+"'.", ex);
            }
        }
    }

    /**
     * Loads a properties file of ids and classes.
     * @param cartridge     the cartridge the file belongs to
     * @param fileName      the file to be loaded
     * @return the loaded properties
     */
    private Properties loadClassAssignments(String cartridge, String fileName)
    {
        // define return value
        Properties result = null;
        // Never returns null. A missing resource gives an empty Properties, which callers treat as
        // "nothing to load". A read failure becomes a SystemException.
        try
        {
            // create new properties instance
            result = new Properties();
            // retrieve the stream to the resource file
            InputStream istream = this.getResourceStream(fileName);
            // only process if there is a resource file
            if (istream != null)
            {
                // The stream is not closed after loading.
                result.load(istream);
            }
            else
            {
                // Missing and empty files are reported by the same message. An empty existing file
                // is only noticed by the caller.
                Logger.logDebug("core", this,"The resource file '" + fileName + "' for the cartridge '" + cartridge + "' was not found or is empty.");
            }
        }
        catch (IOException ex)
        {
            // throw exception
            throw new SystemException ("Failed to load resource file '"+fileName+"'", ex);
        }
        // return
        return result;
    }
    /**
     * Retrieves an existing resource stream.
     * @param name      the name of the resource to load
     * @return <code>InputStream</code> to the resource or
     *             <code>null</code> if the resource is not found
     */
    private InputStream getResourceStream(String name)
    {
        // Resource names are resolved relative to the root of this class's loader, with no leading
        // slash.
        ClassLoader classLoader = this.getClass().getClassLoader();
        return classLoader.getResourceAsStream(name);
    }
}
