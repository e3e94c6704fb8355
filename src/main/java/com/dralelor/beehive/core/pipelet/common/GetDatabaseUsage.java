/*
 * Reads the database status from the ORM engine's size manager and puts the current size into the
 * pipeline dictionary. On a cloud box it also puts the limit, usage and quota level there. Outside
 * a cloud box only the size key is written, so later pipelets must cope with the other keys being
 * absent.
 */
package com.dralelor.beehive.core.pipelet.common;

import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.orm.capi.common.DatabaseSizeManager;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.beehive.orm.internal.common.DatabaseSizeManagerImpl;

public class GetDatabaseUsage extends Pipelet
{
    public static final String DN_CURRENT_DATABASE_SIZE                 = "CurrentDatabaseSize";
    public static final String DN_DATABASE_LIMIT                        = "DatabaseLimit";
    public static final String DN_CURRENT_DATABASE_USAGE            = "CurrentDatabaseUsage";
    public static final String DN_CURRENT_DATABASE_USAGE_ERROR_LEVEL    = "CurrentDatabaseUsageErrorLevel";
    public static final String DN_DATABASE_EXCEEDED            = "DatabaseExceeded";
    
    @Override
    public int execute(PipelineDictionary dict) 
    {
        DatabaseSizeManager dbSizeMgr = ORMEngine.getInstance().getDatabaseSizeManager();
        // The size, limit, usage and quota level are all read from this one status object.
        DatabaseSizeManagerImpl.DatabaseStatus status = dbSizeMgr.getStatus();
        Long dbSize   = status.getSize();
        dict.put(DN_CURRENT_DATABASE_SIZE,dbSize);
        
        if (ServerEnvironment.getInstance().isCloudBox())
        {
            Long dbLimit = status.getLimit();
            // Limit, usage and quota level are published only when a limit is known.
            if (dbLimit != null)
            {
                Long dbUsage = status.getUsage();
                
                
                dict.put(DN_DATABASE_LIMIT,dbLimit);
                dict.put(DN_CURRENT_DATABASE_USAGE,dbUsage);
                
                dict.put(DN_CURRENT_DATABASE_USAGE_ERROR_LEVEL, status.getQuotaLevel());
            }
            else
            {
                // no limit known: report error level
                dict.put(DN_CURRENT_DATABASE_USAGE_ERROR_LEVEL, 3);
            }
        }
        return PIPELET_NEXT;
    }
}
