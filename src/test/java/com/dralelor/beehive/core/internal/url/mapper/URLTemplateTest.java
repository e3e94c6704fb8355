/*
 * Checks URLTemplate.parse and what it generates from a MappingContext's request URL. Each
 * parameter name gets its own literal or request-parameter value, and a request parameter is
 * matched by its whole name.
 */
package com.dralelor.beehive.core.internal.url.mapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A pipeline template of a URL mapping rule turns the original request into the parameters of the
 * pipeline call.
 */
public class URLTemplateTest
{
    @Test
    public void everyPairKeepsItsOwnValue() throws Exception
    {
        URLTemplate template = new URLTemplate();
        // After the scheme and the pipeline come name-value pairs: cgid takes request parameter
        // cat, sort takes order, and q takes the literal shoes. The unpaired last item more
        // becomes the trailing string.
        assertTrue(template.parse("p,http,,Search-Show,,cgid,id{cat},sort,price{order},q,shoes,more", true));
        MappingContext context = new MappingContext("http", "localhost", "SiteGenesis", null, "/shop?cat=7&order=asc");

        assertEquals("cgid=7&sort=asc&q=shoes", template.generateParameterSet(context).toString());
        assertEquals("more", template.generateTrailingString(context));
    }

    @Test
    public void aRequestParameterIsNotReadFromALongerName() throws Exception
    {
        URLTemplate template = new URLTemplate();
        assertTrue(template.parse("p,http,,Search-Show,,cgid,id{cat}", true));
        // subcat comes first and ends in cat, so matching by suffix would wrongly give 3.
        MappingContext context = new MappingContext("http", "localhost", "SiteGenesis", null, "/shop?subcat=3&cat=7");

        assertEquals("cgid=7", template.generateParameterSet(context).toString());
    }
}
