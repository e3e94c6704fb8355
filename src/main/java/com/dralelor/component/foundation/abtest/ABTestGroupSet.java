package com.dralelor.component.foundation.abtest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Holds information about a visitor's A/B Test Group membership.
 * 
 */
public class ABTestGroupSet
{
    /**
     * The two lists run in parallel: index i of participations belongs to index i of groups, so
     * add and remove must always touch both lists.
     */
    private final ArrayList<ABTestGroupIdentifier> groups;
    private final ArrayList<ABTestGroupParticipation> participations;
    
    /**
     * Constructor
     */
    public ABTestGroupSet()
    {
        // Small initial capacity, since a visitor is expected to be in few groups.
        this.groups = new ArrayList<ABTestGroupIdentifier>(2);
        this.participations = new ArrayList<ABTestGroupParticipation>();
    }
    
    /**
     * Adds an A/B Test Group Membership to the set of memberships.
     * 
     * @param group
     *            A/B Test and Group identifiers (not null)
     * @param participation
     *            A/B Test Group Participation entry (not null)
     */
    public void add(ABTestGroupIdentifier group, ABTestGroupParticipation participation)
    {
        // The first participation added for an identifier wins; later ones with the same test and
        // group IDs are dropped silently.
        if (contains(group))
        { // do nothing if the same group identifier exist
            return;
        }
        
        this.groups.add(group);
        this.participations.add(participation);
    }
    
    /**
     * Return the A/B Test Group Participation entry for the specified group identifier.  Returns null
     * if the visitor isn't in the specified group (based on A/B Test and Group IDs).
     */
    public ABTestGroupParticipation getParticipation(ABTestGroupIdentifier group)
    {
        final int iMax = this.groups.size();
        for (int i = 0; i < iMax; i++)
        {
            ABTestGroupIdentifier id = this.groups.get(i);
            // Throws NullPointerException if a stored identifier is null; the null group argument
            // itself simply matches nothing.
            if (id.equals(group))
            {
                return this.participations.get(i);
            }
        }
        return null;
    }
    
    /**
     * Returns all memberships for the set of A/B Test Groups. It will be an empty list if none.
     * 
     * @return all A/B Test Group identifiers (Test ID and Group ID) from all A/B Tests. May return empty list
     *         if none (never returns null).
     */
    public Collection<ABTestGroupIdentifier> getGroups()
    {
        // Returns a copy, so callers cannot break the parallel-list invariant.
        return new ArrayList<ABTestGroupIdentifier>(this.groups);
    }
    
    /**
     * Return all participation records for the A/B Tests.  These records are the value read from the persisted
     * cookie
     * @return all A/B Test Group Participation records for persisted A/B Tests.
     */
    public Collection<ABTestGroupParticipation> getParticipationRecords()
    {
        return new ArrayList<ABTestGroupParticipation>(this.participations);
    }  
    
    /**
     * Returns all memberships for the specified A/B Test.
     * 
     * @return all A/B Test Group identifiers (Test ID and Group ID) for a specific A/B Test. May return empty list
     *         if none (never returns null).
     */
    public Collection<ABTestGroupIdentifier> getGroups(String testID)
    {
        ArrayList<ABTestGroupIdentifier> testGroups = null;
        for (ABTestGroupIdentifier id : this.groups)
        {
            // A stored identifier with a null testID throws here; a null testID argument matches
            // nothing.
            if (id.testID.equals(testID))
            {
                if (testGroups == null)
                {
                    testGroups = new ArrayList<ABTestGroupIdentifier>();
                }
                testGroups.add(id);
            }
        }
        if (testGroups == null)
        {
            // The shared empty list is immutable, unlike the mutable list returned when matches
            // exist.
            return Collections.emptyList();
        }
        return testGroups;
    }
    
    /**
     * Determines if the specified A/B Test membership exist in this set.
     * 
     * @param testID
     *            ID of the A/B Test (not null)
     * @param groupID
     *            ID of the A/B Test Group (not null)
     * @return true if the membership exist in this set.
     */
    public boolean contains(String testID, String groupID)
    {
        for (final ABTestGroupIdentifier id : this.groups)
        {
            if (ObjectUtils.equals(id.testID, testID) && ObjectUtils.equals(id.groupID, groupID))
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Determines if the specified A/B Test membership exist in this set.
     * 
     * @param id
     *            A/B Test Group identifier.  Must contain an A/B Test ID and Group ID (not null)
     * @return true if the membership exist in this set.
     */
    public boolean contains(ABTestGroupIdentifier id)
    {
        return contains(id.testID, id.groupID);
    }

    /**
     * Determines if the specified A/B Test membership (by UUID) exist in this set.
     *
     * @param group
     *            A/B Test Group participation record.  Must have a valid group UUID value (not null)
     * @return true if the membership exist in this set.
     */
    public boolean contains(ABTestGroupParticipation group)
    {
        for (final ABTestGroupParticipation participation : this.participations)
        {
            // Matches by UUID only and ignores the expiration, unlike
            // ABTestGroupParticipation.equals.
            if (ObjectUtils.equals(group.groupUUID, participation.groupUUID))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if this visitor has associated memberships to the specified A/B Test.
     */
    public boolean isParticipant(String testID)
    {
        for (final ABTestGroupIdentifier id : this.groups)
        {
            if (id.testID.equals(testID))
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns true if this visitor is associated with only one A/B Test Group for the specified A/B Test.
     */
    public boolean isValidParticipant(String testID)
    {
        // False both for no membership and for two or more groups in the same test.
        return getGroups(testID).size() == 1;
    }
    
    /**
     * Verifies that this A/B Test Group Set does not have any members.
     * 
     * @return true if this set has no members.  False if this set has members.
     */
    public boolean isEmpty()
    {
        return this.groups.isEmpty();
    }
    
    @Override
    public String toString()
    {
        ToStringBuilder builder = new ToStringBuilder(this, ABTestDebugHelper.SHORT_PREFIX_STYLE);
        builder.append("groups", groups);
        builder.append("participations", participations);
        return builder.toString();
    }
    
}
