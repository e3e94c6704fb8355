/*
 * Creates, during pipelet initialization, an instance of the StagingContentProvider class named in
 * the pipelet configuration. Every later execution puts that one instance into the dictionary
 * under StagingContentProvider. Because the instance lives in a field, all runs of this pipelet
 * hand out the same provider object, and if init has not run, execute stores null. A missing
 * configuration attribute or a class that cannot be loaded or instantiated is reported as
 * PipelineInitializationException.
 */
package com.dralelor.beehive.core.pipelet.staging.process;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.capi.staging.process.StagingContentProvider;

/**
 * A pipelet that creates an instance of a StagingContentProvider.
 */
public class GetStagingContentProvider extends Pipelet
{

    /**
     * Name of the class that implements the StagingContentProvider interface.
     */
    public final static String CN_STAGING_CONTENT_PROVIDER_CLASS = "StagingContentProviderClass";

    /**
     * Holds the class name read from configuration in init. It is kept only to build error
     * messages and to load the class.
     */
    private String cfg_stagingContentProviderClass;

    /**
     * Name of the staging content provider to put the new StagingContentProvider instance into.
     */
    public static final String DN_STAGING_CONTENT_PROVIDER = "StagingContentProvider";

    /**
     * Created in init and shared by every execute call. It stays null until init succeeds.
     */
    private StagingContentProvider stagingContentProvider = null;


    /**
     * @return - 1 on success
     *
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
     */
    public int execute(PipelineDictionary dict)
    {
        // No per-call instance is made, so any state the provider keeps carries over between
        // pipeline runs.
        dict.put(DN_STAGING_CONTENT_PROVIDER, this.stagingContentProvider);
        return PIPELET_NEXT;
    }


    public void init()
                    throws PipelineInitializationException
    {
        // retrieve the name of the StagingContentProvider class to instantiate
        this.cfg_stagingContentProviderClass = (String) getConfiguration().get(CN_STAGING_CONTENT_PROVIDER_CLASS);
        // A missing attribute fails initialization before any class loading is attempted.
        if (null == this.cfg_stagingContentProviderClass)
        {
            throw new PipelineInitializationException("Mandatory attribute '" + CN_STAGING_CONTENT_PROVIDER_CLASS
                            + "' not found in pipelet configuration.");
        }
        try
        {
            // Class.forName resolves the name, and newInstance then needs an accessible
            // no-argument constructor on that class.
            Class clazz = Class.forName(this.cfg_stagingContentProviderClass);
            // A loaded class that does not implement StagingContentProvider fails this cast with
            // ClassCastException, which none of the handlers below catch.
            this.stagingContentProvider = (StagingContentProvider) clazz.newInstance();
        }
        catch (ClassNotFoundException ex)
        {
            // Unlike the two handlers below, this one does not log the cause. Only the class name
            // appears in the message.
            throw new PipelineInitializationException("Can not find class of staging content provider: "
                            + this.cfg_stagingContentProviderClass);
        }
        catch (InstantiationException ex)
        {
            Logger.log(LogScope.ERROR, "staging", this, "core.Exception", ex);
            throw new PipelineInitializationException("Error instantiating staging content provider: "
                            + this.cfg_stagingContentProviderClass);
        }
        catch (IllegalAccessException ex)
        {
            Logger.log(LogScope.ERROR, "staging", this, "core.Exception", ex);
            throw new PipelineInitializationException("Illegal access to staging content provider: "
                            + this.cfg_stagingContentProviderClass);
        }
    }
}
