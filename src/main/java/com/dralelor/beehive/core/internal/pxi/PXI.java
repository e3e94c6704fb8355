/*
 * Connects remote debugging clients to the pipeline engine through one shared instance. Clients
 * register for an id, set breakpoints per pipeline or ask to break on exceptions or top-level
 * pipelines, and later send run, step or stop commands for a halted pipeline. The engine calls the
 * Debugger hooks around each node and at pipeline events. When a breakpoint, step target,
 * top-level mark or exception matches a client whose site equals the running domain, the engine
 * thread records the halt position on that client and blocks until a command method wakes it. A
 * timer thread unregisters clients that stay idle past their timeout.
 */
package com.dralelor.beehive.core.internal.pxi;

import com.dralelor.beehive.core.internal.bos.pxi.ObjectMemberCtnr;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.PipelineAbortException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineProcessor;
import com.dralelor.beehive.core.capi.pipeline.PipelineResult;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.capi.request.SessionMgr;
import com.dralelor.beehive.core.internal.pipeline.CallNode;
import com.dralelor.beehive.core.internal.pipeline.CallStackEntry;
import com.dralelor.beehive.core.internal.pipeline.Debugger;
import com.dralelor.beehive.core.internal.pipeline.DebuggingService;
import com.dralelor.beehive.core.internal.pipeline.EndNode;
import com.dralelor.beehive.core.internal.pipeline.InteractionNode;
import com.dralelor.beehive.core.internal.pipeline.JumpNode;
import com.dralelor.beehive.core.internal.pipeline.Pipeline;
import com.dralelor.beehive.core.internal.pipeline.PipelineDictionaryImpl;
import com.dralelor.beehive.core.internal.pipeline.PipelineNode;
import com.dralelor.beehive.core.internal.pipeline.PipelineRequest;
import com.dralelor.beehive.core.internal.pipeline.StartNode;
import com.dralelor.beehive.core.internal.pipeline.Transition;
import com.dralelor.beehive.core.internal.pxi.util.XHashtable;
import com.dralelor.beehive.core.internal.pxi.util.XVector;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Implements the engine's Debugger callbacks and also Runnable, whose run() is the idle-client
 * timer loop; it has nothing to do with run(int), which resumes a halted pipeline.
 */
public class PXI implements Debugger, Runnable
{
    // Client HANDLING COMMANDS
    public static final int CMD_NONE = 0;
    /**
     * Stored as the client's next command; the before-node and after-node hooks return false when
     * they wake up to it, which tells the engine to abort the pipeline.
     */
    public static final int CMD_STOP = 1; // stop (stop debugging and continue)
    public static final int CMD_RUN = 2; // run to next breakpoint
    /**
     * Uses the target pipeline name and node id that stepNode stores on the client before sending
     * the command.
     */
    public static final int CMD_STEPNODE = 3; // run to node specified by
                                                        // pipeline / node
    public static final int CMD_STEPOVER = 4; // step over node
    /**
     * Matches the very next before-node hook for the same context pipeline and request, so the
     * halt can land inside a called sub-pipeline.
     */
    public static final int CMD_STEPINTO = 5; // step into node
    /**
     * Halts once the call stack is at least one entry shorter than it was when the command was
     * sent.
     */
    public static final int CMD_STEPOUT = 6; // step out node
    /**
     * Matches in both the before-node and the after-node step checks, so repeated step-next calls
     * alternate between halting before a node and halting after it.
     */
    public static final int CMD_STEPNEXT = 7; // step next node

    // time
    public static final int SECOND = 1000;

    /**
     * Created eagerly; the constructor is private, so getInstance returns this object every time.
     */
    private final static PXI singletonInstance = new PXI();

    /**
     * Null while no timer runs; registerClient starts a thread only when this is null, and the
     * loop sets it back to null when it ends.
     */
    Thread timerThread = null;

    /**
     * Maps the Integer client id to its PXIClient; an empty table means no client is registered.
     */
    private final XHashtable registeredClients;
    /**
     * Maps a pipeline name to its breakpoints; each entry has a single owning client, and no other
     * client may add breakpoints to that pipeline.
     */
    private final XHashtable pipelineBreakpoints;
    /**
     * Maps a key built from the pipeline name and the pipeline request to the client that halted
     * that pipeline run, so step checks find the client again on later hooks of the same request.
     */
    private final XHashtable debuggedPipelines;
    /**
     * Pipeline name to Boolean.TRUE when onBeginPipeline marks a pipeline for a top-level break;
     * onBeforeNode sets it to Boolean.FALSE at the first start node.
     */
    private final XHashtable breakToplevelPipelines;
    /**
     * Counts up once per registration and goes back to 0 when the last client leaves, so ids can
     * repeat after that point.
     */
    private int lastClientId = 0;
    /**
     * At most one client owns break-on-exception at a time; setBreakOnException enforces this.
     */
    private PXIClient breakOnExceptionClient;
    /**
     * At most one client owns the top-level pipeline break at a time; setBreakOnToplevelPipeline
     * enforces this.
     */
    private PXIClient breakOnToplevelPipelineClient;

    /**
     * Non-null only while at least one client is registered; holding it means this instance is
     * registered with the debugging service.
     */
    private DebuggingService debuggingService;

    private PXI()
    {
        this.registeredClients = new XHashtable();
        this.pipelineBreakpoints = new XHashtable();
        this.debuggedPipelines = new XHashtable();
        this.breakToplevelPipelines = new XHashtable();
        this.lastClientId = 0;
    }

    /*********************************************************************************************
     *** IMPLEMENTATION OF pxi INTERFACE
     **********************************************************************************************/

    public static PXI getInstance()
    {
        return singletonInstance;
    }

    /************************************************
     * CLIENT INFO Client registration
     ***********************************************/
    public synchronized int registerClient(String clientName, int timeout) throws PXIRegisterException
    {
        // A null name is rejected before any state changes, so a failed call leaves the id counter
        // untouched.
        if (clientName == null)
        {
            throw new PXIRegisterException("Empty client name");
        }

        if (this.registeredClients.containsValue(clientName))
        {
            throw new PXIRegisterException("Client is already registered");
        }

        // Ids start at 1 because the counter starts at 0; for example, the first client gets 1 and
        // the second gets 2.
        this.lastClientId++;
        long timestamp = System.currentTimeMillis();
        PXIClient client = new PXIClient(clientName, this.lastClientId, timeout, timestamp);
        this.registeredClients.put(new Integer(this.lastClientId), client);

        // The first registration, and the first after every client has left, hooks this instance
        // into the debugging service so the engine starts calling the Debugger methods.
        if (this.debuggingService == null)
        {
            this.debuggingService = DebuggingService.getInstance();
            this.debuggingService.registerDebugger(this);
        }

        // A timeout of 0 means the client never expires; other values are seconds, because the
        // timer multiplies them by SECOND.
        if (timeout != 0)
        {
            // Only one timer thread is started here; a timer that is already running picks up this
            // client on its next pass.
            if (this.timerThread == null)
            {
                this.timerThread = new Thread(this);
                this.timerThread.start();
            }
        }
        return this.lastClientId;
    }

    public synchronized void unregisterClient(int clientId) throws PXIRegisterException
    {
        PXIClient client = checkClientId(clientId);
        // A non-null current pipeline name means an engine thread is blocked waiting for this
        // client.
        String pipelineName = client.getCurrentPipelineName();

        // stop pipeline handling (if halted)
        if (pipelineName != null)
        {
            // Releases the blocked engine thread with CMD_STOP so it aborts and does not stay
            // halted for a client that is gone; failures are ignored because unregistration goes
            // on regardless.
            try
            {
                stop(clientId);
            }
            catch (PXIException pe)
            {
            }
            catch (PXIRegisterException pe)
            {
            }
        }

        // Runs before the client leaves the table, because clearAllBreakpoints looks the id up
        // again and would throw for an unknown client.
        clearAllBreakpoints(clientId);

        // After removal, later calls with this id fail in checkClientId, and the step checks can
        // no longer return this client once its debugged-pipeline entries are gone on the next
        // line.
        this.registeredClients.remove(new Integer(clientId));
        removeDebuggedPipelinesOfClient(client);

        // Gives up break-on-exception ownership so another client can claim it.
        if ((this.breakOnExceptionClient != null) && (this.breakOnExceptionClient.getClientId() == clientId))
        {
            this.breakOnExceptionClient = null;
        }

        // Gives up top-level break ownership so another client can claim it.
        if ((this.breakOnToplevelPipelineClient != null)
                        && (this.breakOnToplevelPipelineClient.getClientId() == clientId))
        {
            this.breakOnToplevelPipelineClient = null;
        }

        // unregister as debugging client if last client quit debugging
        if (this.registeredClients.isEmpty())
        {
            this.debuggingService.unregisterDebugger(this);
            this.debuggingService = null;
            if (this.timerThread != null)
            {
                // Wakes the timer from its sleep; it then finds the table empty and ends.
                this.timerThread.interrupt();
            }

            // Id numbering restarts at 1 for the next registration.
            this.lastClientId = 0;
        }
        else
        {
            // Checks whether any remaining client still needs the idle timer.
            boolean timerSet = false;
            Enumeration enumClients = this.registeredClients.elements();
            while (enumClients.hasMoreElements())
            {
                PXIClient cl = (PXIClient) enumClients.nextElement();
                if (cl.getTimeout() > 0)
                {
                    timerSet = true;
                }
            }

            if (!timerSet)
            {
                if (this.timerThread != null)
                {
                    // The interrupt wakes the sleeping timer, which then finds no client with a
                    // timeout and ends.
                    this.timerThread.interrupt();
                }
            }
        }
    }

    public synchronized void unregisterAllClients()
    {
        if (this.registeredClients.size() > 0)
        {
            // Works on an array snapshot, because each unregisterClient call removes entries from
            // the table being read.
            PXIClient[] pxiClient = (PXIClient[]) this.registeredClients.toElementArray(PXIClient.class);
            for (int i = 0; i < pxiClient.length; i++)
            {
                // Errors are ignored so that one failing client does not stop the others from
                // being unregistered.
                try
                {
                    unregisterClient(pxiClient[i].getClientId());
                }
                catch (Exception pe)
                {
                }
            }
        }

        // Interrupts the timer even when the loop above had no clients to remove.
        if (this.timerThread != null)
        {
            this.timerThread.interrupt();
        }

        // Clears the tables outright, which also covers entries the loop could not remove.
        this.registeredClients.clear();
        this.pipelineBreakpoints.clear();
        this.debuggedPipelines.clear();
        // The loop may already have released the service when its last client left, hence the null
        // check.
        if (this.debuggingService != null)
        {
            this.debuggingService.unregisterDebugger(this);
            this.debuggingService = null;
        }

        this.breakOnExceptionClient = null;
        this.breakOnToplevelPipelineClient = null;
        this.lastClientId = 0;
    }

    public synchronized void setCurrentSite(int clientId, String siteName) throws PXIRegisterException
    {
        // The site name is what matchDomain compares with the running domain; until it is set, no
        // breakpoint, step, exception or top-level break halts for this client.
        PXIClient client = checkClientId(clientId);
        client.setCurrentSiteName(siteName);
    }

    public synchronized void setBreakOnException(int clientId, boolean doBreak) throws PXIRegisterException,
                    PXIHandlingException
    {
        // An unknown id returns quietly here instead of throwing as checkClientId would.
        PXIClient client = getClient(clientId);
        if (client == null)
        {
            return;
        }
        updateTimestamp(client);

        // Only the current owner may change the flag; for example, if client 1 owns it, client 2
        // gets an exception whether it passes true or false.
        if (this.breakOnExceptionClient != null && client != this.breakOnExceptionClient)
        {
            throw new PXIHandlingException("Only one client can register for 'break on exception'.");
        }
        else
        {
            // Passing false clears ownership, so another client can then claim the flag.
            this.breakOnExceptionClient = doBreak ? client : null;
        }
    }

    /**
     * @param clientId
     * @param doBreak
     * @throws PXIRegisterException
     * @throws PXIHandlingException
     */
    public synchronized void setBreakOnToplevelPipeline(int clientId, boolean doBreak) throws PXIRegisterException,
                    PXIHandlingException
    {
        // An unknown id returns quietly; the single-owner rule is the same as for break on
        // exception.
        PXIClient client = getClient(clientId);
        if (client == null)
        {
            return;
        }
        updateTimestamp(client);

        if (this.breakOnToplevelPipelineClient != null && client != this.breakOnToplevelPipelineClient)
        {
            throw new PXIHandlingException("Only one client can register for 'break on top-level pipeline'.");
        }
        else
        {
            // Passing false clears ownership; onBeginPipeline stops marking pipelines as soon as
            // this field is null.
            this.breakOnToplevelPipelineClient = doBreak ? client : null;
        }
    }

    /**
     * Not synchronized; the client lookup itself goes through the synchronized getClient.
     */
    public boolean getBreakOnToplevelPipeline(int clientId) throws PXIRegisterException
    {
        final PXIClient client = getClient(clientId);
        if (client == null)
        {
            return false;
        }
        updateTimestamp(client);

        // Answers true only for the owning client; for any other registered client the answer is
        // false.
        if (client != this.breakOnToplevelPipelineClient)
        {
            return false;
        }
        return this.breakOnToplevelPipelineClient != null;
    }

    /**
     * Same owner test as getBreakOnToplevelPipeline, applied to the exception flag.
     */
    public boolean getBreakOnException(int clientId) throws PXIRegisterException
    {
        PXIClient client = getClient(clientId);
        if (client == null)
        {
            return false;
        }
        updateTimestamp(client);

        if (client != this.breakOnExceptionClient)
        {
            return false;
        }

        return this.breakOnExceptionClient != null;
    }

    /************************************************
     * BREAKPOINT HANDLING
     ***********************************************/

    public synchronized void setBreakpoint(int clientId, String pipelineName, String nodeId, int state)
                    throws PXIRegisterException, PXIHandlingException
    {
        // Throws for an unknown id, and refreshes the idle timestamp so that setting breakpoints
        // counts as activity.
        PXIClient client = checkClientId(clientId);
        updateTimestamp(client);
        // Refuses the call when the debugged-pipeline table holds an entry under this exact
        // pipeline name that belongs to a different client.
        checkBreakpointPermission(client, pipelineName);

        BreakpointsPerPipeline bpsPipeline = getBreakpointsPerPipeline(pipelineName);

        // The first breakpoint in a pipeline makes this client its owner; later breakpoints there
        // from any other client are rejected.
        if (bpsPipeline == null)
        {
            bpsPipeline = new BreakpointsPerPipeline(pipelineName, client);
            this.pipelineBreakpoints.put(pipelineName, bpsPipeline);
        }
        else if (client != bpsPipeline.getPXIClient())
        {
            throw new PXIHandlingException(
                            "The pipeline is already being debugged by another client.\nYou cannot set breakpoints in this pipeline.");
        }

        // The state is a bit field: a set lowest bit marks the breakpoint as disabled, as
        // checkForBreakpoint and enableOrDisableAllBreakpoints read it.
        bpsPipeline.addBreakpoint(nodeId, new Breakpoint(nodeId, pipelineName, client, state));
    }

    public synchronized Breakpoint[] getAllBreakpoints(int clientId) throws PXIRegisterException
    {
        // Collects breakpoints from every pipeline this client owns into one array.
        XVector breakpoints = new XVector();
        PXIClient client = checkClientId(clientId);
        Enumeration pipelineEnumeration = this.pipelineBreakpoints.elements();

        // iterate all pipelines and get all breakpoints of the current client
        while (pipelineEnumeration.hasMoreElements())
        {
            BreakpointsPerPipeline bpsPipeline = (BreakpointsPerPipeline) pipelineEnumeration.nextElement();
            if (client == bpsPipeline.getPXIClient())
            {
                Breakpoint[] bp = bpsPipeline.getAllBreakpoints();
                for (int i = 0; i < bp.length; i++)
                {
                    breakpoints.addElement(bp[i]);
                }
            }
        }
        // Returns null rather than an empty array when the client owns no breakpoints.
        if (breakpoints.isEmpty())
        {
            return null;
        }
        else
        {
            return (Breakpoint[]) breakpoints.toArray(Breakpoint.class);
        }
    }

    public synchronized void clearBreakpoint(int clientId, String pipelineName, String nodeId)
                    throws PXIRegisterException, PXIException
    {
        PXIClient client = checkClientId(clientId);
        updateTimestamp(client);
        // A pipeline without breakpoints is ignored, so clearing a breakpoint that does not exist
        // is not an error.
        BreakpointsPerPipeline bpsPipeline = getBreakpointsPerPipeline(pipelineName);

        if (bpsPipeline == null)
        {
            return;
        }
        else if (client != bpsPipeline.getPXIClient())
        {
            throw new PXIException("Client has no permission to clear breakpoints");
        }
        else
        {
            bpsPipeline.removeBreakpoint(nodeId);
            // Removing the last breakpoint also drops the pipeline entry, which ends this client's
            // ownership and lets another client set breakpoints there.
            if (bpsPipeline.isBreakpointTableEmpty())
            {
                this.pipelineBreakpoints.remove(pipelineName);
            }
        }
    }

    public synchronized void clearAllBreakpointsInPipeline(int clientId, String pipelineName)
                    throws PXIRegisterException, PXIException
    {
        PXIClient client = checkClientId(clientId);
        updateTimestamp(client);
        // Same ownership rules as clearBreakpoint, but the whole pipeline entry goes at once.
        BreakpointsPerPipeline bpsPipeline = getBreakpointsPerPipeline(pipelineName);

        if (bpsPipeline == null)
        {
            return;
        }
        else if (client != bpsPipeline.getPXIClient())
        {
            throw new PXIException("Client has no permission to clear breakpoints");
        }
        else
        {
            bpsPipeline.removeAllBreakpoints();
            this.pipelineBreakpoints.remove(pipelineName);
        }
    }

    public synchronized void clearAllBreakpoints(int clientId) throws PXIRegisterException
    {
        // Throws for an unknown id, which is why unregisterClient calls this before it removes the
        // client.
        PXIClient client = checkClientId(clientId);
        updateTimestamp(client);
        Collection pipelineCollection = this.pipelineBreakpoints.values();
        Iterator pipelineIterator = pipelineCollection.iterator();

        while (pipelineIterator.hasNext())
        {
            BreakpointsPerPipeline bpsPipeline = (BreakpointsPerPipeline) pipelineIterator.next();
            if (client == bpsPipeline.getPXIClient())
            {
                // Removing through the values iterator deletes the entry from the table while the
                // loop keeps walking.
                pipelineIterator.remove();
                this.pipelineBreakpoints.remove(bpsPipeline.getPipelineName());
            }
        }
    }

    public synchronized void enableAllBreakpoints(int clientId) throws PXIRegisterException
    {
        // Only breakpoints in pipelines this client owns are changed.
        enableOrDisableAllBreakpoints(clientId, true);
    }

    public synchronized void disableAllBreakpoints(int clientId) throws PXIRegisterException
    {
        enableOrDisableAllBreakpoints(clientId, false);
    }

    /************************************************
     * EXECUTION HANDLING: STOP
     ***********************************************/

    public synchronized void stop(int clientId) throws PXIRegisterException, PXIException
    {
        // Throws for an unknown id before any state is touched.
        PXIClient client = checkClientId(clientId);
        // remove all pipelines that the client is currently debugging
        removeDebuggedPipelinesOfClient(client);
        // The woken engine thread sees CMD_STOP and returns false, which aborts the pipeline.
        sendCommandToPipelineEngine(client, CMD_STOP);
    }

    /************************************************
     * EXECUTION HANDLING: RUN
     ***********************************************/

    public synchronized void run(int clientId) throws PXIRegisterException, PXIException
    {
        // CMD_RUN matches none of the step checks, so the pipeline runs on until a breakpoint or
        // other break condition matches.
        sendCommandToPipelineEngine(clientId, CMD_RUN);
    }

    /************************************************
     * EXECUTION HANDLING: STEP
     ***********************************************/

    /**
     * Run to a specific node.
     *
     * @param clientId
     *            the client id
     * @param targetPipelineName
     *            the pipeline of the target node
     * @param targetNodeId
     *            the target node id
     * @throws PXIException
     * @throws PXIRegisterException
     */
    public synchronized void stepNode(int clientId, String targetPipelineName, String targetNodeId)
                    throws PXIRegisterException, PXIException
    {
        // The target is stored before the command is sent so that checkForBeforeNodeStepPoint can
        // compare each node with it; setHaltedPipelineInfo clears it at the next halt.
        PXIClient client = checkClientId(clientId);
        client.setStepNodePipelineName(targetPipelineName);
        client.setStepNodeNodeId(targetNodeId);
        sendCommandToPipelineEngine(client, CMD_STEPNODE);
    }

    /**
     * Step into next call node.
     *
     * @param clientId
     *            the client id
     * @throws PXIException
     * @throws PXIRegisterException
     */
    public synchronized void stepInto(int clientId) throws PXIRegisterException, PXIException
    {
        // Halts at the next before-node hook of the same context pipeline and request, wherever
        // that node lives.
        sendCommandToPipelineEngine(clientId, CMD_STEPINTO);
    }

    /**
     * Step over next call node.
     *
     * @param clientId
     *            the client id
     * @throws PXIException
     * @throws PXIRegisterException
     */
    public synchronized void stepOver(int clientId) throws PXIRegisterException, PXIException
    {
        // Records the call stack depth at the halt before resuming. For example, halted in
        // pipeline A at depth 1, the step then halts at the next node of A at depth 1, or at any
        // node once the depth is 0.
        setClientStepOutOverInfo(clientId);
        sendCommandToPipelineEngine(clientId, CMD_STEPOVER);

    }

    /**
     * Step out of current pipeline.
     *
     * @param clientId
     *            the client id
     * @throws PXIException
     * @throws PXIRegisterException
     */
    public synchronized void stepOut(int clientId) throws PXIRegisterException, PXIException
    {
        // Records the current call stack depth first. For example, from depth 2 the pipeline halts
        // at the first node reached at depth 1 or less; from depth 0 it never halts this way.
        setClientStepOutOverInfo(clientId);
        sendCommandToPipelineEngine(clientId, CMD_STEPOUT);
    }

    /**
     * Step to next node.
     *
     * @param clientId
     *            the client id
     * @throws PXIException
     * @throws PXIRegisterException
     */
    public synchronized void stepNext(int clientId) throws PXIRegisterException, PXIException
    {
        // From a halt before node N, the next halt comes after N has run, unless N is a call,
        // jump, end or interaction node; in that case it comes before the following node.
        sendCommandToPipelineEngine(clientId, CMD_STEPNEXT);
    }

    /************************************************
     * PIPELINE DICTIONARY INSPECTION
     ***********************************************/

    /**
     * Returns all dictionary objects (form values first, then regular entries)
     * that are available on the specified client.
     *
     * @param clientId
     *            the client id
     * @return the pipeline dictionary contents, or null if the client has no
     *         dictionary
     * @throws PXIRegisterException
     */
    public synchronized DictionaryItem[] getDictionaryContents(int clientId) throws PXIRegisterException
    {
        // Items are gathered in two passes, form values first and then regular entries, so one key
        // can appear twice.
        XVector items = new XVector();

        PXIClient client = checkClientId(clientId);
        // The dictionary stays set while the pipeline runs on after a resume and is cleared only
        // when the pipeline ends, so contents may be read from a pipeline that is no longer
        // halted.
        PipelineDictionary pipelineDictionary = client.getPipelineDictionary();
        if (pipelineDictionary != null)
        {
            Iterator dictionaryKeyIterator = pipelineDictionary.createFormKeyIterator();
            String dicKey;
            Object dicValue;
            while (dictionaryKeyIterator.hasNext())
            {
                // Keys are cast to String; a non-String key in the dictionary would raise a
                // ClassCastException here.
                dicKey = (String) dictionaryKeyIterator.next();
                dicValue = pipelineDictionary.getFormValue(dicKey);

                DictionaryItem item = new DictionaryItem(dicKey, dicValue);
                items.addElement(item);
            }

            dictionaryKeyIterator = pipelineDictionary.createKeyIterator();
            while (dictionaryKeyIterator.hasNext())
            {
                dicKey = (String) dictionaryKeyIterator.next();
                dicValue = pipelineDictionary.get(dicKey);

                DictionaryItem item = new DictionaryItem(dicKey, dicValue);
                items.addElement(item);
            }
            return (DictionaryItem[]) items.toArray(DictionaryItem.class);
        }
        // Null means the client has no dictionary, either because it never halted or because its
        // pipeline has ended.
        return null;
    }

    /**
     * Returns the value object of the specified expression.
     *
     * @param clientId
     *            the client id
     * @param expression
     *            the expression to evaluate
     * @return the expression value
     * @throws PXIHandlingException
     * @throws PXIRegisterException
     */
    public ObjectMemberCtnr getExpressionValue(int clientId, String expression)
                    throws PXIRegisterException, PXIHandlingException
    {
        // Not synchronized, and an unknown id returns null instead of throwing.
        PXIClient client = getClient(clientId);
        if (client != null)
        {
            // Installs the halted run's session on the current request, so the expression is
            // evaluated against the session of the debugged pipeline.
            Session session = changeRequestSessionToStorefrontSession(client);
            if (session == null)
            {
                // Without a dictionary session, the session manager's current session is used
                // instead.
                final SessionMgr sessionMgr = (SessionMgr) NamingMgr.getInstance().lookupManager(SessionMgr.class.getSimpleName());
                session = sessionMgr.getCurrentSession();
            }
            // Sets the session's domain to the client's site, so the lookup runs in the site being
            // debugged.
            session.setDomainName(client.getCurrentSiteName());

            // Throws if the client was unregistered after the lookup above; otherwise it creates a
            // fresh inspector for this call.
            DictionaryInspector inspector = determineDictionaryInspector(clientId);
            if (inspector != null)
            {
                return inspector.getExpressionValue(expression);

            }
            else
            {
                return null;
            }
        }
        else
        {
            return null;
        }
    }

    /**
     * Puts the session of the halted pipeline's dictionary (if any) on the
     * current request.
     *
     * @param client
     * @return the session from the dictionary, or null
     */
    private Session changeRequestSessionToStorefrontSession(PXIClient client)
    {
        PipelineDictionary pipelineDictionary = client.getPipelineDictionary();
        // Without a halted dictionary there is no storefront session to use.
        if (pipelineDictionary == null)
        {
            return null;
        }
        // Reads the session that the dictionary holds under the CurrentSession key.
        Session session = (Session) pipelineDictionary.get("CurrentSession");
        if (session != null)
        {
            // Changes the request returned by Request.getCurrent(), not the halted pipeline's own
            // request.
            Request.getCurrent().setSession(session);
        }
        return session;
    }

    /**
     * Returns the object member contents of the specified expression.
     *
     * @param clientId
     *            the client id
     * @param expression
     *            the expression to inspect
     * @param mode
     *            the inspection mode
     * @return an object's members
     * @throws PXIHandlingException
     * @throws PXIRegisterException
     */
    public ObjectMemberCtnr[] getObjectMembers(int clientId, String expression, int mode)
                    throws PXIHandlingException, PXIRegisterException
    {
        // Follows the same session and domain set-up as getExpressionValue and returns null for
        // unknown clients.
        PXIClient client = getClient(clientId);
        if (client != null)
        {
            Session session = changeRequestSessionToStorefrontSession(client);
            if (session == null)
            {
                final SessionMgr sessionMgr = (SessionMgr) NamingMgr.getInstance().lookupManager(SessionMgr.class.getSimpleName());
                session = sessionMgr.getCurrentSession();
            }
            session.setDomainName(client.getCurrentSiteName());

            DictionaryInspector inspector = determineDictionaryInspector(clientId);
            if (inspector != null)
            {
                return inspector.getObjectMembers(expression, mode);
            }
        }
        return null;
    }

    public synchronized Position getHaltedPipelinePosition(int clientId) throws PXIRegisterException
    {
        // Unlike most query methods, this does not refresh the client's idle timestamp.
        PXIClient client = getClient(clientId);
        if (client == null)
        {
            return null;
        }

        // A null name means no engine thread is halted for this client.
        String pipelineName = client.getCurrentPipelineName();
        if (pipelineName == null)
        {
            return null;
        }

        // The current node and the pipeline name are set and cleared together, so the node is
        // present here.
        PipelineNode node = client.getCurrentNode();
        // The next node is known only for halts after a node that has a transition; before-node
        // and exception halts leave it null.
        PipelineNode nextNode = client.getNextNode();
        return new Position(pipelineName, node.getNodeID(), nextNode != null ? nextNode.getNodeID() : null);
    }

    public synchronized Position[] getHaltedPipelineCallStack(int clientId) throws PXIRegisterException
    {
        // Unlike getHaltedPipelinePosition, an unknown id throws here.
        PXIClient client = checkClientId(clientId);
        updateTimestamp(client);

        // The cast assumes that the engine always passes a PipelineDictionaryImpl, the only type
        // that exposes the call stack.
        PipelineDictionaryImpl dictionary = (PipelineDictionaryImpl) client.getPipelineDictionary();
        if (dictionary == null)
        {
            return null;
        }
        LinkedList<CallStackEntry> callStack = dictionary.getCallStack();
        int i = 0;
        int size = callStack.size();
        // One slot per call stack entry plus one for the current position; for example, two call
        // nodes on the stack give three positions, with index 2 as the current node.
        Position[] pos = new Position[size + 1];
        for (CallStackEntry stackEntry : callStack)
        {
            // Each caller entry is the call node itself: its pipeline name and node id.
            pos[i] = new Position();
            CallNode node = stackEntry.getCallNode();
            pos[i].setPipelineName(node.getPipeline().getName());
            pos[i].setNodeId(node.getNodeID());
            i++;
        }

        pos[size] = new Position();
        // After a resume these fields are cleared, so the last entry then has a null pipeline name
        // and node id.
        pos[size].setPipelineName(client.getCurrentPipelineName());
        PipelineNode node = client.getCurrentNode();
        pos[size].setNodeId(node != null ? node.getNodeID() : null);

        return pos;
    }

    /************************************************
     * IMPLEMENTATION OF DEBUGGER INTERFACE
     ***********************************************/

    /**
     * Debugger interface implementation: called before a node is executed.
     *
     * @see Debugger#onBeforeNode(Domain, Pipeline, PipelineNode, PipelineDictionary, PipelineRequest)
     */
    public boolean onBeforeNode(Domain domain, Pipeline contextPipeline, PipelineNode currentNode,
                    PipelineDictionary pipelineDictionary, PipelineRequest request)
    {
        // consult breakpoints and step requests
        Pipeline currentPipeline = currentNode.getPipeline();

        // collect all infos needed to determine if the node needs to break
        PXIClient client = checkForBreakpoint(currentPipeline, currentNode);
        // A breakpoint counts only when its owner's site matches the running domain.
        if (!matchDomain(client, domain))
        {
            client = null;
        }

        if (client == null)
        {
            // Step checks run only when no breakpoint applies, so a breakpoint wins when both
            // match.
            client = checkForBeforeNodeStepPoint(contextPipeline, currentPipeline, currentNode, request);
            if (!matchDomain(client, domain))
            {
                client = null;
            }
        }

        // Top-level breaks apply only at start nodes, and only when no breakpoint or step matched.
        if (client == null && currentNode instanceof StartNode)
        {
            // Identity comparison works because only the Boolean.TRUE and Boolean.FALSE constants
            // are stored in this table.
            if (this.breakToplevelPipelines.get(contextPipeline.getName()) == Boolean.TRUE)
            {
                // Pipelines that can be used as the backoffice type never get a top-level break.
                if (!contextPipeline.canBeUsedAsType("backoffice"))
                {
                    client = this.breakOnToplevelPipelineClient;
                    if (!matchDomain(client, domain))
                    {
                        client = null;
                    }
                }
            }
            // Marks the flag as used at this start node, so start nodes reached later in this
            // pipeline's run do not break again.
            this.breakToplevelPipelines.put(contextPipeline.getName(), Boolean.FALSE);
        }

        if (client != null)
        {
            // if the found client is already halting pipeline execution then
            // there's probably
            // another task already waiting for the client notification
            // -> continue pipeline execution
            if (client.getCurrentPipelineName() != null)
            {
                return true;
            }

            // The halt position is recorded before the wait, so client queries made while the
            // engine thread is blocked can see it.
            setHaltedPipelineInfo(client, contextPipeline, currentPipeline, currentNode, null, pipelineDictionary,
                            request);

            // wait for client to send another command (pipeline execution is
            // halted)
            waitForClientCommand(client);
            // Any command other than CMD_STOP lets the node run; the command stays on the client
            // and drives the step checks of later hooks.
            int nextCommand = client.getNextCommand();
            if (nextCommand == CMD_STOP)
            {
                return false; // aborts pipeline execution
            }
        }

        // continue pipeline execution
        return true;
    }

    /**
     * Debugger interface implementation: called after a node has executed.
     *
     * @see Debugger#onAfterNode(Domain, Pipeline, PipelineNode, PipelineDictionary, PipelineRequest, Transition)
     */
    public boolean onAfterNode(Domain domain, Pipeline contextPipeline, PipelineNode currentNode,
                    PipelineDictionary pipelineDictionary, PipelineRequest request, Transition transition)
    {
        // follow step next requests (breakpoints are handled in onbeforenode()
        // method)
        if (currentNode instanceof CallNode || currentNode instanceof JumpNode)
        {
            // ignore breaks after call nodes; otherwise there will be a break
            // both in before and after call node
            return true;
        }
        else if (currentNode instanceof EndNode || currentNode instanceof InteractionNode)
        {
            // ignore breaks after end and interaction nodes
            return true;
        }
        else
        {
            // The breakpoint owner is not consulted here; only a step-next request of the debugged
            // run can halt after a node.
            Pipeline currentPipeline = currentNode.getPipeline();
            PXIClient client = checkForAfterNodeStepPoint(contextPipeline, currentPipeline, currentNode, request);
            if (!matchDomain(client, domain))
            {
                client = null;
            }

            if (client != null)
            {
                // if the found client is already halting pipeline execution
                // then there's probably
                // another task already waiting for the client notification ->
                // continue pipeline execution
                if (client.getCurrentPipelineName() != null)
                {
                    return true;
                }

                // The next node comes from the transition taken; without a transition it stays
                // null.
                PipelineNode nextNode = null;
                if (transition != null)
                {
                    nextNode = transition.getToNode();
                }

                // Recorded before blocking, the same way as in onBeforeNode.
                setHaltedPipelineInfo(client, contextPipeline, currentPipeline, currentNode, nextNode,
                                pipelineDictionary, request);

                // wait for client to send another command (pipeline execution
                // is halted)
                waitForClientCommand(client);
                int nextCommand = client.getNextCommand();
                if (nextCommand == CMD_STOP)
                {
                    return false; // aborts pipeline execution
                }
            }

            // continue pipeline execution
            return true;
        }
    }

    /**
     * Debugger interface implementation: called at the start of a pipeline.
     * Marks the pipeline for a top-level break if a client asked for it.
     *
     * @see Debugger#onBeginPipeline(Domain, Pipeline, PipelineDictionary, PipelineRequest)
     */
    public void onBeginPipeline(Domain domain, Pipeline contextPipeline, PipelineDictionary pipelineDictionary,
                    PipelineRequest request)
    {
        // Not synchronized; the mark is keyed by pipeline name alone, so concurrent runs of the
        // same pipeline share one mark.
        if (this.breakOnToplevelPipelineClient != null && matchDomain(this.breakOnToplevelPipelineClient, domain))
        {
            this.breakToplevelPipelines.put(contextPipeline.getName(), Boolean.TRUE);
        }
    }

    /**
     * Debugger interface implementation: called after a pipeline has executed
     * successfully.
     *
     * @see Debugger#onEndPipeline(Domain, Pipeline, PipelineDictionary, PipelineRequest, PipelineResult)
     */
    public void onEndPipeline(Domain domain, Pipeline contextPipeline, PipelineDictionary pipelineDictionary,
                    PipelineRequest request, PipelineResult pipelineResult)
    {
        // clear all pipeline handling infos of the client
        PXIClient client = getClientOfDebuggedPipeline(contextPipeline, request);
        // Only acts when this context pipeline and request were halted by a client; a plain run
        // leaves all state as it is.
        if (client != null)
        {
            // Resets everything, including the next command, so a step request does not carry over
            // into the next request of this pipeline.
            client.removeDictionaryInspector();
            removeDebuggedPipelinesOfClient(client);
            clearAllPipelineHandlingInfo(client);
        }
    }

    /**
     * Debugger interface implementation: called before an interaction or sub
     * pipeline starts.
     *
     * @see Debugger#onBeginSubPipeline(Domain, Pipeline, Pipeline, PipelineNode, PipelineDictionary, PipelineRequest)
     */
    public void onBeginSubPipeline(Domain domain, Pipeline contextPipeline, Pipeline subPipeline,
                    PipelineNode currentNode, PipelineDictionary pipelineDictionary, PipelineRequest request)
    {
        // Not used by PXI
    }

    /**
     * Debugger interface implementation: called after an interaction or sub
     * pipeline has executed.
     *
     * @see Debugger#onEndSubPipeline(Domain, Pipeline, Pipeline, PipelineNode, PipelineDictionary, PipelineRequest)
     */
    public void onEndSubPipeline(Domain domain, Pipeline contextPipeline, Pipeline subPipeline, PipelineNode currentNode,
                    PipelineDictionary pipelineDictionary, PipelineRequest request)
    {
        // Only acts when the context run is being debugged.
        PXIClient client = getClientOfDebuggedPipeline(contextPipeline, request);
        if (client != null)
        {
            Pipeline currentPipeline = currentNode.getPipeline();
            // remove client reference for the just finished sub pipeline (if it
            // is neither the context nor the current pipeline)
            if (subPipeline != contextPipeline && subPipeline != currentPipeline)
            {
                // Removes the debugged-pipeline entry under the sub-pipeline's name once that
                // sub-pipeline has finished.
                removeClientOfDebuggedPipeline(subPipeline);
            }
        }
    }

    /**
     * Debugger interface implementation: called on a jump to another pipeline.
     *
     * @see Debugger#onJumpPipeline(Domain, Pipeline, Pipeline, PipelineNode, PipelineDictionary,
     *      PipelineRequest)
     */
    public void onJumpPipeline(Domain domain, Pipeline contextPipeline, Pipeline jumpPipeline, PipelineNode currentNode,
                    PipelineDictionary pipelineDictionary, PipelineRequest request)
    {
        // Only acts when the context run is being debugged.
        PXIClient client = getClientOfDebuggedPipeline(contextPipeline, request);
        if (client != null)
        {
            Pipeline currentPipeline = currentNode.getPipeline();
            // remove client reference for the current pipeline (if it is
            // neither the context nor the jump pipeline)
            if (currentPipeline != contextPipeline && currentPipeline != jumpPipeline)
            {
                // Removes the debugged-pipeline entry under the current pipeline's name, which the
                // jump leaves behind.
                removeClientOfDebuggedPipeline(currentPipeline);
            }
        }
    }

    /**
     * Debugger interface implementation: called when a pipeline (or sub
     * pipeline) raised an exception.
     *
     * @see Debugger#onPipelineException(Domain, Pipeline, PipelineNode, PipelineDictionary, PipelineRequest,
     *      Throwable)
     */
    public void onPipelineException(Domain domain, Pipeline contextPipeline, PipelineNode lastNode,
                    PipelineDictionary pipelineDictionary, PipelineRequest request, Throwable t)
    {
        // Pipeline aborts do not trigger a halt; other throwables do when the exception owner's
        // site matches the domain.
        if (this.breakOnExceptionClient != null && !(t instanceof PipelineAbortException)
                        && matchDomain(this.breakOnExceptionClient, domain))
        {

            // halt at the last executed node
            Pipeline currentPipeline = lastNode.getPipeline();
            // The halt is placed on the last executed node, with no next node.
            setHaltedPipelineInfo(this.breakOnExceptionClient, contextPipeline, currentPipeline, lastNode, null,
                            pipelineDictionary, request);

            // wait for client to send another command (pipeline execution is
            // halted)
            waitForClientCommand(this.breakOnExceptionClient);
        }

        // clear the halted pipeline infos of the client
        PXIClient client = getClientOfDebuggedPipeline(contextPipeline, request);
        // After the client resumes, or when no halt happened, this run's debugged entries are
        // cleared; only the position fields are reset, while the command and dictionary stay on
        // the client.
        if (client != null)
        {
            client.removeDictionaryInspector();
            removeDebuggedPipelinesOfClient(client);
            clearHaltedPipelineInfo(client);
        }
    }

    /**
     * Debugger interface implementation: called when the pipeline processor is
     * initialized.
     *
     * @see Debugger#onInitPipelineProcessor(PipelineProcessor)
     */
    public void onInitPipelineProcessor(PipelineProcessor pipelineProcessor)
    {
        // Not used by PXI
    }

    /**
     * Debugger interface implementation: called when a pipeline is loaded.
     *
     * @see Debugger#onLoadPipeline(PipelineProcessor, Domain, String)
     */
    public void onLoadPipeline(PipelineProcessor pipelineProcessor, Domain domain, String pipelineName)
    {
        // Not used by PXI
    }

    /**
     * Debugger interface implementation: called when a pipeline is reloaded.
     *
     * @see Debugger#onReloadPipeline(PipelineProcessor, Domain, String)
     */
    public void onReloadPipeline(PipelineProcessor pipelineProcessor, Domain domain, String pipelineName)
    {
        // Not used by PXI
    }

    /**
     * Timer loop: unregisters clients whose timeout has expired and ends when
     * no client with a timeout is left.
     */
    public void run()
    {
        while (true)
        {
            boolean timerSet = false;

            try
            {
                // Polls every 30 seconds, so expiry is detected up to 30 seconds late; with a 60 s
                // timeout, a client is removed between 60 and 90 seconds after its last call.
                Thread.sleep(30 * SECOND);
            }
            catch (InterruptedException ie)
            {
                // woke up: timer will be stopped if no clients are
                // registered
            }

            // The timer interrupts itself when no client is left, so the check below ends the
            // loop.
            if (this.registeredClients.isEmpty())
            {
                this.timerThread.interrupt();
            }
            // True after the self-interrupt above, or when an interrupt arrived while the thread
            // was not sleeping; an interrupt during sleep is cleared when the exception is thrown.
            if (this.timerThread.isInterrupted())
            {
                this.timerThread = null;
                return;// End of thread;
            }
            long currentTimestamp = System.currentTimeMillis();

            Collection collClients = new LinkedList(this.registeredClients.values());
            Iterator iterClients = collClients.iterator();

            while (iterClients.hasNext())
            {
                PXIClient client = (PXIClient) iterClients.next();
                long clientTimeout = client.getTimeout();
                long clientTimestamp = client.getTimestamp();
                // Clients with a zero timeout never expire and do not keep the timer running.
                if (clientTimeout > 0)
                {
                    timerSet = true;
                    // The timeout is a long, so the seconds-to-milliseconds product is computed
                    // without int overflow; for example, a timeout of 120 allows 120000 ms of
                    // idleness.
                    if (currentTimestamp - clientTimestamp > clientTimeout * SECOND)
                    {
                        try
                        {
                            // Unregistering changes registeredClients, so a copy of its values
                            // is iterated here.
                            unregisterClient(client.getClientId());
                        }
                        catch (PXIRegisterException pe)
                        {
                        }
                    }
                }
            }

            // Ends when a full pass finds no client with a timeout, for example after the last
            // such client expired.
            if (!timerSet)
            {
                this.timerThread = null;
                return;// End of thread;
            }
        }
    }

    private void setClientStepOutOverInfo(int clientId)
    {
        // Looks up the client without an id check and reads the dictionary saved at the last halt;
        // that halt must have stored a PipelineDictionaryImpl.
        PXIClient client = (PXIClient) this.registeredClients.get(new Integer(clientId));
        LinkedList<CallStackEntry> callStack = ((PipelineDictionaryImpl) client.getPipelineDictionary())
                        .getCallStack();
        // The saved depth is what the step-over and step-out checks compare with the current stack
        // depth.
        client.setLastCommandCallStackSize(callStack.size());
    }

    private void sendCommandToPipelineEngine(int clientId, int command) throws PXIException, PXIRegisterException
    {
        // Throws for an unknown id before any command is sent.
        PXIClient client = checkClientId(clientId);
        sendCommandToPipelineEngine(client, command);
    }

    private void sendCommandToPipelineEngine(PXIClient client, int command) throws PXIException
    {
        // Sending a command counts as activity for the idle timer.
        updateTimestamp(client);
        String pipelineName = client.getCurrentPipelineName();
        // A command only makes sense while an engine thread is blocked for this client.
        if (pipelineName == null)
        {
            throw new PXIException("Client does not have a halted pipeline.");
        }

        // The position is cleared before waking the engine; the hooks' already-halting check
        // depends on the pipeline name being null again once the engine runs.
        clearHaltedPipelineInfo(client);
        // Set before the notify, so the woken engine thread reads the new command.
        client.setNextCommand(command);

        // informs the halted pipeline to proceed with next action
        client.doNotify();
    }

    private void waitForClientCommand(PXIClient client)
    {
        try
        {
            // Blocks the engine thread until a command method calls doNotify on the same client.
            client.doWait();
        }
        catch (InterruptedException ie)
        {
        }
    }

    private void setHaltedPipelineInfo(PXIClient client, Pipeline contextPipeline, Pipeline currentPipeline,
                    PipelineNode currentNode, PipelineNode nextNode, PipelineDictionary pipelineDictionary,
                    PipelineRequest request)
    {
        client.setContextPipelineName(contextPipeline.getName());
        client.setCurrentPipelineName(currentPipeline.getName());
        // The step-over check compares this name with the pipeline of later nodes.
        client.setLastCommandPipelineName(currentPipeline.getName());
        client.setCurrentNode(currentNode);
        client.setNextNode(nextNode);
        client.setPipelineDictionary(pipelineDictionary);
        // Clears the step-node target at every halt, so a target that has been reached is not used
        // again.
        client.setStepNodePipelineName(null);
        client.setStepNodeNodeId(null);

        // mark client as debugging client for the current pipeline
        setClientOfDebuggedPipeline(currentPipeline, request, client);
        // The run is also recorded under the context pipeline, because later hooks look the client
        // up by context pipeline and request.
        if (contextPipeline != currentPipeline)
        {
            // also mark the context pipeline, so events on it find the client
            setClientOfDebuggedPipeline(contextPipeline, request, client);
        }
    }

    /**
     * Resets only the position fields; the dictionary, command, context name and step data stay,
     * and later step checks and dictionary queries rely on them.
     */
    private void clearHaltedPipelineInfo(PXIClient client)
    {
        client.setCurrentNode(null);
        client.setCurrentPipelineName(null);
        client.setNextNode(null);
    }

    /**
     * Full reset used at the end of a pipeline; the next command becomes CMD_NONE, which matches
     * no step check.
     */
    private void clearAllPipelineHandlingInfo(PXIClient client)
    {
        client.setNextCommand(CMD_NONE);
        client.setContextPipelineName(null);
        client.setCurrentPipelineName(null);
        client.setLastCommandPipelineName(null);
        client.setCurrentNode(null);
        client.setNextNode(null);
        client.setStepNodePipelineName(null);
        client.setStepNodeNodeId(null);
        client.setPipelineDictionary(null);
        client.setLastCommandCallStackSize(0);
    }

    private void removeDebuggedPipelinesOfClient(PXIClient client)
    {
        // Removing through the values view drops every key mapped to this client, across all
        // pipelines and requests.
        Collection collection = this.debuggedPipelines.values();
        Iterator iterator = collection.iterator();

        while (iterator.hasNext())
        {
            PXIClient cl = (PXIClient) iterator.next();
            if (client == cl)
            {
                iterator.remove();
            }
        }
    }

    private PXIClient checkForBreakpoint(Pipeline currentPipeline, PipelineNode currentNode)
    {
        BreakpointsPerPipeline bpsPipeline;
        Breakpoint bp;
        // Breakpoints are looked up by the name of the pipeline that owns the node, not by the
        // context pipeline.
        if ((bpsPipeline = getBreakpointsPerPipeline(currentPipeline.getName())) != null)
        {
            if ((bp = bpsPipeline.getBreakpoint(currentNode.getNodeID())) != null)
            {
                // Only the lowest bit counts; for example, states 0 and 2 are enabled while 1 and
                // 3 are disabled.
                int state = bp.getBreakpointState();
                // bit 1 marks a disabled breakpoint
                if ((state & 1) == 0)
                {
                    return bp.getPXIClient();
                }
            }
        }
        return null;
    }

    private PXIClient checkForBeforeNodeStepPoint(Pipeline contextPipeline, Pipeline currentPipeline,
                    PipelineNode currentNode, PipelineRequest request)
    {
        // Looks the client up by context pipeline and request, so steps affect only the run that
        // was halted.
        PXIClient client = getClientOfDebuggedPipeline(contextPipeline, request);
        if (client != null)
        {
            int command = client.getNextCommand();
            if (command == CMD_STEPNEXT || command == CMD_STEPINTO)
            {
                return client;
            }
            else if (command == CMD_STEPOVER || command == CMD_STEPOUT)
            {
                // Without a saved dictionary there is no depth to compare, and neither step over
                // nor step out can match.
                int actualCallStackSize = 0;
                LinkedList<CallStackEntry> callStack = null;
                int lastCommandCallStackSize = client.getLastCommandCallStackSize();
                PipelineDictionaryImpl dic = (PipelineDictionaryImpl) client.getPipelineDictionary();
                if (dic != null)
                {
                    callStack = dic.getCallStack();
                }
                if (callStack != null)
                {
                    actualCallStackSize = callStack.size();
                }
                else
                {
                    return null;
                }

                if (command == CMD_STEPOVER)
                {
                    // step over if we are in the same pipeline where the step
                    // was initiated and the stack size, equal as the one
                    // the step was called, has not changed. In other words, we
                    // stay in the same pipeline and didn't "step in".
                    // OR if stack size has shrunk (step out)
                    String lastCommandPipelineName = client.getLastCommandPipelineName();
                    // The && terms bind before the ||: the check matches when it is the same
                    // pipeline at the same depth, or when the stack is shorter; for example, from
                    // depth 1 in A, a node of A at depth 1 halts, a sub-pipeline node at depth 2
                    // does not, and any node at depth 0 does.
                    if ((lastCommandPipelineName != null) && lastCommandPipelineName.equals(currentPipeline.getName())
                                    && lastCommandCallStackSize == actualCallStackSize
                                    || lastCommandCallStackSize > actualCallStackSize)
                    {
                        return client;
                    }
                }

                if (command == CMD_STEPOUT)
                {
                    // step out once the call stack is at least one entry
                    // smaller than when the step command was invoked
                    if (actualCallStackSize >= 0 && lastCommandCallStackSize >= 0
                                    && lastCommandCallStackSize - 1 >= actualCallStackSize)
                    {
                        return client;
                    }
                }

            }
            else if (command == CMD_STEPNODE)
            {
                // target node specified by pipeline / node
                if (currentPipeline.getName().equals(client.getStepNodePipelineName())
                                && currentNode.getNodeID().equals(client.getStepNodeNodeId()))
                {
                    return client;
                }
            }
        }
        return null;
    }

    private PXIClient checkForAfterNodeStepPoint(Pipeline contextPipeline, Pipeline currentPipeline,
                    PipelineNode currentNode, PipelineRequest request)
    {
        // Only step-next halts after a node; other step commands are checked before nodes only.
        PXIClient client = getClientOfDebuggedPipeline(contextPipeline, request);
        if (client != null)
        {
            int command = client.getNextCommand();
            if (command == CMD_STEPNEXT)
            {
                return client;
            }
        }
        return null;
    }

    /**
     * Synchronized so that unsynchronized callers also read the client table under this instance's
     * lock; the lock is reentrant for synchronized callers.
     */
    private synchronized PXIClient checkClientId(int clientId) throws PXIRegisterException
    {
        PXIClient client = getClient(clientId);
        if (client == null)
        {
            throw new PXIRegisterException("Client is not registered");
        }
        return client;
    }

    private synchronized PXIClient getClient(int clientId)
    {
        // A fresh Integer is equal to the stored key, so the lookup matches by value.
        return (PXIClient) this.registeredClients.get(new Integer(clientId));
    }

    private boolean matchDomain(PXIClient client, Domain domain)
    {
        // A null client, a client with no site name, or a domain whose name lookup throws
        // SystemException all count as no match.
        if (client != null)
        {
            String clientDomain = client.getCurrentSiteName();
            if (clientDomain != null)
            {
                try
                {
                    String serverDomain = domain.getDomainName();
                    if (clientDomain.equals(serverDomain))
                    {
                        return true;
                    }
                }
                catch (SystemException ex)
                {
                }
            }
        }
        return false;
    }

    private void checkBreakpointPermission(PXIClient client, String pipelineName) throws PXIHandlingException
    {
        // Scans the keys for one equal to the plain pipeline name and rejects the call when that
        // entry belongs to another client.
        Enumeration enumClients = this.debuggedPipelines.keys();
        while (enumClients.hasMoreElements())
        {
            String name = (String) enumClients.nextElement();
            if (name.equals(pipelineName))
            {
                if (client != (PXIClient) this.debuggedPipelines.get(pipelineName))
                {
                    throw new PXIHandlingException(
                                    "The pipeline is already being debugged by another client.\nYou cannot set breakpoints in this pipeline.");
                }
            }
        }
    }

    /**
     * String concatenation uses the request's string form, and a null request adds the text null,
     * so lookups match only when that string form is the same.
     */
    private PXIClient getClientOfDebuggedPipeline(Pipeline p, PipelineRequest request)
    {
        // entries are keyed by pipeline name plus pipeline request, so the same
        // pipeline running in different requests is kept apart
        return (PXIClient) this.debuggedPipelines.get(p.getName() + request);
    }

    private void setClientOfDebuggedPipeline(Pipeline p, PipelineRequest request, PXIClient client)
    {
        // Overwrites any earlier client stored under the same pipeline and request key.
        this.debuggedPipelines.put(p.getName() + request, client);
    }

    private void removeClientOfDebuggedPipeline(Pipeline p)
    {
        // removes the entry keyed by the pipeline name alone
        this.debuggedPipelines.remove(p.getName());
    }

    private BreakpointsPerPipeline getBreakpointsPerPipeline(String pipelineName)
    {
        // Returns null when the pipeline has no breakpoints.
        return (BreakpointsPerPipeline) this.pipelineBreakpoints.get(pipelineName);
    }

    private void updateTimestamp(PXIClient client)
    {
        // The timer measures idleness from this value, so every method that calls it keeps the
        // client alive.
        long timestamp = System.currentTimeMillis();
        client.setTimestamp(timestamp);

    }

    private void enableOrDisableAllBreakpoints(int clientId, boolean enable) throws PXIRegisterException
    {
        // Throws for an unknown id; pipelines owned by other clients are skipped.
        PXIClient client = checkClientId(clientId);
        updateTimestamp(client);
        Enumeration pipelineEnumeration = this.pipelineBreakpoints.elements();

        // iterate all pipelines and enable/disable all breakpoints of the
        // current client
        while (pipelineEnumeration.hasMoreElements())
        {
            BreakpointsPerPipeline bpsPipeline = (BreakpointsPerPipeline) pipelineEnumeration.nextElement();
            if (client == bpsPipeline.getPXIClient())
            {
                Breakpoint[] bp = bpsPipeline.getAllBreakpoints();
                for (int i = 0; i < bp.length; i++)
                {
                    // Changes only the lowest bit and keeps the other bits; for example, state 2
                    // becomes 3 when disabled and stays 2 when enabled.
                    int state = bp[i].getBreakpointState();
                    // bit 1 marks a disabled breakpoint
                    if (enable)
                    {
                        state = state & ~1;
                    }
                    else
                    {
                        state = state | 1;
                    }
                    bp[i].setBreakpointState(state);

                }
            }
        }
    }

    /**
     * Read only by debugMsg.
     */
    private static boolean debugEnabled = true;

    @SuppressWarnings("unused")
    private void printAllClients()
    {
        // Builds one line per registered client id and passes the text to debugMsg.
        StringBuilder sb = new StringBuilder();
        Enumeration clientsEnum = this.registeredClients.elements();
        while (clientsEnum.hasMoreElements())
        {
            PXIClient client = (PXIClient) clientsEnum.nextElement();
            sb.append("client: " + client.getClientId() + "\n");
        }

        debugMsg("PXI Client Info\n" + sb.toString());
    }

    @SuppressWarnings("unused")
    private void printAllBreakpoints()
    {
        // Sends one message per pipeline, listing the owner and each breakpoint's name.
        StringBuilder sb = new StringBuilder();
        Enumeration pipebreak = this.pipelineBreakpoints.keys();
        while (pipebreak.hasMoreElements())
        {
            String pipelineName = (String) pipebreak.nextElement();
            BreakpointsPerPipeline bpsPipeline = (BreakpointsPerPipeline) this.pipelineBreakpoints.get(pipelineName);
            sb.append("key: " + pipelineName + "\n");

            // Print Breakpoints
            sb.append("value: " + "Breakpoints in Pipeline " + pipelineName);

            // Print corresponding clientId
            PXIClient client = bpsPipeline.getPXIClient();
            sb.append("client: " + client.getClientName() + " - clientid: " + client.getClientId() + " \n");

            Breakpoint[] breakpoints = bpsPipeline.getAllBreakpoints();
            for (int i = 0; i < breakpoints.length; i++)
            {
                sb.append("BP" + i + ": " + breakpoints[i].getBreakpointName() + "\n");
            }

            debugMsg("PXI Pipeline Client Breakpoint Info\n" + sb.toString());
        }

    }

    @SuppressWarnings("unused")
    private void printDebuggedPipelines()
    {
        // Keys printed here are the combined pipeline-and-request keys of the debugged-pipeline
        // table.
        StringBuilder sb = new StringBuilder();
        Enumeration db = this.debuggedPipelines.keys();
        while (db.hasMoreElements())
        {
            String pipelineName = (String) db.nextElement();
            sb.append("key: " + pipelineName + "\n");

            PXIClient client = (PXIClient) this.debuggedPipelines.get(pipelineName);
            int clientId = client.getClientId();
            sb.append("value: " + clientId + "\n");
        }

        debugMsg("PXI Debugged Pipelines - ClientId Info\n" + sb.toString());
    }

    private static void debugMsg(String msg)
    {
        if (debugEnabled)
        {
        }
    }

    private DictionaryInspector determineDictionaryInspector(int clientID) throws PXIRegisterException
    {
        // Throws for an unknown id; otherwise the client creates a new inspector on every call.
        PXIClient client = checkClientId(clientID);
        if (client == null)
        {
            return null;
        }

        DictionaryInspector di = null;
        di = client.createDictionaryInspector();

        return di;
    }
}
