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
 * directory, without the extension ".js" or ".ds"; modules outside the root cannot be loaded.
 */
public abstract class AbstractModuleFileSystem implements ModuleSourceProvider
{
    private static final String[] EXTENSIONS = { ".js", ".ds" };

    /**
     * @return the root directory of the modules, null if there is none now
     */
    protected abstract File root();

    /**
     * Resolves a path below the root.
     *
     * @param path the path, relative to the root
     * @return the file, or null if there is no root or the path leads outside it
     * @throws IOException if the path cannot be resolved
     */
    public File resolve(String path) throws IOException
    {
        File root = root();
        if (root == null)
        {
            return null;
        }
        File rootDir = root.getCanonicalFile();
        File file = new File(rootDir, path).getCanonicalFile();
        return isBelow(file, rootDir) ? file : null;
    }

    @Override
    public ModuleSource loadSource(String moduleId, Scriptable paths, Object validator) throws IOException
    {
        for (String ext : EXTENSIONS)
        {
            File file = resolve(moduleId + ext);
            if (file != null && file.isFile())
            {
                return load(file, validator);
            }
        }
        return null;
    }

    @Override
    public ModuleSource loadSource(URI uri, URI baseUri, Object validator) throws IOException
    {
        File root = root();
        if (root == null || !"file".equals(uri.getScheme()))
        {
            return null;
        }
        String path = new File(uri).getPath();
        for (String ext : EXTENSIONS)
        {
            File file = new File(path.endsWith(ext) ? path : path + ext).getCanonicalFile();
            if (isBelow(file, root.getCanonicalFile()) && file.isFile())
            {
                return load(file, validator);
            }
        }
        return null;
    }

    private ModuleSource load(File file, Object validator) throws IOException
    {
        Long lastModified = file.lastModified();
        if (lastModified.equals(validator))
        {
            return NOT_MODIFIED;
        }
        File root = root().getCanonicalFile();
        return new ModuleSource(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8), null,
            file.toURI(), root.toURI(), lastModified);
    }

    private static boolean isBelow(File file, File dir)
    {
        for (File f = file.getParentFile(); f != null; f = f.getParentFile())
        {
            if (f.equals(dir))
            {
                return true;
            }
        }
        return false;
    }
}
