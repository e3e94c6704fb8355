package com.dralelor.beehive.core.pipelet.scheduling;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.job.ProcessComparator;
import com.dralelor.beehive.core.capi.locking.ProcessMgr;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.paging.PageableIterator;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

import java.util.Iterator;

/**
 * Returns a PageableIterator over the processes of the given domains. Domains can be obtained as an iterator of
 * Domains or as a single Domain object.<br/>
 *
 * @category Scheduling
 * @pipelet.input DomainIterator java.util.Iterator
 * @pipelet.input Domain com.dralelor.beehive.core.capi.domain.Domain
 * @pipelet.configuration PageSize java.lang.Integer (the desired page size)
 *	
 * @pipelet.output Processes com.dralelor.beehive.core.capi.paging.PageableIterator
 *
 */
public class GetAllProcesses extends Pipelet
{

	/**
	 * The dictionary name of the parameter containing the domain
	 */
	public static final String DN_DOMAIN = "Domain";
	
	/**
	 * The dictionary name for the parameter containing the iterator of processes.
	 */
	public static final String DN_PROCESSES = "Processes";

	/**
	 * The dictionary name for the parameter containing the iterator of Domains.
	 */
	public static final String DN_DOMAIN_ITERATOR_ITERATOR = "DomainIterator";
	
	/**
	 * Configuration name for page size.
	 */
	public static final String CN_PAGE_SIZE = "PageSize";
    
	/**
	 * Stays 0 when PageSize is missing or not a number.
	 */
	private int cfg_pageSize = 0;
	
    /**
     * Returns the processes of the given domains. Domains can be obtained as an iterator of Domains or as a single
     * Domain object.
     *
     * @param dict The pipeline dictionary providing input parameter values and
     *        receiving output parameter values.
     * @return One of the following constants declared in
     *         {@link com.dralelor.beehive.core.capi.pipeline.Pipelet Pipelet} :
     *         <br>o <code>PIPELET_NEXT</code> on success
     */
    @Override
    public int execute ( PipelineDictionary dict )
    {
   		// An iterator that is present but empty falls back to the single Domain input.
   		Iterator domainIterator = (Iterator)dict.get(DN_DOMAIN_ITERATOR_ITERATOR);
    
    	ProcessMgr processMgr = (ProcessMgr)NamingMgr.getInstance().lookupManager("ProcessMgr");
        
        PageableIterator processes = null;
        
   		if((domainIterator != null) && domainIterator.hasNext()) 
   		{
    		// The domain iterator takes precedence over the Domain parameter when both are given.
    		processes = processMgr.createProcessPageableIterator (domainIterator, new ProcessComparator());
        }
        else
        {
    	    // Domain is passed even when null; no check is made here.
    	    Domain domain = (Domain) dict.get(DN_DOMAIN);
        	processes = processMgr.createProcessPageableIterator (domain, new ProcessComparator());
    	}
		
        // Page size comes from configuration only and is the same for every request.
        processes.setPageSize(cfg_pageSize);
        dict.put(DN_PROCESSES, processes);

		return PIPELET_NEXT;
    }

	@Override
	public void init()
	{
		try
		{
			// A missing PageSize gives null, which Integer.valueOf rejects with
			// NumberFormatException, so it also keeps 0.
			cfg_pageSize = Integer.valueOf((String)getConfiguration().get(CN_PAGE_SIZE));
		}
		catch (NumberFormatException nfe)
		{
			// missing or invalid page size keeps the default
		}
	}

}
