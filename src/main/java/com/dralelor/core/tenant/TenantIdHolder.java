package com.dralelor.core.tenant;

/**
 * Answers the ID of the tenant this server instance runs for. The ID is static for the life of the
 * process: the system property {@value #TENANT_ID_PROPERTY}, or the environment variable
 * {@value #TENANT_ID_ENV} if the property is not set.
 */
public class TenantIdHolder
{
    /** System property with the tenant ID. */
    public static final String TENANT_ID_PROPERTY = "dralelor.tenant.id";

    /** Environment variable with the tenant ID. */
    public static final String TENANT_ID_ENV = "DRALELOR_TENANT_ID";

    /**
     * @return the tenant ID, or null if none is configured
     */
    public String getTenantId()
    {
        // This is read on every call, so a property set later is seen. A blank property falls
        // through to the environment variable.
        String id = System.getProperty(TENANT_ID_PROPERTY);
        if (id == null || id.trim().isEmpty())
        {
            id = System.getenv(TENANT_ID_ENV);
        }
        // Blank counts as unset, and the answer is trimmed, so " t1 " gives "t1".
        return id == null || id.trim().isEmpty() ? null : id.trim();
    }
}
