package com.dralelor.beehive.core.internal.pipeline;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.internal.log.APIViolationLogger;
import com.dralelor.beehive.core.rapi.pipeline.DCallNode;

import java.util.HashMap;

/**
 *  Pipeline node that calls a sub pipeline.
 *  The call target is a start node name, given either directly or
 *  as a string stored in the dictionary under the dictionary key.
 *  The call returns by triggering one of the call exits. 
 */

public class CallNode extends PipelineNode {

	/**
	 * Exit transitions keyed by connector name. setOutTransition keeps each name unique, so one
	 * name maps to exactly one transition.
	 */
	private final HashMap nextTransitions = new HashMap();
	private String pipelineName;
	private String dictionaryKey;
	
	public CallNode(Pipeline aPipeline, DCallNode node)
	{
		super(aPipeline, node);
		// get values from model object
		this.setPipelineName(node.getStartNameRef());
		this.setDictionaryKey(node.getStartNameKey());
	}
		
	public void setPipelineName(String aPipelineName)
	{
		pipelineName = aPipelineName;
	}

	public String getPipelineName()
	{
		return pipelineName;	
	}
	
	public void setDictionaryKey(final String aDictionaryKey)
	{
		dictionaryKey = aDictionaryKey;
	}
	
	public String getDictionaryKey()
	{
		return dictionaryKey;
	}
	
	public void setOutTransition(final String aConnector, final Transition aTransition)
		throws PipelineInitializationException
	{
		// A duplicate connector name is a fatal init error, and the first transition registered
		// under that name is kept.
		if (nextTransitions.containsKey(aConnector))
		{
			this.fatalInitError("Connector name '" + aConnector + "' already used");
		}
		else
		{
			nextTransitions.put(aConnector, aTransition);
		}
	}
	
	/**
	 * Falls back to the NEXT connector when the key is null or not mapped. Returns null only when
	 * there is no NEXT transition either.
	 */
	public Transition getNextTransition(final String connectorKey)
	{
		Transition transition = null;
		if( connectorKey != null )
		{
			transition = (Transition)nextTransitions.get( connectorKey );
		}
		
		if( transition == null )
		{
			transition = (Transition)nextTransitions.get(Connectors.NEXT);
		}
		
		return transition;
	}

	public boolean isValid()
	{
		// A call node needs a target source (static name or dictionary key) and at least one exit.
		// Without an exit, getNextTransition could only return null.
		return super.isValid() && 
			   ((pipelineName != null) || (dictionaryKey != null)) &&
			   (nextTransitions.size() > 0);
	}

	public Transition executeNode(Domain domain, Pipeline contextPipeline, final PipelineDictionary dictionary,
									final PipelineRequest request)
		throws PipelineExecutionException
	{
		// The static start name is the default target. A String found under the dictionary key
		// overrides it.
		String targetName = pipelineName;
		if (dictionaryKey != null)
		{
			// A missing dictionary value is only reported when there is no static name to fall
			// back on.
			boolean enableErrorMessages = (targetName == null);
			final Object o = ((PipelineDictionaryImpl)dictionary).get(dictionaryKey, enableErrorMessages);
			if (o != null)
			{
				if (o instanceof String)
				{
					targetName = (String) o;	
				}
				else
				{
					// A non-String value leaves targetName at the static name, which may be null
					// and then fail below.
					Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "Dictionary object '" + dictionaryKey + "' is not a string");
				}
			}
		}
		
		StartNode startNode = null;
		if (targetName != null)
		{
			Domain pipelineSearchDomain;
	        //If a domain is given in the CurrentPipelineSearchDomain variable, use it as the
	        //search domain for the start node; otherwise search in the CurrentDomain.
	        if( dictionary.get("CurrentPipelineSearchDomain") != null )
	        {
	            pipelineSearchDomain = (Domain) dictionary.get("CurrentPipelineSearchDomain");
	        }
	        else 
	        {
	            pipelineSearchDomain = (Domain) dictionary.get("CurrentDomain");
	        }
	        startNode = this.getStartNode(targetName, pipelineSearchDomain);
		}

		// A null target and a start node not found in the search domain both end here as an
		// execution exception.
		if (startNode == null)
		{
			throw new PipelineExecutionException("Invalid call target: " + targetName);
		}

		if( Logger.isLogScopeEnabled( LogScope.DEBUG ) )
		{
			Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "Calling pipeline: " + targetName );
		}
		
		// save current call stack state in the dictionary
		((PipelineDictionaryImpl) dictionary).beginSubCall(this, startNode.getName());

		// The call stack entry must be pushed before the debugger is notified and the start node
		// runs, so the called pipeline sees its caller.
		final Pipeline subPipeline = startNode.getPipeline();
		{
			// notify debugging service ...

			final DebuggingService service = DebuggingService.getInstance();

			service.onBeginSubPipeline(domain, contextPipeline, subPipeline,
					this, dictionary, request);
		}
		// report custom pipelines calling system pipelines (except the Error pipeline)
		if ((APIViolationLogger.isEnabled()) && (!contextPipeline.isSystemPipeline() && subPipeline.isSystemPipeline())
				&& !"Error".equals(subPipeline.getName())) {
			APIViolationLogger.logPipelineCallViolation(contextPipeline.getCartridgeName() + "/" + contextPipeline.getName(),
					"ERROR: custom pipeline calls system pipeline",
					subPipeline.getCartridgeName() + "/" + subPipeline.getName() );
		}

		// execution continues with the start node of the called pipeline
		return contextPipeline.executeNode(domain, startNode, dictionary, request);
	}
	
	public String toString()
	{
		// Same key as Connectors.NEXT; an unmapped key would fall back to NEXT anyway.
		final Transition transition = this.getNextTransition("next");
		final String next = transition != null ? transition.toString() : "null";
		
		return "[CallNode]\n" +
			   "id:         " + this.getNodeID() + '\n' +
			   "start name: " + this.getPipelineName() + '\n' +
			   "dict. key:  " + this.getDictionaryKey() + '\n' +
			   "next:       " + next + '\n';		
	}
}
