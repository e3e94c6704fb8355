package com.dralelor.beehive.core.capi.preference;

/**
 * The kind of server instance: a developer sandbox or one of the instances of a primary
 * installation (development, staging, production). Preferences can hold one value per primary
 * instance type; a sandbox reads the development values.
 */
public enum InstanceType
{
    SANDBOX,
    DEVELOPMENT,
    STAGING,
    PRODUCTION;

    /**
     * The instance types of a primary installation, those that have their own preference values.
     *
     * @return DEVELOPMENT, STAGING and PRODUCTION (a new array on each call)
     */
    public static InstanceType[] getPrimaryInstanceTypes()
    {
        // SANDBOX is left out, as a sandbox reads the development values.
        return new InstanceType[] { DEVELOPMENT, STAGING, PRODUCTION };
    }

    /**
     * Whether this instance type receives data staged from the staging instance (and so has the
     * staging schema besides its own).
     *
     * @return true for DEVELOPMENT and PRODUCTION
     */
    public boolean isStagingTarget()
    {
        // SANDBOX and STAGING return false; a constant added later returns false unless it is
        // named here.
        return this == DEVELOPMENT || this == PRODUCTION;
    }
}
