package com.dralelor.beehive.core.capi.request;

import com.dralelor.beehive.core.capi.abtest.ABTestParticipationMgr;
import com.dralelor.component.foundation.abtest.ABTestGroupIdentifier;
import com.dralelor.component.foundation.customer.group.CustomerGroup;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

/**
 * The EffectiveContext class represents the context in which the request is being processed.
 * It includes such information as the site's current date and time, customer groups,
 * ABTest participation, and custom preview identifiers.
 */
public interface EffectiveContext
{
    public static final String PRODUCT_PREVIEW_TYPE = "Product";
    public static final String SLOT_CONFIGURATION_PREVIEW_TYPE = "SlotConfiguration";
    
    /**
     * This is the preview lifetime in milliseconds used when setPreviewID is called without an
     * explicit duration: 5000 ms is 5 seconds.
     */
    static final int DEFAULT_PREVIEW_DURATION_MILLIS = 5000;
    
    /**
     * These keys name the parts of the context that can be overridden for a request.
     */
    public enum Key
    {
        SITE_DATE,
        PREVIEW_ID,
        SOURCE_CODE,
        CUSTOMER_GROUP,
        ABTEST,
        ABTEST_GROUP
    }
    
    /**
     * Get the site date.
     *
     * @return The site date.
     */
    public Date getSiteDate();

    /**
     * Set the site date.
     *
     * This can be used to return the site date
     * to its original state.
     *
     * @param value  The site date to set.
     */
    public void setSiteDate(Date value);

    /**
     * Return whether the site date has been overridden.
     * 
     * @return true if site date has been overridden.
     */
    public boolean isSiteDateOverridden();

    /**
     * Set the preview customer group IDs.
     * 
     * @param previewGroupIds List of preview customer group IDs to set.
     * 
     */
    public void setPreviewCustomerGroupIDs(String previewGroupIds);
    
    /**
     * Get preview customer group IDs.
     *
     * @return The comma-separated list of preview customer group IDs.
     */
    public String getPreviewCustomerGroupIDs();
    
    /**
     * This returns the customer groups the request is evaluated against. Preview group IDs set
     * above can change this result, as isCustomerGroupOverridden reports.
     */
    public Collection<CustomerGroup> getCustomerGroups();

    public boolean isInCustomerGroup(CustomerGroup group);
    
    public boolean isCustomerGroupOverridden();    
    
    public Iterator<CustomerGroup> createCustomerGroupIterator();

    public Collection<ABTestGroupIdentifier> getABTestGroups();

    public ABTestGroupIdentifier getPreviewABTestGroupIdentifier();

    public void setPreviewABTestGroupIdentifier(final ABTestGroupIdentifier previewABTestGroupIdentifier);

    /**
     * Preview IDs are kept per preview type, for example PRODUCT_PREVIEW_TYPE or
     * SLOT_CONFIGURATION_PREVIEW_TYPE.
     */
    public String getPreviewID(final String type);

    public void setPreviewID(final String id, final String type);

    /**
     * The duration is in milliseconds. The two-argument overload is documented against
     * DEFAULT_PREVIEW_DURATION_MILLIS.
     */
    public void setPreviewID(final String id, final String type, final int duration);

    /**
     * Create a new object and deep-copy this context inside it.
     *
     * @return Copy of context.
     */
    public EffectiveContext createIndependentCopy();
    
    /**
     * Return true if this is a preview ABTest.
     * 
     * @return True if preview ABTest.
     */
    public boolean isPreviewABTest();

    /**
     * Set whether this is a preview ABTest.
     * 
     * @param previewABTest True if preview ABTest.
     */
    public void setPreviewABTest(final boolean previewABTest);

    /**
     * Returns ABTestPreviewStatus for the current customer group.  
     * 
     * @return abTestPreviewStatus The ABTest preview status.
     */
    public ABTestParticipationMgr.ABTestPreviewStatus getABTestPreviewStatus();

    /**
     * Set the ABTestPreviewStatus for the current customer group.  
     * 
     * @param abTestPreviewStatus The ABTest preview status.
     */
    public void setABTestPreviewStatus(final ABTestParticipationMgr.ABTestPreviewStatus abTestPreviewStatus);
}
