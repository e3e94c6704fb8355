package com.dralelor.beehive.core.capi.template;

import com.dralelor.beehive.core.capi.domain.Domain;

/**
 * The meta data of the page a request renders (title, description, keywords), set by the
 * pipelines and scripts of the request and written by the templates into the page head. One
 * instance is put into each request's pipeline dictionary as "CurrentPageMetaData".
 */
public class PageMetaData
{
    /**
     * The domain is fixed for the life of the instance and is not checked for null.
     */
    private final Domain domain;
    /**
     * The three text values start as null. Each setter replaces its value as given, null included,
     * with no merging or trimming.
     */
    private String title;
    private String description;
    private String keywords;

    /**
     * Create empty meta data for a page of a domain.
     *
     * @param domain the domain (site) of the request
     */
    public PageMetaData( Domain domain )
    {
        this.domain = domain;
    }

    /** @return the domain (site) of the request */
    public Domain getDomain()
    {
        return domain;
    }

    /** @return the title of the page, or null */
    public String getTitle()
    {
        return title;
    }

    /** @param title the title of the page */
    public void setTitle( String title )
    {
        this.title = title;
    }

    /** @return the description of the page, or null */
    public String getDescription()
    {
        return description;
    }

    /** @param description the description of the page */
    public void setDescription( String description )
    {
        this.description = description;
    }

    /** @return the keywords of the page, or null */
    public String getKeywords()
    {
        return keywords;
    }

    /** @param keywords the keywords of the page */
    public void setKeywords( String keywords )
    {
        this.keywords = keywords;
    }
}
