package com.dralelor.beehive.core.capi.audit;

/**
 * Log category to use for audit MessageLogEntries.
 */
public final class AuditLogCategory
{
	/**
	 * The log category for audit log entries.
	 */
    public static final String LOG_CATEGORY = "auditing";

}
