/*
 * Asks the live system, through a StagingServiceClient built from the staging context, to run a
 * given staging process for the current domain. The three inputs are checked in order, and a
 * missing one throws before the live system is contacted. A true reply continues with PIPELET_NEXT
 * and a false reply with PIPELET_ERROR. SQL and staging service exceptions are rethrown as
 * PipeletExecutionException.
 */
package com.dralelor.beehive.core.pipelet.staging;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.staging.StagingConstants;
import com.dralelor.beehive.core.capi.staging.StagingMgr;
import com.dralelor.beehive.core.capi.staging.StagingProcess;
import com.dralelor.beehive.core.capi.staging.process.StagingContext;
import com.dralelor.beehive.core.internal.staging.communication.StagingServiceClient;
import com.dralelor.beehive.core.internal.staging.communication.StagingServiceException;

import java.sql.SQLException;

public class TriggerStagingProcess extends Pipelet {
	/**
	 * Input parameter, current domain to retrieve all required information to trigger the process.
	 */
	private final static String DN_CURRENT_DOMAIN = "CurrentDomain";

	/**
	 * Input parameter, staging context with context data to process staging.
	 */
	public final static String DN_STAGING_CONTEXT = "StagingContext";

	/**
	 * Input parameter, staging process to process staging.
	 */
	public final static String DN_STAGING_PROCESS = "StagingProcess";

	@Override
	public int execute(PipelineDictionary dict) throws PipeletExecutionException {
		// read input parameters
		StagingContext stagingContext = (StagingContext) dict.get(DN_STAGING_CONTEXT);
		if(null == stagingContext)
			throw new PipeletExecutionException("Mandatory input parameter 'StagingContext' not available in pipeline dictionary.");

		// CurrentDomain is read under a private key name, unlike the other inputs, and only its
		// domain name is sent on.
		Domain currentDomain = (Domain) dict.get(DN_CURRENT_DOMAIN);
		if(null == currentDomain)
			throw new PipeletExecutionException("Mandatory input parameter 'CurrentDomain' not available in pipeline dictionary.");

		StagingProcess process = (StagingProcess) dict.get(DN_STAGING_PROCESS);
		if(null == process)
			throw new PipeletExecutionException("Mandatory input parameter 'process' not available in pipeline dictionary.");

		try {
			StagingMgr stagingMgr = (StagingMgr) NamingMgr.getInstance().lookupManager("StagingMgr");
			StagingServiceClient stagingServiceClient = new StagingServiceClient(stagingContext);

			// The permission ID, the process UUID and type, the whole staging context and the
			// domain name go to the live system in one call, and its boolean result alone decides
			// the exit.
			if(stagingServiceClient.processStaging(stagingMgr.createPermissionID(), process.getUUID(), stagingContext, currentDomain.getDomainName(), process.getType()))
			{
				Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2878");
				return PIPELET_NEXT;
			}
			else {
				Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2879");
				return PIPELET_ERROR;
			}
		}
		catch(SQLException ex)
		{
			// A SQLException raised anywhere in the try block becomes a PipeletExecutionException
			// with the cause attached, while other runtime exceptions propagate unchanged.
			throw new PipeletExecutionException("Database error occurred.", ex);
		}
		catch(StagingServiceException io)
		{
			// Failures from the staging service client are wrapped the same way, keeping the
			// original exception as the cause.
			throw new PipeletExecutionException("Could not call staging pipeline in live system.", io);
		}
	}
}
