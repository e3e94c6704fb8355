package com.dralelor.beehive.core.internal.template;

/**
 * An element of an ISML template (an ISML tag or an expression) with its position in the template
 * source. The compiled template records the element it is executing, so a runtime error can name
 * the template source that caused it.
 */
public class TemplateElement
{
    /**
     * The position is fixed at construction, so an element always reports the place it was created
     * for. Nothing here checks that line and column start at 1; callers supply them that way.
     */
    private final String content;
    private final int line;
    private final int column;

    /**
     * @param content the source text of the element
     * @param line the line of the element in the template, starting at 1
     * @param column the column of the element in its line, starting at 1
     */
    public TemplateElement(String content, int line, int column)
    {
        this.content = content;
        this.line = line;
        this.column = column;
    }

    /**
     * @return the source text of the element
     */
    public String getContent()
    {
        return content;
    }

    /**
     * @return the line of the element in the template, starting at 1
     */
    public int getLine()
    {
        return line;
    }

    /**
     * @return the column of the element in its line, starting at 1
     */
    public int getColumn()
    {
        return column;
    }
}
