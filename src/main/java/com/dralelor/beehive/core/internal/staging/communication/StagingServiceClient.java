package com.dralelor.beehive.core.internal.staging.communication;

import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.staging.StagingConstants;
import com.dralelor.beehive.core.capi.staging.process.StagingContext;
import com.dralelor.beehive.core.internal.staging.communication.StagingServiceRequest.CompareViewRequest;
import com.dralelor.beehive.core.internal.staging.communication.StagingServiceRequest.CopyProcessRequest;
import com.dralelor.beehive.core.internal.staging.communication.StagingServiceRequest.CustomerListDeletionStatusRequest;
import com.dralelor.beehive.core.internal.staging.communication.StagingServiceRequest.DomainExistsRequest;
import com.dralelor.beehive.core.internal.staging.communication.StagingServiceRequest.ProcessInitialStagingRequest;
import com.dralelor.beehive.core.internal.staging.communication.StagingServiceRequest.ProcessLockingRequest;
import com.dralelor.beehive.core.internal.staging.communication.StagingServiceRequest.ProcessRunningRequest;
import com.dralelor.beehive.core.internal.staging.communication.StagingServiceRequest.ProcessStagingRequest;
import com.dralelor.beehive.core.internal.staging.communication.StagingServiceResponse.AbstractStagingResponse;
import com.dralelor.beehive.core.internal.staging.communication.StagingServiceResponse.CompareViewResponse;
import com.dralelor.beehive.core.internal.staging.communication.StagingServiceResponse.CopyProcessResponse;
import com.dralelor.beehive.core.internal.staging.communication.StagingServiceResponse.CustomerListDeletionStatusResponse;
import com.dralelor.beehive.core.internal.staging.communication.StagingServiceResponse.DomainExistsResponse;
import com.dralelor.beehive.core.internal.staging.communication.StagingServiceResponse.ProcessInitialStagingResponse;
import com.dralelor.beehive.core.internal.staging.communication.StagingServiceResponse.ProcessLockingResponse;
import com.dralelor.beehive.core.internal.staging.communication.StagingServiceResponse.ProcessRunningResponse;
import com.dralelor.beehive.core.internal.staging.communication.StagingServiceResponse.ProcessStagingResponse;
import com.dralelor.beehive.core.rapi.staging.TargetSystemMgr;
import com.dralelor.beehive.core.rapi.staging.TargetSystemPO;
import com.dralelor.beehive.shared.studiosvc.XStreamUtils;
import com.dralelor.component.foundation.customer.list.CustomerList;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;

/**
 * Client for the staging web service of one target system. Each call marshals a request object
 * with XStream, posts it to the staging servlet of the target and unmarshals the reply. The target
 * is resolved from the context on every call, so a change to the target system name in the context
 * takes effect on the next request.
 */
public class StagingServiceClient
{
    private final StagingContext context;

    /**
     * Only the target system name of the context is used here. It is not checked until the first
     * call, where a null name raises StagingServiceException.
     */
    public StagingServiceClient(StagingContext ctx)
    {
        super();

        this.context = ctx;
    }

    /**
     Call the 'copy' web service.
     @param clientID
     @param stagingProcessID
     @return true if the staging process was copied
     @throws StagingServiceException
     */
    public boolean copyStagingProcess(final String clientID, final String stagingProcessID) throws StagingServiceException
    {
        // The start time only feeds the log line written on a negative answer. A positive answer
        // returns without logging.
        long start = System.currentTimeMillis();
        CopyProcessRequest request = new CopyProcessRequest(clientID, stagingProcessID);

        // An error reported by the target is thrown by dispatch, so false here means a completed
        // call with a negative answer. The cast expects the target to answer with the matching
        // response type; any other subtype raises ClassCastException rather than
        // StagingServiceException.
        CopyProcessResponse response = (CopyProcessResponse) this.dispatch(request);

        if (response.result) {
            return true;
        }

        Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "core.StdInfo1", "[StagingServiceClient] StagingProcess NOT copied. (" + (System.currentTimeMillis() - start) + "ms)");

        return false;
    }

    /**
     Call the 'domainExists' web service.
     @param clientID
     @param domainID
     @return true if the domain exists within the publish target
     @throws StagingServiceException
     */
    public boolean doesDomainExist(final String clientID, final String domainID) throws StagingServiceException
    {
        long start = System.currentTimeMillis();
        DomainExistsRequest request = new DomainExistsRequest(clientID, domainID);

        DomainExistsResponse response = (DomainExistsResponse) this.dispatch(request);

        if (response.result) {
            return true;
        }

        Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "core.StdInfo1", "[StagingServiceClient] Domain " + domainID + " does NOT exist. (" + (System.currentTimeMillis() - start) + "ms)");

        return false;
    }

    /**
     Call the 'isViewIdentical' web service.
     @param clientID
     @param viewName               Must not be <code>null</code>.
     @param viewDescription        Might be <code>null</code>.
     @return true if the view is identical on source and target.
     @throws StagingServiceException
     */
    public boolean isViewIdentical(final String clientID, final String viewName, final String viewDescription) throws StagingServiceException
    {
        long start = System.currentTimeMillis();
        CompareViewRequest request = new CompareViewRequest(clientID, viewName, viewDescription);

        CompareViewResponse response = (CompareViewResponse) this.dispatch(request);

        if (response.result) {
            return true;
        }

        Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "core.StdInfo1", "[StagingServiceClient] Staging view " + viewName + " is NOT in sync. (" + (System.currentTimeMillis() - start) + "ms)");

        return false;
    }

    /**
     Call the 'getCustomerListDeletionStatus' web service;
     <p/>
     @param clientID
     @param customerList
     @return {@link CustomerListDeletionStatusResponse}.
     @throws StagingServiceException
     */
    public CustomerListDeletionStatusResponse getCustomerListDeletionStatus(final String clientID, final CustomerList customerList) throws StagingServiceException
    {
        long start = System.currentTimeMillis();

        // customerList must not be null; its UUID is read here and again for the log line.
        CustomerListDeletionStatusRequest request = new CustomerListDeletionStatusRequest(clientID, customerList.getUUID());

        CustomerListDeletionStatusResponse response = (CustomerListDeletionStatusResponse) this.dispatch(request);

        // Unlike the boolean calls, this always logs the returned status and the elapsed time, and
        // hands the whole response to the caller.
        Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "core.StdInfo1", "[StagingServiceClient] CustomerList " + customerList.getUUID() + " status: " + response.describe() + " (" + (System.currentTimeMillis() - start) + "ms)");

        return response;
    }

    /**
     Call the 'isStagingRunning' web service.
     @param processID The current staging process id.
     @param clientID  The current permission id.
     @return true if a staging process is running.
     @throws StagingServiceException
     */
    public boolean isStagingRunning(final String processID, final String clientID) throws StagingServiceException
    {
        long start = System.currentTimeMillis();
        // The request takes the client ID first, while this method takes the process ID first.
        ProcessRunningRequest request = new ProcessRunningRequest(clientID, processID);

        ProcessRunningResponse response = (ProcessRunningResponse) this.dispatch(request);

        if (response.result) {
            return true;
        }

        Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "core.StdInfo1", "[StagingServiceClient] NO Staging process running. (" + (System.currentTimeMillis() - start) + "ms)");

        return false;
    }

    /**
     Call the {@code processLocking} web service. It checks if the lock can be set
     or released on the data on the specified staging site.
     @param clientID
     @param stagingProcessId
     @param site               the site to check.
     @param lock               true == lock, false == unlock
     @return <code>true</code> if the lock/unlock is allowed.
     @throws StagingServiceException
     */
    public boolean processLocking(final String clientID, final String stagingProcessId, final String site, final boolean lock) throws StagingServiceException
    {
        long start = System.currentTimeMillis();

        // The same flag selects lock (true) or unlock (false) and is echoed in the failure log.
        ProcessLockingRequest request = new ProcessLockingRequest(clientID, stagingProcessId, site, lock);

        ProcessLockingResponse response = (ProcessLockingResponse) this.dispatch(request);

        if (response.result) {
            return true;
        }

        Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "core.StdInfo1", "[StagingServiceClient] ProcessLocking(" + lock + ") FAILED. (" + (System.currentTimeMillis() - start) + "ms)");

        return false;
    }

    /**
     * Call the 'processStaging' web service.
     *
     * @param clientID
     * @param stagingProcessId
     * @param ctx
     * @param site             name of the site to stage.
     * @param mode             the staging mode.
     * @return <code>true</code> if the staging was triggered.
     * @throws StagingServiceException
     */
    public boolean processStaging(final String clientID, final String stagingProcessId,
                                  final StagingContext ctx,
                                  final String site, final String mode) throws StagingServiceException
    {
        long start = System.currentTimeMillis();
        // ctx is the context of the caller and travels inside the request. It need not be the
        // context this client uses to find the target system.
        ProcessStagingRequest request = new ProcessStagingRequest(clientID, stagingProcessId, ctx, site, mode);

        ProcessStagingResponse response = (ProcessStagingResponse) this.dispatch(request);

        if (response.result) {
            return true;
        }

        Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "core.StdInfo1", "[StagingServiceClient] StagingProcess-" + mode + "@" + site + " NOT triggered. (" + (System.currentTimeMillis() - start) + "ms)");

        return false;
    }

    /**
     Call the 'processInitialStaging' web service.
     @param clientID
     @param stagingProcessId
     @param ctx
     @param site             name of the site to stage.
     @return <code>true</code> if the staging was triggered.
     @throws StagingServiceException
     */
    public boolean processInitialStaging(final String clientID, final String stagingProcessId,
                                         final StagingContext ctx, final String site) throws StagingServiceException
    {
        long start = System.currentTimeMillis();
        ProcessInitialStagingRequest request = new ProcessInitialStagingRequest(clientID, stagingProcessId, ctx, site);

        ProcessInitialStagingResponse response = (ProcessInitialStagingResponse) this.dispatch(request);

        if (response.result) {
            return true;
        }

        Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "core.StdInfo1", "[StagingServiceClient] StagingProcess-Initialization@" + site + " NOT triggered. (" + (System.currentTimeMillis() - start) + "ms)");

        return false;
    }

    /**
     * Sends the request to the target system and returns its response.
     *
     * @param request the request object to marshal.
     * @return the unmarshalled response.
     * @throws StagingServiceException if the call fails or the response reports an error.
     */
    public AbstractStagingResponse dispatch(final Object request) throws StagingServiceException
    {
        // marshal request
        XStream xStream = new XStream(new DomDriver());
        // NO_REFERENCES writes every object in full instead of as back-references. A shared object
        // is therefore written once per use, and a cyclic object graph cannot be marshalled.
        xStream.setMode(XStream.NO_REFERENCES);
        // The aliases must be the same as those set up in StagingServlet, because the inner class
        // names become XML element names on both sides.
        XStreamUtils.aliasInnerClasses(xStream, StagingServiceRequest.class, StagingServiceResponse.class);
        // The security setup matters only for fromXML below. Every type outside the defaults and
        // the staging communication package is refused when the response is read.
        XStream.setupDefaultSecurity(xStream);
        xStream.allowTypesByWildcard(new String[] { StagingServiceResponse.class.getPackage().getName() + ".*" });
        String reqbody = xStream.toXML(request);

        // do the webservice call
        String respbody = doCall(reqbody);

        // unmarshal response
        AbstractStagingResponse response = (AbstractStagingResponse) xStream.fromXML(respbody);

        // An ERROR status becomes an exception that carries the remote message, so callers only
        // ever receive responses that are not errors.
        if (response.status == AbstractStagingResponse.ERROR) {
            throw new StagingServiceException(response.message);
        }

        return response;
    }

    /**
     * Posts the message to the staging servlet of the target system.
     *
     * @param msg the request body.
     * @return the response body.
     * @throws StagingServiceException
     */
    private String doCall(final String msg) throws StagingServiceException
    {
        StringBuilder builder = new StringBuilder();

        builder.append(getWebServerURL());
        // getWebServerURL returns the URL without a trailing slash, so the servlet path is joined
        // with exactly one slash.
        builder.append("/on/dralelor.servlet/staging/");

        String url = builder.toString();

        PostMethod postMethod = new PostMethod(url);
        // Redirects are not followed. A 3xx reply, like any status outside 200–299, ends in the
        // "No response from server." exception.
        postMethod.setFollowRedirects(false);

        try {
            postMethod.setRequestEntity(new StringRequestEntity(msg, "application/json", "UTF-8"));
        }
        catch (UnsupportedEncodingException usexc) // unlikely
        {
            throw new StagingServiceException("Internal error.", usexc);
        }

        // A new HttpClient is created for each call, and nothing is reused between requests.
        HttpClient httpClient = new HttpClient();

        try {
            // Only I/O failures are reported as "Error during server communication.". A completed
            // exchange with a status that is not 2xx falls through to the exception at the end.
            int statusCode = httpClient.executeMethod(postMethod);

            if (statusCode >= 200 && statusCode <= 299) {
                String resp = postMethod.getResponseBodyAsString();

                return resp;
            }
        }
        catch (IOException ioexc) {
            throw new StagingServiceException("Error during server communication.", ioexc);
        }

        throw new StagingServiceException("No response from server.");
    }

    /**
     Determine the webserver URL.

     @return The webserver url (without trailing slash).
     @throws StagingServiceException
     */
    private String getWebServerURL() throws StagingServiceException
    {
        // The checks run in this order: missing name, unknown target system, empty URL. Each
        // raises StagingServiceException with its own message.
        String targetSystemName = context.getTargetSystemName();

        if (targetSystemName == null) {
            throw new StagingServiceException("No target system specified.");
        }

        TargetSystemPO targetSystem = getTargetSystemMgr().getTargetSystemByName(targetSystemName);

        if (targetSystem == null) {
            throw new StagingServiceException("Can not find a target system with name: " + targetSystemName, null);
        }

        String webServerURL = targetSystem.getWebServerUrl();

        if (webServerURL == null || webServerURL.length() == 0) {
            throw new StagingServiceException("No URL configured for target system " + targetSystemName);
        }

        // remove trailing slash, if any
        if (webServerURL.endsWith("/")) {
            // Only one trailing slash is removed, so "x//" becomes "x/".
            webServerURL = webServerURL.substring(0, webServerURL.length() - 1);
        }

        return webServerURL;
    }

    /**
     Reference the {@link TargetSystemMgr}.

     @return the target system manager.
     */
    private TargetSystemMgr getTargetSystemMgr()
    {
        // The manager is looked up by its simple class name on every call and is not cached.
        return (TargetSystemMgr) NamingMgr.getInstance().lookupManager(TargetSystemMgr.class.getSimpleName());
    }
}
