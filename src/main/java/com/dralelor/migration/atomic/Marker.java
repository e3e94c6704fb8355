/*
 * Holds the from and to versions of one migration. AtomicMigrationProcess creates it through the
 * package-private constructor and stores it on the target before any change. While it is present,
 * prepareMigrationScript refuses a new migration.
 */
package com.dralelor.migration.atomic;

import com.dralelor.beehive.core.internal.environment.ExtendedVersionInformation;

/**
 * Represents migration.
 */
public class Marker
{    
    private final ExtendedVersionInformation versionFrom;
    private final ExtendedVersionInformation versionTo;
    private String state;
    
    
    Marker(ExtendedVersionInformation versionFrom, ExtendedVersionInformation versionTo) {
        this.versionFrom = versionFrom;
        this.versionTo = versionTo;
    }
    
    
    public ExtendedVersionInformation getVersionFrom()
    {
        return versionFrom;
    }
    
    public ExtendedVersionInformation getVersionTo()
    {
        return versionTo;
    }
    
    public String getState()
    {
        return state;
    }
    
    @Override
    public String toString()
    {
        // Built from getVersion of both ends; this text appears in the exception raised for a
        // leftover marker.
        return "[Marker: " + versionFrom.getVersion() + "->" + versionTo.getVersion() + "]";
    }
    


}
