package com.dralelor.beehive.core.internal.domain.meta;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

/**
 * Utility methods for meta data handling.
 */
public class MetaDataUtils
{
    /**
     * Returns next version number after given latest version number,
     * wrapping around to 1 after 999.
     */
    public static int getNextVersionNumber(int latestVersionNumber)
    {
        // Version numbers are limited to 1..999, so the sequence is 1, 2, ..., 999, 1.
        if (latestVersionNumber < 1
                || latestVersionNumber > 999)
            {
            throw new IllegalArgumentException(
                    "Cannot provide next version number, because specified version number is out of range.");
            }

        int versionNumber = 1;
        if (latestVersionNumber < 999)
            {
            versionNumber = latestVersionNumber + 1;
            }

        return versionNumber;
    }
    
    /**
     * Returns <code>true</code> if a maximum latency is exceeded.
     */
    public static boolean isMaxLatencyPeriodExeeded(Date date)
    {
        // if less than a week old then return false
        long cutoff = System.currentTimeMillis() - 604800000L; 
        
        // Only dates strictly before the cutoff count as exceeded; a null date throws.
        return date.compareTo(new Date(cutoff)) < 0;
    }
    
    /**
     * Returns <code>true</code> if a custom latency is exceeded.
     * @param latency  latency in days
     * @param date     date to be compared
     * @return  <code>true</code> if the latency period is exceeded otherwise <code>false</code>
     */
    public static boolean isCustomLatencyPeriodExeeded(Integer latency, Date date)
    {
        // The 24L makes the product a long, so large day counts do not overflow int; example: 3
        // days gives 259200000 ms.
        long cutoff = System.currentTimeMillis() - (latency * 24L * 60 * 60 * 1000);
        
        return date.compareTo(new Date(cutoff)) < 0;
    }

    /**
     * Convenience method extracting the object type from a type storage name.
     * 
     * @param typeStorageName the type storage name
     * @return object type, or <code>null</code> if a <code>null</code> or empty type storage name was passed in
     */
    public static String extractObjectType(String typeStorageName)
    {
        if (StringUtils.isEmpty(typeStorageName)) { return null; }
        int index = typeStorageName.indexOf('|');
        // Example: "Foo|2" gives "Foo"; a name without '|' is returned whole.
        return index == -1 ? typeStorageName : typeStorageName.substring(0, index);
    }
}
