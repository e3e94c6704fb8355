// Stand-in for the platform configuration library (backed by ZooKeeper elsewhere): the unchecked
// exception for configuration that cannot be read or used.
package com.dralelor.core.config;

/**
 * Thrown when configuration cannot be read or used.
 */
public class ConfigException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception with a message.
     */
    public ConfigException(String message)
    {
        super(message);
    }

    /**
     * Creates the exception with a message and its cause.
     */
    public ConfigException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Creates the exception for a cause.
     */
    public ConfigException(Throwable cause)
    {
        super(cause);
    }
}
