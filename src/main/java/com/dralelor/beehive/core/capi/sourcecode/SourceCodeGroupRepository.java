package com.dralelor.beehive.core.capi.sourcecode;

import java.util.Collection;

/**
 * Manages the life-cycle of <code>SourceCodeGroup</code> objects and provides access to that
 * parent data.
 * 
 */
public interface SourceCodeGroupRepository
{

    /**
     * The globally unique bean ID.
     */
    public static final String BEAN_ID = "sourceCodeGroupRepository";


    /**
     * Get a source code group by it's unique ID.
     * 
     * @param theUUID the unique ID of the source code group to get.
     * @return the source code group with the specified unique ID.
     */
    public SourceCodeGroup getObjectByUUID( String theUUID );


    /**
     * Get a source code group by it's user facing ID and its owning domain ID.
     * 
     * @param theDomainUUID the unique owning domain ID.
     * @param theID the user facing ID.
     * @return the source code group found for the specified domain and ID.
     */
    public SourceCodeGroup getObjectByID( String theDomainUUID, String theID );


    /**
     * Get all the source code groups that belong to the specified domain.
     * 
     * @param theDomainUUID the unique ID of the owning domain.
     * @return the source code groups that belong to the specified domain.
     */
    public Collection<? extends SourceCodeGroup> getObjectsByDomainID( String theDomainUUID );

}
