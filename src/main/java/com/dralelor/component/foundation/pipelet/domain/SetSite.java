/*
 * Attaches a domain to a site. Both the domain and the site domain are read from the pipeline
 * dictionary, and if either is missing the pipelet aborts with an exception. Otherwise the
 * domain's site is set and the pipeline continues.
 */
package com.dralelor.component.foundation.pipelet.domain;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;

public class SetSite extends Pipelet
{
    /**
     * IO dictionary parameter: Domain
     */
    public static final String IO_DOMAIN_NAME = "Domain";
    /**
     * IO dictionary parameter: Site
     */
    public static final String IO_SITE_NAME = "Site";


    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#init()
     */
    @Override
    public void init() throws PipelineInitializationException, SystemException
    {
    }

    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
     */
    @Override
    public int execute(PipelineDictionary dict) throws PipeletExecutionException, SystemException
    {
        Domain domain = (Domain) dict.get(IO_DOMAIN_NAME);
        if (domain == null) {
            throw new PipeletExecutionException(
                    "Mandatory input parameter '" + IO_DOMAIN_NAME + "' not available in pipeline dictionary.");
        }
        // The site is itself a Domain, read under its own key and checked before anything changes,
        // so a missing site leaves the domain untouched.
        Domain site = (Domain) dict.get(IO_SITE_NAME);
        if (site == null) {
            throw new PipeletExecutionException(
                    "Mandatory input parameter '" + IO_SITE_NAME + "' not available in pipeline dictionary.");
        }
        // Only presence is checked, not the pair itself; there is no error exit, so the pipelet
        // either throws or returns next.
        domain.setSite(site);
        return PIPELET_NEXT;
    }

}
