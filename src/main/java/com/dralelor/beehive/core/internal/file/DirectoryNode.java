package com.dralelor.beehive.core.internal.file;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * A directory of the static file tree of a cartridge.
 */
public class DirectoryNode extends Node
{
    /**
     * @param directory the directory
     */
    public DirectoryNode(File directory)
    {
        super(directory);
    }

    /**
     * Returns the node at the given path below this directory.
     *
     * @param relativePath a path relative to this directory, '/' or the platform separator between its names
     * @return a {@link DirectoryNode} or a {@link FileNode}
     * @throws NodeNotFoundException if there is no such file or directory, or the path leads out of this directory
     * @throws StaticFileException if the path cannot be resolved
     */
    public Node getNode(String relativePath) throws NodeNotFoundException, StaticFileException
    {
        // A null path is reported as not found, like a missing file.
        if (relativePath == null)
        {
            throw new NodeNotFoundException("No path given below " + file);
        }
        // '/' is converted so the same path works on every platform.
        File target = new File(file, relativePath.replace('/', File.separatorChar));
        try
        {
            // The trailing separator keeps a sibling such as "ab" from passing as inside "a".
            // Canonical paths resolve "..", so a path that climbs out is rejected.
            String root = file.getCanonicalPath() + File.separator;
            if (!(target.getCanonicalPath() + File.separator).startsWith(root))
            {
                throw new NodeNotFoundException("Path '" + relativePath + "' leads out of " + file);
            }
        }
        catch (IOException e)
        {
            throw new StaticFileException("Cannot resolve '" + relativePath + "' below " + file + ": " + e.getMessage());
        }
        // A path that is neither a directory nor a file, e.g. a missing one, is not found.
        if (target.isDirectory())
        {
            return new DirectoryNode(target);
        }
        if (target.isFile())
        {
            return new FileNode(target);
        }
        throw new NodeNotFoundException("No node '" + relativePath + "' below " + file);
    }

    /**
     * Creates an iterator over the files and directories directly in this directory, sorted by name.
     *
     * @return an iterator of {@link Node}s
     * @throws StaticFileException if the directory cannot be listed
     */
    public Iterator<Node> createSubNodesIterator() throws StaticFileException
    {
        // listFiles returns null when the directory cannot be read or is no directory.
        File[] files = file.listFiles();
        if (files == null)
        {
            throw new StaticFileException("Cannot list directory " + file);
        }
        // Files sort by path name, case-insensitively on Windows.
        Arrays.sort(files);
        List<Node> nodes = new ArrayList<Node>(files.length);
        for (File f : files)
        {
            // Whatever is not a directory becomes a FileNode.
            nodes.add(f.isDirectory() ? new DirectoryNode(f) : new FileNode(f));
        }
        return nodes.iterator();
    }
}
