/*
 * Removes expired resource locks through the lock manager, which init looks up once and execute
 * then reuses on every run.
 */
package com.dralelor.beehive.core.pipelet.locking;

import com.dralelor.beehive.core.capi.lockmanager.LockException;
import com.dralelor.beehive.core.capi.lockmanager.LockMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

/**
 * This pipelet removes expired resource locks.
 *
 */
public class CleanupResourceLocks extends Pipelet
{
	/** Reference to the lock manager */
	private LockMgr lockMgr;


	/* (non-Javadoc)
	 * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
	 */
	@Override
	public int execute(final PipelineDictionary dict)
	{
		try
		{
			lockMgr.removeExpiredLocks();
		}
		catch (LockException e)
		{
			// A LockException is only logged, so a failed cleanup never stops the pipeline and
			// execution still goes on with PIPELET_NEXT.
			Logger.log(LogScope.ERROR, "core", this, "ISH-CORE-2272", e);
		}

		return PIPELET_NEXT;
	}

	@Override
	public void init()
	{
		// init must run before execute, because execute uses this reference without a null check.
		lockMgr = (LockMgr) NamingMgr.getInstance().lookupManager("LockMgr");		
	}
}
