// Stand-in for the platform configuration library's dynamic log settings: decodes the JSON
// document of per-tenant log level overrides kept in the data grid.
package com.dralelor.core.config.zk.logging;

import com.dralelor.core.config.ConfigException;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The log settings document: <code>{"tenant_mapped_settings": {"&lt;tenant&gt;":
 * {"expiration_time": "&lt;ISO time or epoch millis&gt;", "log_categories": {"&lt;category&gt;":
 * "&lt;level&gt;"}}}}</code>.
 */
public final class ZkLogConfig
{
    private ZkLogConfig()
    {
    }

    /**
     * Decodes a log settings document.
     *
     * @throws ConfigException if the text is not such a document
     */
    public static LogSettings decode(String json)
    {
        try
        {
            JSONObject document = new JSONObject(json);
            JSONObject tenants = document.optJSONObject("tenant_mapped_settings");
            if (tenants == null)
            {
                return new LogSettings(null);
            }
            Map<String, EcomFilterSettings> settings = new LinkedHashMap<String, EcomFilterSettings>();
            for (String tenant : tenants.keySet())
            {
                JSONObject t = tenants.getJSONObject(tenant);
                Object expiration = t.get("expiration_time");
                DateTime expirationTime = expiration instanceof Number
                                ? new DateTime(((Number) expiration).longValue(), DateTimeZone.UTC)
                                : new DateTime(expiration.toString(), DateTimeZone.UTC);
                Map<String, String> categories = new LinkedHashMap<String, String>();
                JSONObject c = t.optJSONObject("log_categories");
                if (c != null)
                {
                    for (String category : c.keySet())
                    {
                        categories.put(category, c.getString(category));
                    }
                }
                settings.put(tenant, new EcomFilterSettings(expirationTime, categories));
            }
            return new LogSettings(settings);
        }
        catch (JSONException | IllegalArgumentException e)
        {
            throw new ConfigException("Invalid log settings: " + e.getMessage(), e);
        }
    }

    /**
     * A decoded log settings document.
     */
    public static final class LogSettings
    {
        private final Map<String, EcomFilterSettings> tenantMappedSettings;

        LogSettings(Map<String, EcomFilterSettings> tenantMappedSettings)
        {
            this.tenantMappedSettings = tenantMappedSettings == null ? null : Collections.unmodifiableMap(tenantMappedSettings);
        }

        /**
         * Returns the settings by tenant ID, or null when the document has no tenant settings.
         */
        public Map<String, EcomFilterSettings> getTenantMappedSettings()
        {
            return tenantMappedSettings;
        }
    }

    /**
     * The log level overrides of one tenant.
     */
    public static final class EcomFilterSettings
    {
        private final DateTime expirationTime;
        private final Map<String, String> logCategories;

        EcomFilterSettings(DateTime expirationTime, Map<String, String> logCategories)
        {
            this.expirationTime = expirationTime;
            this.logCategories = Collections.unmodifiableMap(logCategories);
        }

        /**
         * Returns the time the overrides expire.
         */
        public DateTime getExpirationTime()
        {
            return expirationTime;
        }

        /**
         * Returns the level name by log category.
         */
        public Map<String, String> getLogCategories()
        {
            return logCategories;
        }
    }
}
