package com.dralelor.beehive.core.capi.staging.process;

import com.dralelor.beehive.core.capi.staging.StagingConstants;
import com.dralelor.beehive.core.rapi.staging.StagingContent;

/**
 * StagingContentProvider is a base interface for
 * classes that want to configure outgoing staging content.
 */
public interface StagingContentProvider extends StagingConstants


{
    /**
     * Returns an instance of StagingContent from which the
     * content to be marked for staging can be computed.
     *
     * @return Instance of StagingContent.
     */
    StagingContent getStagingContent();

    /**
     * Returns the out content type for Catalog.
     */
    int getCatalogContent();

    /**
     * Set the out content type for Catalog.
     */
    void setCatalogContent(int catalogContent);

    /**
     * Returns the out content type for the customer list.
     */
    int getCustomerListContent();

    /**
     * Set the out content type for the customer list.
     */
    void setCustomerListContent(int customerListContent);

    /**
     * Returns the out content type for Sites.
     */
    int getSiteContent();

    /**
     * Set the out content type for Sites.
     */
    void setSiteContent(int siteContent);

    /**
     * used to define the code version id.
     */
    void setCodeVersionID(String codeVersionID);

    /**
     * used to retrieve the code version id.
     */
    String getCodeVersionID();

    /**
     * @return true if page caches should be fully refreshed.
     */
    boolean isRefreshPageCache();

    /**
     * @param refreshPageCache true if page caches should be fully refreshed.
     */
    void setRefreshPageCache(boolean refreshPageCache);


}
