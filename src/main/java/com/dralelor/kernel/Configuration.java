package com.dralelor.kernel;

import java.util.function.UnaryOperator;

/**
 * The settings of the server as the kernel's beans read them. A JVM system property wins over the
 * server's own properties of the same name.
 */
public class Configuration
{
    private final UnaryOperator<String> source;

    /**
     * @param source answers the value of a server property, or null if it is not set
     */
    public Configuration(UnaryOperator<String> source)
    {
        this.source = source;
    }

    /**
     * @param key the property name
     * @return the value, or null if the property is not set
     */
    public String getProperty(String key)
    {
        // The system property is checked first, so -Dkey=value overrides the server's own
        // property.
        String value = System.getProperty(key);
        // With a null source, only system properties are read.
        if (value == null && this.source != null)
        {
            value = this.source.apply(key);
        }
        return value;
    }

    /**
     * @param key the property name
     * @param defaultValue the value if the property is not set
     * @return the value, or the default value
     */
    public String getProperty(String key, String defaultValue)
    {
        String value = getProperty(key);
        return value == null ? defaultValue : value;
    }

    /**
     * @param key the property name
     * @param defaultValue the value if the property is not set
     * @return true if the value is "true" (in any case), false for any other value, the default
     *         value if the property is not set
     */
    public boolean getBoolean(String key, boolean defaultValue)
    {
        String value = getProperty(key);
        // The value is trimmed, so " TRUE " is true. "yes", "1" or "" give false, not the default.
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }
}
