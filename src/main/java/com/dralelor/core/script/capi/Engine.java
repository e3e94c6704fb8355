package com.dralelor.core.script.capi;

import com.dralelor.core.script.capi.debugger.ScriptDebugController;
import com.dralelor.core.script.internal.engine.ScriptContextFactory;
import com.dralelor.core.script.internal.engine.ScriptDebugHook;
import com.dralelor.core.script.internal.module.AbstractModuleFileSystem;
import com.dralelor.core.script.internal.webref.WebReferenceFactory;
import com.dralelor.core.script.profiler.ScriptProfilerController;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.commonjs.module.ModuleScriptProvider;
import org.mozilla.javascript.commonjs.module.provider.SoftCachingModuleScriptProvider;

/**
 * The script engine (on Mozilla Rhino). It holds the settings of all script runs (default
 * namespace and environment, module file system, timeout, optimization), caches compiled scripts
 * and switches debugging and profiling. Scripts run in an {@link EvalScope}.
 */
public class Engine
{
    private static final Logger LOG = Logger.getLogger(Engine.class);

    /**
     * The number of compiled scripts kept when no other size is set.
     */
    private static final int DEFAULT_CACHE_SIZE = 1000;

    private static volatile Engine instance;

    private final ScriptContextFactory contextFactory = new ScriptContextFactory();
    private final WebReferenceFactory webReferenceFactory = new WebReferenceFactory();
    private final ScriptProfilerController profileController = new ScriptProfilerController();
    private final Map<String, Script> cache = new LinkedHashMap<String, Script>(64, 0.75f, true)
    {
        private static final long serialVersionUID = 1L;

        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Script> eldest)
        {
            return size() > maxCacheSize;
        }
    };

    private volatile Object defaultNamespace;
    private volatile EnvironmentCallBack defaultEnvironmentCallback;
    private volatile AbstractModuleFileSystem moduleFileSystem;
    private volatile ModuleScriptProvider moduleScriptProvider;
    private volatile int defaultTimeout = 30000;
    private volatile boolean optimize = true;
    private volatile int maxCacheSize = DEFAULT_CACHE_SIZE;
    private volatile boolean profiling;
    private volatile ScriptDebugController debuggerController;
    private volatile ScriptDebugHook debugHook;

    /**
     * Creates the engine; the last engine created is the one {@link #getInstance()} returns.
     */
    public Engine()
    {
        instance = this;
    }

    /**
     * @return the engine, created with default settings if none exists yet
     */
    public static Engine getInstance()
    {
        Engine e = instance;
        if (e == null)
        {
            synchronized (Engine.class)
            {
                e = instance;
                if (e == null)
                {
                    e = new Engine();
                }
            }
        }
        return e;
    }

    /**
     * @param namespace the object whose properties scripts see as global names when no other
     *            namespace is given
     */
    public void setDefaultNamespace(Object namespace)
    {
        this.defaultNamespace = namespace;
    }

    /**
     * @return the default namespace, null for none
     */
    public Object getDefaultNamespace()
    {
        return defaultNamespace;
    }

    /**
     * @param callback the environment of scripts run without one
     */
    public void setDefaultEnvironmentCallback(EnvironmentCallBack callback)
    {
        this.defaultEnvironmentCallback = callback;
    }

    /**
     * @return the default environment, null for none
     */
    public EnvironmentCallBack getDefaultEnvironmentCallback()
    {
        return defaultEnvironmentCallback;
    }

    /**
     * Sets the file system scripts load modules from with require().
     *
     * @param fileSystem the module file system
     */
    public void setModuleFileSystem(AbstractModuleFileSystem fileSystem)
    {
        this.moduleFileSystem = fileSystem;
        this.moduleScriptProvider = fileSystem == null ? null : new SoftCachingModuleScriptProvider(fileSystem);
    }

    /**
     * @return the module file system, null for none
     */
    public AbstractModuleFileSystem getModuleFileSystem()
    {
        return moduleFileSystem;
    }

    /**
     * @param timeout the time a script may run when its scope sets no other, in ms; 0 or less for
     *            no limit
     */
    public void setDefaultTimeout(int timeout)
    {
        this.defaultTimeout = timeout;
    }

    /**
     * @return the default time a script may run, in ms
     */
    public int getDefaultTimeout()
    {
        return defaultTimeout;
    }

    /**
     * @param optimize whether scripts are compiled to Java byte code (true) or interpreted
     */
    public void setOptimize(boolean optimize)
    {
        this.optimize = optimize;
        updateOptimizationLevel();
    }

    /**
     * @param size the number of compiled scripts kept
     */
    public void setMaxCacheSize(int size)
    {
        synchronized (cache)
        {
            this.maxCacheSize = size;
            while (cache.size() > size)
            {
                cache.remove(cache.keySet().iterator().next());
            }
        }
    }

    /**
     * Drops all compiled scripts, so that scripts are compiled again from their sources.
     */
    public void clearScriptCache()
    {
        synchronized (cache)
        {
            cache.clear();
        }
        if (moduleFileSystem != null)
        {
            moduleScriptProvider = new SoftCachingModuleScriptProvider(moduleFileSystem);
        }
    }

    /**
     * @return the factory of web references, which holds their default timeouts
     */
    public WebReferenceFactory getWebReferenceFactory()
    {
        return webReferenceFactory;
    }

    /**
     * Switches the profiling of script calls on or off.
     *
     * @param on whether to profile
     */
    public synchronized void setProfiling(boolean on)
    {
        this.profiling = on;
        updateDebugHook();
    }

    /**
     * @return the profiler
     */
    public ScriptProfilerController getProfileController()
    {
        return profileController;
    }

    /**
     * Switches debugging on or off. While debugging, scripts are interpreted and report their
     * calls and lines to the debugger controller.
     *
     * @param on whether to debug
     */
    public synchronized void setDebugging(boolean on)
    {
        if (on && debuggerController == null)
        {
            debuggerController = new ScriptDebugController();
        }
        else if (!on && debuggerController != null)
        {
            debuggerController.setActive(false);
            debuggerController = null;
        }
        updateDebugHook();
    }

    /**
     * @return the debugger controller, null when not debugging
     */
    public ScriptDebugController getDebuggerController()
    {
        return debuggerController;
    }

    /**
     * @return the factory of the contexts scripts run in
     */
    ScriptContextFactory getContextFactory()
    {
        return contextFactory;
    }

    /**
     * @return the provider of require() modules, null if there is no module file system
     */
    ModuleScriptProvider getModuleScriptProvider()
    {
        return moduleScriptProvider;
    }

    /**
     * Prepares a context entered for a script run: attaches the debugger and profiler if they are
     * on.
     *
     * @param cx the context
     */
    void prepare(Context cx)
    {
        ScriptDebugHook hook = debugHook;
        if (hook != null)
        {
            cx.setOptimizationLevel(-1);
            cx.setGeneratingDebug(true);
            cx.setDebugger(hook, null);
        }
        else if (cx.getDebugger() != null)
        {
            cx.setDebugger(null, null);
            cx.setOptimizationLevel(optimize ? 9 : -1);
        }
    }

    /**
     * Compiles a script, or takes it from the cache.
     *
     * @param cx the current context
     * @param source the source
     * @param sourceName the name of the source, "cartridge:file" for script files
     * @return the compiled script
     */
    Script compile(Context cx, String source, String sourceName)
    {
        String key = (cx.getDebugger() != null ? 'D' : cx.getOptimizationLevel() < 0 ? 'I' : 'O') + sourceName + '\u0000' + source;
        synchronized (cache)
        {
            Script script = cache.get(key);
            if (script != null)
            {
                return script;
            }
        }
        Script script = cx.compileString(source, sourceName, 1, null);
        synchronized (cache)
        {
            cache.put(key, script);
        }
        if (LOG.isDebugEnabled())
        {
            LOG.debug("Compiled script " + sourceName);
        }
        return script;
    }

    private void updateOptimizationLevel()
    {
        contextFactory.setOptimizationLevel(debugHook == null && optimize ? 9 : -1);
    }

    private void updateDebugHook()
    {
        ScriptDebugController controller = debuggerController;
        debugHook = controller != null || profiling ? new ScriptDebugHook(controller, profiling ? profileController : null) : null;
        updateOptimizationLevel();
    }
}
