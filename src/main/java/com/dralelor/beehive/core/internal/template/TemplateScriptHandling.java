package com.dralelor.beehive.core.internal.template;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.core.script.capi.EvalScope;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;

/**
 * The TemplateScriptHandling class extends the {@link TemplateURLComposition} and adds scripting capabilities for evaluation.
 * Script code can be evaluated with {@link #evalScript(String)} on the Rhino interpreter.
 *
 */
public abstract class TemplateScriptHandling extends TemplateURLComposition
{

    private static final long serialVersionUID = 4556013683682907136L;

    /**
     * evaluates the placeholder using Rhino and returns the result of the eval.
     * Script errors are logged and result in {@code null}.
     *
     * @param aPlaceHolder The placeholder to evaluate. Must be a valid Javascript fragment.
     * @return Object from Javascript eval
     * @throws Exception if the evaluation fails
     *
     */
    protected Object evalScript( String aPlaceHolder ) throws Exception
    {
        // A null source is rejected before any scope setup, while an empty source is still
        // evaluated.
        if ( aPlaceHolder == null )
        {
            throw new NullPointerException( "script source is null" );
        }

        String scriptLine = "";

        if ( aPlaceHolder.length() > 0 )
        {
            // Only leading whitespace triggers a trim, and the trim also strips trailing
            // whitespace. The trimmed text names the script in logs; the original text is what
            // gets evaluated.
            String tsource = (Character.isWhitespace( aPlaceHolder.charAt( 0 ) )) ? aPlaceHolder.trim() : aPlaceHolder;
            // Only '\n' is searched, so a "\r\n" line break leaves the '\r' at the end of the
            // first line.
            int cr = tsource.indexOf( '\n' ); // XXX worry about the DOS line break?
            boolean multiline = (cr >= 0);

            // Multi-line sources are cut to their first line, e.g. "a\nb" gives the label "a ...
            // ".
            scriptLine = multiline ? (tsource.substring( 0, cr ) + " ... ") : tsource;
        }

        // This label, e.g. "[Template:name:${x}]", is the source name passed to eval and so shows
        // up in script error messages.
        String scriptName = "[Template:" + getTemplateExecutionConfig().getTemplateIdentifier()
                                                                       .getTemplateName() + ":${" + scriptLine + "}]";

        EvalScope scope = getTemplateExecutionConfig().getScriptScope( (AbstractTemplate) this );
        // Set the TemplateModuleId in the scope 
        scope.setModuleId( getTemplateExecutionConfig().getTemplateIdentifier().getTemplateModuleId() );

        //set timeout to 5 minutes
        scope.setTimeOut( 300000L );

        Object result = null;
        try
        {
            // Only a RhinoException is caught and turned into a null result; any other exception
            // from eval propagates to the caller.
            result = scope.eval( aPlaceHolder, scriptName );
        }
        catch ( RhinoException err )
        {
            // An error with a cause is logged along with its throwable, otherwise only the message
            // is logged.
            if ( err.getCause() != null )
            {
                Logger.log( LogScope.ERROR, "TemplateScriptError", this, "core.TemplateScriptErrorWithCause", err,
                        err.getMessage() );
            }
            else
            {
                Logger.logError( "TemplateScriptError", this, "core.TemplateScriptError", err.getMessage() );
            }
        }
        return result;
    }

    /**
     * This method must be provided to implement script string encoding which allows scriptifying of parameters from
     * outside the template.
     * 
     * @param aString the string to encode
     * @return the encoded string
     */
    public abstract String encodeStringForScript( String aString );

    /**
     * Evaluates the script code and optionally encodes the result. Returns
     * {@code null} if the eval result is null, otherwise a string.
     * A number (the script engine hands back a Double) is printed as the script prints it, e.g. 4 rather
     * than 4.0; other non-string results are converted to strings using the toString method.
     * 
     * @param aScriptCode Script code to evaluate
     * @param aDoEncode encode the resulting string using
     *            {@link TemplateScriptHandling#encodeStringForScript(String)}
     * @return null or script evaluation result string
     */
    protected String evalScript( String aScriptCode, boolean aDoEncode ) throws Exception
    {
        String out = null;

        // A script error and a script that yields null are indistinguishable here; both return
        // null.
        Object result = evalScript( aScriptCode );

        if ( result != null )
        {
            out = result instanceof Double ? Context.toString( result ) : result.toString();

            // Encoding is applied to the string form of the result, and never when the result is
            // null.
            if ( aDoEncode )
            {
                out = encodeStringForScript( out );
            }
        }

        return out;
    }
}
