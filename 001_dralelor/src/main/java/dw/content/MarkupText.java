package dw.content;

import com.dralelor.core.script.capi.adapter.Adapter;

/**
 * The script view of a markup text; attributes of this value type are typed by it.
 */
public class MarkupText extends Adapter
{
    /**
     * @param markup the markup
     */
    public MarkupText(com.dralelor.beehive.core.capi.domain.MarkupText markup)
    {
        super(markup);
    }
}
