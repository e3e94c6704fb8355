/*
 * Runs the replication step on top of the generic staging state pipelet. It supplies four
 * replication state names, forwards the staging hooks to the processor's replication methods, and
 * filters components so database processors get nothing in "Init" mode. Around the run, a process
 * whose type does not start with "Code" first has invalid domains deleted from the shadow table.
 * Afterwards it has foreign key constraints enabled through the handlers held in the staging
 * context.
 */
package com.dralelor.beehive.core.pipelet.staging.process;

import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.staging.StagingProcess;
import com.dralelor.beehive.core.capi.staging.StagingProcessComponent;
import com.dralelor.beehive.core.capi.staging.StagingState;
import com.dralelor.beehive.core.capi.staging.process.BasicStagingProcessor;
import com.dralelor.beehive.core.capi.staging.process.DatabaseStagingProcessor;
import com.dralelor.beehive.core.capi.staging.process.DatabaseStagingProcessorDecorator;
import com.dralelor.beehive.core.capi.staging.process.DomainDeletionHandler;
import com.dralelor.beehive.core.capi.staging.process.ForeignKeyConstraintHandler;
import com.dralelor.beehive.core.capi.staging.process.ReplicationException;
import com.dralelor.beehive.core.capi.staging.process.StagingContext;
import com.dralelor.beehive.core.capi.staging.process.StagingProcessException;
import com.dralelor.beehive.core.capi.staging.process.StagingStatePipelet;

import java.util.ArrayList;
import java.util.List;

public class ProcessReplication extends StagingStatePipelet {
	
	protected StagingState getStartStagingState()
	{
		return getStagingStateByName("StartingReplication");
	}
	protected StagingState getEndStagingState()
	{
		return getStagingStateByName("ReplicationSuccessfullyFinished");
	}
	protected StagingState getErrorStagingState()
	{
		return getStagingStateByName("ErrorReplication");
	}
	
	@Override
	protected StagingState getFatalErrorStagingState() {
		return getStagingStateByName("FatalErrorReplication");
	}

	@Override
	protected void onPrePipeletExecutionHook(PipelineDictionary dict, StagingContext ctx, StagingProcess process)
	throws StagingProcessException
	{
		// Types starting with "Code" skip the shadow table cleanup. A missing
		// DomainDeletionHandler also skips it.
		if(!process.getType().startsWith("Code")){
            DomainDeletionHandler handler = ctx.getDomainDeletionHandler();
            if(handler != null)
            	handler.deleteInvalidDomainsInShadowTable(ctx);
       }
	}
	@Override
	protected void onPreStateChangedHook(BasicStagingProcessor processor, StagingContext ctx, List<StagingProcessComponent> components)
	throws ReplicationException
	{
		// Each hook hands the processor the same context and component list it receives.
		processor.onPreReplicationHook(ctx, components);
	}
	
	@Override
	protected void onStateChangedHook(BasicStagingProcessor processor, StagingContext ctx, StagingProcessComponent component)
	throws ReplicationException
	{
		processor.onReplicationHook(ctx, component);
	}
	@Override
	protected void onPostStateChangedHook(BasicStagingProcessor processor, StagingContext ctx, List<StagingProcessComponent> components)
	throws ReplicationException
	{
		processor.onPostReplicationHook(ctx, components);
	}
	@Override
	protected void onPostPipeletExecutionHook(PipelineDictionary dict, StagingContext ctx, StagingProcess process)
	throws StagingProcessException
	{
		// Constraints are re-enabled only when a ForeignKeyConstraintHandler is present and the
		// type does not start with "Code". The matching disable call is in the synchronization
		// pipelet's pre hook.
		if(!process.getType().startsWith("Code")){
            ForeignKeyConstraintHandler handler = ctx.getForeignKeyConstraintHandler();
            if(handler != null)
                handler.enableConstraints(ctx);
       }
	}
	
	@Override
	protected void onErrorStateChangedHook(BasicStagingProcessor processor, StagingContext ctx, List<StagingProcessComponent> components)
	throws ReplicationException
	{
		processor.onErrorReplicationHook(ctx, components);
	}
	
	@Override
	protected List<StagingProcessComponent> getFilteredComponents(StagingContext ctx, BasicStagingProcessor processor)
	throws ReplicationException
	{
		// For example, a DatabaseStagingProcessorDecorator in Init mode gets an empty list. The
		// same processor in any other mode gets the components the context maps to it.
		if(ctx.getStagingProcessMode().equals("Init") && (processor instanceof DatabaseStagingProcessor || processor instanceof DatabaseStagingProcessorDecorator))
			return new ArrayList<StagingProcessComponent>();
		return (List)ctx.getStagingProcessors().get(processor);
	}
}
