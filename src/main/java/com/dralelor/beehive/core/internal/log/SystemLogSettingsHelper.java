/*
 * Changes log4j level overrides for debug, performance and SQL timing logging, on this node or
 * across the cluster. The public three-argument updateSystemLogSettings only sends a
 * LogScopesChangeEvent through the EventMgr on channel "logScopeChange". handleEvent applies
 * received events of type "UpdateLogScopes", and enabledSystemLogs applies a fixed event locally.
 */
package com.dralelor.beehive.core.internal.log;

import com.dralelor.beehive.core.capi.event.EventHandler;
import com.dralelor.beehive.core.capi.event.EventMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.kernel.logging.logger.EcomLoggerLevels;
import com.google.api.client.util.Maps;

import java.io.IOException;
import java.io.Serializable;
import java.util.Map;

import org.apache.log4j.Level;

/**
 * Applies and distributes cluster wide changes of the system log settings.
 */
public class SystemLogSettingsHelper implements EventHandler
  {
    @Override
    public void handleEvent(Serializable anEvent, String aChannel)
      {
        // A null event is rejected; other event classes or types are ignored.
        if (anEvent == null) throw new NullPointerException("NotificationEvent is null.");
        
        if (anEvent instanceof LogScopesChangeEvent)
          {
            Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "Update the LogScopes due to a cluster wide change request");
            LogScopesChangeEvent ev = (LogScopesChangeEvent)anEvent;
            
            if ("UpdateLogScopes".equals(ev.getType()))
              {
                this.updateSystemLogSettings(ev);
              }
          }
      }
    
    public void enabledSystemLogs()
      {
        // Turns on debug and performance logging with SQL timing at INFO for a period of 10, which
        // expires 600000 ms later, without distributing the change.
        LogScopesChangeEvent ev = new LogScopesChangeEvent("UpdateLogScopes", true, true, Level.INFO.toString(), 10L);
        this.updateSystemLogSettings(ev);
      }
    
    public void updateSystemLogSettings(boolean aDebugLogToFile, boolean aPerformanceLogToFile, Level aSqlLogLevel)
      {
        try
          {
            EventMgr eventMgr = (EventMgr)NamingMgr.getInstance().lookupManager("EventMgr");
            // Only an IOException from this block is caught and logged here.
            eventMgr.distributeEvent(new LogScopesChangeEvent("UpdateLogScopes", aDebugLogToFile, aPerformanceLogToFile, aSqlLogLevel.toString(), 10L), 
                                     "logScopeChange");
          }
        catch(IOException ex)
          {
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", ex);
          }
      }
    
    private void updateSystemLogSettings(LogScopesChangeEvent aEvent)
      {
        Boolean debugLogToFile = aEvent.getDebugLogToFile();
        Boolean performanceLogToFile = aEvent.getPerformanceLogToFile();
        // The period is multiplied by 60000, e.g. 10 gives an expiry ten minutes (600000 ms) from
        // now.
        long expiration = System.currentTimeMillis() + aEvent.getTimePeriod() * 60000L;
        Map<String, EcomLoggerLevels.LevelOverride> overrides = Maps.newHashMap();
        // Existing overrides are copied, so entries other than performance and jdbc.sqltiming
        // survive the update.
        Map<String, EcomLoggerLevels.LevelOverride> existing = EcomLoggerLevels.getSystemOverrides();
        if (existing != null) overrides.putAll(existing);
        
        // A null flag leaves that setting unchanged; the root override applies at once, while the
        // map is stored only at the end.
        if (debugLogToFile != null)
          {
            if (debugLogToFile) EcomLoggerLevels.setRootLoggerOverride(new EcomLoggerLevels.LevelOverride(Level.DEBUG, expiration));
            else                EcomLoggerLevels.setRootLoggerOverride(null);
          }
        
        if (performanceLogToFile != null)
          {
            if (performanceLogToFile) overrides.put("performance", new EcomLoggerLevels.LevelOverride(Level.ALL, expiration));
            else                      overrides.remove("performance");
          }
        
        // A null or unknown level name falls back to OFF, which removes the SQL timing override.
        Level level = Level.toLevel(aEvent.getSqlLogLevel(), Level.OFF);
        if (level.equals(Level.OFF)) overrides.remove("jdbc.sqltiming");
        else                         overrides.put("jdbc.sqltiming", new EcomLoggerLevels.LevelOverride(level, expiration));
          
        EcomLoggerLevels.setSystemOverrides(overrides);
      }
      
  }
