/*
 * Turns studio debugger requests into calls on the pipeline debugger (pxi), the script debugger
 * (sxi) and the domain and cartridge managers, and wraps the results in response objects. A caller
 * passes any request object to dispatch, which uses reflection to find the public handle overload
 * whose parameter type is exactly the request's runtime class. That handler reads the request
 * fields, calls the matching pxi, sxi or manager method, and copies any result into StudioData
 * transport types. Exceptions never leave dispatch; they come back as an ErrorResp holding a
 * message. The orgName given at construction limits which sites are listed and accepted.
 */
package com.dralelor.beehive.core.internal.studiosvc;

import com.dralelor.beehive.core.capi.cartridge.CartridgeMgr;
import com.dralelor.beehive.core.capi.cartridge.CodeVersion;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.preference.PreferenceNotFoundException;
import com.dralelor.beehive.core.capi.preference.ValueTypeViolationException;
import com.dralelor.beehive.core.internal.pxi.Breakpoint;
import com.dralelor.beehive.core.internal.pxi.DictionaryItem;
import com.dralelor.beehive.core.internal.pxi.DictionaryItemMember;
import com.dralelor.beehive.core.internal.bos.pxi.ObjectMemberCtnr;
import com.dralelor.beehive.core.internal.pxi.PXI;
import com.dralelor.beehive.core.internal.pxi.PXIException;
import com.dralelor.beehive.core.internal.pxi.PXIHandlingException;
import com.dralelor.beehive.core.internal.pxi.PXIRegisterException;
import com.dralelor.beehive.core.internal.pxi.Position;
import com.dralelor.beehive.shared.studiosvc.StudioData;
import com.dralelor.beehive.shared.studiosvc.StudioServiceReq;
import com.dralelor.beehive.shared.studiosvc.StudioServiceResp;
import com.dralelor.kernel.version.Version;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class StudioServiceAdapter {

    /**
     * Pipeline debugger singleton fetched once in the constructor and shared by every
     * pipeline-side handler; its calls take the client id that the request supplies.
     */
    private final PXI pxi;
    /**
     * Script debugger singleton fetched once in the constructor; its calls take a thread id or no
     * client id at all.
     */
    private final SXI sxi;
    /**
     * Name prefix that a site must start with to be listed by GetSitesReq or accepted by
     * checkOrgSite.
     */
    private final String orgName;
    private final DomainMgr domainMgr;

    /**
     * Looks up the domain manager by its registry name and casts it, so a manager of another type
     * fails here with a ClassCastException rather than later in a handler.
     */
    public StudioServiceAdapter(final String orgName) {
        this.orgName = orgName;

        final NamingMgr registry = NamingMgr.getInstance();
        domainMgr = (DomainMgr) registry.lookupManager("DomainMgr");

        pxi = PXI.getInstance();
        sxi = SXI.getInstance();
    }

    /**
     * Resolves the handler from the runtime class, so adding a request type only needs a new
     * public handle overload. getMethod matches parameter types exactly: a subclass of a request
     * type finds no method, and the resulting NoSuchMethodException becomes an ErrorResp. A null
     * request fails on getClass with a NullPointerException, which the generic catch also turns
     * into an ErrorResp.
     */
    public Object dispatch(final Object req) {
        try {
            final Method method = getClass().getMethod("handle", req.getClass());
            return method.invoke(this, req);
        } catch (final InvocationTargetException exc) {
            return new StudioServiceResp.ErrorResp(exc.getCause().toString());
        } catch (final Exception exc) {
            return new StudioServiceResp.ErrorResp(exc.toString());
        }
    }

    // Site Operations

    public StudioServiceResp.GetSitesResp handle(final StudioServiceReq.GetSitesReq req) {
        // Collects matching names in the manager's iteration order before sizing the result array.
        final List<String> list = new ArrayList<String>();

        for (final Domain site : domainMgr.getSites()) {
            final String siteName = site.getDomainName();
            // Plain prefix test: with orgName "Acme", the sites "Acme-Shop" and "AcmeX" are both
            // kept and "Other" is dropped.
            if (siteName.startsWith(orgName)) {
                list.add(siteName);
            }
        }

        return new StudioServiceResp.GetSitesResp(list.toArray(new String[list.size()]));
    }

    public StudioServiceResp.GetCartridgeListResp handle(final StudioServiceReq.GetCartridgeListReq req)
            throws PreferenceNotFoundException, ValueTypeViolationException {
        // Rejects a site outside the organisation before any lookup is made; a null name passes
        // this check and goes straight to getDomainByName.
        checkOrgSite(req.siteName);
        final Domain site = domainMgr.getDomainByName(req.siteName);

        // Builds the list in a fixed order: custom prefix cartridges, then system cartridges, then
        // custom suffix cartridges, then system suffix cartridges. addAll keeps duplicates, so a
        // name returned by two groups appears twice.
        final List<String> allCartridges = new ArrayList<String>();
        allCartridges.addAll(domainMgr.getCustomCartridgePrefixNames(site));
        allCartridges.addAll(domainMgr.getSystemCartridgeNames(site));
        allCartridges.addAll(domainMgr.getCustomCartridgeSuffixNames(site));
        allCartridges.addAll(domainMgr.getSystemCartridgeSuffixNames(site));

        return new StudioServiceResp.GetCartridgeListResp(allCartridges.toArray(new String[allCartridges.size()]));
    }

    /**
     * Throws only for a non-null name that lacks the orgName prefix; null is let through, so each
     * caller decides how to treat a missing site.
     */
    private void checkOrgSite(final String siteName) {
        if (siteName != null && !siteName.startsWith(orgName)) {
            throw new IllegalArgumentException("Unknown site: " + siteName);
        }
    }

    // PXI Operations

    public StudioServiceResp.RegisterClientResp handle(final StudioServiceReq.RegisterClientReq req)
            throws PXIRegisterException {
        // The id returned here is the one that later pipeline requests carry in req.clientId.
        final int clientId = pxi.registerClient(req.clientName, req.timeout);
        return new StudioServiceResp.RegisterClientResp(clientId);
    }

    public StudioServiceResp.UnregisterClientResp handle(final StudioServiceReq.UnregisterClientReq req)
            throws PXIRegisterException {
        pxi.unregisterClient(req.clientId);
        return new StudioServiceResp.UnregisterClientResp();
    }

    public StudioServiceResp.UnregisterAllClientsResp handle(final StudioServiceReq.UnregisterAllClientsReq req) {
        // Applies to every pipeline client, not only the caller; no client id is read from the
        // request.
        pxi.unregisterAllClients();
        return new StudioServiceResp.UnregisterAllClientsResp();
    }

    public StudioServiceResp.SetCurrentSiteResp handle(final StudioServiceReq.SetCurrentSiteReq req)
            throws PXIRegisterException {
        // Checks the prefix first, so the debugger's current site is never set to a site of
        // another organisation.
        checkOrgSite(req.siteName);
        pxi.setCurrentSite(req.clientId, req.siteName);
        return new StudioServiceResp.SetCurrentSiteResp();
    }

    public StudioServiceResp.RegisterScriptClientResp handle(final StudioServiceReq.RegisterScriptClientReq req)
            throws PXIRegisterException {
        // Takes no client name or id from the request; the registration is held inside sxi itself.
        sxi.registerClient();
        return new StudioServiceResp.RegisterScriptClientResp();
    }

    public StudioServiceResp.UnregisterScriptClientResp handle(final StudioServiceReq.UnregisterScriptClientReq req)
            throws PXIRegisterException {
        sxi.unregisterClient();
        return new StudioServiceResp.UnregisterScriptClientResp();
    }

    /**
     * The script debugger has one client at most, so this unregisters it.
     */
    public StudioServiceResp.UnregisterAllScriptClientsResp handle(final StudioServiceReq.UnregisterAllScriptClientsReq req) {
        sxi.unregisterClient();
        return new StudioServiceResp.UnregisterAllScriptClientsResp();
    }

    public StudioServiceResp.SetBreakpointsResp handle(final StudioServiceReq.SetBreakpointsReq req)
            throws PXIRegisterException, PXIHandlingException {
        // Sets breakpoints one at a time in request order with no rollback: if a later call
        // throws, the earlier breakpoints stay set and the caller receives an ErrorResp.
        for (final StudioData.Breakpoint breakpoint : req.breakpoints) {
            final String pipelineName = breakpoint.pipelineName;
            final String nodeId = breakpoint.nodeId;
            final int state = breakpoint.state;
            pxi.setBreakpoint(req.clientId,pipelineName,nodeId,state);
        }

        return new StudioServiceResp.SetBreakpointsResp();
    } 
    
    /**
     * Converts the debugger's breakpoints one to one, keeping their order.
     */
    public StudioServiceResp.GetBreakpointsResp handle(final StudioServiceReq.GetBreakpointsReq req) throws PXIRegisterException, PXIHandlingException {
    	StudioData.Breakpoint[] breakpoints = null;

        final Breakpoint[] bp = pxi.getAllBreakpoints(req.clientId);
        // A null result from the debugger becomes an empty array, so the response never carries a
        // null breakpoint list.
        if (bp != null) {
           breakpoints = new StudioData.Breakpoint[bp.length];            
	       for (int i = 0; i < bp.length; i++) {
	    	   breakpoints[i] = new StudioData.Breakpoint(bp[i].getPipelineName(), bp[i].getBreakpointName(), bp[i].getBreakpointState());
	       }
        } else {
        	breakpoints = new StudioData.Breakpoint[0];
        }
        return new StudioServiceResp.GetBreakpointsResp(breakpoints);
    }

    public StudioServiceResp.ClearBreakpointsResp handle(final StudioServiceReq.ClearBreakpointsReq req)
            throws PXIRegisterException, PXIHandlingException, PXIException {
        // Uses only the pipeline name and node id of each entry; its state is ignored. Like
        // setting, clearing stops at the first failure and leaves earlier entries cleared.
        for (final StudioData.Breakpoint breakpoint : req.breakpoints) {
            final String pipelineName = breakpoint.pipelineName;
            final String nodeId = breakpoint.nodeId;
            pxi.clearBreakpoint(req.clientId,pipelineName,nodeId);
        }
        return new StudioServiceResp.ClearBreakpointsResp();
    }

    public StudioServiceResp.EnableAllBreakpointsResp handle(final StudioServiceReq.EnableAllBreakpointsReq req)
            throws PXIRegisterException {
        // Acts on every breakpoint of the given client in one call.
        pxi.enableAllBreakpoints(req.clientId);
        return new StudioServiceResp.EnableAllBreakpointsResp();
    }

    public StudioServiceResp.DisableAllBreakpointsResp handle(final StudioServiceReq.DisableAllBreakpointsReq req)
            throws PXIRegisterException {
        pxi.disableAllBreakpoints(req.clientId);
        return new StudioServiceResp.DisableAllBreakpointsResp();
    }

    public StudioServiceResp.ClearAllBreakpointsResp handle(final StudioServiceReq.ClearAllBreakpointsReq req)
            throws PXIRegisterException {
        pxi.clearAllBreakpoints(req.clientId);
        return new StudioServiceResp.ClearAllBreakpointsResp();
    }

    public StudioServiceResp.SetBreakOnTopLevelPipelineResp
            handle(final StudioServiceReq.SetBreakOnTopLevelPipelineReq req)
                throws PXIRegisterException, PXIHandlingException {
        // The flag is passed as given, so true makes the debugger halt on top-level pipelines for
        // this client until a later request changes it.
        pxi.setBreakOnToplevelPipeline(req.clientId, req.breakOnTopLevel);
        return new StudioServiceResp.SetBreakOnTopLevelPipelineResp();
    }

    public StudioServiceResp.GetBreakOnTopLevelPipelineResp
            handle(final StudioServiceReq.GetBreakOnTopLevelPipelineReq req)
                throws PXIRegisterException, PXIHandlingException {
        final boolean breakOnTopLevel = pxi.getBreakOnToplevelPipeline(req.clientId);
        return new StudioServiceResp.GetBreakOnTopLevelPipelineResp(breakOnTopLevel);
    }

    public StudioServiceResp.SetBreakOnExceptionResp handle(final StudioServiceReq.SetBreakOnExceptionReq req)
            throws PXIRegisterException, PXIHandlingException {
        // The flag is read from the request's breakOnTopLevel field and stored as this client's
        // break-on-exception setting.
        pxi.setBreakOnException(req.clientId, req.breakOnTopLevel);
        return new StudioServiceResp.SetBreakOnExceptionResp();
    }

    public StudioServiceResp.GetBreakOnExceptionResp handle(final StudioServiceReq.GetBreakOnExceptionReq req)
            throws PXIRegisterException, PXIHandlingException {
        return new StudioServiceResp.GetBreakOnExceptionResp(pxi.getBreakOnException(req.clientId));
    }

    /**
     * Acknowledges the request with an empty response and makes no debugger call.
     */
    public StudioServiceResp.CatchExceptionResp handle(final StudioServiceReq.CatchExceptionReq req) {
        return new StudioServiceResp.CatchExceptionResp();
    }

    /**
     * Acknowledges the request with an empty response and makes no debugger call.
     */
    public StudioServiceResp.IgnoreExceptionResp handle(final StudioServiceReq.IgnoreExceptionReq req) {
        return new StudioServiceResp.IgnoreExceptionResp();
    }

    // SXI Operations

    public StudioServiceResp.SetScriptBreakpointsResp handle(final StudioServiceReq.SetScriptBreakpointsReq req) {
        // Script breakpoints are identified by cartridge, script and line, not by a client id;
        // each entry is applied in order, along with its state.
        for (final StudioData.Breakpoint breakpoint : req.breakpoints) {
            final String cartridgeName = breakpoint.cartridgeName;
            final String scriptName = breakpoint.scriptName;
            final int lineNumber = breakpoint.lineNumber;
            final int state = breakpoint.state;
            sxi.setBreakpoint(cartridgeName, scriptName, lineNumber, state);
        }

        return new StudioServiceResp.SetScriptBreakpointsResp();
    }

    public StudioServiceResp.ClearScriptBreakpointsResp handle(final StudioServiceReq.ClearScriptBreakpointsReq req) {
        // An entry is matched by cartridge, script and line only; its state field is not read.
        for (final StudioData.Breakpoint breakpoint : req.breakpoints) {
            final String cartridgeName = breakpoint.cartridgeName;
            final String scriptName = breakpoint.scriptName;
            final int lineNumber = breakpoint.lineNumber;
            sxi.clearBreakpoint(cartridgeName, scriptName, lineNumber);
        }
        return new StudioServiceResp.ClearScriptBreakpointsResp();
    }

    public StudioServiceResp.GetScriptBreakpointsResp handle(final StudioServiceReq.GetScriptBreakpointsReq req) {
        // Returns whatever array sxi gives, without copying or converting it.
        return new StudioServiceResp.GetScriptBreakpointsResp(sxi.getBreakpoints());
    }

    public StudioServiceResp.ClearAllScriptBreakpointsResp handle(final StudioServiceReq.ClearAllScriptBreakpointsReq req) {
        sxi.clearAllBreakpoints();
        return new StudioServiceResp.ClearAllScriptBreakpointsResp();
    }

    // Control Operations

    public StudioServiceResp.RunResp handle(final StudioServiceReq.RunReq req)
            throws PXIRegisterException, PXIException {
        // Resumes the client's halted pipeline; the PXI exceptions that this and the following
        // step calls can throw reach the caller as an ErrorResp through dispatch.
        pxi.run(req.clientId);
        return new StudioServiceResp.RunResp();
    }

    public StudioServiceResp.StopResp handle(final StudioServiceReq.StopReq req)
            throws PXIRegisterException, PXIException {
        pxi.stop(req.clientId);
        return new StudioServiceResp.StopResp();
    }

    public StudioServiceResp.StepNextResp handle(final StudioServiceReq.StepNextReq req)
            throws PXIRegisterException, PXIException {
        pxi.stepNext(req.clientId);
        return new StudioServiceResp.StepNextResp();
    }

    public StudioServiceResp.StepIntoResp handle(final StudioServiceReq.StepIntoReq req)
            throws PXIRegisterException, PXIException {
        pxi.stepInto(req.clientId);
        return new StudioServiceResp.StepIntoResp();
    }

    public StudioServiceResp.StepOverResp handle(final StudioServiceReq.StepOverReq req)
            throws PXIRegisterException, PXIException {
        pxi.stepOver(req.clientId);
        return new StudioServiceResp.StepOverResp();
    }

    public StudioServiceResp.StepOutResp handle(final StudioServiceReq.StepOutReq req)
            throws PXIRegisterException, PXIException {
        pxi.stepOut(req.clientId);
        return new StudioServiceResp.StepOutResp();
    }

    public StudioServiceResp.StepNodeResp handle(final StudioServiceReq.StepNodeReq req)
            throws PXIRegisterException, PXIException {
        // Unlike the other step calls, this one names a target pipeline and node taken from the
        // request.
        pxi.stepNode(req.clientId, req.targetPipelineName, req.targetNodeId);
        return new StudioServiceResp.StepNodeResp();
    }

    public StudioServiceResp.RunScriptResp handle(final StudioServiceReq.RunScriptReq req) {
        // Script control calls are addressed to a thread id from the request rather than to a
        // client id.
        sxi.run(req.threadId);
        return new StudioServiceResp.RunScriptResp();
    }

    public StudioServiceResp.ResumeAllScriptsResp handle(final StudioServiceReq.ResumeAllScriptsReq req) {
        // Takes no thread id and applies to all script threads.
        sxi.resumeAllScripts();
        return new StudioServiceResp.ResumeAllScriptsResp();
    }

    public StudioServiceResp.StopScriptResp handle(final StudioServiceReq.StopScriptReq req) {
        sxi.stop(req.threadId);
        return new StudioServiceResp.StopScriptResp();
    }

    public StudioServiceResp.SuspendScriptResp handle(final StudioServiceReq.SuspendScriptReq req) {
        sxi.suspend(req.threadId);
        return new StudioServiceResp.SuspendScriptResp();
    }

    public StudioServiceResp.StepNextScriptResp handle(final StudioServiceReq.StepNextScriptReq req) {
        sxi.stepNext(req.threadId);
        return new StudioServiceResp.StepNextScriptResp();
    }

    public StudioServiceResp.StepIntoScriptResp handle(final StudioServiceReq.StepIntoScriptReq req) {
        sxi.stepInto(req.threadId);
        return new StudioServiceResp.StepIntoScriptResp();
    }

    public StudioServiceResp.StepOverScriptResp handle(final StudioServiceReq.StepOverScriptReq req) {
        sxi.stepOver(req.threadId);
        return new StudioServiceResp.StepOverScriptResp();
    }

    public StudioServiceResp.StepOutScriptResp handle(final StudioServiceReq.StepOutScriptReq req) {
        sxi.stepOut(req.threadId);
        return new StudioServiceResp.StepOutScriptResp();
    }

    public StudioServiceResp.ScriptPingResp handle(final StudioServiceReq.ScriptPingReq req) {
        // Carries no data in either direction; the response only confirms that the call returned.
        sxi.ping();
        return new StudioServiceResp.ScriptPingResp();
    }

    // State Operations

    public StudioServiceResp.GetHaltedPipelinePositionResp
            handle(final StudioServiceReq.GetHaltedPipelinePositionReq req)
                throws PXIRegisterException {
        // The debugger returns null when nothing is halted; the response then carries a null
        // position instead of an empty one.
        final Position pxiPosition = pxi.getHaltedPipelinePosition(req.clientId);
        StudioData.Position position = null;
        if (pxiPosition != null) {
            position = new StudioData.Position(pxiPosition.getPipelineName(), pxiPosition.getNodeId(),
                    pxiPosition.getNextNodeId());
        }
        return new StudioServiceResp.GetHaltedPipelinePositionResp(position);
    }

    public StudioServiceResp.GetHaltedPipelineCallStackResp
            handle(final StudioServiceReq.GetHaltedPipelineCallStackReq req)
                throws PXIRegisterException {
        // Copies each frame's pipeline, node and next-node ids into a transport position.
        final Position[] pxiPositions = pxi.getHaltedPipelineCallStack(req.clientId);
        final StudioData.Position[] positions = new StudioData.Position[pxiPositions.length];
        for (int i = 0; i < pxiPositions.length; i++) {
            // Fills the output from the end, so the order is reversed: with three frames, input 0
            // goes to slot 2 and input 2 goes to slot 0.
            positions[pxiPositions.length - 1 - i] =
                    new StudioData.Position(pxiPositions[i].getPipelineName(), pxiPositions[i].getNodeId(),
                            pxiPositions[i].getNextNodeId());
        }
        return new StudioServiceResp.GetHaltedPipelineCallStackResp(positions);
    }

    public StudioServiceResp.GetHaltedPipelineExceptionResp
            handle(final StudioServiceReq.GetHaltedPipelineExceptionReq req) {
        return new StudioServiceResp.GetHaltedPipelineExceptionResp(null);                  // TODO Exceptions
    }

    public StudioServiceResp.GetHaltedScriptPositionResp
            handle(final StudioServiceReq.GetHaltedScriptPositionReq req) {
        // The thread id is echoed back in the response so the client can tell which thread the
        // position belongs to.
        final StudioData.Position position = sxi.getHaltedScriptPosition(req.threadId);
        return new StudioServiceResp.GetHaltedScriptPositionResp(position, req.threadId);
    }

    public StudioServiceResp.GetHaltedScriptCallStackResp handle(final StudioServiceReq.GetHaltedScriptCallStackReq req) {
        // The call stack comes from sxi already in transport form and is passed on as is, tagged
        // with the requested thread id.
        final StudioData.Position[] positions = sxi.getHaltedScriptCallStack(req.threadId);
        return new StudioServiceResp.GetHaltedScriptCallStackResp(positions, req.threadId);
    }

    public StudioServiceResp.GetHaltedScriptExceptionResp
            handle(final StudioServiceReq.GetHaltedScriptExceptionReq req) {
        return new StudioServiceResp.GetHaltedScriptExceptionResp(null);                    // TODO Exceptions
    }

    public StudioServiceResp.GetScriptThreadsResp handle(final StudioServiceReq.GetScriptThreadsReq req) {
        // Lists the script threads that the script debugger knows about, passed through without
        // conversion.
        final StudioData.ScriptThread[] threads = sxi.getScriptThreads();
        return new StudioServiceResp.GetScriptThreadsResp(threads);
    }

    /**
     * Copies each dictionary item together with its member name/value pairs into transport
     * objects, keeping the original order at both levels. An item of a plain value has no
     * members (null): it gets an empty member list.
     */
    public StudioServiceResp.GetDictionaryContentsResp
            handle(final StudioServiceReq.GetDictionaryContentsReq req) throws PXIRegisterException {
        final DictionaryItem[] pxiDictionaryItems = pxi.getDictionaryContents(req.clientId);
        final StudioData.DictionaryItem[] items = new StudioData.DictionaryItem[pxiDictionaryItems.length];

        for (int i = 0; i < pxiDictionaryItems.length; i++) {
            final DictionaryItemMember[] pxiMembers = pxiDictionaryItems[i].getItemMembers();
            // Sizing by the null check means the inner loop simply runs zero times for a plain
            // value.
            final StudioData.DictionaryItemMember[] members =
                    new StudioData.DictionaryItemMember[pxiMembers == null ? 0 : pxiMembers.length];

            for (int j = 0; j < members.length; j++) {
                members[j] = new StudioData.DictionaryItemMember(pxiMembers[j].getMemberName(),
                        pxiMembers[j].getMemberValue());
            }
            // The item keeps its key, type and string form beside the copied members, in that
            // constructor order.
            items[i] = new StudioData.DictionaryItem(pxiDictionaryItems[i].getItemKey(),
                    pxiDictionaryItems[i].getItemType(), pxiDictionaryItems[i].getToStringValue(), members);
        }

        return new StudioServiceResp.GetDictionaryContentsResp(items);
    }

    public StudioServiceResp.GetObjectMembersResp handle(final StudioServiceReq.GetObjectMembersReq req)
            throws PXIRegisterException, PXIHandlingException {
        // The mode from the request is passed through untouched, and the debugger evaluates the
        // expression for this client.
        final ObjectMemberCtnr[] pxiObjectMembers =
                pxi.getObjectMembers(req.clientId, req.expression, req.mode);
        final StudioData.ObjectMember[] members = new StudioData.ObjectMember[pxiObjectMembers.length];

        for (int i = 0; i < pxiObjectMembers.length; i++) {
            // Copies key, string value and type one to one in the debugger's order. Note that the
            // ObjectMember constructor takes the string value before the type.
            members[i] = new StudioData.ObjectMember(pxiObjectMembers[i].getKey(),
                    pxiObjectMembers[i].getToStringValue(), pxiObjectMembers[i].getType());
        }
        return new StudioServiceResp.GetObjectMembersResp(members);
    }

    public StudioServiceResp.GetExpressionValueResp handle(final StudioServiceReq.GetExpressionValueReq req)
            throws PXIRegisterException, PXIHandlingException {
        // A single member is returned for the expression and is wrapped in the same key, string
        // value and type form as the object-members handler.
        final ObjectMemberCtnr pxiObjectMember = pxi.getExpressionValue(req.clientId, req.expression);

        final StudioData.ObjectMember member = new StudioData.ObjectMember(pxiObjectMember.getKey(),
                pxiObjectMember.getToStringValue(), pxiObjectMember.getType());

        return new StudioServiceResp.GetExpressionValueResp(member);
    }

    public StudioServiceResp.GetScriptObjectMembersResp handle(final StudioServiceReq.GetScriptObjectMembersReq req) {
        // The frame index goes to sxi together with the thread id, so the same expression can give
        // different members in different frames.
        final StudioData.ObjectMember[] members = sxi.getObjectMembers(req.expression, req.threadId, req.frameIndex);
        return new StudioServiceResp.GetScriptObjectMembersResp(members);
    }

    public StudioServiceResp.GetScriptExpressionValueResp handle(final StudioServiceReq.GetScriptExpressionValueReq req) {
        // Same parameters as the members request, but a single member comes back for the
        // expression itself.
        final StudioData.ObjectMember member = sxi.getExpressionValue(req.expression, req.threadId, req.frameIndex);
        return new StudioServiceResp.GetScriptExpressionValueResp(member);
    }

    public StudioServiceResp.GetAPIVersionResp handle(final StudioServiceReq.GetAPIVersionReq req) {
        // Looked up on each request rather than held in a field; the cast fails with a
        // ClassCastException if the registry returns another type.
        final CartridgeMgr mgr = (CartridgeMgr) NamingMgr.getInstance().lookupManager("CartridgeMgr");
        final List<StudioData.APIVersion> versions = new ArrayList<StudioData.APIVersion>();

        // Produces one entry per code version, in the manager's order, with its folder name, the
        // API version as text and the active flag.
        for (final CodeVersion cVersion : mgr.getCodeVersions()) {
            final String folderName = cVersion.getFolderName();
            final Version version = cVersion.getAPIVersion();
            final StudioData.APIVersion apiVersion =
                    new StudioData.APIVersion(folderName, version.toString(), cVersion.isActive());
            versions.add(apiVersion);
        }

        // A zero-length array prompts toArray to allocate one of the list's exact size, so no
        // empty slots remain.
        return new StudioServiceResp.GetAPIVersionResp(versions.toArray(new StudioData.APIVersion[0]));
    }

}
