package dw.content;

import com.dralelor.core.script.capi.adapter.Adapter;

/**
 * The script view of a markup text: its source and its markup with the links rewritten.
 */
public class MarkupText extends Adapter
{
    private final com.dralelor.beehive.core.capi.domain.MarkupText text;

    /**
     * @param text the markup text
     */
    public MarkupText(com.dralelor.beehive.core.capi.domain.MarkupText text)
    {
        super(text);
        this.text = text;
    }

    /**
     * @return the text as entered
     */
    public String getSource()
    {
        return text.getSource();
    }

    /**
     * @return the markup, with the links of the source rewritten to URLs
     */
    public String getMarkup()
    {
        return text.getMarkup();
    }
}
