package com.dralelor.core.script.capi.debugger;

import org.mozilla.javascript.Scriptable;

/**
 * One call of a script function (or a script's top level) on the stack of a script thread.
 */
public class ScriptFrame
{
    private final String sourceName;
    private final String functionName;
    private final Scriptable scope;
    /**
     * Volatile because the script thread writes the line while a debugger client thread reads the
     * location.
     */
    private volatile int lineNumber;

    /**
     * @param sourceName the source name of the script ("cartridge:file")
     * @param functionName the function, "" for the top level
     * @param scope the scope of the call (its activation), in which expressions are evaluated
     */
    public ScriptFrame(String sourceName, String functionName, Scriptable scope)
    {
        this.sourceName = sourceName;
        // Null becomes "", so the top level always has an empty function name and
        // ScriptLocation.toString can call isEmpty.
        this.functionName = functionName == null ? "" : functionName;
        this.scope = scope;
    }

    /**
     * @return the current location of the call
     */
    public ScriptLocation getLocation()
    {
        return ScriptLocation.fromSourceName(sourceName, functionName, lineNumber);
    }

    /**
     * @return the scope of the call
     */
    public Scriptable getScope()
    {
        return scope;
    }

    /**
     * @param lineNumber the line the call has reached
     */
    public void setLineNumber(int lineNumber)
    {
        this.lineNumber = lineNumber;
    }
}
