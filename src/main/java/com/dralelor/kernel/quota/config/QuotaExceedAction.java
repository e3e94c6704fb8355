package com.dralelor.kernel.quota.config;

/**
 * What a quota does when a value exceeds its limit.
 */
public enum QuotaExceedAction
{
    /** Log a warning and let the work go on. */
    WARN,
    /** Throw a {@link com.dralelor.kernel.quota.QuotaExceededException}, which stops the work. */
    EXCEPTION
}
