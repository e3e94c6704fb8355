package com.dralelor.beehive.core.capi.scenario;

/**
 * This interface defines the scenario context. It is used to resolve all dynamic properties such as customer or
 * allocation groups.
 */
public interface Context
{
    /**
     * Each method reports whether the context includes the given ID. Implementations may treat a
     * wildcard as matching everything.
     */
    public boolean containsCustomerGroupID(String customerGroupID);

    public boolean containsSourceCodeGroupID(String sourceCodeGroupID);

    public boolean containsABTestGroupID(String abTestID, String abTestGroupID);

    public boolean containsCouponID(String couponID);
}
