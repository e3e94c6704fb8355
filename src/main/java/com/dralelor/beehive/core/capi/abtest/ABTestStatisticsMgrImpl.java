package com.dralelor.beehive.core.capi.abtest;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;

/**
 * The A/B test statistics manager. The statistics are retrieved from and sent to an outside analytics service,
 * which this server has no connection to; the sites hold no A/B tests either (see
 * {@link ABTestParticipationMgrImpl}), so there are no statistics jobs to create and nothing to retrieve or send.
 */
public class ABTestStatisticsMgrImpl implements ABTestStatisticsMgr
{
    @Override
    public void createOrReplaceABTestStatisticsJobs(final Domain newDomain)
    {
        // newDomain must not be null, since its name goes into the log line.
        Logger.log(LogScope.DEBUG, "core", this, "No A/B test statistics jobs without an analytics service", newDomain.getDomainName());
    }

    @Override
    public void retrieveABTestStatistics(final Domain bmDomain, final Domain publisherDomain)
    {
        // bmDomain is not used. Only the publisher domain's name is logged, so that domain must
        // not be null.
        Logger.log(LogScope.DEBUG, "core", this, "No A/B test statistics to retrieve without an analytics service", publisherDomain.getDomainName());
    }

    @Override
    public void sendABTestStatistics(final Domain bmDomain, final Domain publisherDomain)
    {
        Logger.log(LogScope.DEBUG, "core", this, "No A/B test statistics to send without an analytics service", publisherDomain.getDomainName());
    }
}
