/*
 * Serves staging service requests. dispatch picks the public handle overload whose parameter type
 * is exactly the runtime class of the payload, invokes it reflectively, and turns any failure into
 * an error response carrying a stack trace. Each handler first checks the request's permission ID
 * through the staging manager, then validates its fields and either answers from a manager lookup
 * or runs a pipeline. Lock requests run the StagingResources pipeline synchronously and read its
 * dictionary. Staging requests start the StagingProcess pipeline on a new thread through
 * PipelineExecutor, which puts the process into an error state when the run fails.
 */
package com.dralelor.beehive.core.internal.staging.communication;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.PipelineProcessor;
import com.dralelor.beehive.core.capi.pipeline.PipelineResult;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.request.RequestMgr;
import com.dralelor.beehive.core.capi.staging.StagingConstants;
import com.dralelor.beehive.core.capi.staging.StagingMgr;
import com.dralelor.beehive.core.capi.staging.StagingProcess;
import com.dralelor.beehive.core.capi.staging.StagingState;
import com.dralelor.beehive.core.capi.staging.process.DomainDeletionHandler;
import com.dralelor.beehive.core.capi.staging.process.ForeignKeyConstraintHandler;
import com.dralelor.beehive.core.capi.staging.process.StagingContext;
import com.dralelor.beehive.core.capi.staging.process.StagingProcessException;
import com.dralelor.beehive.core.capi.staging.process.StagingProcessMgr;
import com.dralelor.beehive.core.capi.staging.process.StagingStateMgr;
import com.dralelor.beehive.core.capi.staging.process.StagingStateThread;
import com.dralelor.beehive.core.capi.util.ExceptionUtil;
import com.dralelor.beehive.core.capi.util.UUIDMgr;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.core.rapi.staging.IdentificationException;
import com.dralelor.beehive.orm.capi.transaction.ORMRunnable;
import com.dralelor.component.foundation.customer.list.CustomerList;
import com.dralelor.component.foundation.customer.list.CustomerListMgr;
import com.dralelor.component.foundation.customer.list.CustomerListStatusItem;
import com.dralelor.kernel.ActivityThreadFactory;

import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class StagingServiceAdapter
{
	/**
	 * Protected, so instances come from subclasses or this package; dispatch searches the runtime
	 * class, so public handle overloads that a subclass adds are found as well.
	 */
	protected StagingServiceAdapter ()
	{
		// empty constructor
	}

	/**
	 * Method that handles incoming request and forwards it to a specific method by analyzing the request type.
	 * 
	 * @param requestPayload
	 *            the unprocessed service request object.
	 * @return a object that represents the Service response.
	 */
	public Object dispatch(Object requestPayload)
	{
		// Determine the signatures of required overloaded method, then invoke it.
		try
			{
				// getMethod matches parameter types exactly, so a payload whose class is a
				// subclass of a request type finds no overload and ends in the catch block. A null
				// payload fails here with a NullPointerException, which is caught the same way.
				Method hookMethod = this.getClass().getMethod("handle", new Class[] {requestPayload.getClass()});
				// A StagingServiceException thrown by a handler arrives wrapped in an
				// InvocationTargetException, and that wrapper is what reaches the catch block.
				Object adminResponse = hookMethod.invoke(this, new Object[] {requestPayload});

				return adminResponse;
			}
		catch (Exception exc)
			{
				exc.printStackTrace();

				// Failures are returned as a response object rather than thrown, so callers must
				// check the type of what comes back.
				StagingServiceResponse.ErrorResponse errorResponse = new StagingServiceResponse.ErrorResponse(ExceptionUtil.getStacktrace(exc));

				return errorResponse;
			}
	}

	/**
	 * Method that handles CopyProcessRequest requests.
	 * 
	 * @param request A CopyProcessRequest object
	 * @return CopyProcessResponse object
	 * @throws StagingServiceException if the request could not be handled successfully
	 */
	public StagingServiceResponse.CopyProcessResponse handle(StagingServiceRequest.CopyProcessRequest request) throws StagingServiceException
	{
		// Authentication runs before any validation, so an unauthorized request gets the
		// authorization error even when its process ID is empty.
		this.authenticate(request);

		String stagingProcessID = request.stagingProcessID;

		if (StringUtils.isEmpty(stagingProcessID))
			{
				throw new StagingServiceException("StagingProcessID is empty.");
			}
		
		Logger.log (StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2775");
		
		String hostName = ServerEnvironment.getInstance().getHostName();
		
		Logger.log (StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2795", stagingProcessID, hostName);

		try
		{
			this.getStagingProcessMgr().copyStagingProcess(stagingProcessID);
		}
		catch (SQLException e)
		{
			Logger.log (StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2796", e);
			// The SQLException is only logged; the caller sees just this generic message.
			throw new StagingServiceException("Unable to copy staging process.");
		}

		// Reaching this point means the copy returned without an SQLException, so this response
		// always reports true.
		StagingServiceResponse.CopyProcessResponse response = new StagingServiceResponse.CopyProcessResponse(true);

		return response;
	}

	public StagingServiceResponse.DomainExistsResponse handle(StagingServiceRequest.DomainExistsRequest request) throws StagingServiceException
	{
		this.authenticate(request);

		String domainID = request.domainID;

		if (StringUtils.isEmpty(domainID))
			{
				throw new StagingServiceException("DomainID is empty.");
			}

		// The domain counts as existing when getDomainByUUID returns a non-null domain for the ID.
		StagingServiceResponse.DomainExistsResponse response = new StagingServiceResponse.DomainExistsResponse(this.getDomainMgr().getDomainByUUID(domainID) != null);

		return response;
	}

	public StagingServiceResponse.CompareViewResponse handle(StagingServiceRequest.CompareViewRequest request) throws StagingServiceException
	{
		this.authenticate(request);

		String viewName = request.viewName;
		String viewDescription = request.viewDescription;

		// Both values are required; if either is null or empty, the request is rejected.
		if (StringUtils.isEmpty(viewName) || StringUtils.isEmpty(viewDescription))
			{
				throw new StagingServiceException("Required parameter is empty.");
			}

		StagingServiceResponse.CompareViewResponse response = new StagingServiceResponse.CompareViewResponse(this.getStagingProcessMgr().compareViews(viewName, viewDescription));

		return response;
	}

	public StagingServiceResponse.CustomerListDeletionStatusResponse handle(StagingServiceRequest.CustomerListDeletionStatusRequest request) throws StagingServiceException
	{
		// This is logged before authentication, so it also appears for requests that are then
		// rejected.
		Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "core.StdInfo1", "[StagingServiceAdapter] Received CustomerListDeletionStatusResponse.");
		
		this.authenticate(request);

		String customerListUUID = request.customerListUUID;

		if (StringUtils.isEmpty(customerListUUID))
			{
				throw new StagingServiceException("CustomerListUUID is empty.");
			}

		CustomerListMgr customerListMgr = (CustomerListMgr) NamingMgr.getInstance().lookupManager("CustomerListMgr");

		CustomerList list = customerListMgr.getCustomerListByUUID(customerListUUID);

		if (list != null)
			{
				CustomerListStatusItem itemDetail = customerListMgr.getDeletionStatusItem(list);

				// The first flag says the list was found; the second comes from hasCustomers on
				// the deletion status item.
				return new StagingServiceResponse.CustomerListDeletionStatusResponse(true, itemDetail.hasCustomers());
			}

		// An unknown UUID is answered with both flags false rather than with an exception.
		return new StagingServiceResponse.CustomerListDeletionStatusResponse(false, false);
	}

	public StagingServiceResponse.ProcessRunningResponse handle(StagingServiceRequest.ProcessRunningRequest request) throws StagingServiceException
	{
		this.authenticate(request);

		// There is no empty check here. A missing or unknown ID resolves to no process and is
		// reported as not running.
		StagingProcess stagingProcess = this.getStagingProcessMgr().getStagingProcessByUUID(request.stagingProcessId);

		if (stagingProcess == null)
			{
				Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "core.StdInfo1", "[StagingServiceAdapter] StagingProcess " + request.stagingProcessId + " not found.");
				return new StagingServiceResponse.ProcessRunningResponse(false);
			}

		Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "core.StdInfo1", "[StagingServiceAdapter] StagingProcess " + request.stagingProcessId + " in state '" + stagingProcess.getStagingState() + "'");
		// A process counts as running while its current state is not a final state.
		return new StagingServiceResponse.ProcessRunningResponse(!stagingProcess.getStagingState().isFinalState());
	}

	public StagingServiceResponse.ProcessStagingResponse handle(StagingServiceRequest.ProcessStagingRequest request) throws StagingServiceException
	{
		this.authenticate(request);

		String site = request.siteName;
		String pipeline = "StagingProcess";
		// The request mode serves both as the start node of the StagingProcess pipeline and as the
		// context's staging process mode.
		String startnode = request.mode;

		StagingContext stagingContext = new StagingContext();

		stagingContext.setTypeDefinitionUpdateRequired(request.typeDefinition);
		stagingContext.setCodeVersionID(request.codeVersionID);
		stagingContext.setTargetSystemName(request.targetSystem);
		stagingContext.setStagingProcessMode(request.mode);
		stagingContext.setRefreshPageCache(request.refreshPageCache);
		stagingContext.setCatalogContent(request.catalogContent);
		stagingContext.setInvalidCatalogs(request.invalidCatalogs);
		stagingContext.setCustomerListContent(request.customerlistContent);
		stagingContext.setSiteContent(request.siteContent);
		stagingContext.setInvalidSites(request.invalidSites);
		stagingContext.setInvalidUnits(request.invalidUnits);

		//init ForeignKeyConstraintHandler
		if (!request.mode.startsWith("Code") && !request.mode.equals("Init"))
			{
				// A foreign key handler is created only for modes that neither start with "Code"
				// nor equal "Init"; for those two kinds of mode the context has none.
				ForeignKeyConstraintHandler fkHandler = new ForeignKeyConstraintHandler();
				stagingContext.setForeignKeyConstraintHandler(fkHandler);
			}

		DomainDeletionHandler domainDeletionHandler = new DomainDeletionHandler();
		stagingContext.setDomainDeletionHandler(domainDeletionHandler);

		// The process is resolved after the context is filled but before anything runs; an unknown
		// ID throws, and no thread is started.
		StagingProcess p = this.getStagingProcessMgr().getStagingProcessByUUID(request.stagingProcessId);

		if (p == null)
			{
				throw new StagingServiceException("Unable to resolve staging process.");
			}

		try
		{
			// Initialization from the stored process runs first, so the request's own context
			// entries are put afterwards and are applied last.
			this.getStagingProcessMgr().initializeStagingContext(p, stagingContext);
		}
		catch (StagingProcessException spe)
		{
			spe.printStackTrace();
			throw new StagingServiceException("Unable to initialize staging process.");
		}
		
		if (request.stagingContext != null)
			{				
				for (String key : request.stagingContext.keySet())
					{
						stagingContext.put(key, request.stagingContext.get(key));
					}
			}
		

		// These two keys form the pipeline dictionary. PipelineExecutor reads StagingProcessID for
		// its error handling and reinitializes the StagingContext before the run.
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("StagingProcessID", request.stagingProcessId);
		args.put("StagingContext", stagingContext);

		Thread th = this.executePipelineAsynchronous(site, pipeline, startnode, args);

		// isAlive is checked right after start, so it only tells whether the thread was still
		// running at that moment; a pipeline that has already finished yields false even if it
		// succeeded.
		StagingServiceResponse.ProcessStagingResponse response = new StagingServiceResponse.ProcessStagingResponse(th.isAlive());

		return response;
	}

	public StagingServiceResponse.ProcessInitialStagingResponse handle(StagingServiceRequest.ProcessInitialStagingRequest request) throws StagingServiceException
	{
		this.authenticate(request);

		String site = request.siteName;
		String pipeline = "StagingProcess";
		// Initial staging always starts at Initialization and sets only the target system on the
		// context. Unlike the regular staging handler, it does not look up the process first.
		String startnode = "Initialization";

		StagingContext stagingContext = new StagingContext();

		stagingContext.setTargetSystemName(request.targetSystem);

		Map<String, Object> args = new HashMap<String, Object>();
		args.put("StagingProcessID", request.stagingProcessId);
		args.put("StagingContext", stagingContext);

		Thread th = this.executePipelineAsynchronous(site, pipeline, startnode, args);

		StagingServiceResponse.ProcessInitialStagingResponse response = new StagingServiceResponse.ProcessInitialStagingResponse(th.isAlive());

		return response;
	}

	public StagingServiceResponse.ProcessLockingResponse handle(StagingServiceRequest.ProcessLockingRequest request) throws StagingServiceException
	{
		this.authenticate(request);

		String site = request.siteName;
		String pipeline = "StagingResources";
		String startnode = "";

		// The lock flag picks the start node: true runs Acquire and false runs Release.
		if (request.lock)
			{
				startnode = "Acquire";
			}
		else
			{
				startnode = "Release";
			}

		Map<String, Object> args = new HashMap<String, Object>();
		args.put("StagingProcessID", request.stagingProcessId);

		Map<String, Object> result = this.executePipelineSynchronous(site, pipeline, startnode, args);

		String lockResult = (String) result.get("LockResult");

		// Only the exact string Succeed under LockResult counts as success; a missing key or any
		// other value gives false.
		if (lockResult != null && lockResult.equals("Succeed"))
			{
				return new StagingServiceResponse.ProcessLockingResponse(true);
			}

		return new StagingServiceResponse.ProcessLockingResponse(false);
	}

	/**
	 * Returns true or throws. Identification and SQL failures are each logged under their own key
	 * and then reported as the same authorization error.
	 */
	private boolean authenticate(StagingServiceRequest.AbstractStagingRequest request) throws StagingServiceException
	{
		try
		{
			this.getStagingMgr().checkPermissionID(request.permissionId);

			return true;
		}
		catch (IdentificationException ie)
		{
			Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2793", ie);
		}
		catch (SQLException se)
		{
			Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2794", se);
		}

		throw new StagingServiceException("Unable to authorize Request.");
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> executePipelineSynchronous(String site, String pipeline, String startNode, Map<String, Object> args) throws StagingServiceException
	{		
		Domain domain = this.getDomainMgr().getDomainByName(site);
		// An unknown site name falls back to the system domain, but the session below still gets
		// the name that was passed in.
		if (domain == null)
			{
				Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2797", site);

				domain = this.getDomainMgr().getSystemDomain();
			}

		Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2205", pipeline, startNode, domain.getDomainName());
		
		PipelineResult result = null;

		// prepare the request context for the pipeline execution
		Request request = this.getRequestMgr().createBackofficeRequest(UUIDMgr.getInstance().createUUIDString());

		request.getSession().setDomainName(site);

		try
		{
			// The pipeline receives a shallow copy of args, so entries it adds never reach the
			// caller's map. An exception is logged and leaves result null, and the request is
			// removed in finally either way.
			result = this.getPipelineProcessor().executePipeline(domain, pipeline, startNode, 0, new HashMap(args), true);
		}
		catch (Exception e)
		{
			Logger.log(LogScope.ERROR, "core", this, "core.Exception", e);		
		}
		finally
		{
			// clean up
			this.getRequestMgr().removeRequest();
		}

		// A null result means executePipeline threw. A result that finished with an exception is
		// reported with that exception's message.
		if (result == null || result.hasFinishedWithException())
			{
				throw new StagingServiceException((result == null) ? "No result from pipeline call." : result.getException().getMessage());
			}

		// The lock handler reads LockResult from this converted dictionary.
		return result.getPipelineDictionary().convertToSerializableMap();
	}

	private Thread executePipelineAsynchronous(String site, String pipeline, String startNode, Map<String, Object> args)
	{
		PipelineExecutor pe = new PipelineExecutor(site, pipeline, startNode, args);

		// create a thread for pipeline execution
		Thread th = new ActivityThreadFactory ("StagingThread").newThread(pe);

		// The thread name joins the thread's hash code, site, pipeline and start node, e.g.
		// StagingThread|123|SiteA|StagingProcess-Initialization; 130 is only the builder's
		// starting capacity.
		StringBuilder threadName = new StringBuilder(130);
		threadName.append("StagingThread|").append(th.hashCode()).append('|').append(site).append('|').append(pipeline).append('-').append(startNode);
		th.setName(threadName.toString());

		// and execute the pipeline within it
		th.start();

		return th;
	}

	/**
	 * Class to execute a pipeline and to handle persistence and resource related stuff.
	 *
	 */
	class PipelineExecutor extends ORMRunnable
	{
		/**
		 * Not final, because ormRun replaces it with the root site's name when no domain has this
		 * name.
		 */
		private String pipelineDomainName;
		private String pipelineName = null;
		private String startNode = null;
		/**
		 * Read from args in the constructor so that setErrorState can find the process after a
		 * failure; a non-String value under StagingProcessID makes the cast throw.
		 */
		private String stagingProcessID = null;
		private final Map<String, Object> args;

		/**
		 * Constructor to initialize the {@link PipelineExecutor}.
		 * 
		 * @param pipelineDomainName  The name of the pipeline domain, may not be <code>null</code>
		 * @param pipelineName The name of the pipeline to execute, may not be <code>null</code>
		 * @param startNode The name of the pipeline start node.
		 * @param args A map with the pipeline dictionary values. 
		 */
		PipelineExecutor(String pipelineDomainName, String pipelineName, String startNode, Map<String, Object> args)
		{
			this.pipelineDomainName = pipelineDomainName;
			this.pipelineName = pipelineName;
			this.startNode = startNode;
			this.args = args;

			this.stagingProcessID = (String) args.get("StagingProcessID");
		}

		/**
		 * Executes a pipeline in a synchronous way.
		 */
		@Override
		public void ormRun()
		{
			// Set when the pipeline result carries an exception or when anything is thrown; the
			// finally block uses it to decide whether to set the error state.
			boolean failed = false;
			// prepare the request context for the pipeline execution
			Request request = getRequestMgr().createBackofficeRequest(UUIDMgr.getInstance().createUUIDString());
			// The session keeps the name given at construction, even if the lookup below falls
			// back to the root site.
			request.getSession().setDomainName(this.pipelineDomainName);
			try
			{
				StagingContext ctx = (StagingContext) args.get("StagingContext");

				if (ctx != null)
					{
						// The context is reinitialized on this worker thread just before the run;
						// when args hold no StagingContext, this step is skipped.
						ctx.reinitialize();
					}

				// check whether site exists before executing
				Domain aDomain = getDomainMgr().getDomainByName(this.pipelineDomainName);
				// Unlike executePipelineSynchronous, which falls back to the system domain, this
				// falls back to the root site and logs the name it used.
				if (aDomain == null)
					{
						aDomain = getDomainMgr().getRootSite();
						this.pipelineDomainName = aDomain.getDomainName();
						Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2203", this.pipelineDomainName);
					}
				Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2204", this.pipelineName, this.startNode, this.pipelineDomainName);

				// A shallow copy of args is passed. If the result were null, the next line would
				// throw, and the catch below would treat that as a failure.
				PipelineResult result = getPipelineProcessor().executePipeline(aDomain, this.pipelineName, this.startNode, 0, new HashMap(this.args), true);
				
				if (result.hasFinishedWithException())
					{
						failed = true;
						Exception ex = result.getException();
						Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2443", ex, ex, (this.pipelineName + "-" + this.startNode), aDomain.getDomainName());
					}
			}
			catch (Throwable e)
			{
				// Catching Throwable also covers errors, so every failure still leads to the error
				// state and the request cleanup in finally.
				Logger.log(LogScope.ERROR, "core", this, "ISH-CORE-500", e);
				failed = true;
			}
			finally
			{
				// The error state is set before the request is removed, so it runs while this
				// thread's request still exists.
				if (failed)
					setErrorState("ErrorExecutingLivePipeline");
				
				// clean up
				getRequestMgr().removeRequest();
			}
	 	}
		
		/**
		 * Sets the state of this staging process to an error state.
		 * 
		 * @param stateName the name of the state to be set
		 */
		private void setErrorState (String stateName)
		{
		    try
		    	{
		    		StagingState state = getStagingStateMgr().getStagingStateByName(stateName);
		    		StagingProcess process = getStagingProcessMgr().getStagingProcessByUUID(this.stagingProcessID);
		    		
		    		// The state change runs on its own thread, and join blocks this worker until
		    		// that thread ends, so ormRun does not return before it finishes.
		    		Thread thread = new Thread(new StagingStateThread(process, state));
	    		
		    		thread.setName("StagingStateThread|"+thread.hashCode());		    		    
		    		thread.start();
					thread.join();
		    	}
		    catch (Exception ex)
		    	{
		    		// Any failure while setting the state, including an interrupted join, is
		    		// logged and not rethrown.
		    		Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2444", ex, ex, stateName);
		    	}
		}

	}
	
	// manager
	private DomainMgr getDomainMgr ()		
	{
		// Each getter does a fresh lookup by name through NamingMgr; this class caches no manager.
		return (DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr");
	}
	
	private PipelineProcessor getPipelineProcessor ()
	{
		return (PipelineProcessor) NamingMgr.getInstance().lookupManager("PipelineProcessor");
		
	}
	
	private RequestMgr getRequestMgr ()
	{
		return (RequestMgr) NamingMgr.getInstance().lookupManager("RequestMgr");
	}
	
	private StagingMgr getStagingMgr ()
	{
		return (StagingMgr) NamingMgr.getInstance().lookupManager("StagingMgr");
	}

	private StagingProcessMgr getStagingProcessMgr()
	{
		return (StagingProcessMgr) NamingMgr.getInstance().lookupManager("StagingProcessMgr");
	}
	
	private StagingStateMgr getStagingStateMgr()
	{
		return (StagingStateMgr) NamingMgr.getInstance().lookupManager("StagingStateMgr");
	}
}
