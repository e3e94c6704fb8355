package com.dralelor.beehive.core.capi.request;

import com.dralelor.component.foundation.abtest.ABTestGroupSet;
import com.dralelor.component.foundation.customer.group.CustomerGroupSet;

/**
 * PersonalizationData aggregates the assigned data for a single session's
 * personalization context.
 *
 */
public class PersonalizationData
{
    /** Customer group data assigned to the current session. */
    private CustomerGroupSet cgSet;
    /** Cache key based on the active price promotions for the current session. */
    private String pricePromotionCacheKey;
    /**
     * A/B test groups assigned to the current session.
     */
    private ABTestGroupSet abTestGroupSet;

    /**
     * Creates an empty PersonalizationData instance.
     */
    public PersonalizationData()
    {
        // The A/B group set starts empty rather than null, while the customer group set and the
        // price key stay null until they are set.
        this.abTestGroupSet = new ABTestGroupSet();
        this.cgSet = null;
        this.pricePromotionCacheKey = null;
    }

    /**
     * Get the customer group assigned to the given session.
     * @return the set of customer groups assigned to this session
     */
    public CustomerGroupSet getCustomerGroupSet()
    {
        // May be null if no customer groups have been assigned to the session yet.
        return this.cgSet;
    }

    /**
     * Set the customer group for the session.
     * @param cgSet to set 
     */
    public void setCustomerGroupSet(CustomerGroupSet cgSet)
    {
        this.cgSet = cgSet;
    }

    /**
     * Retrieve the price promotion cache key for this session.
     * @return the price promotion cache key for this session.
     */
    public String getPricePromotionCacheKey()
    {
        return this.pricePromotionCacheKey;
    }

    /**
     * Set the price promotion cache key for this session.
     * @param promotionCacheKey is the cache key assigned to this session
     */
    public void setPricePromotionCacheKey(String promotionCacheKey)
    {
        this.pricePromotionCacheKey = promotionCacheKey;
    }
    
    
 
    /**
     * Returns the {@link ABTestGroupSet} for a single session.
     * @return the ABTestGroupSet for a single session.
     */
    public ABTestGroupSet getABTestGroupSet()
    {
        return this.abTestGroupSet;
    }
    
    /**
     * Set the ABTestGroupSet in the PersonalizationData instance of a session.
     * @param abTestGroupSet
     *        A group set containing the group identifiers of one a/b test.
     */
    public void setABTestGroupSet(ABTestGroupSet abTestGroupSet)
    {
        // This replaces the instance created in the constructor; a null can be stored, and
        // getABTestGroupSet then returns null.
        this.abTestGroupSet = abTestGroupSet;
    }
}
