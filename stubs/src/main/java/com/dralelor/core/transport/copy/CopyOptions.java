// Stand-in for the transport library of the platform's service clients: options of one copy made
// by the CopyMachine.
package com.dralelor.core.transport.copy;

/**
 * Options of a copy into a transport record.
 */
public class CopyOptions
{
    private boolean customProperties = true;

    /**
     * Whether custom properties are copied (the default).
     */
    public boolean isCustomProperties()
    {
        return customProperties;
    }

    /**
     * Chooses whether custom properties are copied.
     *
     * @return these options
     */
    public CopyOptions setCustomProperties(boolean customProperties)
    {
        this.customProperties = customProperties;
        return this;
    }
}
