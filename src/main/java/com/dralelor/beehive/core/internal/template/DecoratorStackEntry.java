package com.dralelor.beehive.core.internal.template;

import java.io.CharArrayWriter;

/**
 * An entry of a decorator stack: the writer capturing the template content
 * together with the decorator template.
 */
class DecoratorStackEntry
{

    /**
     * The template content buffer.
     */
    private final CharArrayWriter writer;

    /**
     * The decorator template.
     */
    private final String template;

    /**
     * Creates an instance.
     * 
     * @param aWriter The writer used for capturing the template content.
     * @param aDecorator The decorator.
     */
    DecoratorStackEntry(final CharArrayWriter aWriter, final String aDecorator)
    {
        // Stores the buffer and decorator name as given, without copying the buffer.
        this.writer = aWriter;
        this.template = aDecorator;
    }

    /**
     * Returns the writer which is used for capturing the template content.
     * 
     * @return The writer which is used for capturing the template content.
     */
    CharArrayWriter getWriter()
    {
        return this.writer;
    }

    /**
     * Returns the decorator template.
     * 
     * @return The decorator template.
     */
    String getTemplate()
    {
        return this.template;
    }

}
