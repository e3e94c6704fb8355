package com.dralelor.beehive.core.pipelet.staging;

import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.staging.StagingConstants;
import com.dralelor.beehive.core.rapi.staging.TargetSystemMgr;
import com.dralelor.beehive.core.rapi.staging.TargetSystemPO;

import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * This pipelet searches for all target system names and stores this list within the 
 * dictionary. Within the pipelet configuration the filtering can be set whether just 
 * the active target systems or all target systems should be returned.
 */
public class GetTargetSystemNames extends Pipelet
{
	/**
	 * Value, TargetSystemPO objects (the collection or an iterator).
	 */
	public static final String DN_TARGET_SYSTEMS_ITERATOR_ITERATOR = "TargetSystemsIterator";

	/**
	 * Attribute name in the pipelet configuration
	 * Should a filtering be done which just returns 
	 * active entries or all of them.
	 */
	public static final String CN_ACTIVE_TARGET_SYSTEMS_ONLY = "ActiveTargetSystemsOnly";
	
	// configured pipelet configuration which state if all active TargetSystemPO or all TargetSystemPO
	// objects should be returned.
	private boolean cfg_activeTargetSystemsOnly = false;
	
	/**
	 * Get the configuration which specifies if all active TargetSystemPO or all 
	 * TargetSystemPO objects should be returned.
	 *
	 * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#init()
	 */
	@Override
	public void init() 
	{
		// A missing setting gives Boolean.valueOf(null), which is false, so all target systems are
		// returned; only "true", ignoring case, enables filtering.
		cfg_activeTargetSystemsOnly = Boolean.valueOf((String)getConfiguration().get(CN_ACTIVE_TARGET_SYSTEMS_ONLY)).booleanValue();
	}
	
	/**
	 * Returns all or just the active target systems (configurable through the 
	 * pipelet configuration)
	 * 
	 * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
	 */
	@Override
	public int execute(PipelineDictionary dict)
    {
		TargetSystemMgr mgr = (TargetSystemMgr) NamingMgr.getInstance().lookupManager("TargetSystemMgr");
		Collection<TargetSystemPO> allTargets = mgr.getTargetSystems();
		// The unfiltered branch stores the Collection itself, while the filtered branch stores an
		// Iterator, so consumers must handle both types.
		if(!cfg_activeTargetSystemsOnly) 
		{
			dict.put(GetTargetSystemNames.DN_TARGET_SYSTEMS_ITERATOR_ITERATOR, allTargets);
		}
		else 
		{
			// remove targets which are not active
			// the values are sorted by name!
			TreeMap<String, TargetSystemPO> sortedTargetMap = new TreeMap<String, TargetSystemPO>();
			TargetSystemPO current = null;
			for(Iterator<TargetSystemPO> itTrg = allTargets.iterator(); itTrg.hasNext();)
			{
				current = itTrg.next();
				if(current.isActive()) 
				{
					// Keyed by name, so targets with the same name collapse to the last one and
					// output is in name order.
					sortedTargetMap.put(current.getName(), current);
				}
				else
				{
					// Inactive targets are logged as a version mismatch, whatever the reason they
					// are inactive.
					Logger.log(StagingConstants.LOG_SCOPE, "staging", 
							this, "core.StdInfo1", 
							"Filter out target system '" + current.getName() 
							+ "' (Version " + current.getVersionNumber() + " does not match current version)."); 
						
				}
			}
			dict.put(GetTargetSystemNames.DN_TARGET_SYSTEMS_ITERATOR_ITERATOR, sortedTargetMap.values().iterator());
		}
        return PIPELET_NEXT;
    }
}
