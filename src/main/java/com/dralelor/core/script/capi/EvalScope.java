package com.dralelor.core.script.capi;

import com.dralelor.core.script.internal.engine.ScriptClassShutter;
import com.dralelor.core.script.internal.engine.ScriptContextFactory;
import com.dralelor.core.script.internal.engine.ScriptObject;
import com.dralelor.core.script.internal.engine.ScriptScope;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.log4j.Logger;
import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJavaClass;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.commonjs.module.ModuleScriptProvider;
import org.mozilla.javascript.commonjs.module.Require;

/**
 * A scope scripts are evaluated in. Global names resolve to the scope's variables, the standard
 * objects, the functions importScript, importClass and require, and then to the properties of the
 * namespace object the scope was made for. A scope keeps its variables across evaluations until it
 * is closed; every evaluation is limited by the scope's timeout.
 */
public class EvalScope
{
    private static final Logger LOG = Logger.getLogger(EvalScope.class);

    private final Engine engine;
    private final Object namespace;
    private final EnvironmentCallBack callback;
    private ScriptScope scope;
    private String cartridge;
    private String moduleId;
    private boolean unrestricted;
    private long timeout;

    /**
     * @param namespace the namespace object: a script object, an API object or any Java object;
     *            null for the engine's default namespace
     * @param callback the environment, null for the engine's default
     */
    public EvalScope(Object namespace, EnvironmentCallBack callback)
    {
        // Every scope made after a new engine is created uses that engine's defaults. Changing the
        // defaults later does not affect this scope, except for the timeout, which is copied here.
        this.engine = Engine.getInstance();
        this.namespace = namespace != null ? namespace : engine.getDefaultNamespace();
        this.callback = callback != null ? callback : engine.getDefaultEnvironmentCallback();
        this.timeout = engine.getDefaultTimeout();
    }

    /**
     * @param cartridge the cartridge imported scripts are looked up in
     */
    public void setCartridge(String cartridge)
    {
        this.cartridge = cartridge;
    }

    /**
     * @param unrestricted whether scripts of this scope reach all Java objects and classes (system
     *            code) or only the script API
     */
    public void setUnrestricted(boolean unrestricted)
    {
        this.unrestricted = unrestricted;
    }

    /**
     * @param moduleId the module ID (path below the module root) of the code evaluated in this
     *            scope, against which require() resolves relative module IDs
     */
    public void setModuleId(String moduleId)
    {
        this.moduleId = moduleId;
    }

    /**
     * @param timeout the time one evaluation may run, in ms; 0 or less for no limit
     */
    public void setTimeOut(long timeout)
    {
        this.timeout = timeout;
    }

    /**
     * Evaluates a script.
     *
     * @param source the script source
     * @param sourceName the name of the source, shown in error messages
     * @return the value of the script, in its Java form
     * @throws org.mozilla.javascript.RhinoException if the script fails
     * @throws ScriptingException if it runs past the timeout
     */
    public Object eval(String source, String sourceName)
    {
        Entry entry = enter();
        Context cx = entry.cx;
        try
        {
            return ScriptObject.toJava(engine.compile(cx, source, sourceName).exec(cx, scope));
        }
        finally
        {
            exit(entry);
        }
    }

    /**
     * Runs a function of a script file: runs the script in this scope, then calls the function.
     *
     * @param loader the loader of the script file
     * @param functionName the function
     * @param args the arguments, in their Java form
     * @return the value the function returns, in its Java form
     * @throws ScriptingException if the script or function is missing or the run times out
     * @throws org.mozilla.javascript.RhinoException if the script fails
     */
    public Object call(ScriptLoader loader, String functionName, Object... args)
    {
        Entry entry = enter();
        Context cx = entry.cx;
        try
        {
            // The whole script runs on every call, so its top-level statements run again and its
            // functions are redefined in this scope before the lookup.
            Script script = loader.loadScript(callback, cx);
            script.exec(cx, scope);
            Object fn = ScriptableObject.getProperty(scope, functionName);
            // A missing name or a non-function value is reported as a ScriptingException, not as a
            // script error.
            if (!(fn instanceof Function))
            {
                throw new ScriptingException("Function '" + functionName + "' is not defined in script '" + loader.getSourceName() + "'.");
            }
            Object[] jsArgs = new Object[args.length];
            for (int i = 0; i < args.length; i++)
            {
                jsArgs[i] = Context.javaToJS(args[i], scope);
            }
            // The scope is both the call scope and `this`.
            return ScriptObject.toJava(((Function)fn).call(cx, scope, scope, jsArgs));
        }
        finally
        {
            exit(entry);
        }
    }

    /**
     * @param name a global name
     * @return whether the name is defined in this scope or its namespace
     */
    public boolean has(String name)
    {
        Entry entry = enter();
        Context cx = entry.cx;
        try
        {
            return ScriptableObject.hasProperty(scope, name);
        }
        finally
        {
            exit(entry);
        }
    }

    /**
     * @param name a global name
     * @return the value of the name in its Java form, null if it is not defined
     */
    public Object get(String name)
    {
        Entry entry = enter();
        Context cx = entry.cx;
        try
        {
            return ScriptObject.toJava(ScriptableObject.getProperty(scope, name));
        }
        finally
        {
            exit(entry);
        }
    }

    /**
     * Sets a global variable of this scope.
     *
     * @param name the name
     * @param value the value, in its Java form
     */
    public void put(String name, Object value)
    {
        Entry entry = enter();
        Context cx = entry.cx;
        try
        {
            // EMPTY attributes leave the variable writable, enumerable and deletable, so scripts
            // can reassign it and remove() can drop it.
            scope.defineProperty(name, Context.javaToJS(value, scope), ScriptableObject.EMPTY);
        }
        finally
        {
            exit(entry);
        }
    }

    /**
     * Removes a global variable of this scope, also one a script declared.
     *
     * @param name the name
     */
    public void remove(String name)
    {
        Entry entry = enter();
        Context cx = entry.cx;
        try
        {
            scope.removeVariable(name);
        }
        finally
        {
            exit(entry);
        }
    }

    /**
     * Makes a Java class available under its simple name. A class that does not exist, or that a
     * restricted scope may not use, is left out (and logged).
     *
     * @param className the full class name
     */
    public void importClass(String className)
    {
        Entry entry = enter();
        Context cx = entry.cx;
        try
        {
            // Checked before Class.forName, so a refused class is never loaded or initialized.
            if (!new ScriptClassShutter().visibleToScripts(className))
            {
                LOG.warn("Class " + className + " cannot be imported into a restricted script scope.");
                return;
            }
            // Passing true runs the class's static initializers. An import with the same simple
            // name replaces the earlier one.
            Class<?> clazz = Class.forName(className, true, EvalScope.class.getClassLoader());
            scope.put(clazz.getSimpleName(), scope, new NativeJavaClass(scope, clazz));
        }
        catch (ClassNotFoundException ex)
        {
            // A class that is not found is logged only at debug level.
            LOG.debug("Class " + className + " cannot be imported into the script scope: not found.");
        }
        finally
        {
            exit(entry);
        }
    }

    /**
     * Ends the use of this scope and drops its variables.
     */
    public void close()
    {
        scope = null;
    }

    /**
     * Enters a context for this scope: sets restriction and deadline, creating the scope on first
     * use.
     */
    private Entry enter()
    {
        Context cx = engine.getContextFactory().enterContext();
        // Saves the outer evaluation's restriction and deadline before they are overwritten, so
        // exit() can put them back when one evaluation runs inside another on the same thread.
        Entry entry = new Entry(cx, cx.getThreadLocal(ScriptContextFactory.UNRESTRICTED), cx.getThreadLocal(ScriptContextFactory.DEADLINE));
        // This must run before compiling, because the cache key depends on whether a debugger is
        // attached and on the optimization level this sets.
        engine.prepare(cx);
        cx.putThreadLocal(ScriptContextFactory.UNRESTRICTED, Boolean.valueOf(unrestricted));
        // With no limit (0 or less), no deadline is set here, so an outer deadline still applies.
        if (timeout > 0)
        {
            // A nested evaluation never gets more time than the outer one has left. For example,
            // if the outer deadline is at 10000 and now is 9000, a 30000 ms timeout gives 39000,
            // and the minimum keeps 10000.
            long deadline = System.currentTimeMillis() + timeout;
            if (entry.deadline instanceof Long)
            {
                deadline = Math.min(deadline, (Long)entry.deadline);
            }
            cx.putThreadLocal(ScriptContextFactory.DEADLINE, deadline);
        }
        // The scope is built lazily inside an entered context because creating it needs the
        // context. After close() it is built again, empty.
        if (scope == null)
        {
            try
            {
                scope = createScope(cx);
            }
            catch (RuntimeException ex)
            {
                // The caller's finally block is never reached when enter() throws, so the context
                // and thread-locals are restored here.
                exit(entry);
                throw ex;
            }
        }
        return entry;
    }

    /**
     * Restores the restriction and deadline of an outer evaluation and leaves the context.
     */
    private void exit(Entry entry)
    {
        // Restored while the context is still entered. For the outermost entry both saved values
        // are null, so the keys are removed.
        restore(entry.cx, ScriptContextFactory.UNRESTRICTED, entry.unrestricted);
        restore(entry.cx, ScriptContextFactory.DEADLINE, entry.deadline);
        Context.exit();
    }

    private static void restore(Context cx, Object key, Object value)
    {
        // Null means the outer evaluation had no value, so the key is removed rather than set to
        // null.
        if (value == null)
        {
            cx.removeThreadLocal(key);
        }
        else
        {
            cx.putThreadLocal(key, value);
        }
    }

    private ScriptScope createScope(Context cx)
    {
        ScriptScope s = new ScriptScope(cx);
        // A script object serves as the namespace directly. Any other Java object is wrapped. With
        // null, there is no namespace.
        if (namespace instanceof Scriptable)
        {
            s.setNamespace((Scriptable)namespace);
        }
        else if (namespace != null)
        {
            s.setNamespace(cx.getWrapFactory().wrapAsJavaObject(cx, s, namespace, null));
        }
        // DONTENUM keeps these functions out of enumerations of the global names.
        s.defineProperty("importScript", new ImportScript(), ScriptableObject.DONTENUM);
        // The provider is read once when the scope is created, so a module file system set later
        // is not seen by this scope.
        ModuleScriptProvider modules = engine.getModuleScriptProvider();
        if (modules != null)
        {
            Require require = new Require(cx, s, modules, null, null, true);
            s.defineProperty("require", new RequireFunction(require), ScriptableObject.DONTENUM);
        }
        return s;
    }

    /**
     * importScript("cartridge:path"): runs a script file of a cartridge in this scope.
     */
    private final class ImportScript extends BaseFunction
    {
        private static final long serialVersionUID = 1L;

        @Override
        public Object call(Context cx, Scriptable callScope, Scriptable thisObj, Object[] args)
        {
            if (args.length == 0 || callback == null)
            {
                throw new ScriptingException("importScript needs a script name and an environment.");
            }
            String name = Context.toString(args[0]);
            File file = callback.getImportScriptFile(cartridge, name);
            if (file == null || !file.isFile())
            {
                throw new ScriptingException("Script '" + name + "' to import not found.");
            }
            String source;
            try
            {
                source = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            }
            catch (IOException ex)
            {
                throw new ScriptingException("Script '" + name + "' cannot be read.", ex);
            }
            // For example, "app:lib/util.js" gives the path "lib/util.js". The source name then
            // takes the same "cartridge:path" form as ScriptLoader's, so both share cache entries
            // for the same source.
            int colon = name.indexOf(':');
            String path = colon > 0 ? name.substring(colon + 1) : name;
            String sourceName = callback.getImportScriptCartridgeName(cartridge, name) + ":" + path;
            // Runs in this scope, not the caller's scope, so the imported definitions become
            // globals of this scope.
            engine.compile(cx, source, sourceName).exec(cx, scope);
            return org.mozilla.javascript.Undefined.instance;
        }
    }

    /**
     * require(id): loads a module; relative IDs resolve against the scope's module ID.
     */
    private final class RequireFunction extends BaseFunction
    {
        private static final long serialVersionUID = 1L;

        private final Require require;

        RequireFunction(Require require)
        {
            this.require = require;
        }

        @Override
        public Object call(Context cx, Scriptable callScope, Scriptable thisObj, Object[] args)
        {
            if (args.length > 0 && moduleId != null)
            {
                String id = Context.toString(args[0]);
                // Only IDs starting with "./" or "../" are resolved here; other IDs go to Require
                // unchanged. For example, moduleId "a/b/main" with "../c" gives "a/c", and with no
                // '/' in the moduleId, "./x" gives "x".
                if (id.startsWith("./") || id.startsWith("../"))
                {
                    String base = moduleId.lastIndexOf('/') >= 0 ? moduleId.substring(0, moduleId.lastIndexOf('/') + 1) : "";
                    // URI.create rejects spaces, so they are encoded as %20; getPath() decodes
                    // them back.
                    args = new Object[] { java.net.URI.create(base.replace(" ", "%20")).resolve(id.replace(" ", "%20")).getPath() };
                }
            }
            return require.call(cx, callScope, thisObj, args);
        }
    }

    /**
     * An entered context with the restriction and deadline of the evaluation around this one.
     */
    private static final class Entry
    {
        final Context cx;
        /**
         * Null when the outer evaluation had set no value.
         */
        final Object unrestricted;
        final Object deadline;

        Entry(Context cx, Object unrestricted, Object deadline)
        {
            this.cx = cx;
            this.unrestricted = unrestricted;
            this.deadline = deadline;
        }
    }
}
