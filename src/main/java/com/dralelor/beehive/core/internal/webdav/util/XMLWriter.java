package com.dralelor.beehive.core.internal.webdav.util;

import java.io.Writer;

/**
 * Writes the XML of WebDAV responses (multistatus, properties); the servlet container's XML
 * writer does the work.
 */
public class XMLWriter extends org.apache.catalina.util.XMLWriter
{
    /**
     * Creates a writer that collects the XML; {@link #toString()} returns it.
     */
    public XMLWriter()
    {
        // With no target writer, the XML stays in memory until toString reads it.
        super();
    }

    /**
     * Creates a writer that sends the XML to the given writer on {@link #sendData()}.
     *
     * @param writer the target writer
     */
    public XMLWriter(Writer writer)
    {
        // Nothing reaches the given writer before sendData is called.
        super(writer);
    }
}
