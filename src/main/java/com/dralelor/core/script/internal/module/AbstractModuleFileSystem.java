package com.dralelor.core.script.internal.module;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.commonjs.module.provider.ModuleSource;
import org.mozilla.javascript.commonjs.module.provider.ModuleSourceProvider;

/**
 * The file system scripts load modules from with require(). A module ID is a path below the root
 * directory, without the extension ".js" or ".ds". Every module carries the root as its base, so
 * the (sandboxed) require() of the engine loads nothing outside the root.
 */
public abstract class AbstractModuleFileSystem implements ModuleSourceProvider
{
    private static final String[] EXTENSIONS = { ".js", ".ds" };

    /**
     * @return the root directory of the modules, null if there is none now
     */
    protected abstract File root();

    @Override
    public ModuleSource loadSource(String moduleId, Scriptable paths, Object validator) throws IOException
    {
        File root = root();
        if (root == null)
        {
            // Without a root no module is found.
            return null;
        }
        // ".js" is tried before ".ds"; a module with both files loads the ".js" one.
        for (String ext : EXTENSIONS)
        {
            File file = new File(root, moduleId + ext);
            // Rejects IDs that resolve outside the root, e.g. "../x" or a link pointing elsewhere.
            if (file.isFile() && isBelow(root, file))
            {
                return load(root, file, validator);
            }
        }
        return null;
    }

    @Override
    public ModuleSource loadSource(URI uri, URI baseUri, Object validator) throws IOException
    {
        File root = root();
        // Only file URIs are loaded.
        if (root == null || !"file".equals(uri.getScheme()))
        {
            return null;
        }
        String path = new File(uri).getPath();
        for (String ext : EXTENSIONS)
        {
            // A path that already ends in the extension is taken as it is; otherwise the extension
            // is appended.
            File file = new File(path.endsWith(ext) ? path : path + ext);
            if (file.isFile())
            {
                return load(root, file, validator);
            }
        }
        return null;
    }

    /**
     * @return whether the file lies below the root directory once both are resolved
     */
    private static boolean isBelow(File root, File file) throws IOException
    {
        // Canonical paths resolve ".." and links; Path.startsWith compares whole names, so
        // "/root2/a" is not below "/root".
        return file.getCanonicalFile().toPath().startsWith(root.getCanonicalFile().toPath());
    }

    /**
     * Opens a module, unless it is unchanged since the validator (its last modification time)
     * was taken.
     */
    private ModuleSource load(File root, File file, Object validator) throws IOException
    {
        // Boxed, so equals compares it with the validator, which is the Long of an earlier load.
        Long lastModified = file.lastModified();
        if (lastModified.equals(validator))
        {
            return NOT_MODIFIED;
        }
        File canonical = file.getCanonicalFile();
        // The root as base keeps relative require() calls within the root; the reader is UTF-8 and
        // is closed by whoever reads the source.
        return new ModuleSource(new InputStreamReader(new FileInputStream(canonical), StandardCharsets.UTF_8), null,
            canonical.toURI(), root.getCanonicalFile().toURI(), lastModified);
    }
}
