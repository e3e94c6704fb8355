package com.dralelor.beehive.core.rapi.common;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineProcessor;
import com.dralelor.beehive.core.capi.pipeline.PipelineResult;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.request.RequestMgr;
import com.dralelor.beehive.core.capi.util.UUIDMgr;

import java.util.HashMap;

/**
 * <code>ServiceImpl</code> is implemented by the internal service
 * implementation components for use with SOAP.
 */
abstract public class ServiceImpl implements Service
{
    /**
     * Executes a pipeline on behalf of the service. If no request is
     * bound yet, a backoffice request is created for the duration of
     * the call; otherwise the request's pipeline dictionary is restored
     * afterwards.
     *
     * @param domain
     * @param pipelineName
     * @param startNodeName
     * @param dict
     * @return The result of the pipeline execution.
     */
    
	public PipelineResult executePipeline( Domain domain,
											String pipelineName,
											String startNodeName,
											HashMap dict )
	{
        PipelineResult pipelineResult = null;

        // lookup the pipeline processor manager
		PipelineProcessor pipelineProcessor = (PipelineProcessor) NamingMgr.getInstance().lookupManager("PipelineProcessor");

		// lookup the request manager, checking if the application callflow has
		// already established the request.
		RequestMgr requestMgr = (RequestMgr) NamingMgr.getInstance().lookupManager("RequestMgr");
		Request request = requestMgr.getRequest();

		// Records whether this call owns the request, so the finally block knows whether to remove
		// it or to restore it.
		boolean requestCreated = false;
		PipelineDictionary oldDict = null;
		if (request == null)
		{
            // no request established yet, so create one here
			request = requestMgr.createBackofficeRequest(UUIDMgr.getInstance().createUUIDString());
			requestCreated = true;
		}
		else
		{
			// Preserve the old dict
			oldDict = request.getPipelineDictionary();
		}
		// the pipeline's templates are looked up in the cartridges of its domain, as other pipeline runners set it
		Object oldDomainName = request.getObject("DomainName");
		request.putObject("DomainName", domain.getDomainName());

		try
		{
            // Runs with the given dictionary, an int argument of 0 and a boolean argument of true.
            pipelineResult = pipelineProcessor.executePipeline(
							domain,
							pipelineName,
							startNodeName,
							0, 
							dict,
							true);
		}
		catch (Exception e)
		{
			Logger.log(LogScope.ERROR, "core", this, "core.Exception", e);
		}
        finally
        {
			// A request created here is removed again so that none stays bound after the call,
			// whatever the pipeline did.
			if (requestCreated)
			{
				requestMgr.removeRequest();
			}
			else
			{
				request.setPipelineDictionary(oldDict);
				request.putObject("DomainName", oldDomainName);
			}
        }

        return pipelineResult;
    }

	/**
	 * Forces a <code>PermissionCheckFailedException</code> to be signalled
	 * indicating that a permission check failed and a certain action is
	 * not allowed.
	 *
	 * @param reason the reason of the failed check
	 * @throws PermissionCheckFailedException
	 */
	protected void signalPermissionCheckFailed(String reason)
	{
		// The reason is logged and carried in the message; the exception is unchecked, so callers
		// need not declare it.
		String message = "permission check failed; reason: " + reason;
		Logger.log(LogScope.ERROR, "core", this, "ISH-CORE-1755", reason);
		throw new PermissionCheckFailedException(message);
	}
}
