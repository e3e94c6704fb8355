/*
 * Sends debugger commands to the studio service over HTTPS and returns its typed replies. Each
 * public wrapper builds one request object, passes it to dispatch, casts the reply to the matching
 * response subclass and returns one of its fields. dispatch turns the request into JSON with
 * XStream's Jettison driver, hands the text to doCall for the HTTP POST, parses the reply under a
 * fixed type allow-list, and throws unless the reply's status is OK. The last request body,
 * response body and HTTP status are kept in fields that every call overwrites, so with concurrent
 * calls on one instance they show whichever call wrote last.
 */
package com.dralelor.beehive.shared.studiosvc;

import com.dralelor.beehive.shared.studiosvc.StudioData.*;
import com.dralelor.beehive.shared.studiosvc.StudioServiceReq.*;
import com.dralelor.beehive.shared.studiosvc.StudioServiceResp.*;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.json.JettisonMappedXmlDriver;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.UnsupportedEncodingException;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.params.HttpClientParams;

/**
 * Studio Service client wrapper API.
 */
public class StudioServiceClient
{

    /**
     * Supplies the host and organization for the URL, an optional ready-made HttpClient, and the
     * username and password used only when no client is supplied.
     */
    private final StudioServiceConfig config;
    /**
     * Written before the HTTP call, so if doCall throws this holds the failed request while
     * lastRespBody still holds the previous call's response.
     */
    private String lastReqBody;
    private String lastRespBody;
    /**
     * Reset to 0 at the start of each doCall; it stays 0 when the call fails before a status
     * arrives, for example on a connection error.
     */
    private int lastStatusCode;

    public StudioServiceClient(final StudioServiceConfig config)
    {
        this.config = config;
    }
    
    /**
     * Dispatches a request object and returns the response object.
     * @param req
     * @return <code>BasicResp</code> object
     * @throws StudioServiceException
     */
    public BasicResp dispatch(final Object req) throws StudioServiceException
    {
        // A new XStream is built on every dispatch, and this one instance both writes the request
        // and reads the response, so the aliases and permissions below apply to both directions.
        XStream xstream = new XStream(new JettisonMappedXmlDriver());

        // no object references in the JSON representation
        xstream.setMode(XStream.NO_REFERENCES);
        // Must run before toXML and fromXML so the request and response use the same names for the
        // nested types of the three holder classes.
        XStreamUtils.aliasInnerClasses(xstream, StudioServiceReq.class, StudioServiceResp.class, StudioData.class);

        // only the studio service data types may be read from a response
        xstream.addPermission(NoTypePermission.NONE);
        // NoTypePermission.NONE is added first and clears all earlier grants; the lines after it
        // then allow only nulls, primitives, arrays, String and classes matched by the package
        // wildcard.
        xstream.addPermission(NullPermission.NULL);
        xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xstream.addPermission(ArrayTypePermission.ARRAYS);
        xstream.allowTypes(new Class[] { String.class });
        xstream.allowTypesByWildcard(new String[] { "com.dralelor.beehive.shared.studiosvc.*" });
        
        // Despite the method name, the Jettison driver makes this a JSON string, which doCall
        // sends with the application/json content type.
        String reqbody = xstream.toXML(req);
        lastReqBody = reqbody;
        
        String respbody = doCall(reqbody);
        lastRespBody = respbody;

        // A response naming a type outside the permissions makes fromXML throw an XStream
        // exception; a permitted type that is not a BasicResp makes the cast throw
        // ClassCastException. Neither is wrapped in StudioServiceException.
        BasicResp resp = (BasicResp) xstream.fromXML(respbody);
        
        // Any status other than BasicResp.OK becomes a StudioServiceException carrying the
        // server's message, so the wrappers below read response fields without checking the status
        // themselves.
        if(resp.status != BasicResp.OK) {
            throw new StudioServiceException(resp.message);
        }
        
        return resp;
    }
    
    /**
     * Returns the last request body string. 
     */
    public String __getLastReqBody()
    {
        return lastReqBody;
    }
    
    /**
     * Returns the last response body string. 
     */
    public String __getLastRespBody()
    {
        return lastRespBody;
    }
    
    /**
     * Returns the underlying HTTP status code. 
     */
    public int __getLastStatusCode()
    {
        // A value of 0 means the last doCall got no HTTP status, because it failed before
        // executeMethod returned.
        return lastStatusCode;
    }

    /**
     * Posts msg to the service URL and returns the response body for any 2xx status; every other
     * outcome throws StudioServiceException.
     */
    private String doCall(final String msg) throws StudioServiceException
    {
        lastStatusCode = 0;
        
        StringBuilder builder = new StringBuilder();
        builder.append("https://");
        builder.append(config.getHostName());
        builder.append("/on/dralelor.servlet/studiosvc/");
        builder.append(config.getOrgName());
        String url = builder.toString();

        PostMethod m = new PostMethod(url);
        // Redirects are not followed, so a 3xx reply falls through to the "No response from
        // server." exception, with the 3xx code left in lastStatusCode.
        m.setFollowRedirects(false);

        try
        {
            // StringRequestEntity declares UnsupportedEncodingException for its charset argument;
            // it is reported as an internal error, not a communication error.
            m.setRequestEntity(new StringRequestEntity(msg, "application/json", "UTF-8"));
        }
        catch (UnsupportedEncodingException usexc)
        {
            throw new StudioServiceException("Internal error.", usexc);
        }

        try
        {
            // A client supplied by the configuration is used as it is, and its credentials are
            // left to whoever built it; otherwise a new HttpClient is made for each call.
            HttpClient httpClient = config.getHttpClient();
            if(httpClient == null) {
                httpClient = new HttpClient();
                
                if(config.getUsername() != null) {
                    HttpClientParams params = httpClient.getParams();
                    // With preemptive authentication the credentials go out with the first request
                    // instead of waiting for a 401 challenge.
                    params.setParameter("http.authentication.preemptive", true);
    
                    Credentials creds = new UsernamePasswordCredentials(
                            config.getUsername(), config.getPassword());
                    
                    // The scope matches any host, any port (-1), any realm and any scheme, so
                    // these credentials are offered to whatever server the URL points at.
                    httpClient.getState().setCredentials(
                            new AuthScope(null, -1, null, AuthScope.ANY_SCHEME),
                            creds);
                }
            }

            int statusCode = httpClient.executeMethod(m);
            // The status is recorded before the range check so callers can read it from
            // __getLastStatusCode even when the call then fails.
            lastStatusCode = statusCode;
            
            // any 2xx status is ok
            if (statusCode >= 200 && statusCode <= 299)
            {
                // The body is read inside the try, before the finally block releases the
                // connection; after release it could no longer be read from the stream.
                return m.getResponseBodyAsString();
            }
        }
        catch (Exception ioexc)
        {
            // Catching Exception means I/O errors and runtime errors from the HTTP library are all
            // reported the same way, with the original kept as the cause.
            throw new StudioServiceException("Error during server communication.", ioexc);
        }
        finally
        {
            // make sure to release the connection in any case
            m.releaseConnection();
        }

        // Reached only when a status arrived but was outside 200–299; lastStatusCode still holds
        // that status.
        throw new StudioServiceException("No response from server.");
    }

    /**
     * Site names come from the GetSitesResp; the service's reply decides whether an empty or null
     * array is returned.
     */
    public String[] getSites() throws StudioServiceException
    {
        GetSitesReq req = new GetSitesReq();
        GetSitesResp resp = (GetSitesResp) dispatch(req);
        return resp.siteNames;
    }

    public String[] getCartridgeList(final String siteName) throws StudioServiceException
    {
        GetCartridgeListReq req = new GetCartridgeListReq(siteName);
        GetCartridgeListResp resp = (GetCartridgeListResp) dispatch(req);
        return resp.cartridges;
    }
    
    /**
     * The timeout is passed through unchanged; the id returned here is the clientId that the
     * pipeline-debugging methods below take.
     */
    public int registerClient(final String clientName, final int tmeoutSeconds)
        throws StudioServiceException
    {
        RegisterClientReq req = new RegisterClientReq(clientName, tmeoutSeconds);
        RegisterClientResp resp = (RegisterClientResp) dispatch(req);
        return resp.cientId;        
    }
    
    /**
     * Script debugging registers without a timeout or a returned id; the script methods below work
     * with thread ids or with no id at all.
     */
    public void registerScriptClient(final String clientName)
        throws StudioServiceException
    {
        RegisterScriptClientReq req = new RegisterScriptClientReq(clientName);
        dispatch(req);
    }

    public void unregisterClient(final int clientId) throws StudioServiceException
    {
        UnregisterClientReq req = new UnregisterClientReq(clientId);
        dispatch(req);
    }

    public void unregisterScriptClient() throws StudioServiceException
    {
        UnregisterScriptClientReq req = new UnregisterScriptClientReq();
        dispatch(req);
    }

    public void unregisterAllClients() throws StudioServiceException
    {
        UnregisterAllClientsReq req = new UnregisterAllClientsReq();
        dispatch(req);
    }

    public void unregisterAllScriptClients() throws StudioServiceException
    {
        UnregisterAllScriptClientsReq req = new UnregisterAllScriptClientsReq();
        dispatch(req);
    }

    /**
     * Like the other read methods, this returns the array held by the parsed response, so each
     * call yields a fresh array built from the JSON.
     */
    public Breakpoint[] getBreakpoints(int clientId)
        throws StudioServiceException{
        GetBreakpointsReq req = new GetBreakpointsReq(clientId);
        GetBreakpointsResp resp = (GetBreakpointsResp) dispatch(req);
        return resp.breakpoints;
    }

    public Breakpoint[] getScriptBreakpoints() throws StudioServiceException {
        GetScriptBreakpointsReq req = new GetScriptBreakpointsReq();
        GetScriptBreakpointsResp resp = (GetScriptBreakpointsResp) dispatch(req);
        return resp.breakpoints;
    }

    /**
     * The whole array is serialized into one request; the server applies it, and an empty array
     * still costs a round trip.
     */
    public void setBreakpoints(int clientId, Breakpoint[] breakpoints)
        throws StudioServiceException{
        SetBreakpointsReq req = new SetBreakpointsReq(clientId, breakpoints);
        dispatch(req);
    }

    public void setScriptBreakpoints(Breakpoint[] breakpoints)
        throws StudioServiceException {
        SetScriptBreakpointsReq req = new SetScriptBreakpointsReq(breakpoints);
        dispatch(req);
    }

    public void clearBreakpoints(int clientId, Breakpoint[] breakpoints)
        throws StudioServiceException{
        ClearBreakpointsReq req = new ClearBreakpointsReq(clientId, breakpoints);
        dispatch(req);
    }

    public void clearScriptBreakpoints(Breakpoint[] breakpoints)
        throws StudioServiceException {
        ClearScriptBreakpointsReq req = new ClearScriptBreakpointsReq(breakpoints);
        dispatch(req);
    }

    public void clearAllBreakpoints(int clientId)
        throws StudioServiceException{
        ClearAllBreakpointsReq req = new ClearAllBreakpointsReq(clientId);
        dispatch(req);
    }
    
    public void clearAllScriptBreakpoints()
        throws StudioServiceException {
        ClearAllScriptBreakpointsReq req = new ClearAllScriptBreakpointsReq();
        dispatch(req);
    }

    public void enableAllBreakpoints(int clientId)
        throws StudioServiceException{
        EnableAllBreakpointsReq req = new EnableAllBreakpointsReq(clientId);
        dispatch(req);
    }

    public void disableAllBreakpoints(int clientId)
        throws StudioServiceException{
        DisableAllBreakpointsReq req = new DisableAllBreakpointsReq(clientId);
        dispatch(req);
    }

    /**
     * The pipeline name and exception class name are sent as given; catchException and
     * ignoreException differ only in the request type they dispatch.
     */
    public void catchException(int clientId, String pipelineName,
            String exceptionClassName)
        throws StudioServiceException{
        CatchExceptionReq req = new CatchExceptionReq(clientId, pipelineName,
                exceptionClassName);
        dispatch(req);
    }

    public void ignoreException(int clientId, String pipelineName,
                                String exceptionClassName)
        throws StudioServiceException{
        IgnoreExceptionReq req = new IgnoreExceptionReq(clientId, pipelineName,
                exceptionClassName);
        dispatch(req);
    }

    public void stepNext(int clientId)
        throws StudioServiceException{
        StepNextReq req = new StepNextReq(clientId);
        dispatch(req);
    }

    /**
     * Script stepping addresses a thread id, such as ScriptThread.threadId from getScriptThreads,
     * rather than a client id.
     */
    public void scriptStepNext(int threadId)
        throws StudioServiceException {
        StepNextScriptReq req = new StepNextScriptReq(threadId);
        dispatch(req);
    }

    public void stepInto(int clientId)
        throws StudioServiceException{
        StepIntoReq req = new StepIntoReq(clientId);
        dispatch(req);
    }

    public void scriptStepInto(int threadId)
        throws StudioServiceException {
        StepIntoScriptReq req = new StepIntoScriptReq(threadId);
        dispatch(req);
    }

    public void stepOver(int clientId) throws StudioServiceException{
        StepOverReq req = new StepOverReq(clientId);
        dispatch(req);
    }

    public void scriptStepOver(int threadId)
        throws StudioServiceException {
        StepOverScriptReq req = new StepOverScriptReq(threadId);
        dispatch(req);
    }

    /**
     * Unlike the other step calls, this names a target pipeline and node id, which the server uses
     * as the point to step to.
     */
    public void stepNode(int clientId, String targetPipelineName,
            String targetNodeId)
        throws StudioServiceException{
        StepNodeReq req = new StepNodeReq(clientId, targetPipelineName, targetNodeId);
        dispatch(req);
    }

    public void stepOut(int clientId) throws StudioServiceException{
        StepOutReq req = new StepOutReq(clientId);
        dispatch(req);
    }

    public void scriptStepOut(int threadId)
        throws StudioServiceException{
        StepOutScriptReq req = new StepOutScriptReq(threadId);
        dispatch(req);
    }

    public void run(int clientId)
        throws StudioServiceException{
        RunReq req = new RunReq(clientId);
        dispatch(req);
    }

    public void runScript(int threadId)
        throws StudioServiceException {
        RunScriptReq req = new RunScriptReq(threadId);
        dispatch(req);
    }

    public void resumeAllScripts() throws StudioServiceException {
        ResumeAllScriptsReq req = new ResumeAllScriptsReq();
        dispatch(req);
    }

    public void pingScriptEngine() throws StudioServiceException {
        ScriptPingReq req = new ScriptPingReq();
        dispatch(req);
    }

    public void stop(int clientId) throws StudioServiceException{
        StopReq req = new StopReq(clientId);
        dispatch(req);
    }

    public void stopScript(final int threadId)
        throws StudioServiceException {
        StopScriptReq req = new StopScriptReq(threadId);
        dispatch(req);
    }

    public void suspendScript(final int threadId)
        throws StudioServiceException {
        SuspendScriptReq req = new SuspendScriptReq(threadId);
        dispatch(req);
    }

    /**
     * Returns the Position from the response; for a pipeline position its pipelineName, nodeId and
     * nextNodeId fields are the ones filled.
     */
    public Position getHaltedPipelinePosition(int clientId)
        throws StudioServiceException{
        GetHaltedPipelinePositionReq req = new GetHaltedPipelinePositionReq(clientId);
        GetHaltedPipelinePositionResp resp = (GetHaltedPipelinePositionResp) dispatch(req);
        return resp.position;
    }
    
    public Position[] getHaltedPipelineCallStack(int clientId)
    throws StudioServiceException{
        GetHaltedPipelineCallStackReq req = new GetHaltedPipelineCallStackReq(clientId);
        GetHaltedPipelineCallStackResp resp = (GetHaltedPipelineCallStackResp) dispatch(req);
        return resp.stack;
    }

    public ExceptionInfo getHaltedPipelineException(int clientId)
        throws StudioServiceException{
        GetHaltedPipelineExceptionReq req = new GetHaltedPipelineExceptionReq(clientId);
        GetHaltedPipelineExceptionResp resp = (GetHaltedPipelineExceptionResp) dispatch(req);
        return resp.exceptionInfo;
    }

    public Position getHaltedScriptPosition(final int threadId)
        throws StudioServiceException {
        GetHaltedScriptPositionReq req = new GetHaltedScriptPositionReq(threadId);
        GetHaltedScriptPositionResp resp = (GetHaltedScriptPositionResp) dispatch(req);
        return resp.position;
    }

    /**
     * Each ScriptThread carries its halted flag and Position, which give the ids and positions for
     * the per-thread script calls.
     */
    public ScriptThread[] getScriptThreads()
        throws StudioServiceException {
        GetScriptThreadsReq req = new GetScriptThreadsReq();
        GetScriptThreadsResp resp = (GetScriptThreadsResp) dispatch(req);
        return resp.threads;
    }

    public Position[] getHaltedScriptCallStack(int threadId)
    throws StudioServiceException{
        GetHaltedScriptCallStackReq req = new GetHaltedScriptCallStackReq(threadId);
        GetHaltedScriptCallStackResp resp = (GetHaltedScriptCallStackResp) dispatch(req);
        return resp.stack;
    }

    public ExceptionInfo getHaltedScriptException(final int threadId)
        throws StudioServiceException {
        GetHaltedScriptExceptionReq req = new GetHaltedScriptExceptionReq(threadId);
        GetHaltedScriptExceptionResp resp = (GetHaltedScriptExceptionResp) dispatch(req);
        return resp.exceptionInfo;
    }

    public DictionaryItem[] getDictionaryContents(int clientId)
        throws StudioServiceException{
        GetDictionaryContentsReq req = new GetDictionaryContentsReq(clientId);
        GetDictionaryContentsResp resp = (GetDictionaryContentsResp) dispatch(req);
        return resp.items;
    }

    /**
     * mode is expected to be one of ObjectMember.OM_VALUES_NONE (1), OM_VALUES_PRIMITIVE_ONLY (2)
     * or OM_VALUES_ALL (4); it is sent without checking.
     */
    public ObjectMember[] getObjectMembers(int clientId, String expression,
            int mode) throws StudioServiceException{
        GetObjectMembersReq req = new GetObjectMembersReq(clientId, expression, mode);
        GetObjectMembersResp resp = (GetObjectMembersResp) dispatch(req);
        return resp.members;
    }

    /**
     * Parameter order differs from getObjectMembers: the expression comes first, then the thread
     * id and the stack frame index to evaluate in.
     */
    public ObjectMember[] getScriptObjectMembers(String expression,
                                                 int threadId, 
                                                 int frameIndex)
        throws StudioServiceException {
        GetScriptObjectMembersReq req = new GetScriptObjectMembersReq(expression, threadId, frameIndex);
        GetScriptObjectMembersResp resp = (GetScriptObjectMembersResp) dispatch(req);
        return resp.members;
    }

    public void setBreakOnException(int clientId, boolean flag)
        throws StudioServiceException{
        SetBreakOnExceptionReq req = new SetBreakOnExceptionReq(clientId, flag);
        dispatch(req);
    }

    /**
     * Returns the server's current flag; together with setBreakOnException it forms a
     * write-then-read pair, each a separate request.
     */
    public boolean getBreakOnException(int clientId)
        throws StudioServiceException{
        GetBreakOnExceptionReq req = new GetBreakOnExceptionReq(clientId);
        GetBreakOnExceptionResp resp = (GetBreakOnExceptionResp) dispatch(req);
            
        return resp.breakOnException;
    }

    public void setBreakOnToplevelPipeline(int clientId, boolean flag)
        throws StudioServiceException{
        SetBreakOnTopLevelPipelineReq req = new SetBreakOnTopLevelPipelineReq(clientId, flag);
        dispatch(req);
    }

    public boolean getBreakOnToplevelPipeline(int clientId)
        throws StudioServiceException{
        GetBreakOnTopLevelPipelineReq req = new GetBreakOnTopLevelPipelineReq(clientId);
        GetBreakOnTopLevelPipelineResp resp = (GetBreakOnTopLevelPipelineResp) dispatch(req);
        return resp.breakOnTopLevel;
    }

    public ObjectMember getExpressionValue(int clientId, String expression)
        throws StudioServiceException{
        GetExpressionValueReq req = new GetExpressionValueReq(clientId, expression);
        GetExpressionValueResp resp = (GetExpressionValueResp) dispatch(req);
        return resp.value;
    }
    
    /**
     * Evaluated in the frame given by frameIndex of the thread threadId; the result is one
     * ObjectMember holding its key, string value and type.
     */
    public ObjectMember getScriptExpressionValue(String expression, int threadId, int frameIndex)
            throws StudioServiceException
    {
        GetScriptExpressionValueReq req = new GetScriptExpressionValueReq(expression, threadId, frameIndex);
        GetScriptExpressionValueResp resp = (GetScriptExpressionValueResp) dispatch(req);
        return resp.value;
    }

    /**
     * Only the site name and client id are sent; the names returned by getSites are the ones that
     * fit here.
     */
    public void setCurrentSite(int clientId, String siteName)
        throws StudioServiceException
    {
        SetCurrentSiteReq req = new SetCurrentSiteReq(clientId, siteName);
        dispatch(req);
    }

    /**
     * Returns every version record in the response, each with its code directory, running version
     * and active flag, not just the active one.
     */
    public APIVersion[] getAPIVersion() throws StudioServiceException
    {
        GetAPIVersionReq req = new GetAPIVersionReq();
        GetAPIVersionResp resp = (GetAPIVersionResp) dispatch(req);
        return resp.versions;
    }
}
