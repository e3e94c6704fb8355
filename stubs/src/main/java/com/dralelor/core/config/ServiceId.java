// Stand-in for the platform configuration library: the identity of a service, its name and the
// group of instances it belongs to.
package com.dralelor.core.config;

import java.util.Objects;

/**
 * A service name within a group.
 */
public final class ServiceId
{
    private final String service;
    private final String group;

    /**
     * Creates the identity of the named service in the given group.
     */
    public ServiceId(String service, String group)
    {
        this.service = Objects.requireNonNull(service, "service");
        this.group = Objects.requireNonNull(group, "group");
    }

    /**
     * Returns the service name.
     */
    public String getService()
    {
        return service;
    }

    /**
     * Returns the group.
     */
    public String getGroup()
    {
        return group;
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof ServiceId))
        {
            return false;
        }
        ServiceId other = (ServiceId) o;
        return service.equals(other.service) && group.equals(other.group);
    }

    @Override
    public int hashCode()
    {
        return service.hashCode() * 31 + group.hashCode();
    }

    @Override
    public String toString()
    {
        return service + "@" + group;
    }
}
