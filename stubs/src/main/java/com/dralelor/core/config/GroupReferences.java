// Stand-in for the platform configuration library: the group this instance belongs to. Elsewhere
// the group comes from the instance's deployment stamp; here it is the system property
// "dralelor.config.group", or the host name when that is not set.
package com.dralelor.core.config;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The group references of this process.
 */
public final class GroupReferences
{
    /**
     * The system property naming the group of this instance.
     */
    public static final String GROUP_PROPERTY = "dralelor.config.group";

    private final String group;

    private GroupReferences(String group)
    {
        this.group = group;
    }

    /**
     * Returns the group references of this process, read from the system property (or the host
     * name) on each call.
     *
     * @throws ConfigException if neither is known
     */
    public static GroupReferences getStatic()
    {
        String group = System.getProperty(GROUP_PROPERTY);
        if (group == null || group.trim().isEmpty())
        {
            try
            {
                group = InetAddress.getLocalHost().getHostName();
            }
            catch (UnknownHostException e)
            {
                throw new ConfigException("No group: set " + GROUP_PROPERTY, e);
            }
        }
        return new GroupReferences(group.trim());
    }

    /**
     * Returns the group name.
     */
    public String getGroup()
    {
        return group;
    }
}
