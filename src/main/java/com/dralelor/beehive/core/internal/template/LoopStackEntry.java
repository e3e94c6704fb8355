/*
 * Holds the state of one template loop: its iterator, the current loop object, and the names under
 * which the loop, its status and its item are exposed. The identifier setters are package-private,
 * while the iterator and loop object can be set from outside the package.
 */
package com.dralelor.beehive.core.internal.template;

import com.dralelor.beehive.foundation.util.ExtendedIterator;

public class LoopStackEntry
{
    private ExtendedIterator iterator;
    private String  loopIdentifier;
    private String  loopStatusIdentifier;
    private String  loopItemIdentifier;
    private Object  loopObject;

    public ExtendedIterator getIterator()
    {
        return this.iterator;
    }

    public String getLoopIdentifier()
    {
        return this.loopIdentifier;
    }

    public String getLoopStatusIdentifier()
    {
        return this.loopStatusIdentifier;
    }

    /**
     * Falls back to the loop identifier when no item identifier was set, e.g. with loop identifier
     * "x" and no item identifier this returns "x".
     */
    public String getLoopItemIdentifier()
    {
        return this.loopItemIdentifier != null ? this.loopItemIdentifier : this.loopIdentifier;
    }

    public Object getLoopObject()
    {
        return this.loopObject;
    }

    public void setIterator(ExtendedIterator anIterator)
    {
        this.iterator = anIterator;
    }

    void setLoopIdentifier(String anIdentifier)
    {
        this.loopIdentifier = anIdentifier;
    }

    void setLoopStatusIdentifier(String aLoopStatusIdentifier)
    {
        this.loopStatusIdentifier = aLoopStatusIdentifier;
    }

    void setLoopItemIdentifier(String aLoopItemIdentifier)
    {
        this.loopItemIdentifier = aLoopItemIdentifier;
    }

    public void setLoopObject(Object anObject)
    {
        this.loopObject = anObject;
    }


}
