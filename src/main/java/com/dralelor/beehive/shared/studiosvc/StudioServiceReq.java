/*
 * Groups the studio service's request messages as static nested classes of one holder. Each class
 * is a set of public fields filled by its constructor, with no behaviour of its own. Pipeline
 * debugger requests extend AbstractClientReq and so name their target by an int clientId. Script
 * debugger requests extend AbstractScriptClientReq and name an int threadId, which several of them
 * leave at its default 0. A few shared requests, such as GetSitesReq and GetAPIVersionReq, extend
 * neither base and carry no target. Because the concrete classes are nested,
 * XStreamUtils.aliasInnerClasses can give each one an element name such as getSitesReq, and it
 * skips the two abstract bases.
 */
package com.dralelor.beehive.shared.studiosvc;

/**
 * Contains request classes of the studio service.
 */
public class StudioServiceReq
{

    /**
     * Has only the one-argument constructor, so each subclass must pass its clientId up through
     * super; each subclass below does so as its first step.
     */
    public static abstract class AbstractClientReq
    {
        /**
         * Names the pipeline client the request acts on. It is a public non-final int, so it can
         * also be reassigned after construction.
         */
        public int clientId;

        public AbstractClientReq( int clientId )
        {
            this.clientId = clientId;
        }
    }

    /**
     * Unlike AbstractClientReq, it also offers a no-argument constructor. Requests that take no
     * thread argument, such as GetScriptBreakpointsReq, ScriptPingReq and GetScriptThreadsReq, use
     * that constructor.
     */
    public static abstract class AbstractScriptClientReq
    {
        /**
         * Left at the int default 0 whenever the no-argument constructor runs, so a value of 0
         * here may mean that no thread was given.
         */
        public int threadId;

        public AbstractScriptClientReq()
        {
        }

        public AbstractScriptClientReq( int threadId )
        {
            this.threadId = threadId;
        }
    }

    // Shared commands

    public static class GetSitesReq
    {
    }

    /**
     * Carries the site name as given; nothing here rejects null or empty names.
     */
    public static class GetCartridgeListReq
    {
        public String siteName;

        public GetCartridgeListReq( String siteName )
        {
            this.siteName = siteName;
        }
    }

    // Pipeline debugger specific commands

    public static class RegisterClientReq
    {
        public String clientName;
        /**
         * Copied unchanged from the constructor; no range or unit is checked or fixed by this
         * class.
         */
        public int timeout;

        public RegisterClientReq( String clientName, int timeout )
        {
            this.clientName = clientName;
            this.timeout = timeout;
        }
    }

    /**
     * Has no fields, so unlike UnregisterClientReq it names no client and does not extend
     * AbstractClientReq.
     */
    public static class UnregisterAllClientsReq
    {
    }

    public static class UnregisterClientReq extends AbstractClientReq
    {
        public UnregisterClientReq( int clientId )
        {
            super( clientId );
        }
    }

    // Script debugger specific commands

    public static class RegisterScriptClientReq
    {
        public String clientName;

        /**
         * Not set by the constructor, so it stays 0 unless a caller assigns it afterwards.
         * RegisterClientReq, by contrast, takes its timeout as a constructor argument.
         */
        public int timeout;

        public RegisterScriptClientReq( String clientName )
        {
            this.clientName = clientName;
        }
    }

    public static class UnregisterAllScriptClientsReq
    {
    }

    /**
     * Declares no constructor, so the implicit default one calls the base's no-argument
     * constructor and threadId stays 0 unless assigned later.
     */
    public static class UnregisterScriptClientReq extends AbstractScriptClientReq
    {
    }

    // Pipeline debugger specific commands

    public static class SetCurrentSiteReq extends AbstractClientReq
    {
        /**
         * Stored as given, with no null or existence check; the base constructor sets clientId
         * first.
         */
        public String siteName;

        public SetCurrentSiteReq( int clientId, String siteName )
        {
            super( clientId );
            this.siteName = siteName;
        }
    }

    public static class SetBreakpointsReq extends AbstractClientReq
    {
        /**
         * The array reference is stored, not copied, so later changes the caller makes to its
         * elements show through this request.
         */
        public StudioData.Breakpoint[] breakpoints;

        public SetBreakpointsReq( int clientId, StudioData.Breakpoint[] breakpoints )
        {
            super( clientId );
            this.breakpoints = breakpoints;
        }
    }

    public static class GetBreakpointsReq extends AbstractClientReq
    {
        public GetBreakpointsReq( int clientId )
        {
            super( clientId );
        }
    }

    public static class ClearBreakpointsReq extends AbstractClientReq
    {
        /**
         * Has the same shape as SetBreakpointsReq; only the class type tells the two requests
         * apart.
         */
        public StudioData.Breakpoint[] breakpoints;

        public ClearBreakpointsReq( int clientId, StudioData.Breakpoint[] breakpoints )
        {
            super( clientId );
            this.breakpoints = breakpoints;
        }
    }

    /**
     * EnableAllBreakpointsReq, DisableAllBreakpointsReq and ClearAllBreakpointsReq carry nothing
     * but the clientId, so the operation is chosen by the class alone.
     */
    public static class EnableAllBreakpointsReq extends AbstractClientReq
    {
        public EnableAllBreakpointsReq( int clientId )
        {
            super( clientId );
        }
    }

    public static class DisableAllBreakpointsReq extends AbstractClientReq
    {
        public DisableAllBreakpointsReq( int clientId )
        {
            super( clientId );
        }
    }

    public static class ClearAllBreakpointsReq extends AbstractClientReq
    {
        public ClearAllBreakpointsReq( int clientId )
        {
            super( clientId );
        }
    }

    public static class SetBreakOnTopLevelPipelineReq extends AbstractClientReq
    {
        /**
         * Taken directly from the second constructor argument.
         */
        public boolean breakOnTopLevel;

        public SetBreakOnTopLevelPipelineReq( int clientId, boolean breakOnTopLevel )
        {
            super( clientId );
            this.breakOnTopLevel = breakOnTopLevel;
        }
    }

    public static class GetBreakOnTopLevelPipelineReq extends AbstractClientReq
    {
        public GetBreakOnTopLevelPipelineReq( int clientId )
        {
            super( clientId );
        }
    }

    public static class SetBreakOnExceptionReq extends AbstractClientReq
    {
        public boolean breakOnTopLevel;

        public SetBreakOnExceptionReq( int clientId, boolean breakOnTopLevel )
        {
            super( clientId );
            this.breakOnTopLevel = breakOnTopLevel;
        }
    }

    public static class GetBreakOnExceptionReq extends AbstractClientReq
    {
        public GetBreakOnExceptionReq( int clientId )
        {
            super( clientId );
        }
    }

    public static class CatchExceptionReq extends AbstractClientReq
    {
        /**
         * Both strings are stored as given, and a null in either is not rejected here.
         */
        public String pipelineName;
        public String exceptionClassName;

        public CatchExceptionReq( int clientId, String pipelineName, String exceptionClassName )
        {
            super( clientId );

            this.pipelineName = pipelineName;
            this.exceptionClassName = exceptionClassName;
        }
    }

    public static class IgnoreExceptionReq extends AbstractClientReq
    {
        /**
         * Has the same two fields as CatchExceptionReq; again, only the class type distinguishes
         * the two.
         */
        public String pipelineName;
        public String exceptionClassName;

        public IgnoreExceptionReq( int clientId, String pipelineName, String exceptionClassName )
        {
            super( clientId );

            this.pipelineName = pipelineName;
            this.exceptionClassName = exceptionClassName;
        }
    }

    // Script debugger specific commands

    public static class SetScriptBreakpointsReq extends AbstractScriptClientReq
    {
        /**
         * Script breakpoint requests name no thread: the constructor relies on the base's
         * no-argument constructor, so threadId stays 0.
         */
        public StudioData.Breakpoint[] breakpoints;

        public SetScriptBreakpointsReq( StudioData.Breakpoint[] breakpoints )
        {
            this.breakpoints = breakpoints;
        }
    }

    public static class GetScriptBreakpointsReq extends AbstractScriptClientReq
    {
        public GetScriptBreakpointsReq()
        {
        }
    }

    public static class ClearScriptBreakpointsReq extends AbstractScriptClientReq
    {
        public StudioData.Breakpoint[] breakpoints;

        public ClearScriptBreakpointsReq( StudioData.Breakpoint[] breakpoints )
        {
            this.breakpoints = breakpoints;
        }
    }

    public static class ClearAllScriptBreakpointsReq extends AbstractScriptClientReq
    {
        public ClearAllScriptBreakpointsReq()
        {
        }
    }

    // Pipeline debugger specific commands

    public static class RunReq extends AbstractClientReq
    {
        public RunReq( int clientId )
        {
            super( clientId );
        }
    }

    public static class StopReq extends AbstractClientReq
    {
        public StopReq( int clientId )
        {
            super( clientId );
        }
    }

    public static class StepNextReq extends AbstractClientReq
    {
        public StepNextReq( int clientId )
        {
            super( clientId );
        }
    }

    public static class StepIntoReq extends AbstractClientReq
    {
        public StepIntoReq( int clientId )
        {
            super( clientId );
        }
    }

    public static class StepOverReq extends AbstractClientReq
    {
        public StepOverReq( int clientId )
        {
            super( clientId );
        }
    }

    public static class StepOutReq extends AbstractClientReq
    {
        public StepOutReq( int clientId )
        {
            super( clientId );
        }
    }

    public static class StepNodeReq extends AbstractClientReq
    {
        /**
         * Unlike the other step requests, this one also takes a pipeline name and a node id. Both
         * are stored without validation.
         */
        public String targetPipelineName;
        public String targetNodeId;

        public StepNodeReq( int clientId, String targetPipelineName, String targetNodeId )
        {
            super( clientId );
            this.targetPipelineName = targetPipelineName;
            this.targetNodeId = targetNodeId;
        }
    }

    // Script debugger specific commands

    public static class RunScriptReq extends AbstractScriptClientReq
    {
        /**
         * The script run, stop, suspend and step requests each take the thread to act on. The
         * pipeline counterparts above name only the client.
         */
        public RunScriptReq( int threadId )
        {
            super( threadId );
        }
    }

    /**
     * Takes no thread argument, so threadId stays 0 and the request is not tied to any one thread
     * through this field.
     */
    public static class ResumeAllScriptsReq extends AbstractScriptClientReq
    {
        public ResumeAllScriptsReq()
        {
        }
    }

    public static class StopScriptReq extends AbstractScriptClientReq
    {
        public StopScriptReq( int threadId )
        {
            super( threadId );
        }
    }

    public static class SuspendScriptReq extends AbstractScriptClientReq
    {
        public SuspendScriptReq( int threadId )
        {
            super( threadId );
        }
    }

    public static class StepNextScriptReq extends AbstractScriptClientReq
    {
        public StepNextScriptReq( int threadId )
        {
            super( threadId );
        }
    }

    public static class StepIntoScriptReq extends AbstractScriptClientReq
    {
        public StepIntoScriptReq( int threadId )
        {
            super( threadId );
        }
    }

    public static class StepOverScriptReq extends AbstractScriptClientReq
    {
        public StepOverScriptReq( int threadId )
        {
            super( threadId );
        }
    }

    public static class StepOutScriptReq extends AbstractScriptClientReq
    {
        public StepOutScriptReq( int threadId )
        {
            super( threadId );
        }
    }

    /**
     * Carries no data beyond the default threadId of 0.
     */
    public static class ScriptPingReq extends AbstractScriptClientReq
    {
        public ScriptPingReq()
        {
        }
    }

    // Pipeline debugger specific commands

    public static class GetHaltedPipelinePositionReq extends AbstractClientReq
    {
        /**
         * Each of the three pipeline GetHalted queries carries only the clientId. Their answers
         * come back in the response classes of matching name.
         */
        public GetHaltedPipelinePositionReq( int clientId )
        {
            super( clientId );
        }
    }

    public static class GetHaltedPipelineCallStackReq extends AbstractClientReq
    {
        public GetHaltedPipelineCallStackReq( int clientId )
        {
            super( clientId );
        }
    }

    public static class GetHaltedPipelineExceptionReq extends AbstractClientReq
    {
        public GetHaltedPipelineExceptionReq( int clientId )
        {
            super( clientId );
        }
    }

    // Script debugger specific commands

    public static class GetScriptThreadsReq extends AbstractScriptClientReq
    {
        /**
         * Takes no thread argument, leaving threadId at 0, unlike the three GetHaltedScript
         * queries that follow.
         */
        public GetScriptThreadsReq()
        {
        }
    }

    public static class GetHaltedScriptPositionReq extends AbstractScriptClientReq
    {
        public GetHaltedScriptPositionReq( int threadId )
        {
            super( threadId );
        }
    }

    public static class GetHaltedScriptCallStackReq extends AbstractScriptClientReq
    {
        public GetHaltedScriptCallStackReq( int threadId )
        {
            super( threadId );
        }
    }

    public static class GetHaltedScriptExceptionReq extends AbstractScriptClientReq
    {
        public GetHaltedScriptExceptionReq( int threadId )
        {
            super( threadId );
        }
    }

    // Pipeline debugger specific commands

    public static class GetDictionaryContentsReq extends AbstractClientReq
    {
        /**
         * Needs only the clientId; the pipeline expression queries below add the expression text.
         */
        public GetDictionaryContentsReq( int clientId )
        {
            super( clientId );
        }
    }

    public static class GetObjectMembersReq extends AbstractClientReq
    {
        public String expression;
        /**
         * An int passed through unchanged; no set of allowed values is declared in this class.
         */
        public int mode;

        public GetObjectMembersReq( int clientId, String expression, int mode )
        {
            super( clientId );
            this.expression = expression;
            this.mode = mode;
        }
    }

    public static class GetExpressionValueReq extends AbstractClientReq
    {
        public String expression;

        public GetExpressionValueReq( int clientId, String expression )
        {
            super( clientId );
            this.expression = expression;
        }
    }

    // Script debugger specific commands

    public static class GetScriptObjectMembersReq extends AbstractScriptClientReq
    {
        public String expression;
        /**
         * Mind the argument order: expression comes first, then threadId, then frameIndex. Since
         * threadId and frameIndex are both ints, swapping them still compiles and would target the
         * wrong thread or frame.
         */
        public int frameIndex;

        public GetScriptObjectMembersReq( String expression, int threadId, int frameIndex )
        {
            super( threadId );
            this.expression = expression;
            this.frameIndex = frameIndex;
        }
    }

    public static class GetScriptExpressionValueReq extends AbstractScriptClientReq
    {
        public String expression;
        /**
         * Takes arguments in the same order as GetScriptObjectMembersReq: expression, threadId,
         * frameIndex.
         */
        public int frameIndex;

        public GetScriptExpressionValueReq( String expression, int threadId, int frameIndex )
        {
            super( threadId );
            this.expression = expression;
            this.frameIndex = frameIndex;
        }
    }

    /**
     * Has no fields and extends neither base class, so it names no client or thread.
     */
    public static class GetAPIVersionReq
    {
    }
}
