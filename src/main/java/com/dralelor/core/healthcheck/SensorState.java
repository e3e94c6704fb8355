package com.dralelor.core.healthcheck;

/**
 * The overall state a health sensor reports, from good to bad.
 */
public enum SensorState
{
    /** Everything works. */
    OK,
    /** Something does not work as it should, but the service goes on. */
    WARNING,
    /** The service does not work. */
    FATAL
}
