package com.dralelor.beehive.core.capi.sourcecode;

import java.util.Collection;

/**
 * Repository of all source code specifications.
 * 
 * 
 */
public interface SourceCodeSpecificationRepository
{

    /**
     * Give the collection of direct source code specifications matches of a given domain.
     * 
     * @param theDomainUUID the ID of the domain that owns the source codes.
     * @param theSourceCode the specifications source code to list.
     * @return the collection of direct source code specifications matches of a given domain.
     */
    public Collection<? extends SourceCodeSpecification> getDirectMatches( String theDomainUUID,
                                                                           String theSourceCode );


    /**
     * Get the collection of regular expressions for a given domain ID.
     * 
     * @param theDomainUUID the ID of the domain to look into.
     * @return the collection of regular expressions for a given domain ID.
     */
    public Collection<? extends SourceCodeSpecification> getRegularExpPatterns( String theDomainUUID );


    /**
     * Get the source code group owning the specified specification.
     * 
     * @param theSpecification the specification to return the source code group of.
     * @return the source code group of the specified specification.
     */
    public SourceCodeGroup getSourceCodeGroup( SourceCodeSpecification theSpecification );
}
