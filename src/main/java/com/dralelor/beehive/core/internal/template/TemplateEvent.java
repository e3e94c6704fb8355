package com.dralelor.beehive.core.internal.template;

import java.io.Serializable;
import java.util.List;

/**
 * Cluster event of the template system, sent on the channel "template", for example
 * "ReloadSiteTemplates" with the names of the sites whose templates are to be reloaded.
 */
public class TemplateEvent implements Serializable
{
    /**
     * Kept fixed because events cross the cluster in serialized form, and a node can only read an
     * event whose class has the same serialVersionUID.
     */
    private static final long serialVersionUID = 1L;

    private final String type;
    private final List<String> siteNames;

    /**
     * @param type the kind of event, e.g. "ReloadSiteTemplates"
     * @param siteNames the names of the sites the event concerns
     */
    public TemplateEvent(String type, List<String> siteNames)
    {
        this.type = type;
        // The list is stored as passed, not copied, so later changes by the caller show in
        // getSiteNames(). It must be serializable for the event to be sent.
        this.siteNames = siteNames;
    }

    /**
     * @return the kind of event
     */
    public String getType()
    {
        return type;
    }

    /**
     * @return the names of the sites the event concerns
     */
    public List<String> getSiteNames()
    {
        return siteNames;
    }

    @Override
    public String toString()
    {
        return "TemplateEvent(" + type + ", " + siteNames + ")";
    }
}
