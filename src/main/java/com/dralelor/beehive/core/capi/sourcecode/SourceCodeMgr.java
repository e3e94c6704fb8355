package com.dralelor.beehive.core.capi.sourcecode;

import com.dralelor.beehive.core.capi.domain.Domain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * Provides source code group lookup and source code processing and tracking services.
 * <p>
 * Source code processing determines the source code groups matching a source code, first by
 * direct specifications and then, if no active group was found, by regular expression
 * specifications. The configured <code>SourceCodeTracker</code> is notified of the outcome, and
 * the <code>DuplicateResolver</code> selects one group when several match.
 * </p>
 * 
 * @see DuplicateResolver
 * @see SourceCodeSpecification
 * @see SourceCodeTracker
 */
public class SourceCodeMgr
{

    /**
     * The globally unique bean ID.
     */
    public static final String BEAN_ID = "sourceCodeManager";

    /**
     * Default duplicate resolver.
     */
    private static final DuplicateResolver DEFAULT_DUPLICATE_RESOLVER = new SelectLatestResolver();

    /** The source code group repository. */
    private SourceCodeGroupRepository sourceCodeGroupRepository;

    /** The source code specification repository. */
    private SourceCodeSpecificationRepository sourceCodeSpecificationRepository;

    /** The source code tracker. */
    private SourceCodeTracker sourceCodeTracker;

    /** The duplicate resolver currently in use. */
    private DuplicateResolver duplicateResolver = DEFAULT_DUPLICATE_RESOLVER;


    /**
     * Set the duplicate resolver to use.
     * 
     * @param theDuplicateResolver the duplicate resolver to use.
     */
    public void setDuplicateResolver( DuplicateResolver theDuplicateResolver )
    {
        this.duplicateResolver = theDuplicateResolver;
    }


    /**
     * Sets the source code group repository.
     * 
     * @param theRepository the repository to set.
     */
    public void setSourceCodeGroupRepository( SourceCodeGroupRepository theRepository )
    {
        this.sourceCodeGroupRepository = theRepository;
    }


    /**
     * Sets the source code specification repository.
     * 
     * @param theSourceCodeSpecificationRepository the repository to set.
     */
    public void setSourceCodeSpecificationRepository( SourceCodeSpecificationRepository theSourceCodeSpecificationRepository )
    {
        this.sourceCodeSpecificationRepository = theSourceCodeSpecificationRepository;
    }


    /**
     * Sets the source code tracker.
     * 
     * @param theTracker the tracker to set.
     */
    public void setSourceCodeTracker( SourceCodeTracker theTracker )
    {
        this.sourceCodeTracker = theTracker;
    }


    /**
     * Determines the source code group for a source code and notifies the tracker whether it was
     * found active, active multiple, inactive, inactive multiple or not at all.
     * 
     * @param theDomain the owning domain of the source code.
     * @param theSourceCode the source code to process.
     * @return the source code group for the specified source code or <code>null</code> if the
     *         source code does not matches a source code group.
     */
    public SourceCodeGroup processCode( Domain theDomain, String theSourceCode )
    {
        SourceCodeGroup sourceCodeGroup = null;

        List<SourceCodeGroup> active = new ArrayList<SourceCodeGroup>();
        List<SourceCodeGroup> inactive = new ArrayList<SourceCodeGroup>();

        // Match direct and then regular expression source code specifications.
        //

        allocate( findDirectMatches( theDomain, theSourceCode ), active, inactive );

        // Regular expression specifications are tried only when no direct match is active, so an
        // active direct match always wins, while inactive direct matches are kept and can be
        // joined by regex matches.
        if ( active.size() == 0 )
        {
            allocate( findRegExpMatches( theDomain, theSourceCode ), active, inactive );
        }

        // Based on the result of the matching, determine the state of the source code.
        //

        if ( active.size() == 1 )
        {
            sourceCodeGroup = active.get( 0 );
            this.sourceCodeTracker.onActive( theSourceCode, sourceCodeGroup );
        }
        else if ( active.size() > 1 )
        {
            // The full active list, including the selected group, is passed to the tracker as the
            // other groups.
            sourceCodeGroup = this.duplicateResolver.resolve( active );
            this.sourceCodeTracker.onActiveMultiple( theSourceCode, sourceCodeGroup, active );
        }
        else if ( inactive.size() == 1 )
        {
            sourceCodeGroup = inactive.get( 0 );
            this.sourceCodeTracker.onInactive( theSourceCode, sourceCodeGroup );
        }
        else if ( inactive.size() > 1 )
        {
            sourceCodeGroup = this.duplicateResolver.resolve( inactive );
            this.sourceCodeTracker.onInactiveMultiple( theSourceCode, sourceCodeGroup, inactive );
        }
        else
        {
            // Only this branch returns null; every other outcome returns a group and notifies the
            // tracker exactly once.
            this.sourceCodeTracker.onNotFound( theSourceCode );
        }

        return sourceCodeGroup;
    }


    /**
     * Finds the source code specifications directly matching this source code and returns their
     * respective source code groups.
     * 
     * @param theDomain the domain that owns the source code groups.
     * @param theSourceCode the source code to match.
     * @return the matching source code value groups.
     */
    private Collection<SourceCodeGroup> findDirectMatches( Domain theDomain, String theSourceCode )
    {
        // A set collapses several specifications of the same group into one entry, so a group is
        // not counted as a duplicate of itself.
        Collection<SourceCodeGroup> result = new HashSet<SourceCodeGroup>();

        for ( SourceCodeSpecification s : this.sourceCodeSpecificationRepository.getDirectMatches( theDomain.getUUID(),
            theSourceCode ) )
        {
            result.add( this.sourceCodeSpecificationRepository.getSourceCodeGroup( s ) );
        }

        return result;
    }


    /**
     * Finds the regular expressions matching this source code and returns their respective source
     * code groups.
     * 
     * @param theDomain the domain that owns the source code groups.
     * @param theSourceCode the source Code to match.
     * @return the matching regular expression source code groups.
     */
    private Collection<SourceCodeGroup> findRegExpMatches( Domain theDomain, String theSourceCode )
    {
        Collection<SourceCodeGroup> result = new HashSet<SourceCodeGroup>();

        // Every regular expression specification of the domain is evaluated against the code, so
        // cost grows with their number.
        for ( SourceCodeSpecification s : this.sourceCodeSpecificationRepository.getRegularExpPatterns( theDomain.getUUID() ) )
        {
            if ( s.matches( theSourceCode ) )
            {
                result.add( this.sourceCodeSpecificationRepository.getSourceCodeGroup( s ) );
            }
        }

        return result;
    }


    /**
     * Find the source code groups matching the specified source code among all known source code
     * groups.
     * 
     * @param theDomain the domain owning the source code groups.
     * @param theSourceCode the source code to match.
     * @return the source code groups matching the specified source code.
     */
    public Collection<SourceCodeGroup> findMatches( Domain theDomain, String theSourceCode )
    {
        // Unlike processCode, this merges direct and regex matches regardless of activity and
        // notifies no tracker.
        Collection<SourceCodeGroup> result = new HashSet<SourceCodeGroup>( findDirectMatches( theDomain, theSourceCode ) );
        result.addAll( findRegExpMatches( theDomain, theSourceCode ) );
        return result;
    }


    /**
     * Get a source code group by it's unique ID.
     * 
     * @param theUUID the unique ID of the source code group to get.
     * @return the source code group with the specified unique ID.
     */
    public SourceCodeGroup findByUUID( String theUUID )
    {
        return this.sourceCodeGroupRepository.getObjectByUUID( theUUID );
    }


    /**
     * Get a source code group by it's user facing ID and its owning domain.
     * 
     * @param theDomain the owning domain.
     * @param theID the user facing ID.
     * @return the source code group found for the specified domain and ID.
     */
    public SourceCodeGroup findByID( Domain theDomain, String theID )
    {
        return this.sourceCodeGroupRepository.getObjectByID( theDomain.getUUID(), theID );
    }


    /**
     * Get all the source code groups that belong to the specified domain.
     * 
     * @param theDomain the owning domain.
     * @return the source code groups that belong to the specified domain.
     */
    public Collection<? extends SourceCodeGroup> findByDomain( Domain theDomain )
    {
        return this.sourceCodeGroupRepository.getObjectsByDomainID( theDomain.getUUID() );
    }


    /**
     * Filters the list of source code groups and puts active source code groups in the active list
     * and the others in the inactive list.
     * 
     * @param groups the groups to allocate to the respective lists.
     * @param active the active groups list.
     * @param inactive the inactive groups list.
     */
    private void allocate( Collection<SourceCodeGroup> groups, List<SourceCodeGroup> active,
                           List<SourceCodeGroup> inactive )
    {
        for ( SourceCodeGroup group : groups )
        {
            // Activity is read once here, so each group lands in exactly one of the two lists.
            if ( group.isActive() )
            {
                active.add( group );
            }
            else
            {
                inactive.add( group );
            }
        }
    }

}
