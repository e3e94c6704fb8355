/*
 * Declares callbacks that observe pipeline processing: processor setup, pipeline loading and
 * reloading, pipeline begin and end, sub pipeline calls and jumps, each node before and after it
 * runs, and exceptions. CallNode raises the sub pipeline begin notice through DebuggingService
 * after recording the call on the dictionary's call stack and before executing the called start
 * node.
 */
package com.dralelor.beehive.core.internal.pipeline;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineProcessor;
import com.dralelor.beehive.core.capi.pipeline.PipelineResult;

/**
 * Interface definition for the DebugService.
 */

public interface Debugger {
	
	public boolean onBeforeNode(Domain domain, Pipeline pipeline, PipelineNode node, PipelineDictionary dictionary, PipelineRequest request);
	
	/**
	 * Unlike onBeforeNode, this also receives the transition that was produced for the node.
	 */
	public boolean onAfterNode(Domain domain, Pipeline pipeline, PipelineNode node, PipelineDictionary dictionary, PipelineRequest request, Transition transition);
	
	public void onPipelineException(Domain domain, Pipeline pipeline, PipelineNode node, PipelineDictionary dictionary, PipelineRequest request, Throwable exception);
	
	public void onBeginPipeline(Domain domain, Pipeline pipeline, PipelineDictionary dictionary, PipelineRequest request);

	public void onEndPipeline(Domain domain, Pipeline pipeline, PipelineDictionary dictionary, PipelineRequest request, PipelineResult result);

	/**
	 * CallNode passes its own pipeline as contextPipeline, the called start node's pipeline as
	 * subPipeline and itself as node.
	 */
	public void onBeginSubPipeline(final Domain domain, final Pipeline contextPipeline, Pipeline subPipeline, PipelineNode node, PipelineDictionary dictionary, PipelineRequest request);

	public void onEndSubPipeline(final Domain domain, final Pipeline contextPipeline, Pipeline subPipeline, PipelineNode node, PipelineDictionary dictionary, PipelineRequest request);

	public void onJumpPipeline(final Domain domain, final Pipeline contextPipeline, Pipeline subPipeline, PipelineNode node, PipelineDictionary dictionary, PipelineRequest request);
	
	public void onInitPipelineProcessor(PipelineProcessor processor);
	
	public void onLoadPipeline(PipelineProcessor processor, Domain domain, String name);
	
	public void onReloadPipeline(PipelineProcessor processor, Domain domain, String name);
}
