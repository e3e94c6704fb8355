/*
 * Pairs the template that builds a target URL with the options, such as character encoding, that
 * URLMapper applies alongside it.
 */
package com.dralelor.beehive.core.internal.url.mapper;

import org.springframework.util.Assert;

public class URLMapping
{
    private URLTemplate urlTemplate;
    private MappingOptions mappingOptions;

    /* package */ URLMapping( URLTemplate urlTemplate, MappingOptions mappingOptions )
    {
        // Both parts are required; Spring's Assert throws IllegalArgumentException on null, so the
        // getters never return null.
        Assert.notNull( urlTemplate, "URLTemplate must not be null" );
        Assert.notNull( mappingOptions, "MappingOptions must not be null" );

        this.urlTemplate = urlTemplate;
        this.mappingOptions = mappingOptions;
    }

    public URLTemplate getURLTemplate()
    {
        return urlTemplate;
    }

    public MappingOptions getMappingOptions()
    {
        return mappingOptions;
    }

}
