/*
 * Sorts staging process components by domain display name and then by group name, reading a
 * missing domain name as "System Content". Names are cached per component in two maps owned by
 * this comparator instance, so lookups rely on the components' equals and hashCode, and entries
 * are never removed.
 */
package com.dralelor.beehive.core.capi.staging;

import com.dralelor.beehive.core.capi.common.SystemException;

import java.util.Comparator;
import java.util.HashMap;

/**
 * The default comparator implementation for the staging processs cockpit view of domain and group nodes.
 */
public class StagingProcessComponentsComparator implements Comparator
{

    /**
     * Cached names last as long as this comparator, so a renamed domain or group keeps its old
     * sort position.
     */
    private HashMap<StagingProcessComponent, String> domainHash = new HashMap<StagingProcessComponent, String>();
    private HashMap<StagingProcessComponent, String> groupHash  = new HashMap<StagingProcessComponent, String>();

    public int compare(Object obj1, Object obj2)
    {
        StagingProcessComponent c1 = (StagingProcessComponent) obj1;
        StagingProcessComponent c2 = (StagingProcessComponent) obj2;
        int result = 0;

        try
        {
            // 1. compare by it's domain (no domain is treated as "System Content").
            String s1 = getDomainDisplayName(c1);
            if (s1 == null)
            {
                // The substitute sorts by plain String order: "Alpha" < "System Content" < "Zeta",
                // and lowercase names such as "apparel" come after it.
                s1 = "System Content";
            }
            String s2 = getDomainDisplayName(c2);
            if (s2 == null)
            {
                s2 = "System Content";
            }

            result = s1.compareTo(s2);

            // 2. compare by it's group if the domain is equal.
            if (result == 0)
            {
                s1 = getGroupName(c1);
                if (s1 == null)
                {
                    // An empty group name sorts before every non-empty one.
                    s1 = "";
                }
                s2 = getGroupName(c2);
                if (s2 == null)
                {
                    s2 = "";
                }

                result = s1.compareTo(s2);
            }
        }
        catch (SystemException ex)
        {
            // treat the two process components as equal
            return 0;
        }

        return result;
    }

    public String getDomainDisplayName(StagingProcessComponent component)
        throws SystemException
    {
        String name = this.domainHash.get(component);

        // A null name is never served from the cache, since get also returns null for a missing
        // key, so a component with no domain or display name repeats the lookup on each compare.
        if (name == null && component.getStagingDomain() != null)
        {
            name = component.getStagingDomain().getDisplayName();
            this.domainHash.put(component, name);
        }

        return name;
    }

    public String getGroupName(StagingProcessComponent component)
        throws SystemException
    {
        String name = this.groupHash.get(component);

        if (name == null)
        {
            name = component.getStagingGroup().getName();
            this.groupHash.put(component, name);
        }

        return name;
    }
}
