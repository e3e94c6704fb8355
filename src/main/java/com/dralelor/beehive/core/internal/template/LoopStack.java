/*
 * Keeps loop entries as a stack on a linked list: push appends at the tail, and peek and pop read
 * the tail, both returning null rather than throwing when the stack is empty.
 */
package com.dralelor.beehive.core.internal.template;

import java.util.LinkedList;

public class LoopStack
{
    private final LinkedList<LoopStackEntry> stack = new LinkedList<LoopStackEntry>();

    public LoopStackEntry peek()
    {
        return this.stack.peekLast();
    }

    public LoopStackEntry pop()
    {
        return this.stack.pollLast();
    }

    protected void push(LoopStackEntry anEntry)
    {
        this.stack.addLast(anEntry);
    }

    public boolean isEmpty()
    {
        return this.stack.isEmpty();
    }

    protected int size()
    {
        return this.stack.size();
    }

    /**
     * Index 0 is the first entry pushed and size() minus one is the top.
     */
    protected LoopStackEntry getElementAt(int anIndex)
    {
        return this.stack.get(anIndex);
    }
}
