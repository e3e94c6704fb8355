package com.dralelor.beehive.core.capi.staging.process;

import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.staging.StagingConstants;
import com.dralelor.beehive.core.capi.staging.StagingEntityMgr;
import com.dralelor.beehive.core.capi.staging.StagingMgr;
import com.dralelor.beehive.core.capi.staging.StagingProcess;
import com.dralelor.beehive.core.capi.staging.StagingProcessComponent;
import com.dralelor.beehive.core.capi.staging.StagingState;

import java.util.List;

/**
 * Basic class for pipelets which are part of staging framework.
 * Provides access to common components and high-level methods.
 */
abstract public class StagingPipelet extends Pipelet
{
	/**
	 * Pipeline dictionary key names shared by staging pipelets.
	 */
	protected static final String IO_STAGINGPROCESSMODE_NAME = "StagingProcessMode";
	protected static final String IO_STAGINGPROCESS_NAME = "StagingProcess";
	protected static final String IO_STAGINGCONTEXT_NAME="StagingContext";

	@Override
	public abstract int execute(PipelineDictionary dict) throws PipeletExecutionException;
	
	/**
	 * Return a {@link StagingMgr} implementation.
	 * 
	 * @return {@link StagingMgr} implementation.
	 */
	protected StagingMgr getStagingMgr()
	{
		return (StagingMgr)NamingMgr.getInstance().lookupManager("StagingMgr");
	}

	/**
	 * Return a {@link StagingStateMgr} implementation.
	 * 
	 * @return {@link StagingStateMgr} implementation.
	 */
	protected StagingStateMgr getStagingStateMgr()
	{
		return (StagingStateMgr)NamingMgr.getInstance().lookupManager("StagingStateMgr");
	}

	/**
	 * Return a {@link StagingProcessMgr} implementation.
	 * 
	 * @return {@link StagingProcessMgr} implementation.
	 */
	protected StagingProcessMgr getStagingProcessMgr()
	{
		return (StagingProcessMgr)NamingMgr.getInstance().lookupManager(StagingProcessMgr.REGISTRY_NAME);
	}

	/**
	 * Return a {@link StagingEntityMgr} implementation.
	 * 
	 * @return {@link StagingEntityMgr} implementation.
	 */
	protected StagingEntityMgr getStagingEntityMgr()
	{
		return (StagingEntityMgr)NamingMgr.getInstance().lookupManager("StagingEntityMgr");
	}

	/**
	 * Helper function to return the {@link StagingState} for the specified name.
	 */
	protected StagingState getStagingStateByName(String name)
	{
		return getStagingStateMgr().getStagingStateByName(name);
	}

	/**
	 * Return a {@link DomainMgr} implementation.
	 * 
	 * @return {@link DomainMgr} implementation.
	 */
	protected DomainMgr getDomainMgr()
	{
		return (DomainMgr)NamingMgr.getInstance().lookupManager("DomainMgr");
	}

	/**
	 * Prefixes the message with the pipelet name in angle brackets, e.g. "<Foo> started".
	 */
	protected void debug(String msg)
	{
		StringBuilder buf = new StringBuilder();
		buf.append('<').append(getPipeletName()).append('>');
		buf.append(' ').append(msg);
		
		Logger.logDebug("staging", this, buf.toString());
	}

	protected void error(Exception ex)
	{
		Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2128", ex);
	}

	/**
	 * Unwraps at most two levels of nested StagingProcessException to log the innermost root
	 * cause. When there is no root cause, it logs the exception's own message under its message
	 * code.
	 */
	protected void error(StagingProcessException ex)
	{
		Throwable cause = ex.getRootCause();
		if (cause instanceof StagingProcessException)
		{
			cause = ((StagingProcessException)cause).getRootCause();
		}
		
		if (cause != null)
		{
			Logger.log(StagingConstants.LOG_SCOPE, "staging", this, ex.getMsgCode(), cause);
		}
		else
		{
			Logger.log(StagingConstants.LOG_SCOPE, "staging", this, ex.getMsgCode(), ex.getMessage());
		}
	}

	protected void error(Throwable ex)
	{
		Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2129", ex);
	}
	
	/**
	 * Set state of the staging process to the specified state (works in separate thread)
	 * 
	 * @param process
	 * @param state
	 */
	protected void setStagingState(StagingProcess process, StagingState state)
	{
		Thread thread = new Thread(new StagingStateThread(process, state));
		thread.start();
		try
		{
			thread.join();
		}
		catch(InterruptedException ex)
		{
			error(ex);
			Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2845", state.getName());
		}
	}
	
	/**
	 * Change state of the specified collection of components to the specified state (works in separate thread)
	 * 
	 * @param components
	 * @param state
	 */
	protected void setStagingState(List<StagingProcessComponent> components, StagingState state)
	{
		// An empty list returns at once and no thread is started.
		if (components.isEmpty())
		{
			return;
		}
		
		Thread thread = new Thread(new StagingStateThread(components, state));
		thread.start();
		try
		{
			thread.join();
		}
		catch(InterruptedException ex)
		{
			error(ex);
			Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2846", state.getName());
		}
	}

	/**
	 * Change state of the specified process and collection of components to the specified state (works in separate thread)
	 * 
	 * @param process
	 * @param components
	 * @param state
	 */
	protected void setStagingState(StagingProcess process, List<StagingProcessComponent> components, StagingState state)
	{
		// Unlike the list-only overload, this one starts the thread even when the component list
		// is empty.
		Thread thread = new Thread(new StagingStateThread(process, components, state));
		thread.start();
		try
		{
			thread.join();
		}
		catch(InterruptedException ex)
		{
			error(ex);
			Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2847", state.getName());
		}
	}
}
