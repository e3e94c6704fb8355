// Stand-in for the data grid's keyed settings client: the protocol, and (nested) the in-process
// settings that hold what is put in them.
package com.dralelor.dg.settings.protocol;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Named;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings (text, usually JSON documents) by key.
 */
public interface KeyedSettings
{
    /**
     * Returns the setting stored under the key, or null.
     */
    String get(@Named("key") String key);

    /**
     * Stores a setting and returns the one it replaced, or null.
     */
    String put(@Named("key") String key, @Named("value") String value);

    /**
     * Removes a setting and returns it, or null.
     */
    String remove(@Named("key") String key);

    /**
     * Returns the JSON document stored under the key cut down to the parts the filters select, or
     * null when nothing is stored under the key. A filter is a path of object keys such as
     * "/a/b"; the result keeps each selected value at its path, and keeps the objects on the way
     * even when the last key is absent.
     */
    String getFiltered(@Named("key") String key, @Named("filters") String[] filters);

    /**
     * The keyed settings kept in this process.
     */
    class InProcess implements KeyedSettings
    {
        private final Map<String, String> settings = new ConcurrentHashMap<String, String>();

        @Override
        public String get(String key)
        {
            return settings.get(key);
        }

        @Override
        public String put(String key, String value)
        {
            return value == null ? settings.remove(key) : settings.put(key, value);
        }

        @Override
        public String remove(String key)
        {
            return settings.remove(key);
        }

        @Override
        public String getFiltered(String key, String[] filters)
        {
            String value = settings.get(key);
            if (value == null)
            {
                return null;
            }
            JSONObject document;
            try
            {
                document = new JSONObject(value);
            }
            catch (JSONException e)
            {
                throw new IllegalStateException("Setting '" + key + "' is no JSON object, it cannot be filtered", e);
            }
            JSONObject result = new JSONObject();
            for (String filter : filters)
            {
                copyPath(document, result, filter.split("/"));
            }
            return result.toString();
        }

        private static void copyPath(JSONObject from, JSONObject to, String[] path)
        {
            JSONObject source = from;
            JSONObject target = to;
            for (int i = 0; i < path.length; i++)
            {
                String name = path[i];
                if (name.isEmpty())
                {
                    continue;
                }
                if (!source.has(name))
                {
                    return;
                }
                Object value = source.get(name);
                boolean last = i == path.length - 1;
                if (last || !(value instanceof JSONObject))
                {
                    if (last)
                    {
                        target.put(name, value);
                    }
                    return;
                }
                source = (JSONObject) value;
                JSONObject next = target.optJSONObject(name);
                if (next == null)
                {
                    next = new JSONObject();
                    target.put(name, next);
                }
                target = next;
            }
        }
    }
}
