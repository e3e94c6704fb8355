package com.dralelor.core.script.capi;

/**
 * Evaluates and assigns single script expressions against an object, for example the alias
 * expressions of the pipeline dictionary and the bindings of forms.
 */
public class ScriptActivityContext
{
    /**
     * The name the assigned value has while the assignment runs.
     */
    private static final String VALUE_VARIABLE = "__value";

    /**
     * Evaluates an expression whose global names are the properties of an object.
     *
     * @param namespace the object
     * @param sourceName the name of the source, shown in error messages
     * @param expression the expression
     * @param callback the environment
     * @param system whether the expression is system code, which reaches all Java objects
     * @return the value of the expression
     */
    public Object getWithExpr(Object namespace, String sourceName, String expression, EnvironmentCallBack callback, boolean system)
    {
        // A new scope for each expression, so no variables carry over between calls. It is closed
        // even when evaluation fails.
        EvalScope scope = new EvalScope(namespace, callback);
        try
        {
            // Must be set before eval, because enter() reads the flag.
            scope.setUnrestricted(system);
            return scope.eval(expression, sourceName);
        }
        finally
        {
            scope.close();
        }
    }

    /**
     * Assigns a value to the target an expression names, for example "Basket.name", whose global
     * names are the properties of an object.
     *
     * @param namespace the object
     * @param sourceName the name of the source, shown in error messages
     * @param expression the assignment target
     * @param value the value
     * @param callback the environment
     * @param system whether the expression is system code, which reaches all Java objects
     */
    public void setWithExpr(Object namespace, String sourceName, String expression, Object value, EnvironmentCallBack callback, boolean system)
    {
        EvalScope scope = new EvalScope(namespace, callback);
        try
        {
            scope.setUnrestricted(system);
            // The value goes in as a variable rather than as source text, so any Java value can be
            // assigned. The source also stays the same for the same expression, so it is compiled
            // only once. For example, "Basket.name" becomes "Basket.name = __value".
            scope.put(VALUE_VARIABLE, value);
            scope.eval(expression + " = " + VALUE_VARIABLE, sourceName);
        }
        finally
        {
            scope.close();
        }
    }
}
