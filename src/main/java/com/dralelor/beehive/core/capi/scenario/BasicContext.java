/*
 * Holds the values a scenario is matched against: customer group IDs, source code group IDs, AB
 * test group IDs kept per test ID, and coupon IDs. Each kind has an "all" flag that, when set,
 * makes its contains check answer true without looking at the stored IDs. Callers fill the sets
 * through the getters, which return the live internal sets, or through addABTestGroupIDs.
 * Scenarios then read the context only through the Context interface.
 */
package com.dralelor.beehive.core.capi.scenario;

import com.dralelor.component.foundation.abtest.ABTestGroupIdentifier;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The scenario basic context.
 */
public class BasicContext implements Context
{
    /**
     * When true, containsCustomerGroupID returns true for any ID, null included, and the set is
     * ignored.
     */
    private boolean allCustomerGroups = false;
    private final HashSet<String> customerGroups = new HashSet<String>();

    private boolean allSourceCodeGroups = false;
    private final HashSet<String> sourceCodeGroups = new HashSet<String>();

    private boolean allABTestGroups = false;
    private final HashMap<String, HashSet<String>> abTestGroups = new HashMap<String, HashSet<String>>();

    private boolean allCoupons = false;
    private final HashSet<String> coupons = new HashSet<String>();

    public boolean isAllCustomerGroups()
    {
        return allCustomerGroups;
    }

    public void setAllCustomerGroups(boolean allCustomerGroups)
    {
        this.allCustomerGroups = allCustomerGroups;
    }

    /**
     * Returns the live set rather than a copy, so IDs added by the caller are seen by
     * containsCustomerGroupID.
     */
    public HashSet<String> getCustomerGroupIDs()
    {
        return customerGroups;
    }

    @Override
    public boolean containsCustomerGroupID(String customerGroupID)
    {
        return allCustomerGroups
                        ? true
                        : customerGroups.contains(customerGroupID);
    }

    public boolean isAllSourceCodeGroups()
    {
        return allSourceCodeGroups;
    }

    public void setAllSourceCodeGroups(boolean allSourceCodeGroups)
    {
        this.allSourceCodeGroups = allSourceCodeGroups;
    }

    public HashSet<String> getSourceCodeGroupIDs()
    {
        return sourceCodeGroups;
    }

    @Override
    public boolean containsSourceCodeGroupID(String sourceCodeGroupID)
    {
        return allSourceCodeGroups
                        ? true
                        : sourceCodeGroups.contains(sourceCodeGroupID);
    }

    public boolean isAllABTestGroups()
    {
        return allABTestGroups;
    }

    public void setAllABTestGroups(boolean allABTestGroups)
    {
        this.allABTestGroups = allABTestGroups;
    }

    /**
     * An unknown test ID gets a new empty set stored under it, so the caller can add to the
     * returned set directly. A lookup by itself therefore adds an entry to the map.
     */
    public HashSet<String> getABTestGroupIDs(String abTestID)
    {
        HashSet<String> ids = abTestGroups.get(abTestID);
        if (ids == null)
        {
            ids = new HashSet<String>();
            abTestGroups.put(abTestID, ids);
        }
        return ids;
    }

    /**
     * Groups identifiers by test; for example (t1,g1), (t1,g2), (t1,g1) gives t1 -> {g1,g2},
     * because duplicates collapse in the set.
     */
    public void addABTestGroupIDs(Collection<ABTestGroupIdentifier> groups)
    {
        for (ABTestGroupIdentifier id : groups)
        {
            getABTestGroupIDs(id.testID).add(id.groupID);
        }
    }

    @Override
    public boolean containsABTestGroupID(String abTestID, String abTestGroupID)
    {
        if (allABTestGroups)
        {
            return true;
        }

        // Uses a plain get rather than getABTestGroupIDs, so a query for an unknown test returns
        // false without adding an empty entry.
        HashSet<String> ids = abTestGroups.get(abTestID);
        if (ids == null)
        {
            return false;
        }
        else
        {
            return ids.contains(abTestGroupID);
        }
    }

    public boolean isAllCoupons()
    {
        return allCoupons;
    }

    public void setAllCoupons(boolean allCoupons)
    {
        this.allCoupons = allCoupons;
    }

    public HashSet<String> getCouponIDs()
    {
        return coupons;
    }

    @Override
    public boolean containsCouponID(String couponID)
    {
        return allCoupons
                        ? true
                        : coupons.contains(couponID);
    }
}
