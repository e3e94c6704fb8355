/*
 * Drives the refresh-cache step through the generic staging state pipelet, naming its four states
 * and forwarding each staging hook to the processor's refresh-cache variant. Before the run it
 * places a new empty set under "IncludedPOSet" in the staging context. After the run, the contents
 * of that set go out in a single refresh cache event and the key is removed. The context is
 * therefore the shared collection point between the two pipelet hooks.
 */
package com.dralelor.beehive.core.pipelet.staging.process;

import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.staging.StagingProcess;
import com.dralelor.beehive.core.capi.staging.StagingProcessComponent;
import com.dralelor.beehive.core.capi.staging.StagingState;
import com.dralelor.beehive.core.capi.staging.process.BasicStagingProcessor;
import com.dralelor.beehive.core.capi.staging.process.PublicationException;
import com.dralelor.beehive.core.capi.staging.process.StagingContext;
import com.dralelor.beehive.core.capi.staging.process.StagingProcessException;
import com.dralelor.beehive.core.capi.staging.process.StagingStatePipelet;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProcessRefreshCache extends StagingStatePipelet
{
	protected StagingState getStartStagingState()
	{
		return getStagingStateByName("StartingRefreshCache");
	}
	protected StagingState getEndStagingState()
	{
		return getStagingStateByName("RefreshCacheSuccessfullyFinished");
	}
	protected StagingState getErrorStagingState()
	{
		return getStagingStateByName("ErrorRefreshCache");
	}
	
	@Override
	protected StagingState getFatalErrorStagingState() {
		return getStagingStateByName("FatalErrorRefreshCache");
	}
	

	/**
	 * Each staging hook maps one-to-one onto the processor's refresh-cache method for the same
	 * phase.
	 */
	protected void onPreStateChangedHook(BasicStagingProcessor processor, StagingContext ctx, List<StagingProcessComponent> components)
	throws PublicationException
	{
		processor.onPreRefreshCacheHook(ctx, components);
	}
	protected void onStateChangedHook(BasicStagingProcessor processor, StagingContext ctx, StagingProcessComponent component)
	throws PublicationException
	{
		processor.onRefreshCacheHook(ctx, component);
	}
	protected void onPostStateChangedHook(BasicStagingProcessor processor, StagingContext ctx, List<StagingProcessComponent> components)
	throws PublicationException
	{
		processor.onPostRefreshCacheHook(ctx, components);
	}
	
	protected void onErrorStateChangedHook(BasicStagingProcessor processor, StagingContext ctx, List<StagingProcessComponent> components)
	throws PublicationException
	{
		processor.onErrorRefreshCacheHook(ctx, components);
	}
	
	@Override
	protected void onPrePipeletExecutionHook(PipelineDictionary dict, StagingContext ctx, StagingProcess process)
	throws StagingProcessException
	{
		// A new set per run keeps entries from earlier runs out. The post hook reads this same
		// key.
		ctx.put("IncludedPOSet",new HashSet());
	}
	
	@Override
	protected void onPostPipeletExecutionHook(PipelineDictionary dict, StagingContext ctx, StagingProcess process)
	throws StagingProcessException
	{
		// fire one refresh cache event for all collected persistent objects
		Set includedPOSet = (Set)ctx.get("IncludedPOSet");
		// A null set means the key was never placed or was already removed, and then no event
		// fires.
		if (includedPOSet != null)
		{
			try
			{
				// An IOException is wrapped in a StagingProcessException. In that case the remove
				// below is not reached, so the key stays in the context.
				getStagingMgr().fireRefreshCacheEvent(includedPOSet);
			}
			catch(IOException ex)
			{
				throw new StagingProcessException("core.Exception", ex);
			}
			ctx.remove("IncludedPOSet");
		}
	}
}
