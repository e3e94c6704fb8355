/*
 * Adapts the generic staging state pipelet to the publication step. It names the four publication
 * states and forwards the pre, per-component, post and error hooks to the processor's matching
 * publication methods. It also passes an optional processor comparator from the node configuration
 * to the inherited initializer. After the pipelet runs, any process whose type does not start with
 * "Code" has its database objects compiled, and a "Publication" process first transfers invalid
 * domains. In "Init" mode, database processors are given no components.
 */
package com.dralelor.beehive.core.pipelet.staging.process;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.capi.staging.StagingProcess;
import com.dralelor.beehive.core.capi.staging.StagingProcessComponent;
import com.dralelor.beehive.core.capi.staging.StagingState;
import com.dralelor.beehive.core.capi.staging.process.BasicStagingProcessor;
import com.dralelor.beehive.core.capi.staging.process.DatabaseStagingProcessor;
import com.dralelor.beehive.core.capi.staging.process.DatabaseStagingProcessorDecorator;
import com.dralelor.beehive.core.capi.staging.process.DomainDeletionHandler;
import com.dralelor.beehive.core.capi.staging.process.ForeignKeyConstraintHandler;
import com.dralelor.beehive.core.capi.staging.process.PublicationException;
import com.dralelor.beehive.core.capi.staging.process.StagingContext;
import com.dralelor.beehive.core.capi.staging.process.StagingProcessException;
import com.dralelor.beehive.core.capi.staging.process.StagingStatePipelet;

import java.util.ArrayList;
import java.util.List;

public class ProcessPublication extends StagingStatePipelet
{
	/**
	 * Configuration key whose value is handed unchanged to initializeStagingProcessorComparator.
	 * When the attribute is not configured, that value is null.
	 */
	public static final String CN_STAGING_PROCESSOR_COMPARATOR = "StagingProcessorComparator";

	@Override
	public void init() throws PipelineInitializationException, SystemException
	{
		// Base initialization runs before the comparator is read, so the inherited setup precedes
		// the local one.
		super.init();
		String cfg_stagingProcessorComparator = (String)getConfiguration().get(CN_STAGING_PROCESSOR_COMPARATOR);
		initializeStagingProcessorComparator(cfg_stagingProcessorComparator);
	}
	/**
	 * Each state name here must be resolvable by getStagingStateByName. The four together mark the
	 * start, success, error and fatal error of a publication.
	 */
	protected StagingState getStartStagingState()
	{
		return getStagingStateByName("StartingPublication");
	}
	protected StagingState getEndStagingState()
	{
		return getStagingStateByName("PublicationSuccessfullyFinished");
	}
	protected StagingState getErrorStagingState()
	{
		return getStagingStateByName("ErrorPublication");
	}
	
	@Override
	protected StagingState getFatalErrorStagingState() {
		return getStagingStateByName("FatalErrorPublication");
	}
	
	@Override
	protected void onPreStateChangedHook(BasicStagingProcessor processor, StagingContext ctx, List<StagingProcessComponent> components)
	throws PublicationException
	{
		processor.onPrePublicationHook(ctx, components);
	}
	@Override
	protected void onStateChangedHook(BasicStagingProcessor processor, StagingContext ctx, StagingProcessComponent component)
	throws PublicationException
	{
		processor.onPublicationHook(ctx, component);
	}
	@Override
	protected void onPostStateChangedHook(BasicStagingProcessor processor, StagingContext ctx, List<StagingProcessComponent> components)
	throws PublicationException
	{
		processor.onPostPublicationHook(ctx, components);
	}
	@Override
	protected void onPostPipeletExecutionHook(PipelineDictionary dict, StagingContext ctx,StagingProcess process)
	throws StagingProcessException
	{
		// Types starting with "Code" skip both handlers. For example, type "Publication" transfers
		// invalid domains and then compiles, while any other non-Code type only compiles.
		if(!process.getType().startsWith("Code")){
            if(process.getType().equals("Publication")){
                // Either handler may be absent from the context. In that case its step is skipped
                // without error.
                DomainDeletionHandler handler = ctx.getDomainDeletionHandler();
                if(handler != null)
                	handler.transferInvalidDomains();
            }
            ForeignKeyConstraintHandler fhandler = ctx.getForeignKeyConstraintHandler();
            if(fhandler != null)
                fhandler.compileDatabaseObjects(ctx);
        }
	}
	
	@Override
	protected void onErrorStateChangedHook(BasicStagingProcessor processor, StagingContext ctx, List<StagingProcessComponent> components)
	throws PublicationException
	{
		processor.onErrorPublicationHook(ctx, components);
	}
	
	@Override
	protected List<StagingProcessComponent> getFilteredComponents(StagingContext ctx, BasicStagingProcessor processor)
	throws PublicationException
	{
		// In Init mode, a database processor, whether direct or decorated, gets a fresh empty list
		// and so receives no components. Every other case returns whatever the context maps to
		// that processor.
		if(ctx.getStagingProcessMode().equals("Init") && (processor instanceof DatabaseStagingProcessor || processor instanceof DatabaseStagingProcessorDecorator))
			return new ArrayList<StagingProcessComponent>();
		return (List)ctx.getStagingProcessors().get(processor);
	}
}
