package com.dralelor.beehive.core.internal.log.dynamic;

import com.dralelor.beehive.core.capi.environment.PropertyMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.core.activity.Activity;
import com.dralelor.core.activity.ActivityReference;
import com.dralelor.core.config.GroupReferences;
import com.dralelor.core.config.ServiceId;
import com.dralelor.core.config.zk.logging.ZkLogAllowedMessages;
import com.dralelor.core.config.zk.logging.ZkLogConfig;
import com.dralelor.core.logging.Format;
import com.dralelor.core.logging.filter.DynamicLogCountersHolder;
import com.dralelor.core.tenant.TenantIdHolder;
import com.dralelor.dg.settings.protocol.KeyedSettings;
import com.dralelor.kernel.ScheduledActivityThreadPoolExecutor;
import com.dralelor.kernel.logging.logger.EcomLoggerLevels;
import com.dralelor.kernel.logging.logger.EcomLoggerLevels.LevelOverride;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

import org.apache.log4j.Level;
import org.joda.time.DateTime;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * Polls the data grid for log counters and per-tenant log level overrides, and applies them to the
 * running system.
 */
public class DynamicSettings implements InitializingBean, DisposableBean {

    private static final String POLL_SECONDS_PROPERTY = "dralelor.logging.settings.polling.seconds";

    private static final int DefaultSettingsUpdaterPeriodSeconds = 30;

    // Logging overrides
    private static final Set<String> RETAINED_OVERRIDE_NAMES = ImmutableSet.of(
            "performance",
            "jdbc.sqltiming"
    );
    
    /** The predicate to determine if the given override name should be retained and an environment specific value maintained. */
    private static final Predicate<String> RETAINED_OVERRIDES = new Predicate<String>()
    {
        @Override
        public boolean apply(@Nullable String overrideName)
        {
            // Only these override names keep their current system value; all other system
            // overrides are replaced on each update.
            return overrideName != null && RETAINED_OVERRIDE_NAMES.contains(overrideName);
        }
    };

    public static final String LOGGING_COUNTERS_ZNODE_NAME = "currentMessagesAllowed";

    private final KeyedSettings keyedSettings;
    private final boolean useSchedule;

    private ScheduledExecutorService schedule;

    private ServiceId svcId;

    private ActivityReference activityReference;

    public DynamicSettings(KeyedSettings keyedSettings, boolean useSchedule)
    {
        this.keyedSettings = keyedSettings;
        this.useSchedule = useSchedule;
        activityReference = new ActivityReference();
    }

    @Override
    public void afterPropertiesSet() throws Exception {

        // useSchedule is false when no "moceChannel" bean exists, so no polling thread is started
        // in that case.
        if (useSchedule) {

            //  Determine service from the stamp.
            svcId = new ServiceId( "ecom", GroupReferences.getStatic().getGroup() );

            // A non-numeric property value throws NumberFormatException here and stops bean
            // initialization.
            int pollPeriod = Integer.parseInt(
                    PropertyMgr.getInstance().getProperty(POLL_SECONDS_PROPERTY, String.valueOf(DefaultSettingsUpdaterPeriodSeconds)));

            // Zero or a negative value turns polling off; values of 21600 seconds (six hours) or
            // more fail the state check.
            if (pollPeriod > 0) {

                //  Check if the polling value is set to a desirable value.
                Preconditions.checkState(pollPeriod < 21600, "Too infrequent a poll period as %s : %s ", POLL_SECONDS_PROPERTY, pollPeriod);

                //  Initialize the scheduled executor service.
                schedule = new ScheduledActivityThreadPoolExecutor("dynamicSettings", 1);
                // The first run starts at once, then repeats every pollPeriod seconds on a single
                // thread.
                schedule.scheduleAtFixedRate(new SettingsUpdater(), 0, pollPeriod, TimeUnit.SECONDS);
                Logger.log(LogScope.INFO, "core", this, Format.format(
                        "Will schedule checks to dynamic log settings from data grid every {} seconds", pollPeriod).toString());
            }
            else {

                Logger.log(LogScope.INFO, "core", this,
                        "Will NOT schedule checks to dynamic log settings from data grid because supplied configuration specifies not to." );
            }
        }
        else {

            Logger.log(LogScope.INFO, "core", this,
                    "Will NOT schedule checks to dynamic log settings from data grid." );
        }
    }

    @Override
    public void destroy() throws Exception {

        if (this.schedule != null) {

            // Stops polling and interrupts a running update; nothing happens when polling was
            // never scheduled.
            this.schedule.shutdownNow();
        }
    }

    private class SettingsUpdater implements Runnable {

        private static final String LOGGING = "logging";
        private static final String TENANT_MAPPED_SETTINGS = "tenant_mapped_settings";
        private static final String REALM_COUNTERS = "realm_counters";

        /**
         * @see Runnable#run()
         */
        @Override
        public void run() {

            // Errors are logged and not rethrown, because an exception escaping a fixed-rate task
            // would cancel all later runs.
            try {

                // Update the log counters first.
                updateLogCounters();

                // Update the dynamic log configuration.
                updateDynamicLogConfig();
            }

            catch ( Exception e ) {

                Logger.log(LogScope.ERROR, "core", this, "Error getting log configuration from data grid", e);
            }
        }

        /**
         * Update the configuration of the system from the data grid, if any such
         * configuration is found.
         */
        public void updateDynamicLogConfig() {

            //  Root to dynamic log configuration within the ZK node.
            String dynamicLogConfigPath = getLoggingRootPath();
        
            // Tenant specific log configuration.
            String tenantId = new TenantIdHolder().getTenantId();
            // The tenant ID is part of the filter path; without it the lookup would not be tenant
            // specific.
            Preconditions.checkState(tenantId != null, "Did not get static tenant Id." );
            String[] filters = new String[] {
                    "/" + TENANT_MAPPED_SETTINGS +"/" + tenantId
            };
        
            Logger.log(LogScope.DEBUG, "core", this, "Getting log configuration from data grid for path and filter ", dynamicLogConfigPath, filters[0]);

            // Raise the activity log level to ERROR while reading from the data grid,
            // and reset it afterwards if it was not set before.
            Activity activity = activityReference.getActivity();
            // Raises the activity's log level only for the grid read; the level is reset to null
            // afterwards only when it was null before.
            boolean changedLevel = changeActivityLevel(activity);

            String json = keyedSettings.getFiltered( dynamicLogConfigPath, filters );

            // This reset is skipped if getFiltered throws, which leaves the activity at ERROR.
            if (changedLevel) {
                activity.setLogLevel(null);
            }

            // Null means nothing was found, so current overrides stay in place; unlike the
            // counters, they are not cleared.
            if ( json == null ) {

                Logger.log(LogScope.DEBUG, "core", this, "No log configuration obtained from data grid for path and filter ", dynamicLogConfigPath, filters[0]);

                //  Do not update if no JSON sent.
                return;
            }
            else {
                
                Logger.log(LogScope.DEBUG, "core", this, "Found log configuration from data grid: ", json);
            }
        
            //  Decoding the logging configuration from the node.
            Map<String,LevelOverride> dynamicOverrides = makeSystemSettings(json, tenantId);

            updateSystemLogSettings(dynamicOverrides);
        }

        private Map<String,LevelOverride> makeSystemSettings(String json, String tenantId)
        {
            //  Decoding the logging configuration from the node.
            ZkLogConfig.LogSettings configuredSettings = ZkLogConfig.decode(json);
                
            Map<String, ZkLogConfig.EcomFilterSettings> tenantSettings = configuredSettings.getTenantMappedSettings();
        
            if ( tenantSettings != null ) {
                
                // Only this tenant's entry is used; all overrides share that entry's expiration
                // time.
                ZkLogConfig.EcomFilterSettings settings = tenantSettings.get(tenantId);

                if (settings == null) {
                    // in this case we find a setting that has tenant mapped overrides, but not for this tenant
                    // so we should remove them all.
                    return Maps.newHashMap();
                }

                Map<String,LevelOverride> overrides = Maps.newHashMap();
                DateTime expiration = settings.getExpirationTime();

                Map<String, String> overrideCategories = settings.getLogCategories();
                for (String category : overrideCategories.keySet()) {
                    // Level.toLevel falls back to DEBUG for a name it does not recognise.
                    overrides.put(category, new LevelOverride(
                                    Level.toLevel(overrideCategories.get(category)),
                                    expiration.getMillis()));
                }

                return overrides;

            } else {
                // in this case we find *no* tenant specific settings so we should remove them all.
                return Maps.newHashMap();
            }
        }

        private void updateSystemLogSettings(Map<String,LevelOverride> dynamicOverrides)
        {
            // ensure that we're only going to retain the values of the overrides that we specify here.
            // all others can be overwritten.
            Map<String,LevelOverride> existingSystemOverrides = EcomLoggerLevels.getSystemOverrides();
            if (existingSystemOverrides != null ) {
                // Retained system overrides overwrite dynamic ones with the same name, so
                // "performance" and "jdbc.sqltiming" cannot be changed from the grid.
                dynamicOverrides.putAll(Maps.filterKeys(existingSystemOverrides, RETAINED_OVERRIDES));
            }

            EcomLoggerLevels.setSystemOverrides(dynamicOverrides);

        }

        /**
         * @return path to the logging settings
         */
        private String getLoggingRootPath() {

            // Uses the group from afterPropertiesSet, so it works only after polling has been set
            // up, e.g. "/logging/<group>".
            return "/"+ LOGGING +"/"+ svcId.getGroup();
        }


        /**
         * Updates the log counters by getting the configuration from the data grid,
         * filtered by the lowercase realm id.
         */
        private void updateLogCounters() {

            // The znode from which to retrieve the current limits and message logged values for each realm that has dynamic logging limits.
            String logCountersPath = getLoggingRootPath()+"/"+LOGGING_COUNTERS_ZNODE_NAME;
            // A null realm still builds the filter "/realm_counters/null".
            String realm = getRealmId();
            String[] filters = new String[] {
                    "/" + REALM_COUNTERS + "/" + realm
            };

            Logger.log(LogScope.DEBUG, "core", this, "Getting log configuration from data grid for path and filter ",
                       logCountersPath, filters[0]);

            // Raise the activity log level to ERROR while reading from the data grid,
            // and reset it afterwards if it was not set before.
            Activity activity = activityReference.getActivity();
            boolean changedLevel = changeActivityLevel(activity);

            String json = keyedSettings.getFiltered( logCountersPath, filters );

            if (changedLevel) {
                activity.setLogLevel(null);
            }

            Map<String,Integer> countersMap;
            // With no data, the counters are reset to an empty map. A decode failure instead
            // returns early and leaves the current counters unchanged.
            if ( json == null ) {
                Logger.log(LogScope.DEBUG, "core", this, "No log configuration obtained from data grid for path and filter ",
                           logCountersPath, filters[0]);

                // Reset the dynamic log counters if there are no current configurations.
                countersMap = Collections.emptyMap();
            }
            else {

                Logger.log(LogScope.DEBUG, "core", this, "Found log configuration from data grid: ", json);

                // Decoding the logging configuration from the node.
                try {
                    ZkLogAllowedMessages.LogCountersSettings currentAllowed = ZkLogAllowedMessages.decode(json);

                    countersMap = currentAllowed.getRealmCounters();
                }
                catch ( Exception e ) {
                    Logger.log(LogScope.WARN, "core", this, "Could not decode json for log counters: ", json);
                    return;
                }
            }
            
            // Set the processed counters.
            DynamicLogCountersHolder.set(countersMap);

        }


        private String getRealmId() {

            ServerEnvironment serverEnv = ServerEnvironment.getInstance();
            String realmId = serverEnv.getRealmID();
            // Only internal instances fall back to the JDBC user as the realm.
            if (realmId == null && serverEnv.isInternalInstance()) {
                // We are dealing with an internal instance, lookup the DB configuration for the dralelor.jdbc.user value.
                realmId = ORMEngine.getInstance().getProperty("dralelor.jdbc.user");
            }

            if (realmId == null) {
                Logger.log(LogScope.WARN, "core", this, "Could not obtain realm for dynamic logging information.");
                return null;
            }
            else {
                // Lowercased so that the filter path matches the realm in lowercase.
                realmId = realmId.toLowerCase();
            }

            return realmId;

        }

        /**
         * Returns true only when it set the level, telling the caller to reset it to null
         * afterwards.
         */
        private boolean changeActivityLevel(Activity activity) {

            if (activity != null) {
                //check log level before setting
                Level level = activity.getLogLevel();

                if (level == null) {
                    activity.setLogLevel(Level.ERROR);
                    return true;
                }
            }

            return false;
        }
    }
}
