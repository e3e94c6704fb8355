/*
 * Defines the studio service's replies as static nested classes. Each concrete reply extends
 * BasicResp, so it carries a status and a message beside its own payload. Status starts at OK when
 * an instance is built, and among the shown classes only ErrorResp changes it to ERROR. Many
 * replies have no fields of their own and report only through status, while query replies wrap a
 * single StudioData item or an array of them. The concrete nested types can be aliased by
 * XStreamUtils.aliasInnerClasses, which skips the abstract BasicResp.
 */
package com.dralelor.beehive.shared.studiosvc;

public class StudioServiceResp
{
    public static abstract class BasicResp
    {
        /**
         * These are the codes a receiver compares status against: 0 for success and 1 for failure.
         */
        public static int OK = 0;
        public static int ERROR = 1;

        /**
         * Initialized from OK each time an instance is built, so a reply reports success unless a
         * constructor changes it, as ErrorResp does.
         */
        public int status = OK;
        /**
         * Stays null unless assigned; among the shown subclasses, only ErrorResp sets it.
         */
        public String message;
    }

    public static class ErrorResp extends BasicResp
    {
        /**
         * Sets status to ERROR and stores the text. An error reply is its own class with no
         * payload, so a receiver expecting, say, GetSitesResp has to check status or the reply
         * type before reading siteNames.
         */
        public ErrorResp( String message )
        {
            status = ERROR;
            this.message = message;
        }
    }

    public static class GetSitesResp extends BasicResp
    {
        /**
         * The array is stored as given; nothing here rules out null or an empty array.
         */
        public String[] siteNames;

        public GetSitesResp( String[] siteNames )
        {
            this.siteNames = siteNames;
        }
    }

    public static class GetCartridgeListResp extends BasicResp
    {
        public String[] cartridges;

        public GetCartridgeListResp( String[] cartridges )
        {
            this.cartridges = cartridges;
        }
    }

    public static class RegisterClientResp extends BasicResp
    {
        /**
         * The int passed to the constructor, stored unchanged; pipeline requests take an int
         * clientId of the same type.
         */
        public int cientId;

        public RegisterClientResp( int cientId )
        {
            this.cientId = cientId;
        }
    }

    /**
     * This reply and the other field-less replies below report only through the inherited status
     * and message.
     */
    public static class UnregisterAllClientsResp extends BasicResp
    {
    }

    public static class UnregisterClientResp extends BasicResp
    {
    }

    /**
     * Unlike RegisterClientResp, carries no id; script requests name a threadId rather than a
     * client.
     */
    public static class RegisterScriptClientResp extends BasicResp
    {
    }

    public static class UnregisterAllScriptClientsResp extends BasicResp
    {
    }

    public static class UnregisterScriptClientResp extends BasicResp
    {
    }

    public static class SetCurrentSiteResp extends BasicResp
    {
    }

    public static class SetBreakpointsResp extends BasicResp
    {
    }

    public static class GetBreakpointsResp extends BasicResp
    {
        /**
         * The array reference from the constructor, stored without copying.
         */
        public StudioData.Breakpoint[] breakpoints;

        public GetBreakpointsResp( StudioData.Breakpoint[] breakpoints )
        {
            this.breakpoints = breakpoints;
        }
    }

    public static class ClearBreakpointsResp extends BasicResp
    {
    }

    public static class EnableAllBreakpointsResp extends BasicResp
    {
    }

    public static class DisableAllBreakpointsResp extends BasicResp
    {
    }

    public static class ClearAllBreakpointsResp extends BasicResp
    {
    }

    public static class SetBreakOnTopLevelPipelineResp extends BasicResp
    {
    }

    public static class GetBreakOnTopLevelPipelineResp extends BasicResp
    {
        /**
         * Stores the flag passed to the constructor.
         */
        public boolean breakOnTopLevel;

        public GetBreakOnTopLevelPipelineResp( boolean breakOnTopLevel )
        {
            this.breakOnTopLevel = breakOnTopLevel;
        }
    }

    public static class SetBreakOnExceptionResp extends BasicResp
    {
    }

    public static class GetBreakOnExceptionResp extends BasicResp
    {
        /**
         * Stores the flag passed to the constructor; the request that sets it is
         * SetBreakOnExceptionReq.
         */
        public boolean breakOnException;

        public GetBreakOnExceptionResp( boolean breakOnException )
        {
            this.breakOnException = breakOnException;
        }
    }

    public static class CatchExceptionResp extends BasicResp
    {
    }

    public static class IgnoreExceptionResp extends BasicResp
    {
    }

    public static class SetScriptCurrentSiteResp extends BasicResp
    {
    }

    public static class SetScriptBreakpointsResp extends BasicResp
    {
    }

    public static class GetScriptBreakpointsResp extends BasicResp
    {
        /**
         * Has the same shape as GetBreakpointsResp but answers the script breakpoint query.
         */
        public StudioData.Breakpoint[] breakpoints;

        public GetScriptBreakpointsResp( StudioData.Breakpoint[] breakpoints )
        {
            this.breakpoints = breakpoints;
        }
    }

    public static class ClearScriptBreakpointsResp extends BasicResp
    {
    }

    public static class EnableAllScriptBreakpointsResp extends BasicResp
    {
    }

    public static class DisableAllScriptBreakpointsResp extends BasicResp
    {
    }

    public static class ClearAllScriptBreakpointsResp extends BasicResp
    {
    }

    public static class RunResp extends BasicResp
    {
    }

    public static class StopResp extends BasicResp
    {
    }

    public static class StepNextResp extends BasicResp
    {
    }

    public static class StepIntoResp extends BasicResp
    {
    }

    public static class StepOverResp extends BasicResp
    {
    }

    public static class StepOutResp extends BasicResp
    {
    }

    public static class StepNodeResp extends BasicResp
    {
    }

    public static class RunScriptResp extends BasicResp
    {
    }

    public static class ResumeAllScriptsResp extends BasicResp
    {
    }

    public static class StopScriptResp extends BasicResp
    {
    }

    public static class SuspendScriptResp extends BasicResp
    {
    }

    public static class StepNextScriptResp extends BasicResp
    {
    }

    public static class StepIntoScriptResp extends BasicResp
    {
    }

    public static class StepOverScriptResp extends BasicResp
    {
    }

    public static class StepOutScriptResp extends BasicResp
    {
    }

    public static class ScriptPingResp extends BasicResp
    {
    }

    public static class GetHaltedPipelinePositionResp extends BasicResp
    {
        /**
         * A single Position; the call stack reply below uses an array of the same type.
         */
        public StudioData.Position position;

        public GetHaltedPipelinePositionResp( StudioData.Position position )
        {
            this.position = position;
        }
    }

    public static class GetHaltedPipelineCallStackResp extends BasicResp
    {
        /**
         * An array of Position entries; their order is whatever the builder supplied, since this
         * class imposes none.
         */
        public StudioData.Position[] stack;

        public GetHaltedPipelineCallStackResp( StudioData.Position[] stack )
        {
            this.stack = stack;
        }
    }

    public static class GetHaltedPipelineExceptionResp extends BasicResp
    {
        public StudioData.ExceptionInfo exceptionInfo;

        public GetHaltedPipelineExceptionResp( StudioData.ExceptionInfo exceptionInfo )
        {
            this.exceptionInfo = exceptionInfo;
        }
    }

    public static class GetHaltedScriptPositionResp extends BasicResp
    {
        public StudioData.Position position;
        /**
         * Unlike the pipeline position reply, this one also carries the threadId the constructor
         * was given.
         */
        public int threadId;

        public GetHaltedScriptPositionResp( StudioData.Position position, int threadId )
        {
            this.position = position;
            this.threadId = threadId;
        }
    }

    public static class GetScriptThreadsResp extends BasicResp
    {
        /**
         * One ScriptThread entry per element of the array passed in; an empty array is not
         * rejected.
         */
        public StudioData.ScriptThread[] threads;

        public GetScriptThreadsResp( StudioData.ScriptThread[] threads )
        {
            this.threads = threads;
        }
    }

    public static class GetHaltedScriptCallStackResp extends BasicResp
    {
        public StudioData.Position[] stack;
        /**
         * Has the same extra threadId field as GetHaltedScriptPositionResp.
         */
        public int threadId;

        public GetHaltedScriptCallStackResp( StudioData.Position[] stack, int threadId )
        {
            this.stack = stack;
            this.threadId = threadId;
        }
    }

    public static class GetHaltedScriptExceptionResp extends BasicResp
    {
        public StudioData.ExceptionInfo exceptionInfo;

        public GetHaltedScriptExceptionResp( StudioData.ExceptionInfo exceptionInfo )
        {
            this.exceptionInfo = exceptionInfo;
        }
    }

    public static class GetDictionaryContentsResp extends BasicResp
    {
        /**
         * Stored as given; this class does not fix the order of the DictionaryItem entries.
         */
        public StudioData.DictionaryItem[] items;

        public GetDictionaryContentsResp( StudioData.DictionaryItem[] items )
        {
            this.items = items;
        }
    }

    public static class GetObjectMembersResp extends BasicResp
    {
        public StudioData.ObjectMember[] members;

        public GetObjectMembersResp( StudioData.ObjectMember[] members )
        {
            this.members = members;
        }
    }

    public static class GetExpressionValueResp extends BasicResp
    {
        /**
         * A single ObjectMember, the same type as each entry of GetObjectMembersResp.members.
         */
        public StudioData.ObjectMember value;

        public GetExpressionValueResp( StudioData.ObjectMember value )
        {
            this.value = value;
        }
    }

    public static class GetScriptObjectMembersResp extends BasicResp
    {
        public StudioData.ObjectMember[] members;

        public GetScriptObjectMembersResp( StudioData.ObjectMember[] members )
        {
            this.members = members;
        }
    }

    public static class GetScriptExpressionValueResp extends BasicResp
    {
        /**
         * Has the same shape as GetExpressionValueResp, with a single ObjectMember.
         */
        public StudioData.ObjectMember value;

        public GetScriptExpressionValueResp( StudioData.ObjectMember value )
        {
            this.value = value;
        }
    }

    public static class GetAPIVersionResp extends BasicResp
    {
        /**
         * An array, so one reply can list several APIVersion entries.
         */
        public StudioData.APIVersion[] versions;

        public GetAPIVersionResp( StudioData.APIVersion[] versions )
        {
            this.versions = versions;
        }
    }
}
