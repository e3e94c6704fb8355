package com.dralelor.core.script.capi;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Script;

/**
 * Loads a script file of a cartridge and reloads it when the file changes. The file is resolved
 * by the environment; subclasses can read the source on every (re)load in {@link #onLoad}.
 */
public class ScriptLoader
{
    private final String cartridgeName;
    private final String configName;
    private File file;
    private long lastModified;
    private String source;
    private String sourceName;

    /**
     * @param cartridgeName the cartridge of the script, null for the environment's default
     * @param configName the script name, relative to the cartridge's script directory; it may
     *            start with "cartridge:"
     */
    public ScriptLoader(String cartridgeName, String configName)
    {
        this.cartridgeName = cartridgeName;
        this.configName = configName;
    }

    /**
     * Reads the script file if it was not read yet or has changed since.
     *
     * @param callback the environment that resolves the file
     * @throws ScriptingException if the file does not exist or cannot be read
     */
    public synchronized void loadScript(EnvironmentCallBack callback)
    {
        // The file is resolved on every load, so a change in resolution to another file is noticed
        // through the equals check below.
        File f = callback.getImportScriptFile(cartridgeName, configName);
        if (f == null || !f.isFile())
        {
            // The path is included when the file was resolved but is not a regular file.
            throw new ScriptingException("Script '" + configName + "' not found" + (f != null ? " at " + f : "") + ".");
        }
        long modified = f.lastModified();
        // Any change of the modification time triggers a reread, not only a newer time.
        if (source == null || !f.equals(file) || modified != lastModified)
        {
            String content;
            try
            {
                content = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            }
            catch (IOException ex)
            {
                throw new ScriptingException("Script '" + configName + "' cannot be read.", ex);
            }
            // For example, "core:lib/util.js" gives the path "lib/util.js". The cartridge part
            // comes from the environment, so a null cartridge still yields a named source.
            int colon = configName.indexOf(':');
            String path = colon > 0 ? configName.substring(colon + 1) : configName;
            this.sourceName = callback.getImportScriptCartridgeName(cartridgeName, configName) + ":" + path;
            // The file and modification time are recorded before onLoad runs.
            this.file = f;
            this.lastModified = modified;
            onLoad(f, content);
        }
    }

    /**
     * Called when the script file is (re)read.
     *
     * @param file the script file
     * @param content its content
     */
    protected void onLoad(File file, String content)
    {
        // Only this default sets the source that compile uses.
        this.source = content;
    }

    /**
     * @return the name the script runs under, "cartridge:file"; null before it is loaded
     */
    public synchronized String getSourceName()
    {
        return sourceName;
    }

    /**
     * Loads the script and compiles it, or takes the compiled script from the engine's cache.
     */
    synchronized Script loadScript(EnvironmentCallBack callback, Context cx)
    {
        // Synchronized, so the source and source name come from the same load. An unchanged file
        // gives the same cache key and reuses the compiled script.
        loadScript(callback);
        return Engine.getInstance().compile(cx, source, sourceName);
    }
}
