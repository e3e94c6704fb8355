package com.dralelor.beehive.core.internal.sourcecode;

import com.dralelor.beehive.core.capi.sourcecode.SourceCodeGroup;
import com.dralelor.beehive.core.capi.sourcecode.SourceCodeTracker;

import java.text.MessageFormat;
import java.util.Collection;

public abstract class SimpleTracker implements SourceCodeTracker
{
    public void onActive(String code, SourceCodeGroup selectedGroup)
    {
        // In MessageFormat, '' outputs a single quote, so the code appears in quotes. For example,
        // onActive: code='ABC', group=....
        output("onActive: code=''{0}'', group={1}", new Object[] {code, selectedGroup});
    }

    public void onActiveMultiple(String code, SourceCodeGroup selectedGroup, Collection<SourceCodeGroup> activeGroups)
    {
        output("onActiveMultiple: code=''{0}'', selectedGroup={1} activeGroups={2}", new Object[] {code, selectedGroup, activeGroups});
    }

    public void onInactive(String code, SourceCodeGroup selectedGroup)
    {
        output("onInactive: code=''{0}'', group={1}", new Object[] {code, selectedGroup});
    }

    public void onInactiveMultiple(String code, SourceCodeGroup selectedGroup, Collection<SourceCodeGroup> inactiveGroups)
    {
        output("onInactiveMultiple: code=''{0}'', selectedGroup={1} inactiveGroups={2}", new Object[] {code, selectedGroup, inactiveGroups});
    }

    public void onNotFound(String code)
    {
        // The trailing } is printed literally after the closing quote.
        output("onNotFound: code=''{0}''}", new Object[] {code});
    }

    /**
     * Format the source code message and pass it to {@link #output(String)}.
     *
     * @param text The MessageFormat pattern of the message.
     * @param arguments The arguments to format into the pattern.
     */
    private void output(String text, Object[] arguments)
    {
        // A new formatter is built per call, because MessageFormat instances are not thread-safe.
        MessageFormat formatter = new MessageFormat(text);
        output(formatter.format(arguments));
    }

    /**
     * Log the source code message.
     *
     * @param message The formatted source code tracking message.
     */
    protected abstract void output(String message);
}
