// Stand-in for the platform configuration library's dynamic log limits: decodes the JSON document
// of messages still allowed per realm, kept in the data grid.
package com.dralelor.core.config.zk.logging;

import com.dralelor.core.config.ConfigException;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The log counters document: <code>{"realm_counters": {"&lt;realm&gt;": &lt;count&gt;}}</code>.
 */
public final class ZkLogAllowedMessages
{
    private ZkLogAllowedMessages()
    {
    }

    /**
     * Decodes a log counters document.
     *
     * @throws ConfigException if the text is not such a document
     */
    public static LogCountersSettings decode(String json)
    {
        try
        {
            JSONObject document = new JSONObject(json);
            Map<String, Integer> counters = new LinkedHashMap<String, Integer>();
            JSONObject realms = document.optJSONObject("realm_counters");
            if (realms != null)
            {
                for (String realm : realms.keySet())
                {
                    counters.put(realm, realms.getInt(realm));
                }
            }
            return new LogCountersSettings(counters);
        }
        catch (JSONException e)
        {
            throw new ConfigException("Invalid log counters: " + e.getMessage(), e);
        }
    }

    /**
     * A decoded log counters document.
     */
    public static final class LogCountersSettings
    {
        private final Map<String, Integer> realmCounters;

        LogCountersSettings(Map<String, Integer> realmCounters)
        {
            this.realmCounters = Collections.unmodifiableMap(realmCounters);
        }

        /**
         * Returns the number of messages allowed by realm.
         */
        public Map<String, Integer> getRealmCounters()
        {
            return realmCounters;
        }
    }
}
