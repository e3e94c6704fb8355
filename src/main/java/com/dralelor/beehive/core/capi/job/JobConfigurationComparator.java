package com.dralelor.beehive.core.capi.job;

import java.util.Comparator;

/**
 * Orders job configurations by name, ignoring case; configurations without a name come last.
 */
public class JobConfigurationComparator implements Comparator
{
    /**
     * Create the comparator.
     */
    public JobConfigurationComparator()
    {
        super();
    }

    /**
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     * @throws IllegalArgumentException if an argument is not a JobConfiguration
     */
    @Override
    public int compare(Object arg0, Object arg1)
    {
        // A null argument fails this check too, so it throws IllegalArgumentException rather than
        // NullPointerException.
        if (arg0 instanceof JobConfiguration && arg1 instanceof JobConfiguration)
        {
            String name1 = ((JobConfiguration) arg0).getName();
            String name2 = ((JobConfiguration) arg1).getName();
            if (name1 == null && name2 == null)
            {
                return 0;
            }
            else if (name1 == null)
            {
                return 1;
            }
            else if (name2 == null)
            {
                return -1;
            }
            else
            {
                // Names differing only in case compare equal, so a sorted set using this
                // comparator keeps just one of them.
                return name1.compareToIgnoreCase(name2);
            }
        }
        else
        {
            throw new IllegalArgumentException("Illegal object types provided for JobConfigurationComparator.");
        }
    }
}
