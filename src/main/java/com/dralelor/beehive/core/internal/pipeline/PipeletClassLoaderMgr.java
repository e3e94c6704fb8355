package com.dralelor.beehive.core.internal.pipeline;

import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.core.rapi.pipeline.DPipelineSetIdentifier;

import java.util.Hashtable;

/**
 * This class is the manager of all PipeletClassLoader class loader objects.
 * Every pipeline set has its own set of loaders (Hashtable objects, including
 * one classloader for each pipeline).
 */
public class PipeletClassLoaderMgr
{
    // One loaderSet contains one PipeletClassLoader instance for each pipeline
    private Hashtable<DPipelineSetIdentifier, Hashtable<String, PipeletClassLoader>> loaderSets = new Hashtable<DPipelineSetIdentifier, Hashtable<String, PipeletClassLoader>>();
    private static PipeletClassLoaderMgr instance = null;

    /**
     * Until an instance is created this stays true; the constructor replaces it with the server
     * property, which defaults to false.
     */
    private static boolean systemDevelopmentMode = true ;


    /**
     * Constructor fixes system development mode on or off
     */
    protected PipeletClassLoaderMgr()
    {
        super();
        // With the property false, only non-system classes are checked for changes.
        systemDevelopmentMode =
            Boolean.valueOf(ServerEnvironment.getInstance().getProperty("dralelor.pipelines.CheckSystemSource", "false")).booleanValue();
    }

    /**
     * PipeletClassLoaderManager is a Singleton. Use this method to get the
     * unique instance of PipeletClassLoaderManager.
     *
     * @return	The single PipeletClassLoaderMgr from this class.
     */
    public static synchronized PipeletClassLoaderMgr getInstance()
    {
        if (instance == null)
        {
            instance = new PipeletClassLoaderMgr();
        }
        return instance;
    }

    /**
     * Returns the classloader suitable for the given pipeline.
     * Access to classloaders for pipelets needs to be synchronized in order to guarantee
     * reentrance. So classloaders are created and stored on a pipeline base.
     *
     * @param	setId		current ID of the loaded pipeline set (of a domain)
     * @param	aPipeline	pipeline to get classloader for
     * @return  PipeletClassLoader for the given pipeline
     */
    public ClassLoader getLoader(DPipelineSetIdentifier setId, String aPipeline)
    {
        if (setId == null || aPipeline == null)
        {
            return null;
        }

        PipeletClassLoader loader = null;
        Hashtable<String, PipeletClassLoader> loaders = null;

        // first get the hashtable which contains the loaders for the current pipeline set (of the current domain)
        synchronized (this.loaderSets)
        {
            loaders = this.loaderSets.get(setId);
            if (loaders == null)
            {
                loaders = new Hashtable<String, PipeletClassLoader>();
                this.loaderSets.put(setId, loaders);
            }
        }

        // now get the classloader itself
        synchronized (loaders)
        {
            loader = loaders.get(aPipeline);

            // the current loader is no longer valid (because some class has changed), a new one must be made
            if (loader != null && loader.shouldReload(systemDevelopmentMode))
            {
                loader = null;
            }

            // create a new loader, if there is no one already at hand
            if (loader == null)
            {
                // Each pipeline gets its own loader, so one changed pipelet class reloads only
                // that pipeline.
                loader = new PipeletClassLoader();
                loaders.put(aPipeline, loader);
            }
        }

        return loader;
    }

    /**
     * Resets loaders for the given pipeline set.
     *
     * @param	setId	identifier of the pipeline set to reset
     */
    public void clear(DPipelineSetIdentifier setId)
    {
        if (setId != null)
        {
            // Dropping the set discards all its loaders; the next getLoader call creates fresh
            // ones.
            this.loaderSets.remove(setId);
        }
    }


    /**
     * Determines whether a pipeline should be reloaded, i.e. if any of the classes
     * used (read: loaded) by this pipeline were changed or not.
     *
     * @param   setId       the set identifier of the currently used pipeline set and domain
     * @param	pipelineName	The name of the pipeline to check.
     *
     * @return  boolean     true if pipeline should be reloaded, false if it is still ok
     */
    public boolean shouldReloadPipeline(DPipelineSetIdentifier setId, String pipelineName)
    {
        PipeletClassLoader loader = null;
        Hashtable loaders = null;

        // Get loader hashtable for the current domain.
        loaders = this.loaderSets.get(setId);
        if (loaders == null)
        {
            // No loader yet means nothing was loaded, so reloading is the safe answer.
            return true;
        }

        // Get loader from the loader hashtable for the current pipeline in the current domain
        synchronized (loaders)
        {
            loader = (PipeletClassLoader) loaders.get(pipelineName);
            // no loader exists so pipeline should be reloaded
            if (loader == null)
            {
                return true;
            }

            // loader should be renewed, so remove it
            if (loader.shouldReload(systemDevelopmentMode))                  
            {
                // Removing the stale loader makes the next getLoader call create a new one.
                loaders.remove(pipelineName);
                return true;
            }
        }

        // pipeline does not need to get reloaded
        return false;
    }
}
