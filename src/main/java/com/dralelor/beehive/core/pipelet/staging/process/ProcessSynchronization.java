/*
 * Runs the synchronization step on the generic staging state pipelet. It names four
 * synchronization states, forwards each staging hook to the processor's synchronization methods,
 * and gives database processors no components in "Init" mode. Before the run, a process whose type
 * does not start with "Code" has foreign key constraints disabled. Its domain handler then either
 * transfers or cleans up earlier invalid domains and records new ones for this process. The
 * replication pipelet's post hook later re-enables the constraints disabled here.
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
import com.dralelor.beehive.core.capi.staging.process.StagingContext;
import com.dralelor.beehive.core.capi.staging.process.StagingProcessException;
import com.dralelor.beehive.core.capi.staging.process.StagingStatePipelet;
import com.dralelor.beehive.core.capi.staging.process.SynchronizationException;

import java.util.ArrayList;
import java.util.List;

public class ProcessSynchronization extends StagingStatePipelet
{
	protected StagingState getStartStagingState()
	{
		return getStagingStateByName("StartingSynchronization");
	}
	protected StagingState getEndStagingState()
	{
		return getStagingStateByName("SynchronizationSuccessfullyFinished");
	}
	protected StagingState getErrorStagingState()
	{
		return getStagingStateByName("ErrorSynchronization");
	}
	
	@Override
	protected StagingState getFatalErrorStagingState() {
		return getStagingStateByName("FatalErrorSynchronization");
	}
	
	@Override
	protected void onPrePipeletExecutionHook(PipelineDictionary dict, StagingContext ctx, StagingProcess process)
	throws StagingProcessException
	{
		// Constraints are disabled before any domain handling, so this step happens even when no
		// domain handler exists.
		if(!process.getType().startsWith("Code")){
            ForeignKeyConstraintHandler fhandler = ctx.getForeignKeyConstraintHandler();
            if(fhandler != null)
                fhandler.disableConstraints(ctx);
            DomainDeletionHandler handler = ctx.getDomainDeletionHandler();
            // Without a domain handler the method returns here, after constraints are already
            // disabled, and findInvalidDomains is not called.
            if(handler == null)
            	return;
            // A process of type "Replication" transfers the invalid domains found earlier. Any
            // other non-Code type, for example "Publication", takes the cleanup branch instead.
            if(process.getType().equals("Replication"))
                handler.transferInvalidDomains();
            else
                handler.cleanupPreviousProcess();
            // Runs after either branch and records invalid domains for the current process.
            handler.findInvalidDomains(ctx, process);
        }
	}
	@Override
	protected void onPreStateChangedHook(BasicStagingProcessor processor, StagingContext ctx, List<StagingProcessComponent> components)
	throws SynchronizationException
	{
		processor.onPreSynchronizationHook(ctx, components);
	}
	@Override
	protected void onStateChangedHook(BasicStagingProcessor processor, StagingContext ctx, StagingProcessComponent component)
	throws SynchronizationException
	{
		processor.onSynchronizeHook(ctx, component);
	}
	@Override
	protected void onPostStateChangedHook(BasicStagingProcessor processor, StagingContext ctx, List<StagingProcessComponent> components)
	throws SynchronizationException
	{
		processor.onPostSynchronizationHook(ctx, components);
	}

	@Override
	protected void onErrorStateChangedHook(BasicStagingProcessor processor, StagingContext ctx, List<StagingProcessComponent> components)
	throws SynchronizationException
	{
		processor.onErrorSynchronizationHook(ctx, components);
	}
	
	@Override
	protected List<StagingProcessComponent> getFilteredComponents(StagingContext ctx, BasicStagingProcessor processor)
	throws SynchronizationException
	{
		// Init mode with a database processor, direct or decorated, yields an empty list.
		// Otherwise the context's mapped components for that processor are returned.
		if(ctx.getStagingProcessMode().equals("Init") && (processor instanceof DatabaseStagingProcessor || processor instanceof DatabaseStagingProcessorDecorator))
			return new ArrayList<StagingProcessComponent>();
		return (List)ctx.getStagingProcessors().get(processor);
	}
}
