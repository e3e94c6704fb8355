package com.dralelor.beehive.core.pipelet.staging;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

/**
 * This pipelet gets a domain by domain name, and stores it in the pipeline dictionary.
 */
public class GetDomain extends Pipelet
{
	/**
	 * Input parameter (mandatory)
	 */
	public static final String DN_STAGING_DOMAIN_NAME = "StagingDomainName";
	
	/**
	 * Output parameter
	 */
	public static final String DN_STAGING_DOMAIN = "StagingDomain";
	
	/**
	 * Set once in init and reused for every execute call.
	 */
	private DomainMgr domainMgr = null;
	
	@Override
	public void init() throws SystemException
	{
		domainMgr = (DomainMgr)NamingMgr.getInstance().lookupManager("DomainMgr");
	}
	
	/**
	 * Get a domain by domain name and store it in the pipeline dictionary
	 * 
	 * @param pipelineDictionary input parameters from the dictionary
	 * 
	 * @return the pipelet status
	 *  
	 * @throws SystemException convert an underlying exception into a system 
	 * exception, e.g. communication error or an exception that cannot be 
	 * explained
	 * 
	 * @throws PipeletExecutionException pipeline execution encountered a 
	 * known exception situation, e.g. parameter value is invalid
	 * 
	 * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
	 */
	@Override
	public int execute(PipelineDictionary pipelineDictionary) throws SystemException, PipeletExecutionException 
	{
		// determine domain id
		Domain domain = null;
		String domainName = (String) pipelineDictionary.get(DN_STAGING_DOMAIN_NAME);

		// A missing name is a pipeline error and throws; an unknown name only returns 2.
		if(domainName == null) {
			throw new PipeletExecutionException("Could not find domain name in pipeline dictionary.");
		}
		
		// lookup the domain
		if ((domain = domainMgr.getDomainByName(domainName)) == null) 
		{
			Logger.log(LogScope.ERROR, "core.pipelet.GetDomain", this, "Could not get domain by name : '" + domainName +"'");
			return PIPELET_ERROR;
		}

		// StagingDomain is written only when the lookup succeeds.
		pipelineDictionary.put(DN_STAGING_DOMAIN, domain);
		
    	return PIPELET_NEXT;
	}
}
