package com.dralelor.beehive.core.internal.quota;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.core.config.ConfigException;

/**
 * The <code>CustomQuotaMonitor</code> class is only
 * responsible for periodically checking if we have new
 * custom quotas to be loaded and convert them into
 * something we can easily work with.
 */
public class CustomQuotaMonitor implements Runnable
{
    private final CustomQuotaMgr    mgr;

    /**
     * Default constructor.
     */
    public CustomQuotaMonitor()
    {
        // Any failure getting the manager is rethrown as a ConfigException, so the monitor cannot
        // be built without it.
        try
        {
            mgr = CustomQuotaMgr.getInstance();
        }
        catch (Exception e) 
        {
            throw new ConfigException( e );
        }
    }

    @Override
    public void run( )
    {
        // Every failure is logged and swallowed, so a scheduled run keeps going after a bad quota
        // file.
        try 
        {
            mgr.validateAndRefreshCustomQuotas();
        } 
        catch( Exception e )
        {
            Logger.log(LogScope.ERROR, "core", this, "core.ErrorRefreshQuotaFile", e );
        } 
    }
}
