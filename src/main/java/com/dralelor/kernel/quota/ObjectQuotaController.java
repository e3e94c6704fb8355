package com.dralelor.kernel.quota;

import com.dralelor.kernel.util.Tuple;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Knows the persistent classes whose number of objects is limited, and their limits. A limit is
 * the server property "{@value #PROPERTY_PREFIX}&lt;simple persistent class name&gt;", the same the
 * ORM engine checks the object counts against.
 */
public class ObjectQuotaController
{
    /** Prefix of the properties with the object limits. */
    public static final String PROPERTY_PREFIX = "dralelor.orm.quota.";

    private final List<Tuple<String, Integer>> objectQuotas;

    /**
     * @param properties the server properties
     * @throws NumberFormatException if a limit is not a number
     */
    public ObjectQuotaController(Properties properties)
    {
        // The TreeMap orders the list by class name and keeps one limit per name.
        Map<String, Integer> limits = new TreeMap<String, Integer>();
        for (String key : properties.stringPropertyNames())
        {
            // A key that is exactly the prefix names no class and is skipped.
            if (key.startsWith(PROPERTY_PREFIX) && key.length() > PROPERTY_PREFIX.length())
            {
                // The value is trimmed, so "dralelor.orm.quota.Order = 1000 " gives ("Order",
                // 1000). A value that is not a number throws, which fails the whole constructor.
                limits.put(key.substring(PROPERTY_PREFIX.length()), Integer.valueOf(properties.getProperty(key).trim()));
            }
        }
        List<Tuple<String, Integer>> list = new ArrayList<Tuple<String, Integer>>();
        for (Map.Entry<String, Integer> entry : limits.entrySet())
        {
            list.add(new Tuple<String, Integer>(entry.getKey(), entry.getValue()));
        }
        // The list is built once and cannot be changed, so callers share it without copying.
        this.objectQuotas = Collections.unmodifiableList(list);
    }

    /**
     * @return the limited classes: simple persistent class name and limit, by name
     */
    public List<Tuple<String, Integer>> getObjectQuotaClassNames()
    {
        return this.objectQuotas;
    }
}
