package com.dralelor.beehive.core.pipelet.database;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.internal.cache.CacheEventHelper;
import com.dralelor.beehive.core.internal.cache.CacheEventHelperException;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;

import java.util.Map;
import java.util.StringTokenizer;

/**
 * <p>
 *     
 * This Pipelet is used to explicitly invalidate cache entries for persistent entities.
 *              
 */
public class RefreshCache extends Pipelet
{
    private boolean forceRefresh;
    private boolean convertFromTables;

    /**
     * The output dictionary is used to transfer <i>ORMInvalidationCount<i> to the caller.
     * This output is useful when the input is the list of persistence classes.
     **/
    public static final String DN_ORM_INVALIDATION_CT = "ORMInvalidationCount";
    
    /**
     * The configuration value <i>ORMInvalidationList</i>, a comma separated list of names to invalidate.
     **/
    public static final String DN_ORM_SCI_BEANLIST = "ORMInvalidationList";
    
    /**
     * The configuration value <i>ORMConvertTableNamesToBeans</i>
     * When it is set to <i>true</i>, it indicates that the invalidation list contains the list of tables.
     * These table names need to be converted to its corresponding persistence classes for cache invalidation to work.
     * The values are not case sensitive, Possible values : <i>true</i> or <i>false</i>
     * <br>If this configuration is not provided, default is assumed to <i>false</i>
     **/
    public static final String DN_ORM_CVT_TBLS_TO_BEANS = "ORMConvertTableNamesToBeans";
    
    @Override
    public void init()
    {
        Map c = this.getConfiguration();
        // Only the exact text "true", in any case, enables either flag; a missing or other value
        // means false.
        forceRefresh = "true".equalsIgnoreCase( (String)c.get("ForceRefresh"));
        convertFromTables = "true".equalsIgnoreCase( (String)this.getConfiguration().get(DN_ORM_CVT_TBLS_TO_BEANS) );
    }
    
    
    /**
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
     */
    @Override
    public int execute(PipelineDictionary pipelineDictionary)
    {
        ServerEnvironment env = ServerEnvironment.getInstance();

        // The property defaults to "true", so the refresh is skipped only when DB init mode is on,
        // the property is explicitly set to something other than true, and ForceRefresh is not
        // set.
        boolean refreshOnDBInit = "true".equalsIgnoreCase( env.getProperty("dralelor.cache.RefreshOnDBInit", "true"));

        if( env.isDBInitMode() && !refreshOnDBInit && !forceRefresh  )
        {
            Logger.log( LogScope.DEBUG,
                        "core",
                        this,
                        "core.Debug",
                        "Skip cache refresh. DBInitMode: " + env.isDBInitMode() + ", RefreshOnDBInit: " + refreshOnDBInit + ", ForceRefresh: " + forceRefresh + '.' );
        }
        else
        {
            // The helper is told whether the configured names are table names that must first be
            // mapped to persistence classes.
            CacheEventHelper hlp = new CacheEventHelper(convertFromTables);
            String tblNameList = (String)getConfiguration().get(DN_ORM_SCI_BEANLIST);

            // With no list configured, the event is still fired with nothing added, and the count
            // is still written to the dictionary.
            if (null != tblNameList && tblNameList.length() > 0)
            {
                // Names are split on commas and trimmed; empty tokens from doubled commas are not
                // produced by StringTokenizer.
                StringTokenizer st = new StringTokenizer(tblNameList, ",");
                while (st.hasMoreTokens()){
                    
                String name = st.nextToken();    
                name    = name.trim();
                try
                {   
                    hlp.addPersistentClassName(name);
                }
                catch (CacheEventHelperException e)
                {
                    // A name that cannot be added is logged and skipped, so the remaining names
                    // are still invalidated.
                    Logger.log(LogScope.WARN,
                               "core",
                               this,
                               "core.StdInfo1",
                               "There was an error while setting up cache invalidation.",
                               e);
                }
            }
            }
            
            hlp.fireRefreshCacheEvent();

            // The count is written only when a refresh ran; on the skip path the output key is
            // left unset.
            pipelineDictionary.put(DN_ORM_INVALIDATION_CT, hlp.getEntityCount());
        }
        return PIPELET_NEXT;
    }
}
