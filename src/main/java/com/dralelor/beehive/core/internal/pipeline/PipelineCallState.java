/*
 * Holds the state of a pipeline call: a stack of CallStackEntry objects, the last stateless
 * pipeline, start node and query string, and a continue start name and node. clone and copyFrom
 * copy the stack list shallowly, so both states can push and pop on their own while sharing the
 * same entry objects; the other fields are copied by reference.
 */
package com.dralelor.beehive.core.internal.pipeline;

import java.util.LinkedList;

/**
 * Utility class to store the pipeline call state information.
 */
public class PipelineCallState
{

    /**
     * Used as a LIFO stack, because push and pop both work at the head of the list.
     */
    private LinkedList<CallStackEntry> stack = new LinkedList<CallStackEntry>();
    private String lastPipeline, lastStartNode, lastQueryString, continueStartName;
    private StartNode continueStartNode;

    public Object clone()
    {
        PipelineCallState p = new PipelineCallState();
        p.stack = (LinkedList<CallStackEntry>)stack.clone();
        p.lastPipeline = lastPipeline;
        p.lastStartNode = lastStartNode;
        p.lastQueryString = lastQueryString;
        p.continueStartName = continueStartName;
        p.continueStartNode = continueStartNode;

        return p;
    }

    public void copyFrom(PipelineCallState that)
    {
        this.stack = (LinkedList<CallStackEntry>)that.stack.clone();
        this.lastPipeline = that.lastPipeline;
        this.lastStartNode = that.lastStartNode;
        this.lastQueryString = that.lastQueryString;
        this.continueStartName = that.continueStartName;
        this.continueStartNode = that.continueStartNode;
    }

    /**
     * The three values are always set together, overwriting earlier ones, and nulls are stored as
     * given.
     */
    public void setLastStateless(String aPipeline, String aStartNode, String aQueryString)
    {
        lastPipeline = aPipeline;
        lastStartNode = aStartNode;
        lastQueryString = aQueryString;
    }

    public String getLastStatelessPipeline()
    {
        return lastPipeline;
    }

    public String getLastStatelessStartNode()
    {
        return lastStartNode;
    }

    public String getLastStatelessQueryString()
    {
        return lastQueryString;
    }

    public String getContinueStartName()
    {
        return continueStartName;
    }

    public void setContinueStartName(String startName)
    {
        continueStartName = startName;
    }

    public StartNode getContinueStartNode()
    {
        return continueStartNode;
    }

    public void setContinueStartNode(StartNode node)
    {
        continueStartNode = node;
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes affect this state.
     */
    public LinkedList<CallStackEntry> getStack()
    {
        return stack;
    }

    public void pushOnStack(CallStackEntry e)
    {
        stack.push(e);
    }

    public CallStackEntry popFromStack()
    {
        // pop throws NoSuchElementException on an empty stack, so check empty() first.
        return stack.pop();
    }

    public boolean empty()
    {
        return stack.isEmpty();
    }

}
