/*
 * Runs an event handler pipeline with parameters collected from the pipeline dictionary, falling
 * back to configured defaults. init reads the configuration and looks up the request and pipeline
 * managers, so it must run before execute. execute copies up to ten event parameter values plus
 * the event ID into a new map, resolves the handler's domain, and splits the handler string into a
 * pipeline name and a start node. The handler then runs either inline through the pipeline
 * processor or on a newly started thread, depending on the ExecuteAsynchronously setting.
 */
package com.dralelor.component.foundation.pipelet.event;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineExecutor;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.capi.pipeline.PipelineProcessor;
import com.dralelor.beehive.core.capi.pipeline.PipelineResult;
import com.dralelor.beehive.core.capi.request.RequestMgr;
import com.dralelor.beehive.core.capi.user.User;

import java.util.HashMap;

/**
 * A pipelet whose configured defaults and manager references are set once in init and then read,
 * unchanged, by every execute call.
 */
public class TriggerEvent extends Pipelet
{
	
	public static final String IO_EVENTPARAMETERVALUE1_NAME        = "EventParameterValue1";
	public static final String IO_EVENTPARAMETERVALUE2_NAME        = "EventParameterValue2";
	public static final String IO_EVENTPARAMETERVALUE3_NAME        = "EventParameterValue3";
	public static final String IO_EVENTPARAMETERVALUE4_NAME        = "EventParameterValue4";
	public static final String IO_EVENTPARAMETERVALUE5_NAME        = "EventParameterValue5";
	public static final String IO_EVENTPARAMETERVALUE6_NAME        = "EventParameterValue6";
	public static final String IO_EVENTPARAMETERVALUE7_NAME        = "EventParameterValue7";
	public static final String IO_EVENTPARAMETERVALUE8_NAME        = "EventParameterValue8";
	public static final String IO_EVENTPARAMETERVALUE9_NAME        = "EventParameterValue9";
	public static final String IO_EVENTPARAMETERVALUE10_NAME       = "EventParameterValue10";
	public static final String IO_EVENTID_NAME                     = "EventID";
	public static final String IO_EVENTHANDLERPIPELINE_NAME        = "EventHandlerPipeline";
	/**
	 * Unlike the other inputs, the handler domain has no configured default; when it is absent,
	 * execute uses the dictionary's CurrentDomain entry instead.
	 */
	public static final String IO_EVENTHANDLERPIPELINEDOMAIN_NAME  = "EventHandlerPipelineDomain";
		
	// Pipelet configuration values
	private String					cfg_defaultEventParameterValue1        = null;
	private String					cfg_defaultEventParameterValue2        = null;
	private String					cfg_defaultEventParameterValue3        = null;
	private String					cfg_defaultEventParameterValue4        = null;
	private String					cfg_defaultEventParameterValue5        = null;
	private String					cfg_defaultEventParameterValue6        = null;
	private String					cfg_defaultEventParameterValue7        = null;
	private String					cfg_defaultEventParameterValue8        = null;
	private String					cfg_defaultEventParameterValue9        = null;
	private String					cfg_defaultEventParameterValue10       = null;
	private String					cfg_defaultEventID                     = null;
	private String					cfg_defaultEventHandlerPipeline        = null;
	/**
	 * Raw configuration text, kept only so init can derive the asynchronous flag from it.
	 */
	private String					cfg_executeAsynchronously       = null;
	
	// Prefix of the parameter names passed to the event handler pipeline
	private static final String PARAMETER_NAME_PREFIX 						  = "Parameter";
	
	// Pipelet fields
	private RequestMgr              requestMgr            = null;
	/**
	 * Set only in init; execute calls it for every synchronous run.
	 */
	private PipelineProcessor       pipelineProcessor     = null;
	/**
	 * Defaults to false, so the handler runs inline unless init finds the required configuration
	 * value.
	 */
	private boolean					asynchronous 		  = false;
	

	public void init() throws PipelineInitializationException, SystemException
	{
		cfg_defaultEventParameterValue1       = (String) getConfiguration().get("DefaultEventParameterValue1");
		cfg_defaultEventParameterValue2       = (String) getConfiguration().get("DefaultEventParameterValue2");
		cfg_defaultEventParameterValue3       = (String) getConfiguration().get("DefaultEventParameterValue3");
		cfg_defaultEventParameterValue4       = (String) getConfiguration().get("DefaultEventParameterValue4");
		cfg_defaultEventParameterValue5       = (String) getConfiguration().get("DefaultEventParameterValue5");
		cfg_defaultEventParameterValue6       = (String) getConfiguration().get("DefaultEventParameterValue6");
		cfg_defaultEventParameterValue7       = (String) getConfiguration().get("DefaultEventParameterValue7");
		cfg_defaultEventParameterValue8       = (String) getConfiguration().get("DefaultEventParameterValue8");
		cfg_defaultEventParameterValue9       = (String) getConfiguration().get("DefaultEventParameterValue9");
		cfg_defaultEventParameterValue10      = (String) getConfiguration().get("DefaultEventParameterValue10");
		cfg_defaultEventID                    = (String) getConfiguration().get("DefaultEventID");
		cfg_defaultEventHandlerPipeline       = (String) getConfiguration().get("DefaultEventHandlerPipeline");
		cfg_executeAsynchronously             = (String) getConfiguration().get("ExecuteAsynchronously");
		
		// Lookup required manager
		final NamingMgr namingMgr = NamingMgr.getInstance();
		requestMgr                = (RequestMgr)       namingMgr.lookupManager("RequestMgr"       );
		pipelineProcessor         = (PipelineProcessor)namingMgr.lookupManager("PipelineProcessor");

		// Only the text YES, in any letter case, turns on asynchronous mode; for example "yes"
		// gives true, while "true" or a missing value gives false.
		asynchronous = ( cfg_executeAsynchronously != null && cfg_executeAsynchronously.equalsIgnoreCase("YES") );
	}


	public int execute(PipelineDictionary dict) throws PipeletExecutionException, SystemException
	{

		// get pipelet parameters
		Object eventParameterValue1  = dict.get(IO_EVENTPARAMETERVALUE1_NAME);
		Object eventParameterValue2  = dict.get(IO_EVENTPARAMETERVALUE2_NAME);
		Object eventParameterValue3  = dict.get(IO_EVENTPARAMETERVALUE3_NAME);
		Object eventParameterValue4  = dict.get(IO_EVENTPARAMETERVALUE4_NAME);
		Object eventParameterValue5  = dict.get(IO_EVENTPARAMETERVALUE5_NAME);
		Object eventParameterValue6  = dict.get(IO_EVENTPARAMETERVALUE6_NAME);
		Object eventParameterValue7  = dict.get(IO_EVENTPARAMETERVALUE7_NAME);
		Object eventParameterValue8  = dict.get(IO_EVENTPARAMETERVALUE8_NAME);
		Object eventParameterValue9  = dict.get(IO_EVENTPARAMETERVALUE9_NAME);
		Object eventParameterValue10 = dict.get(IO_EVENTPARAMETERVALUE10_NAME);
		
		String eventID                     = (String) dict.get(IO_EVENTID_NAME);
		String eventHandlerPipeline        = (String) dict.get(IO_EVENTHANDLERPIPELINE_NAME);
		Domain eventHandlerPipelineDomain  = (Domain) dict.get(IO_EVENTHANDLERPIPELINEDOMAIN_NAME);
		
		// check input parameter
		
		final HashMap dictionaryValues = new HashMap();	
		
		// A dictionary value takes precedence over the configured default. If both are null, no
		// Parameter1 key is added, so the handler sees no entry rather than a null value.
		if ( eventParameterValue1 == null ) 
		      eventParameterValue1 = cfg_defaultEventParameterValue1;
		
		if ( eventParameterValue1 != null ) 
			  dictionaryValues.put(PARAMETER_NAME_PREFIX+"1", eventParameterValue1);
		
		if ( eventParameterValue2 == null ) 
		      eventParameterValue2 = cfg_defaultEventParameterValue2;
		
		if ( eventParameterValue2 != null ) 
			  dictionaryValues.put(PARAMETER_NAME_PREFIX+"2", eventParameterValue2);
		
		if ( eventParameterValue3 == null ) 
		      eventParameterValue3 = cfg_defaultEventParameterValue3;
		
		if ( eventParameterValue3 != null ) 
			  dictionaryValues.put(PARAMETER_NAME_PREFIX+"3", eventParameterValue3);
		
		if ( eventParameterValue4 == null ) 
		      eventParameterValue4 = cfg_defaultEventParameterValue4;
		
		if ( eventParameterValue4!= null ) 
			  dictionaryValues.put(PARAMETER_NAME_PREFIX+"4", eventParameterValue4);
		
		if ( eventParameterValue5 == null ) 
		      eventParameterValue5 = cfg_defaultEventParameterValue5;
		
		if ( eventParameterValue5 != null ) 
			  dictionaryValues.put(PARAMETER_NAME_PREFIX+"5", eventParameterValue5);
		
		if ( eventParameterValue6 == null ) 
		      eventParameterValue6 = cfg_defaultEventParameterValue6;
		
		if ( eventParameterValue6 != null ) 
			  dictionaryValues.put(PARAMETER_NAME_PREFIX+"6", eventParameterValue6);
		
		if ( eventParameterValue7 == null ) 
		      eventParameterValue7 = cfg_defaultEventParameterValue7;
		
		if ( eventParameterValue7 != null ) 
			  dictionaryValues.put(PARAMETER_NAME_PREFIX+"7", eventParameterValue7);
		
		if ( eventParameterValue8 == null ) 
		      eventParameterValue8 = cfg_defaultEventParameterValue8;
		
		if ( eventParameterValue8 != null ) 
			  dictionaryValues.put(PARAMETER_NAME_PREFIX+"8", eventParameterValue8);
		
		if ( eventParameterValue9 == null ) 
		      eventParameterValue9 = cfg_defaultEventParameterValue9;
		
		if ( eventParameterValue9 != null ) 
			  dictionaryValues.put(PARAMETER_NAME_PREFIX+"9", eventParameterValue9);
		
		if ( eventParameterValue10 == null ) 
		      eventParameterValue10 = cfg_defaultEventParameterValue10;
		
		// The key is built by concatenation, so the tenth value is passed as Parameter10.
		if ( eventParameterValue10 != null ) 
			  dictionaryValues.put(PARAMETER_NAME_PREFIX+"10", eventParameterValue10);
		
		if ( eventHandlerPipelineDomain == null )
		{
		   // This fallback can still be null, and a null domain is passed unchanged to the
		   // processor or thread.
		   eventHandlerPipelineDomain = (Domain) dict.get("CurrentDomain");
		}
		
		if ( eventID == null )
			  eventID = cfg_defaultEventID;
		
		// eventID is a mandatory input parameter 
		if ( eventID == null ) 
		{	
		    // The event ID is checked before the handler string, so a missing ID stops execution
		    // even when no handler is configured either.
		    throw new PipeletExecutionException("Mandatory input parameter 'eventID' neither available in pipeline dictionary nor pipelet configuration.");
		}
		    
		// The event ID is stored under the same name it was read from, next to the ParameterN
		// entries.
		dictionaryValues.put(IO_EVENTID_NAME,  eventID);
		
		if ( eventHandlerPipeline == null )
			 eventHandlerPipeline = cfg_defaultEventHandlerPipeline;
		
		// eventHandlerPipeline is a mandatory input parameter 
		if ( eventHandlerPipeline == null ) 
		{	
			throw new PipeletExecutionException("Mandatory input parameter 'eventHandlerPipeline' neither available in pipeline dictionary nor pipelet configuration.");
		}
		else
		{
		   // the handler is given as "<pipeline>-<start node>"
		   int pos                  = eventHandlerPipeline.indexOf("-");
	       // The string is split at the first hyphen, so "OrderHandler-Start" gives the pipeline
	       // "OrderHandler" and the start node "Start", and "A-B-C" gives "A" and "B-C". Without a
	       // hyphen, indexOf returns -1 and substring(0, -1) throws
	       // StringIndexOutOfBoundsException.
	       String pipelineName      = eventHandlerPipeline.substring(0, pos);
	       String startNode         = eventHandlerPipeline.substring(pos + 1);
		
		
		   // Only the asynchronous branch reads the current user, handing it to the new thread.
		   final User currentUser = (User) dict.get("CurrentUser");
		   
		   if ( !asynchronous )
			{
			   PipelineResult result = null;
				
		       // Runs in the caller's thread, so execute returns only after the handler pipeline
		       // has finished.
		       result = pipelineProcessor.executePipeline(eventHandlerPipelineDomain, pipelineName, startNode, 0, dictionaryValues, null, true);

		       // generate log entry in case of an exception
		       // the exception is only logged, not rethrown
		       if ( result.hasFinishedWithException() )
		       {
			      final Exception exc = result.getException();

			      // The handler's failure does not change this pipelet's outcome, so the calling
			      // pipeline continues through the next exit.
			      Logger.log(LogScope.ERROR, "core", this, "core.Exception", exc);
		       }
			}
			else
			{
			   // A new map is built on each call, so the thread's map is never shared with a later
			   // execution. No result is checked here, so failures inside the thread do not reach
			   // this pipelet.
			   final Thread thread = PipelineExecutor.createThread(currentUser, eventHandlerPipelineDomain, pipelineName, startNode, dictionaryValues);

			   thread.start();
			}
		}

	 	// Returned whenever neither mandatory check threw, whichever branch ran and whatever the
	 	// handler's outcome.
	 	return PIPELET_NEXT;
	}

}
