package com.dralelor.beehive.core.internal.file;

/**
 * Thrown when the static files of a cartridge (templates, pipelines, static content) cannot be
 * accessed.
 */
public class StaticFileException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * @param message what went wrong
     */
    public StaticFileException(String message)
    {
        // Checked exception, so callers of the static file manager must catch or declare it.
        super(message);
    }
}
