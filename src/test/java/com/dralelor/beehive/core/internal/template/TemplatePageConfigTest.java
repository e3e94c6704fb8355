package com.dralelor.beehive.core.internal.template;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The encoding index a page gets for the encoding type its template sets.
 */
public class TemplatePageConfigTest
{
    @Test
    public void jsonTypeGetsTheJsonIndex()
    {
        assertEquals(3, new TemplatePageConfig(Template.TYPE_JSON, true).getEncodingTypeIndex());
    }

    @Test
    public void otherTypeGetsNoEncoding()
    {
        assertEquals(-1, new TemplatePageConfig(Template.TYPE_TEXT, true).getEncodingTypeIndex());
    }
}
