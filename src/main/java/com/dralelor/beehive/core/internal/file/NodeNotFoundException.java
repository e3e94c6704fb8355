package com.dralelor.beehive.core.internal.file;

/**
 * Thrown when a file or directory node does not exist below a static file root.
 */
public class NodeNotFoundException extends StaticFileException
{
    /**
     * Extends StaticFileException, so a single catch of that type also covers missing nodes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * @param message names the node that was not found
     */
    public NodeNotFoundException(String message)
    {
        super(message);
    }
}
