package com.dralelor.beehive.core.pipelet.common;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.internal.pipeline.Pipeline;
import com.dralelor.beehive.core.internal.scripting2.ScriptPipeletInOut;
import com.dralelor.beehive.core.internal.scripting2.ScriptPipeletLoader;
import com.dralelor.beehive.core.internal.scripting2.StandardEnvCallBack;
import com.dralelor.beehive.core.internal.scripting2.StandardNamespace;
import com.dralelor.core.script.capi.EvalScope;
import com.dralelor.core.script.capi.ScriptingException;
import com.dralelor.core.script.capi.adapter.API;
import com.dralelor.core.script.capi.adapter.NamedPropertySupport;

import org.mozilla.javascript.RhinoException;

/**
 * Runs the function <code>execute(args)</code> of a script file of the pipeline's cartridge (configuration
 * <code>ScriptFile</code>, a path below the cartridge's script folder, optionally <code>cartridge:path</code>). The
 * script declares its dictionary parameters in its first block comment (<code>@input Name : Type</code>,
 * <code>@output Name : Type</code>); <code>args</code> holds the bound inputs and takes the outputs, which go into
 * the dictionary when the function returns. The function's result <code>PIPELET_ERROR</code> and any error of the
 * script take the error exit, every other result the next exit.
 */
public class Script extends Pipelet
{
    /** the name of the script function the pipelet runs */
    public static final String FUNCTION_EXECUTE = "execute";

    /**
     * Path as configured, used for the in/out declaration and for log messages.
     */
    private String scriptFile;

    /**
     * Created once in init and shared by all runs of this pipelet.
     */
    private ScriptPipeletLoader loader;

    @Override
    public void init() throws PipelineInitializationException, SystemException
    {
        scriptFile = (String)getConfiguration().get(ScriptPipeletLoader.CN_SCRIPT_FILE);
        if (scriptFile == null)
        {
            throw new PipelineInitializationException("Configuration '" + ScriptPipeletLoader.CN_SCRIPT_FILE + "' is missing.");
        }
        loader = new ScriptPipeletLoader(getPipelineSetName(), scriptFile);
    }

    @Override
    public int execute(PipelineDictionary dict)
    {
        // A fresh callback and scope are built for each run, so no scope carries over between
        // executions. The finally block closes the scope on every path.
        StandardEnvCallBack callBack = new StandardEnvCallBack(getPipelineSetName());
        EvalScope scope = new EvalScope(new StandardNamespace(dict), callBack);
        try
        {
            ScriptPipeletInOut inout = new ScriptPipeletInOut(loader.getInOutDeclaration(callBack), scriptFile);
            // Inputs are captured before the call so that args holds them when the function
            // starts.
            inout.captureInParameter(dict);
            scope.setCartridge(getPipelineSetName());
            Pipeline pipeline = Pipeline.getCurrent();
            // The scope is unrestricted only inside a system pipeline; with no current pipeline it
            // stays restricted.
            scope.setUnrestricted(pipeline != null && pipeline.isSystemPipeline());
            Object result = scope.call(loader, FUNCTION_EXECUTE, new Arguments(inout));
            // Outputs are copied only after a normal return, so a script error leaves the outputs
            // out of the dictionary.
            inout.copyOutParameter(dict);
            // Only a numeric result equal to PIPELET_ERROR takes the error exit; a string,
            // undefined or any other number goes to next.
            return result instanceof Number && ((Number)result).intValue() == PIPELET_ERROR ? PIPELET_ERROR : PIPELET_NEXT;
        }
        catch (RhinoException | ScriptingException ex)
        {
            // The script file and pipeline name are logged with the exception so the failing
            // script can be found.
            Logger.log(LogScope.ERROR, "core", this, "Script pipelet failed", ex, scriptFile, getPipelineName());
            return PIPELET_ERROR;
        }
        finally
        {
            scope.close();
        }
    }

    /**
     * The <code>args</code> of the script function: the declared inputs and outputs by name.
     */
    public static class Arguments extends API implements NamedPropertySupport
    {
        private final ScriptPipeletInOut inout;

        /**
         * @param inout the inputs and outputs of one run
         */
        public Arguments(ScriptPipeletInOut inout)
        {
            this.inout = inout;
        }

        @Override
        public boolean __has(String name)
        {
            return inout.contains(name);
        }

        @Override
        public Object __get(String name)
        {
            return inout.get(name);
        }

        @Override
        public void __put(String name, Object value)
        {
            inout.put(name, value);
        }

        @Override
        public void __delete(String name)
        {
            // Deleting stores null instead of removing the name from the declared inputs and
            // outputs.
            inout.put(name, null);
        }

        @Override
        public boolean __empty()
        {
            // Empty means no declared inputs or outputs, whatever their current values.
            return inout.getInOutKeys().length == 0;
        }

        @Override
        public Object[] __getIds()
        {
            return inout.getInOutKeys();
        }
    }
}
