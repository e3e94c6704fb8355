/*
 * Declares a Manager for A/B test statistics: creating or replacing statistics jobs for a new
 * domain, and retrieving and sending statistics for a bmDomain and publisherDomain pair.
 */
package com.dralelor.beehive.core.capi.abtest;

import com.dralelor.beehive.core.capi.common.Manager;
import com.dralelor.beehive.core.capi.domain.Domain;

public interface ABTestStatisticsMgr extends Manager {

    static public final String REGISTRY_NAME = "ABTestStatisticsMgr";


    void createOrReplaceABTestStatisticsJobs(final Domain newDomain);

    void retrieveABTestStatistics(final Domain bmDomain, final Domain publisherDomain);

    void sendABTestStatistics(final Domain bmDomain, final Domain publisherDomain);
}
